// Stand-in for CDT's managed build: only the members the SEC plug-ins call.
package org.eclipse.cdt.managedbuilder.core;

public interface ITool {
	IOption[] getOptions();
}
