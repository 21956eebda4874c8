// Stand-in for the ATP message library: only the members the SEC plug-ins call.
package com.galdafen.atp.messages;

/**
 * Receiver of the messages a translator reports.
 */
public interface MessageBox {
	void error(Message message);

	void warning(Message message);

	void info(Message message);

	/** Asks the receiver to stop the run with the given exit code. */
	void stop(int code);

	int getErrorCount();
}
