// Stand-in for the ATP message library: only the members the SEC plug-ins call.
package com.galdafen.atp.messages;

/**
 * Message box that counts the errors it gets and prints nothing.
 */
public class NullMessageBox implements MessageBox {
	private int errorCount;

	@Override
	public void error(Message message) {
		errorCount++;
	}

	@Override
	public void warning(Message message) {
	}

	@Override
	public void info(Message message) {
	}

	@Override
	public void stop(int code) {
	}

	@Override
	public int getErrorCount() {
		return errorCount;
	}
}
