// Stand-in for CDT's project model: only the members the SEC plug-ins call.
package org.eclipse.cdt.core.model;

public interface IIncludeEntry {
	org.eclipse.core.runtime.IPath getFullIncludePath();
}
