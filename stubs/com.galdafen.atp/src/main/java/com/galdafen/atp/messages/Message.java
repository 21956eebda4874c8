// Stand-in for the ATP message library: only the members the SEC plug-ins call.
package com.galdafen.atp.messages;

import com.galdafen.atp.text.location.Position;

import java.io.File;

/**
 * A message with its text and, where known, the file and position it is about (bean properties).
 */
public class Message {
	private final String text;
	private final File file;
	private final Position position;

	public Message(String text, File file, Position position) {
		this.text = text;
		this.file = file;
		this.position = position;
	}

	public String getText() {
		return text;
	}

	public File getFile() {
		return file;
	}

	public Position getPosition() {
		return position;
	}
}
