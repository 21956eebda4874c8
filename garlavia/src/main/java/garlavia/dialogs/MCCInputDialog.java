/*
 * Modal SWT dialog that collects four MCC server settings: port, configuration directory, cluster
 * host and test runs directory. createContents builds one labeled, prefilled text field per
 * setting into texts, then open blocks in the event loop until the shell closes. The OK handler
 * copies the four texts into input in that order, Cancel replaces input with null, and open
 * returns whichever array is left; the index getters read that array afterwards.
 */
package garlavia.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MCCInputDialog extends Dialog {
	private String mainMessage;	
	private String portMessage = "Port Number: ";
	private String confMessage = "Configurations Directory: ";
	private String clusterMessage = "Cluster Type: ";
	private String testrunMessage = "Test Runs Directory: ";
	
	/**
	 * Indexes 0 to 3 hold port, configuration directory, cluster and test runs directory. Closing
	 * with the window trim leaves this initial array of four nulls, which open returns as a
	 * non-null array.
	 */
	private String input[] = new String[4];
	/**
	 * Filled by createContents and read back by the OK handler through getAllText.
	 */
	private Text texts[] = new Text[4];

	public MCCInputDialog(Shell parent) {
		this(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM );
	}

	public MCCInputDialog(Shell parent, int style) {
		super(parent, style);
		this.setText("MCC server configuration");
		this.setMessage("Set following parameters:\n");
	}	

	public Text[] getAllText() {
		return texts;
	}

	public void setMessage(String message) {
		this.mainMessage = message;
	}

	public String[] getInput() {
		return input;
	}

	public void setInput(String[] input) {
		this.input = input;
	}

	public String[] open() {
		// Create the dialog window
		Shell shell = new Shell(getParent(), getStyle());
		shell.setText(getText());
		shell.layout();
		createContents(shell);
		shell.pack();
		shell.open();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())	display.sleep();
		}
		// Return the entered value, or null
		return input;
	}


	private void createContents(final Shell shell) {

		Label label = new Label(shell, SWT.SINGLE);
		label.setText(mainMessage);
		GridData data = new GridData();
		data.horizontalSpan = 2;
		data.verticalSpan = 2;
		label.setLayoutData(data);
	        // Two equal columns; the heading and every label and text span both, so each sits on
	        // its own row and only OK and Cancel share the last row.
	        shell.setLayout(new GridLayout(2, true));
		
		// Creating layout and input field for several parameters
		for(int i = 0; i < texts.length; ++i) {
		        label = new Label(shell, SWT.HORIZONTAL);	
			switch(i) {
				case 0: 
					label.setText(portMessage);
					break;
				case 1: 
					label.setText(confMessage);
					break;
				case 2:
					label.setText(clusterMessage);
					break;
				case 3:
					label.setText(testrunMessage);
					break;
				default:
					break;
			}
			data = new GridData(SWT.FILL, SWT.LEFT, false, false);

			data.horizontalSpan = 2;
			data.verticalSpan = 2;
			label.setLayoutData(data);
			texts[i] = new Text(shell, SWT.BORDER);
			// With no edits, OK yields the array {2010, conf, localhost, testruns}.
			switch(i) {
				case 0: 
					texts[i].insert("2010");
					break;
				case 1: 
					texts[i].insert("conf");
					break;
				case 2:
					texts[i].insert("localhost");
					break;
				case 3:
					texts[i].insert("testruns");
					break;
				default:
					break;
			}
			data = new GridData(SWT.FILL, SWT.RIGHT, false, false);
			data.horizontalSpan = 2;
			data.verticalSpan = 2;
			texts[i].setLayoutData(data);
		}

		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");

		data = new GridData(SWT.FILL, SWT.LEFT, true, false);
		ok.setLayoutData(data);
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				input[0] = getAllText()[0].getText();
				input[1] = getAllText()[1].getText();
				input[2] = getAllText()[2].getText();
				input[3] = getAllText()[3].getText();
				shell.close();
			}
		});

		//Cancel button
		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		data = new GridData(SWT.FILL, SWT.RIGHT, true, false);
		cancel.setLayoutData(data);
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Drops the whole array rather than its entries, so after Cancel the index getters
				// below must not be called.
				input = null;
				shell.close();
			}
		});
		shell.setDefaultButton(ok);
	}	

	/**
	 * Each getter indexes input directly, so it needs open to have ended with OK or the window
	 * trim, not with Cancel.
	 */
	public String getPortNumber() {
		return input[0];
	}

	public String getConfFoldername() {
		return input[1];
	}
	
	public String getClusterName() {
		return input[2];
	}	

	public String getTestRunFolderName() {
		return input[3];
	}	
}
