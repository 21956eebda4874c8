package garlavia.actions;

import garlavia.CppTesKConsole;
import garlavia.dialogs.MCCInputDialog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Action that starts the MCC server and opens its web interface.
 */
public class MCCWebIfaceActionDelegate  
extends CppTesKConsole
implements IWorkbenchWindowActionDelegate  {

	/**
    * Nothing to initialize for the workbench window.
    */
	public void init(IWorkbenchWindow window) {
	}

	/**
    * The action has been activated. The argument of the
    * method represents the 'real' action sitting
    * in the workbench UI.
    * @see IWorkbenchWindowActionDelegate#run
    */
	public void run(IAction action) {
		// Window
		IWorkbench wb = PlatformUI.getWorkbench();
		Shell shell = wb.getActiveWorkbenchWindow().getShell();

		String []inputPars;
		boolean isFilled = false;
		boolean anyEmpty = false;
		MCCInputDialog dialog = new MCCInputDialog(shell);	    
		inputPars = dialog.open();

		String port = "";
		String confDir = "";
		String cluster = "";
		String traceDir = "";

		// inputPars is null after Cancel, so both flags stay false and nothing is launched.
		if(inputPars != null) {
			// Stops at the first empty field. Null entries leave the flags untouched, so closing
			// the window without a button leaves isFilled false. A launch needs at least one
			// filled field and no empty one.
			for(int i = 0; i < inputPars.length; ++i) {
				if((inputPars[i] != null)&&(inputPars[i].length() != 0)) {
					isFilled = true;
				} else
				if((inputPars[i] != null)&&(inputPars[i].length() == 0)) {
					anyEmpty = true;
					isFilled = false;
					printToConsole("Some of MCC server input parameters is not set. Try it again.");
					break;
				}
			}

			// Indexes follow the dialog's field order: port, configuration directory, cluster,
			// test runs directory.
			port = inputPars[0];
			confDir = inputPars[1];
			cluster = inputPars[2];
			traceDir = inputPars[3];
		}

		if((isFilled)&&(!anyEmpty)) {
		    String cppteskHome = 
			 System.getenv("CPPTESK_HOME");

		    if(cppteskHome == null || cppteskHome.length() == 0) {
			printToConsole(
			 "MCC error: CPPTESK_HOME is not initialized. Please install C++TesK first.");
			return;
		    }
		    
		    try {
			String scriptAddr = cppteskHome + "/mcc/";
			String scriptName = "./httpmcc.sh";
			// One argument each, so a path with spaces stays one option.
			String[] fullCommand = {"/bin/bash",
				scriptAddr + scriptName,
				"--port=" + port,
				"--confdir=" + confDir,
				"--cluster=" + cluster,
				"--testrunsdir=" + traceDir};
			// The process is not waited for and keeps running after this method returns. It shares
			// the workbench's input and output, so a full pipe never stops the server.
			new ProcessBuilder(fullCommand).inheritIO().start();
			// Giving to the server some time for initialization
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			
		    // Starting external Internet Browser
		    
			URL url = null;
			try {
				String address = "http://" + dialog.getClusterName() + ":" + dialog.getPortNumber() + "/";
				
				url = new URL(address);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				printToConsole("MCC error: " + e1.getMessage());
				return;
			}

			try {
			PlatformUI.getWorkbench().
			getBrowserSupport().createBrowser(null).openURL(url);

			} catch (PartInitException e) {
				e.printStackTrace();					
			}
		    } catch (IOException e2) {
			e2.printStackTrace();
		    }
		}
	}

	/**
    * Selection in the workbench has been changed. We 
    * can change the state of the 'real' action here
    * if we want, but this can only happen after 
    * the delegate has been created.
    * @see IWorkbenchWindowActionDelegate#selectionChanged
    */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
    * We can use this method to dispose of any system
    * resources we previously allocated.
    * @see IWorkbenchWindowActionDelegate#dispose
    */
	public void dispose() {
	}

}
