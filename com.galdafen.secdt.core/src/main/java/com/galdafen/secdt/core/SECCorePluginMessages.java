package com.galdafen.secdt.core;

import org.eclipse.osgi.util.NLS;

/**
 * Set of messages.
 */
public class SECCorePluginMessages extends NLS {
	/** Name of bundle with messages. */
	private static final String BUNDLE_NAME = "com.galdafen.secdt.core.SECCorePluginMessages"; //$NON-NLS-1$

	/** Title for dialog with message on missed CTESK_HOME environment variable. */
	public static String cteskHomeDialogTitle;
	/** CTESK_HOME not defined. */
	public static String cteskHomeNotSetDialogMsg;
	/** CTESK_HOME environment variable defined incorrectly. */
	public static String cteskHomeIncorrectDialogMsg;

	static {
		// Fills each public static String field from the bundle key of the same name. Renaming a
		// field needs the key renamed too.
		NLS.initializeMessages(BUNDLE_NAME, SECCorePluginMessages.class);
	}

}
