// Stand-in for CDT's project model: one configuration of a project description.
package org.eclipse.cdt.internal.core.settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A configuration, read from and written to its project description's properties. It is its own
 * root folder description.
 */
public class CConfigurationDescription implements ICConfigurationDescription, ICResourceDescription {
	public static final String INCLUDE_PATHS = "includePaths";
	public static final String LIBRARIES = "libraries";
	public static final String LIBRARY_PATHS = "libraryPaths";

	private final Properties properties;
	private final String name;

	CConfigurationDescription(Properties properties, String name) {
		this.properties = properties;
		this.name = name;
	}

	/** The list kept under the given key of this configuration. */
	public String[] getValues(String key) {
		String value = properties.getProperty(name + "." + key, "");
		return value.isEmpty() ? new String[0] : value.split(",");
	}

	public void setValues(String key, String[] values) {
		properties.setProperty(name + "." + key, String.join(",", values));
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Here the configuration serves as its own root folder description; in CDT this is a separate
	 * folder description whose getConfiguration() leads back to the configuration.
	 */
	@Override
	public ICResourceDescription getRootFolderDescription() {
		return this;
	}

	@Override
	public ICConfigurationDescription getConfiguration() {
		return this;
	}

	/**
	 * Unlike CDT, this stub expands no build macros or variables in the entries; paths and
	 * patterns come back as they are written in .cproject.
	 */
	@Override
	public ICSourceEntry[] getResolvedSourceEntries() {
		String prefix = name + ".source.";
		List<ICSourceEntry> entries = new ArrayList<ICSourceEntry>();
		for (String key : properties.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				IPath fullPath = Path.fromPortableString(key.substring(prefix.length()));
				List<IPath> patterns = new ArrayList<IPath>();
				for (String pattern : getValues(key.substring(name.length() + 1))) {
					patterns.add(Path.fromPortableString(pattern.trim()));
				}
				IPath[] exclusionPatterns = patterns.toArray(new IPath[patterns.size()]);
				entries.add(new ICSourceEntry() {
					@Override
					public IPath getFullPath() {
						return fullPath;
					}

					@Override
					public IPath[] getExclusionPatterns() {
						return exclusionPatterns;
					}
				});
			}
		}
		return entries.toArray(new ICSourceEntry[entries.size()]);
	}
}
