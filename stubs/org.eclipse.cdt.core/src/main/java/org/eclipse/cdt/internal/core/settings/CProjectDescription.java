// Stand-in for CDT's project model: the project description as kept in .cproject.
package org.eclipse.cdt.internal.core.settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 * A project's configurations, kept in its .cproject file as properties:
 * {@code configurations=Debug,Release}, {@code active=Debug}, and for each configuration
 * {@code Debug.source./P=exclusion,patterns}, {@code Debug.includePaths},
 * {@code Debug.libraries} and {@code Debug.libraryPaths}, lists separated by commas. A project
 * without the file gets configurations Debug (active) and Release, each with the project as its
 * one source entry.
 */
public class CProjectDescription implements ICProjectDescription {
	public static final String FILE_NAME = ".cproject";

	private final Properties properties;
	private final List<CConfigurationDescription> configurations = new ArrayList<CConfigurationDescription>();

	private CProjectDescription(Properties properties) {
		this.properties = properties;
		for (String name : properties.getProperty("configurations", "").split(",")) {
			configurations.add(new CConfigurationDescription(properties, name));
		}
	}

	public static CProjectDescription load(IProject project) {
		Properties properties = new Properties();
		IFile file = project.getFile(FILE_NAME);
		if (file.getLocation() != null && file.getLocation().toFile().isFile()) {
			try (InputStream in = new FileInputStream(file.getLocation().toFile())) {
				properties.load(in);
			} catch (IOException e) {
				properties.clear();
			}
		}
		if (properties.getProperty("configurations") == null) {
			properties.setProperty("configurations", "Debug,Release");
			properties.setProperty("active", "Debug");
			for (String name : new String[] { "Debug", "Release" }) {
				properties.setProperty(name + ".source." + project.getFullPath().toPortableString(), "");
			}
		}
		return new CProjectDescription(properties);
	}

	public void store(IProject project) throws CoreException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			properties.store(out, "C project description");
		} catch (IOException e) {
			throw new CoreException(Status.error("Cannot write " + FILE_NAME, e));
		}
		IFile file = project.getFile(FILE_NAME);
		if (file.exists()) {
			file.setContents(new ByteArrayInputStream(out.toByteArray()), true, false, null);
		} else {
			file.create(new ByteArrayInputStream(out.toByteArray()), true, null);
		}
	}

	@Override
	public ICConfigurationDescription[] getConfigurations() {
		return configurations.toArray(new ICConfigurationDescription[configurations.size()]);
	}

	@Override
	public ICConfigurationDescription getActiveConfiguration() {
		for (CConfigurationDescription configuration : configurations) {
			if (configuration.getName().equals(properties.getProperty("active"))) {
				return configuration;
			}
		}
		return configurations.get(0);
	}
}
