// Stand-in for CDT's project model: only the members the SEC plug-ins call.
package org.eclipse.cdt.core.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.internal.core.settings.CConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.CProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Project descriptions, kept in each project's .cproject file.
 */
public class CoreModel {
	private static final CoreModel DEFAULT = new CoreModel();

	public static CoreModel getDefault() {
		return DEFAULT;
	}

	/**
	 * Unlike CDT, which gives null for a project that has no C project description, this stub
	 * never gives null; a project without a readable .cproject gets default Debug and Release
	 * configurations.
	 */
	public ICProjectDescription getProjectDescription(IProject project) {
		return CProjectDescription.load(project);
	}

	public void setProjectDescription(IProject project, ICProjectDescription description) throws CoreException {
		((CProjectDescription) description).store(project);
	}

	public ICProject create(final IProject project) {
		return new ICProject() {
			private CConfigurationDescription active() {
				return (CConfigurationDescription) getProjectDescription(project).getActiveConfiguration();
			}

			@Override
			public ISourceRoot[] getAllSourceRoots() {
				List<ISourceRoot> roots = new ArrayList<ISourceRoot>();
				for (ICSourceEntry entry : active().getResolvedSourceEntries()) {
					IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(entry.getFullPath());
					if (resource != null) {
						roots.add(() -> resource);
					}
				}
				return roots.toArray(new ISourceRoot[roots.size()]);
			}

			@Override
			public IIncludeReference[] getIncludeReferences() {
				List<IIncludeReference> references = new ArrayList<IIncludeReference>();
				for (String include : active().getValues(CConfigurationDescription.INCLUDE_PATHS)) {
					IPath path = new Path(include);
					IPath full = path.isAbsolute() ? path : project.getLocation().append(path);
					references.add(() -> () -> full);
				}
				return references.toArray(new IIncludeReference[references.size()]);
			}
		};
	}
}
