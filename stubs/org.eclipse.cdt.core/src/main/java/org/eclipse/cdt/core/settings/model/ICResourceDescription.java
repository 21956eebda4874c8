// Stand-in for CDT's project model: only the members the SEC plug-ins call.
package org.eclipse.cdt.core.settings.model;

/**
 * Settings of a folder or file in a configuration.
 */
public interface ICResourceDescription {
	ICConfigurationDescription getConfiguration();
}
