// Stand-in for the CLTK build framework: only the members the SEC plug-ins call.
package com.galdafen.cltk.core.source;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Receives the problems of a build: on a project, on a file given by its project-relative path, or
 * on a line of that file.
 */
public interface IProblemProcessor {
	void processProblem(IProblem.Severity severity, String message, IProject project) throws CoreException;

	void processProblem(IProblem.Severity severity, String message, IProject project, IPath path)
			throws CoreException;

	void processProblem(IProblem.Severity severity, String message, IProject project, IPath path, int line)
			throws CoreException;

	/** The highest severity received so far, or null if none. */
	IProblem.Severity getProblemSeverity();
}
