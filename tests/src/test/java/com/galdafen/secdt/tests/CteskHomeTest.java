package com.galdafen.secdt.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.galdafen.secdt.core.SECCorePluginMessages;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The CTESK home check, run with CTESK_HOME at a folder without bin/sec-pp.sh. */
public class CteskHomeTest {
	private int dialogs;

	/** Closes every open CTESK home dialog, counting it; checks again every 100 ms. */
	private void closeDialogs() {
		for (Shell shell : Display.getCurrent().getShells()) {
			if (SECCorePluginMessages.cteskHomeDialogTitle.equals(shell.getText())) {
				dialogs++;
				shell.close();
			}
		}
		Display.getCurrent().timerExec(100, this::closeDialogs);
	}

	@Test
	public void buildWithoutToolkitPutsAnErrorOnTheProjectAndShowsTheDialogOnce() throws Exception {
		// The test harness sets automated mode, where error dialogs are only logged.
		ErrorDialog.AUTOMATED_MODE = false;
		closeDialogs();
		IProject project = Workspaces.secProject("noToolkit");
		Workspaces.write(project, "a.sec", "int a;\n");
		for (int i = 0; i < 2; i++) {
			Workspaces.build(project);
			IMarker[] problems = Workspaces.problems(project);
			assertEquals(1, problems.length);
			assertEquals(project, problems[0].getResource());
			assertEquals(IMarker.SEVERITY_ERROR, problems[0].getAttribute(IMarker.SEVERITY));
			assertEquals(SECCorePluginMessages.cteskHomeIncorrectDialogMsg, problems[0].getAttribute(IMarker.MESSAGE));
			Workspaces.waitFor(() -> dialogs > 0, 2000);
		}
		assertEquals(1, dialogs);
		assertFalse(project.getFile("~a.c").exists());
	}
}
