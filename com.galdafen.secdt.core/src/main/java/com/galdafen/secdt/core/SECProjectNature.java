package com.galdafen.secdt.core;

import com.galdafen.cltk.core.build.CLTKProjectNature;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Project nature of SEC project.
 */
public class SECProjectNature extends CLTKProjectNature {
	/** CTESK libraries directory, relative to CTESK_HOME. */
	public static final String CTESK_LIBRARY_PATH = "$(CTESK_HOME)/lib/gcc"; //$NON-NLS-1$

	/** Names of CTESK libraries, required for building application. */
	public static final String[] CTESK_REQUIRED_LIBRARIES = { "ctesk", "stdc++", "pthread" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	@Override
	public void configure() throws CoreException {
		super.configure();

		// Runs after the base nature is configured.
		configureProject();
	}

	/**
	 * Configures properties of the project: libraries and libraries search
	 * path.
	 * 
	 * @throws CoreException
	 */
	private void configureProject() throws CoreException {
		try {
			ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(getProject());

			// adds CTESK path and libraries for each build configuration to the
			// corresponding
			// libraries search path options of C and C++ tools
			ICConfigurationDescription[] configurationDescriptions = projectDescription.getConfigurations();
			for (ICConfigurationDescription configurationDescription : configurationDescriptions) {
				// Only root folder settings change; per-folder or per-file overrides keep their
				// own options.
				ICResourceDescription localConfigurationDescription = configurationDescription.getRootFolderDescription();
				IConfiguration configuration = ManagedBuildManager
						.getConfigurationForDescription(localConfigurationDescription.getConfiguration());
				IFolderInfo folderInfo = configuration.getRootFolderInfo();
				// Only the filtered tools of each configuration are touched.
				ITool[] tools = folderInfo.getFilteredTools();
				for (ITool tool : tools) {
					IOption[] options = tool.getOptions();
					for (IOption option : options) {
						// add CTESK library path to libraries search path
						if (option.getValueType() == IOption.LIBRARY_PATHS) {
							// check that search path already has the target
							// path
							Set<String> values = new LinkedHashSet<String>();
							Collections.addAll(values, option.getBasicStringListValue());
							// Added in quotes, and the duplicate check compares this quoted form.
							// An unquoted existing entry stays and the quoted one is still added.
							values.add("\"" + CTESK_LIBRARY_PATH + "\""); //$NON-NLS-1$ //$NON-NLS-2$
							ManagedBuildManager.setOption(folderInfo, tool, option, values
									.toArray(new String[values.size()]));
						}

						// add CTESK libraries
						if (option.getValueType() == IOption.LIBRARIES) {
							// Check that the library already has the target
							Set<String> values = new LinkedHashSet<String>();
							Collections.addAll(values, option.getBasicStringListValue());
							// Appended after the existing libraries in the order ctesk, stdc++,
							// pthread, unless already listed.
							Collections.addAll(values, CTESK_REQUIRED_LIBRARIES);
							ManagedBuildManager.setOption(folderInfo, tool, option, values
									.toArray(new String[values.size()]));
						}
					}
				}
			}

			// apply changes in the project description
			CoreModel.getDefault().setProjectDescription(getProject(), projectDescription);
		} catch (BuildException e) {
			// BuildException is wrapped so callers only ever see CoreException.
			throw new CoreException(new Status(IStatus.ERROR, SECCorePlugin.PLUGIN_ID, "Internal Error", e)); //$NON-NLS-1$
		}
	}
}
