/*
 * Static helpers for the SEC tests: creating a fresh project with only the SEC nature and
 * automatic building off, writing files as UTF-8, running builds only on request, listing problem
 * markers sorted by line, and spinning the SWT event loop until a condition holds.
 */
package com.galdafen.secdt.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;

/** Projects and files for the tests, in the test workbench's workspace. */
final class Workspaces {
	/**
	 * Set by secProject as each project's only nature; the build tests also remove it and add it
	 * back.
	 */
	static final String SEC_NATURE = "com.galdafen.secdt.core.secNature";

	private Workspaces() {
	}

	/** A new open project with the SEC nature; builds run only when a test asks. */
	static IProject secProject(String name) throws CoreException {
		IWorkspaceDescription workspace = ResourcesPlugin.getWorkspace().getDescription();
		// Turned off again for each new project so that builds happen only through build(), which
		// lets tests check the workspace between builds.
		workspace.setAutoBuilding(false);
		ResourcesPlugin.getWorkspace().setDescription(workspace);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			// Deletes the contents on disk as well, so a rerun starts without old sources, outputs
			// or .cproject.
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { SEC_NATURE });
		project.setDescription(description, null);
		return project;
	}

	static IFile write(IProject project, String path, String text) throws CoreException {
		IFile file = project.getFile(path);
		ByteArrayInputStream contents = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			// Forced so that a file out of sync with the disk, such as .cproject rewritten by
			// editCProject, is still written; no local history is kept.
			file.setContents(contents, true, false, null);
		} else {
			file.create(contents, true, null);
		}
		return file;
	}

	static void build(IProject project, int kind) throws CoreException {
		project.build(kind, null);
	}

	static void build(IProject project) throws CoreException {
		build(project, IncrementalProjectBuilder.INCREMENTAL_BUILD);
	}

	/** The problem markers on the resource and below, by line. */
	static IMarker[] problems(IResource resource) throws CoreException {
		// True includes subtypes of the problem marker, and DEPTH_INFINITE collects markers on
		// every file below the resource.
		IMarker[] markers = resource.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
		Arrays.sort(markers, Comparator.comparingInt(marker -> marker.getAttribute(IMarker.LINE_NUMBER, 0)));
		return markers;
	}

	/** Runs the event loop until the condition holds or the time runs out. */
	static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// Null off the UI thread, where the loop below would throw.
		Display display = Display.getCurrent();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// The 20 ms timer wakes sleep even when no events arrive, so the condition is
				// checked again at least that often.
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		// Checked once more so that a condition met just at the deadline still counts; the callers
		// here ignore the result.
		return condition.getAsBoolean();
	}
}
