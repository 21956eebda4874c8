// Stand-in for CDT's project model: only the members the SEC plug-ins call.
package org.eclipse.cdt.core.settings.model;

public interface ICConfigurationDescription {
	String getName();

	ICResourceDescription getRootFolderDescription();

	ICSourceEntry[] getResolvedSourceEntries();
}
