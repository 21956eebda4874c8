package garlavia;

import garlavia.popup.actions.PopupMenuActionDelegate;

import org.eclipse.ui.IStartup;

public class CppTesKSyntaxHighlightStartup implements IStartup {
	/*
	 * This method is called to signal to a component that it should do its
	 * initialization
	 */
	public void earlyStartup() {
		// Constructing the delegate is the only startup work; the instance is not kept.
		new PopupMenuActionDelegate();	
	}

}
