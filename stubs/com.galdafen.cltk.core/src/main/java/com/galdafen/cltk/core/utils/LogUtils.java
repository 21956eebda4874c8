// Stand-in for the CLTK build framework: only the members the SEC plug-ins call.
package com.galdafen.cltk.core.utils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Makes error statuses of a plug-in and writes them to its log.
 */
public class LogUtils {
	private final String pluginId;
	private final ILog log;

	public LogUtils(String pluginId, ILog log) {
		this.pluginId = pluginId;
		this.log = log;
	}

	public IStatus createErrorStatus(String message, Throwable exception) {
		return new Status(IStatus.ERROR, pluginId, message, exception);
	}

	public void throwCoreException(String message, Throwable exception) throws CoreException {
		throw new CoreException(createErrorStatus(message, exception));
	}

	public void logCoreException(CoreException exception) {
		log.log(exception.getStatus());
	}
}
