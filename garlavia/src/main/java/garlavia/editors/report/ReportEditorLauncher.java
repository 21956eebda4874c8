/*
 * Opens a trace file by turning it into an HTML report and showing that report in a workbench
 * browser. open reads CPPTESK_HOME, deletes any report directory beside the trace, runs the report
 * script from that home with the trace as input, and then opens the generated index page. Each
 * failure along the way is printed through the inherited console output.
 */
package garlavia.editors.report;

import garlavia.CppTesKConsole;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorLauncher;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ReportEditorLauncher extends CppTesKConsole implements IEditorLauncher {

	@Override
	public void open(IPath file) {
		Runtime thisRuntime = Runtime.getRuntime();
		
		String cppteskHome = System.getenv("CPPTESK_HOME");
		if (cppteskHome == null || cppteskHome.length() == 0) {
			printToConsole("FSM Graph Visualization error: CPPTESK_HOME is not initialized. Please install C++TesK first.");
			return;
		}
		
		String tracePath = file.makeAbsolute().toPortableString();
		// The directory is the text before the last slash of the portable path, which always uses
		// slashes; for example, /w/p/run.trace gives /w/p.
		String reportDirpath = tracePath.substring(0, tracePath.lastIndexOf("/"));
		
		try {
			Process removePrevious = thisRuntime.exec(new String[] { "rm", "-rf", reportDirpath + "/report" });
			try {
				// Report generation starts only after removing the old report directory exits with
				// status 0.
				if (removePrevious.waitFor() == 0) {
					// The script shares the workbench's input and output, so a full pipe never stops it.
					Process reportGeneration = new ProcessBuilder(cppteskHome + "/bin/report.sh", "--dest=" + reportDirpath + "/report", tracePath).inheritIO().start();
					if (reportGeneration.waitFor() != 0) {
						printToConsole("ERROR: " + reportGeneration.exitValue());
					} else {
						URL url = new URL("file:///" + reportDirpath + "/report/index.html");
						try {
							PlatformUI.getWorkbench().getBrowserSupport().createBrowser(null).openURL(url);
						} catch (PartInitException e) {
							e.printStackTrace();
							printToConsole("ERROR: " + e.getMessage());
						}
					}
				} else {
					printToConsole("ERROR: " + removePrevious.exitValue());
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
			printToConsole("ERROR: " + e.getMessage());
		}
		
		
	}

}
