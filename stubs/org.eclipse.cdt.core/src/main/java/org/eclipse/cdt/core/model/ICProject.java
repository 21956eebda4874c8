// Stand-in for CDT's project model: only the members the SEC plug-ins call.
package org.eclipse.cdt.core.model;

/**
 * A C project: its source roots and include paths in the active configuration.
 */
public interface ICProject {
	ISourceRoot[] getAllSourceRoots() throws CModelException;

	IIncludeReference[] getIncludeReferences() throws CModelException;
}
