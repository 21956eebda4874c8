/*
 * Opens a graph file with the graph editor launcher in an SEC project that already holds
 * graph/fsm.png. It expects the error shell to appear and the visualization dialog not to, and the
 * image to be left in place.
 */
package com.galdafen.secdt.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;

/** The graph launcher, run with CPPTESK_HOME unset. */
public class CppteskHomeTest {
	@Test
	public void graphLauncherWithoutToolkitShowsAMessageAndKeepsTheImages() throws Exception {
		IProject project = Workspaces.secProject("noCpptesk");
		IFile graph = Workspaces.write(project, "fsm.gv", "digraph fsm { s0 -> s1; }\n");
		File image = project.getLocation().append("graph/fsm.png").toFile();
		// The empty image made here is what the last assertion checks the failing launcher leaves
		// untouched.
		image.getParentFile().mkdir();
		image.createNewFile();
		// Slot 0 records the error shell and slot 1 the options dialog; an array lets the lambdas
		// below write them.
		boolean[] shown = new boolean[2];
		GarlaviaTest.answer("FSM Graph Visualization error", shell -> {
			shown[0] = true;
			shell.close();
		});
		GarlaviaTest.answer("FSM Graph Visualization", shell -> {
			shown[1] = true;
			shell.close();
		});
		IDE.openEditor(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage(), graph,
				"garlavia.editors.graph.GraphEditorLauncher");
		// A condition that never holds makes this wait the whole 500 ms before the flags are
		// checked.
		Workspaces.waitFor(() -> false, 500);
		assertTrue(shown[0]);
		assertFalse(shown[1]);
		assertTrue(image.exists());
	}
}
