// Stand-in for the CLTK build framework: only the members the SEC plug-ins call.
package com.galdafen.cltk.core.build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;

/**
 * Project nature that adds to the project's build spec the builder its nature extension names,
 * and removes it again.
 */
public class CLTKProjectNature implements IProjectNature {
	private IProject project;

	/** The id of the builder named in this nature's extension, or null. */
	private String getBuilderId() {
		for (IExtension extension : Platform.getExtensionRegistry()
				.getExtensionPoint(ResourcesPlugin.PI_RESOURCES, ResourcesPlugin.PT_NATURES).getExtensions()) {
			String builderId = null;
			boolean thisNature = false;
			for (IConfigurationElement element : extension.getConfigurationElements()) {
				if (element.getName().equals("builder")) {
					builderId = element.getAttribute("id");
				}
				for (IConfigurationElement run : element.getChildren("run")) {
					thisNature |= getClass().getName().equals(run.getAttribute("class"));
				}
			}
			if (thisNature) {
				return builderId;
			}
		}
		return null;
	}

	private void setBuilder(boolean present) throws CoreException {
		String builderId = getBuilderId();
		IProjectDescription description = project.getDescription();
		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
		boolean found = commands.removeIf(command -> command.getBuilderName().equals(builderId));
		if (builderId == null || found == present) {
			return;
		}
		if (present) {
			ICommand command = description.newCommand();
			command.setBuilderName(builderId);
			commands.add(command);
		}
		description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		project.setDescription(description, null);
	}

	@Override
	public void configure() throws CoreException {
		setBuilder(true);
	}

	@Override
	public void deconfigure() throws CoreException {
		setBuilder(false);
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
