// Stand-in for CDT's project model: only the members the SEC plug-ins call.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

/**
 * A source folder (full workspace path) with its exclusion patterns, relative to it.
 */
public interface ICSourceEntry {
	IPath getFullPath();

	IPath[] getExclusionPatterns();
}
