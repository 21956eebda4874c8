package com.galdafen.secdt.core;

import com.galdafen.cltk.core.utils.LogUtils;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class SECCorePlugin extends Plugin {
	/** Name of environment variable for location of CTESK home. */
	public static final String CTESK_HOME_ENV_VAR = "CTESK_HOME"; //$NON-NLS-1$

	/** The plug-in ID. */
	public static final String PLUGIN_ID = "com.galdafen.secdt.core"; //$NON-NLS-1$

	/** SEC source file content type ID. */
	public static final String SEC_SOURCE_CONTENT_TYPE = PLUGIN_ID + ".secSource"; //$NON-NLS-1$

	/** SEC header file content type ID. */
	public static final String SEC_HEADER_CONTENT_TYPE = PLUGIN_ID + ".secHeader"; //$NON-NLS-1$

	/** SEI source file content type ID. */
	public static final String SEI_SOURCE_CONTENT_TYPE = PLUGIN_ID + ".seiSource"; //$NON-NLS-1$

	/** SEC source file extension. */
	public static final String SEC_SOURCE_FILE_EXTENSION = "sec"; //$NON-NLS-1$

	/** SEC header file extension. */
	public static final String SEC_HEADER_FILE_EXTENSION = "seh"; //$NON-NLS-1$

	/** SEI source file extension. */
	public static final String SEI_SOURCE_FILE_EXTENSION = "sei"; //$NON-NLS-1$

	/** Standard C source file extension. */
	public static final String C_SOURCE_FILE_EXTENSION = "c"; //$NON-NLS-1$

	/** SEC builder identifier. */
	public static final String BUILDER_ID = PLUGIN_ID + ".secBuilder"; //$NON-NLS-1$

	/** The shared instance. */
	private static SECCorePlugin plugin;

	/** Utils for logging events and errors. */
	private static LogUtils logUtils;

	/** Whether the dialog on CTESK home problem is still to be shown. */
	private static boolean showCteskHomeProblemDialog = true;

	/**
	 * Gets the CTESK home directory.
	 * 
	 * @return CTESK home directory
	 * @throws CoreException
	 *             if CTESK home is not set or is incorrect
	 */
	public static String getCteskHome() throws CoreException {
		// Read from the process environment on every call. A changed variable takes effect only in
		// a new process.
		final String cteskHome = System.getenv(CTESK_HOME_ENV_VAR);
		String errorMessage = null;
		if (cteskHome == null) {
			errorMessage = SECCorePluginMessages.cteskHomeNotSetDialogMsg;
		} else {
			// The home is valid only if bin/sec-pp.sh exists under it; an existing directory alone
			// is not enough.
			File mustExistFile = new File(cteskHome, "bin" + File.separatorChar + "sec-pp.sh"); //$NON-NLS-1$ //$NON-NLS-2$
			if (!mustExistFile.exists()) {
				errorMessage = SECCorePluginMessages.cteskHomeIncorrectDialogMsg;
			}
		}
		if (errorMessage != null) {
			final IStatus status = getLogUtils().createErrorStatus(errorMessage, null);
			// The dialog shows at most once per loaded class, but every failing call still throws.
			if (showCteskHomeProblemDialog) {
				// asyncExec lets this run off the UI thread without blocking. The dialog opens
				// later, on the UI thread.
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						// No window is active while the workbench starts or closes; the dialog then
						// opens over the active shell.
						IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						Shell shell = window == null ? null : window.getShell();

						Dialog dialog = new ErrorDialog(shell, SECCorePluginMessages.cteskHomeDialogTitle,
								null, /* message */
								status, IStatus.ERROR);
						dialog.open();
					}
				});
				// do not show the error message next time, user has
				// already seen it.
				showCteskHomeProblemDialog = false;
			}

			throw new CoreException(status);
		}
		return cteskHome;
	}

	/**
	 * The constructor.
	 */
	public SECCorePlugin() {
		// Set at construction and cleared in stop, so getDefault returns null outside that span.
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return the shared instance
	 */
	public static SECCorePlugin getDefault() {
		return plugin;
	}

	/**
	 * Gets the utils for logging events and errors.
	 * 
	 * @return utils for logging events and errors
	 */
	public static LogUtils getLogUtils() {
		if (logUtils == null) {
			// Made on first use and kept after stop. The first call needs the shared instance to
			// be set.
			logUtils = new LogUtils(PLUGIN_ID, plugin.getLog());
		}
		return logUtils;
	}
}
