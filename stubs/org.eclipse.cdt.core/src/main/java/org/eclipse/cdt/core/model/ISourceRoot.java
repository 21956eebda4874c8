// Stand-in for CDT's project model: only the members the SEC plug-ins call.
package org.eclipse.cdt.core.model;

public interface ISourceRoot {
	org.eclipse.core.resources.IResource getResource();
}
