package garlavia.editors.graph;

import garlavia.dialogs.GraphInputDialog;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorLauncher;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Editor launcher that renders an FSM graph file to an image with the
 * C++TesK graphviz script and shows it in a browser.
 */
public class GraphEditorLauncher implements IEditorLauncher {

	@Override
	/*
	 * Run external graphviz script
	 */
	public void open(IPath file) {
		Runtime thisRuntime = Runtime.getRuntime();
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        String cppteskHome = 
    		System.getenv("CPPTESK_HOME");

        if(cppteskHome == null || cppteskHome.length() == 0) {
    		MessageDialog.openInformation(shell, "FSM Graph Visualization error", "CPPTESK_HOME is not initialized. Please install C++TesK first.");
    		return;
        }
	
		String traceAddr = file.makeAbsolute().toPortableString();
		String outFileName = "";		

		// Cutting tracename to receive directory path only
		String graphDirpath = traceAddr.substring(0, traceAddr.lastIndexOf("/"));

			try {
				//Asking user about filename for output image		
				GraphInputDialog dialog = new GraphInputDialog(shell);	    
				outFileName = dialog.open();
				String extension = dialog.getExtension();
				
				// An empty name gets a message. Null from Cancel skips generation without a
				// message. Either way the previous images stay.
				if( outFileName!=null && outFileName.equalsIgnoreCase("")) {
					MessageDialog.openInformation(shell, "FSM Graph Visualization error", "Incorrect name for output image! Try again.");
				} else if(outFileName != null) {
					try {
						// The previous images are removed only once a name is given.
						Process processDirRem = thisRuntime.exec(new String[] {"rm", "-rf", graphDirpath + "/graph"});

						if(processDirRem.waitFor() == 0) { /*OUTPUT DIRECTORY REMOVE END*/
								
							Process processDirMake = thisRuntime.exec(new String[] {"mkdir",
								graphDirpath + "/graph"});
										
								// A nonzero mkdir code is only printed, and generation continues.
								if(processDirMake.waitFor() != 0) {
									System.out.println("ERROR: "+processDirMake.exitValue());
								}
									
										// Image generation by the graphviz script
										try {
											// The argument array keeps paths with spaces as single
											// arguments. Format png and name fsm produce
											// <dir>/graph/fsm.png. It shares the workbench's input and output, so
											// a full pipe never stops it.
											Process process = new ProcessBuilder(cppteskHome +
												"/bin/graphviz.sh", "--format=" + extension, traceAddr, graphDirpath + "/graph/" + outFileName + "." + extension).inheritIO().start();
											
											if(process.waitFor() != 0) {
												System.out.println("ERROR: "+process.exitValue());
											} else {
											    // Starting external Internet Browser
												URL url = new URL("file:///"+graphDirpath+ "/graph/"+ outFileName + "."+ extension);

												try {
													PlatformUI.getWorkbench().
													getBrowserSupport().createBrowser("openUrl").openURL(url);

												} catch (PartInitException e) {
													e.printStackTrace();					
												}
											}
										} catch (IOException e) {
											e.printStackTrace();
										}								
							} else {
								System.out.println("ERROR: "+processDirRem.exitValue());		
							}	
					} catch (InterruptedException e) {
							e.printStackTrace();
					}				
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
	}
}
