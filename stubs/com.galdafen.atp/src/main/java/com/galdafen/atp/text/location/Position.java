// Stand-in for the ATP text location library: only the members the SEC plug-ins call.
package com.galdafen.atp.text.location;

/**
 * A line and column in a text, both counted from 1.
 */
public class Position {
	private final int line;
	private final int column;

	public Position(int line, int column) {
		this.line = line;
		this.column = column;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}
}
