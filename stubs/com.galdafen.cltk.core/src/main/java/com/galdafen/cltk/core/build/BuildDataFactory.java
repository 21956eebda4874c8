// Stand-in for the CLTK build framework: only the members the SEC plug-ins call.
package com.galdafen.cltk.core.build;

import com.galdafen.cltk.core.source.ISourceProcessor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Creates a builder's settings, state and source processor from the classes its buildData
 * registration names.
 */
public class BuildDataFactory {
	private static final String BUILD_DATA_POINT = "com.galdafen.cltk.core.buildData";
	private static final BuildDataFactory DEFAULT = new BuildDataFactory();

	public static BuildDataFactory getDefault() {
		return DEFAULT;
	}

	private Object create(String builderId, String attribute) throws CoreException {
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor(BUILD_DATA_POINT)) {
			if (builderId.equals(element.getAttribute("builderId"))) {
				return element.createExecutableExtension(attribute);
			}
		}
		throw new CoreException(Status.error("No build data registered for builder " + builderId));
	}

	public BuildSettings createBuildSettings(String builderId, IProject project) throws CoreException {
		BuildSettings settings = (BuildSettings) create(builderId, "settings");
		settings.setProject(project);
		return settings;
	}

	public PersistentBuildState createPersistentBuildState(String builderId) throws CoreException {
		return (PersistentBuildState) create(builderId, "state");
	}

	public ISourceProcessor createSourceProcessor(String builderId) throws CoreException {
		return (ISourceProcessor) create(builderId, "processor");
	}
}
