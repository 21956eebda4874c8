// Stand-in for the CLTK build framework: only the members the SEC plug-ins call.
package com.galdafen.cltk.core.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job that runs a command and copies its standard error and output, byte by byte, to the handlers
 * of each. Handlers are closed at the end, except System.out and System.err.
 */
public class ExecuteProcessJob extends Job {
	private final String[] command;
	private final List<OutputStream> errorHandlers = new ArrayList<OutputStream>();
	private final List<OutputStream> outputHandlers = new ArrayList<OutputStream>();

	public ExecuteProcessJob(String name, String[] command) {
		super(name);
		this.command = command;
	}

	public void addErrorStreamHandler(OutputStream handler) {
		errorHandlers.add(handler);
	}

	public void addOutputStreamHandler(OutputStream handler) {
		outputHandlers.add(handler);
	}

	private static Thread copy(final InputStream in, final List<OutputStream> handlers) {
		Thread thread = new Thread(() -> {
			try {
				for (int b = in.read(); b != -1; b = in.read()) {
					for (OutputStream handler : handlers) {
						handler.write(b);
					}
				}
				for (OutputStream handler : handlers) {
					if (handler == System.out || handler == System.err) {
						handler.flush();
					} else {
						handler.close();
					}
				}
			} catch (IOException e) {
				// the process is gone
			}
		});
		thread.start();
		return thread;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			Process process = Runtime.getRuntime().exec(command);
			process.getOutputStream().close();
			Thread error = copy(process.getErrorStream(), errorHandlers);
			Thread output = copy(process.getInputStream(), outputHandlers);
			process.waitFor();
			error.join();
			output.join();
			return Status.OK_STATUS;
		} catch (IOException | InterruptedException e) {
			return Status.error("Cannot run " + String.join(" ", command), e);
		}
	}
}
