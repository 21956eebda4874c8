// Stand-in for the SEC translator: only the members the SEC plug-ins call.
package ru.ispras.redverst.frontend.se.c;

import com.galdafen.atp.text.location.Position;

/**
 * A line and column in a named original (not preprocessed) file.
 */
public class FilePosition extends Position {
	private final String fileName;

	public FilePosition(String fileName, int line, int column) {
		super(line, column);
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
}
