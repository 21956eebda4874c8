// Stand-in for the CLTK build framework: only the members the SEC plug-ins call.
package com.galdafen.cltk.core.build;

import com.galdafen.cltk.core.source.IProblemProcessor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * What a build of a project takes as its sources and needs before it starts.
 */
public class BuildSettings {
	private IProject project;

	public IProject getProject() {
		return project;
	}

	void setProject(IProject project) {
		this.project = project;
	}

	/** Reports what the build lacks to the problem processor; the base needs nothing. */
	public void checkBuildRequirements(IProblemProcessor problemProcessor) throws CoreException {
	}

	/** Accepts the files of the project that the build did not derive itself. */
	public boolean acceptSource(IPath source) {
		IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(source);
		return resource != null && resource.getType() == IResource.FILE && !resource.isDerived();
	}
}
