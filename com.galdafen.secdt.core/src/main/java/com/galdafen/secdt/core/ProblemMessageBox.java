package com.galdafen.secdt.core;

import com.galdafen.atp.dynattrs.Accessor;
import com.galdafen.atp.messages.Message;
import com.galdafen.atp.messages.NullMessageBox;
import com.galdafen.atp.text.location.Position;
import com.galdafen.cltk.core.source.IProblem;
import com.galdafen.cltk.core.source.IProblemProcessor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Message box implementation, storing all reported messages as problem markers in the project.
 */
public class ProblemMessageBox extends NullMessageBox {
	/** Project with problems. */
	private IProject project;
	/** Problem listener, where to report problems. */
	private IProblemProcessor problemListener;

	/**
	 * Creates new message boxes for given problem listener and project.
	 * 
	 * @param project
	 *            project with problems
	 * @param problemListener
	 *            problem listener, where to report problems
	 */
	public ProblemMessageBox(IProject project, IProblemProcessor problemListener) {
		this.project = project;
		this.problemListener = problemListener;
	}

	private static final String MESSAGE_PROP_MESSAGE = "message"; //$NON-NLS-1$
	private static final String TEXT_PROP_MESSAGE = "text"; //$NON-NLS-1$
	private static final String MESSAGE_PROP_FILE = "file"; //$NON-NLS-1$
	private static final String MESSAGE_PROP_POSITION = "position"; //$NON-NLS-1$

	/** Message properties. */
	private static class MessageProperties {
		public String message;
		public File file;
		public Position position;
	}

	/**
	 * Returns interesting for creating marker properties of the message.
	 * 
	 * @param message
	 *            message
	 * @return interesting for creating marker properties
	 */
	private static MessageProperties getMessageProperties(Message message) {
		MessageProperties messageProperties = new MessageProperties();

		// Each property is read by name and kept only if present with the expected type; anything
		// else leaves the field null.
		if (Accessor.hasBeanProperty(message, MESSAGE_PROP_MESSAGE)) {
			Object value = Accessor.getBeanProperty(message, MESSAGE_PROP_MESSAGE);
			if (value instanceof String) {
				messageProperties.message = (String) value;
			}
		}
		// Read after "message", so when a message carries both string properties, the "text" value
		// wins.
		if (Accessor.hasBeanProperty(message, TEXT_PROP_MESSAGE)) {
			Object value = Accessor.getBeanProperty(message, TEXT_PROP_MESSAGE);
			if (value instanceof String) {
				messageProperties.message = (String) value;
			}
		}

		if (Accessor.hasBeanProperty(message, MESSAGE_PROP_FILE)) {
			Object value = Accessor.getBeanProperty(message, MESSAGE_PROP_FILE);
			if (value instanceof File) {
				messageProperties.file = (File) value;
			}
		}

		if (Accessor.hasBeanProperty(message, MESSAGE_PROP_POSITION)) {
			Object value = Accessor.getBeanProperty(message, MESSAGE_PROP_POSITION);
			if (value instanceof Position) {
				messageProperties.position = (Position) value;
			}
		}

		return messageProperties;
	}

	/**
	 * Processes occurred message by storing it as problem marker.
	 * 
	 * @param message
	 *            occurred message
	 * @param problemSeverity
	 *            problem severity
	 */
	private void processMessage(Message message, IProblem.Severity problemSeverity) {
		try {
			MessageProperties messageProperties = getMessageProperties(message);
			// A message with no string text is dropped, and no problem is reported for it.
			if (messageProperties.message == null) {
				return;
			}

			// find files for message
			Set<IFile> problemFiles = new HashSet<IFile>();
			if (messageProperties.file != null) {
				// The workspace looks files up by absolute location. A file linked into several
				// projects yields several resources.
				IPath fileLocation = Path.fromOSString(messageProperties.file.getAbsolutePath());
				IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(fileLocation);
				// filter files, which belong to the project
				for (IFile file : files) {
					// Only resources of this project get problems, though the same location may
					// map into other projects too.
					if (project.equals(file.getProject())) {
						problemFiles.add(file);
					}
				}
			}

			// With no file, a file outside the workspace, or none in this project, the problem
			// goes to the project itself, with no path or line.
			if (problemFiles.isEmpty()) {
				// no any appropriate file was found in the current project
				problemListener.processProblem(problemSeverity, messageProperties.message, project);
			} else {
				// the rules to create problem markers for found files
				for (IFile problemFile : problemFiles) {
					// Only the line of the position is passed on; without a position the problem
					// has a path but no line.
					if (messageProperties.position == null) {
						problemListener.processProblem(problemSeverity, messageProperties.message, problemFile
								.getProject(), problemFile.getProjectRelativePath());
					} else {
						problemListener.processProblem(problemSeverity, messageProperties.message, problemFile
								.getProject(), problemFile.getProjectRelativePath(), messageProperties.position
								.getLine());
					}
				}
			}
		} catch (CoreException e) {
			// Logged, not rethrown, so a failed report never breaks the code that sent the
			// message.
			SECCorePlugin.getLogUtils().logCoreException(e);
		}
	}

	@Override
	public synchronized void error(Message message) {
		// The methods are synchronized, so concurrent reports to one box are turned into problems
		// one at a time.
		super.error(message);
		processMessage(message, IProblem.Severity.ERROR);
	}

	@Override
	public synchronized void warning(Message message) {
		super.warning(message);
		processMessage(message, IProblem.Severity.WARNING);
	}

	@Override
	public synchronized void info(Message message) {
		super.info(message);
		processMessage(message, IProblem.Severity.INFO);
	}

	public void stop(int code) {
		// do nothing
	}
}
