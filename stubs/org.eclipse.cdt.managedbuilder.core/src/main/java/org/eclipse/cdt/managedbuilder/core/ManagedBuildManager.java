// Stand-in for CDT's managed build: only the members the SEC plug-ins call.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.CConfigurationDescription;

/**
 * Managed build view of a configuration: its root folder has one linker tool with a LIBRARIES and
 * a LIBRARY_PATHS option, whose values are kept in the configuration's description.
 */
public class ManagedBuildManager {
	private static final class Option implements IOption {
		private final CConfigurationDescription description;
		private final int valueType;
		private final String key;

		Option(CConfigurationDescription description, int valueType, String key) {
			this.description = description;
			this.valueType = valueType;
			this.key = key;
		}

		@Override
		public int getValueType() {
			return valueType;
		}

		@Override
		public String[] getBasicStringListValue() {
			return description.getValues(key);
		}
	}

	public static IConfiguration getConfigurationForDescription(ICConfigurationDescription description) {
		CConfigurationDescription configuration = (CConfigurationDescription) description;
		IOption[] options = { new Option(configuration, IOption.LIBRARIES, CConfigurationDescription.LIBRARIES),
				new Option(configuration, IOption.LIBRARY_PATHS, CConfigurationDescription.LIBRARY_PATHS) };
		ITool linker = () -> options;
		IFolderInfo rootFolder = () -> new ITool[] { linker };
		return () -> rootFolder;
	}

	public static IOption setOption(IFolderInfo folderInfo, ITool tool, IOption option, String[] values)
			throws BuildException {
		if (!(option instanceof Option)) {
			throw new BuildException("Not an option of this configuration");
		}
		((Option) option).description.setValues(((Option) option).key, values);
		return option;
	}
}
