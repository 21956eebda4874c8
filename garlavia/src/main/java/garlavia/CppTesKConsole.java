package garlavia;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Gives subclasses the toolkit's console in the Console view, created once.
 */
public class CppTesKConsole {
	/** Name of the toolkit's console. */
	public static final String CONSOLE_NAME = "Test Toolkit"; //$NON-NLS-1$

	private static MessageConsole console;

	private static synchronized MessageConsole getConsole() {
		if (console == null) {
			IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
			console = new MessageConsole(CONSOLE_NAME, null);
			manager.addConsoles(new IConsole[] { console });
		}
		return console;
	}

	/**
	 * Writes the message as one line to the toolkit's console and shows it.
	 */
	public void printToConsole(String message) {
		MessageConsole console = getConsole();
		try (MessageConsoleStream stream = console.newMessageStream()) {
			stream.println(message);
		} catch (java.io.IOException e) {
			// the console document takes the text in any case
		}
		ConsolePlugin.getDefault().getConsoleManager().showConsoleView(console);
	}
}
