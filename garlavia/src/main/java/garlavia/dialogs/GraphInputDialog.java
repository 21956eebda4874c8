/*
 * Modal SWT dialog asking for an output image name and one of four image extensions. open builds
 * the widgets and runs the display's event loop until the shell is disposed, so it blocks and
 * returns the typed name, or null after Cancel; the chosen extension is read afterwards with
 * getExtension.
 */
package garlavia.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GraphInputDialog extends Dialog {
	/**
	 * Starts as bmp to match the item first shown in the combo, so an untouched list still yields
	 * bmp.
	 */
	private String selectedExtension = "bmp";
	/**
	 * Written only by the OK and Cancel handlers and never reset by open, so closing a reused
	 * dialog with the window trim returns the previous run's value, null on the first run.
	 */
	private String input;
	private String message;	
	
	public GraphInputDialog(Shell parent) {
		this(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM );
	}

	public GraphInputDialog(Shell parent, int style) {
		super(parent, style);
		this.setText("FSM Graph Visualization");
		this.setMessage("Please select extension type and enter a name for an output image:");
	}	
	

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public String open() {
		// Create the dialog window
		Shell shell = new Shell(getParent(), getStyle());
		shell.setText(getText());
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
		Label label = new Label(shell, SWT.HORIZONTAL);
		label.setText(message);
		GridData data = new GridData();
		data.horizontalSpan = 3;
		data.verticalSpan = 3;
		label.setLayoutData(data);
		// Prefilled, so pressing OK without typing yields the name fsm.
		final Text text = new Text(shell, SWT.BORDER);
		text.insert("fsm" );
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		data.verticalSpan = 3;
		text.setLayoutData(data);
		
	        // Three equal columns: the label and text span all three, leaving combo, OK and Cancel
	        // on one row. Set after two children exist, it still applies because layout runs at
	        // pack.
	        shell.setLayout(new GridLayout(3, true));
	        final Combo combo = new Combo(shell, SWT.FLAT | SWT.BORDER | SWT.READ_ONLY);
	        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	    // Create a drop-down list
	        combo.add("bmp");
	        combo.add("gif");
	        combo.add("jpg");
	        combo.add("png");
	    // Select the first item in the drop-down list
	        combo.setText("bmp");
				    combo.addSelectionListener(new SelectionAdapter() {
				      public void widgetSelected(SelectionEvent e) {
				          // Remember the selected image extension
				    	  selectedExtension = combo.getItem(combo.getSelectionIndex());
				      }
				    });		

		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		data = new GridData(GridData.FILL_HORIZONTAL);
		ok.setLayoutData(data);
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				input = text.getText();
				shell.close();
			}
		});
		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		data = new GridData(SWT.FILL, SWT.RIGHT, true, false);
		cancel.setLayoutData(data);
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				input = null;
				shell.close();
			}
		});
		// Makes Enter in the text field act as OK.
		shell.setDefaultButton(ok);
	}	
	
	/**
	 * Returns the last chosen extension even after Cancel, so callers check the name for null
	 * first.
	 */
	public String getExtension() {
		return selectedExtension;
	}

}
