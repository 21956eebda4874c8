// Stand-in for CDT's managed build: only the members the SEC plug-ins call.
package org.eclipse.cdt.managedbuilder.core;

/**
 * A tool option holding a list of strings.
 */
public interface IOption {
	int LIBRARIES = 6;
	int LIBRARY_PATHS = 9;

	int getValueType() throws BuildException;

	String[] getBasicStringListValue() throws BuildException;
}
