// Stand-in for the SEC translator: only the members the SEC plug-ins call.
package ru.ispras.redverst.frontend.se.c;

import com.galdafen.atp.text.location.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps positions in a preprocessed file back to the original files, from its
 * {@code # N "file"} line markers.
 */
public class FileStructure {
	private final String preprocessedFileName;
	/** Preprocessed line of each marker. */
	private final List<Integer> markerLines = new ArrayList<Integer>();
	/** Original line that follows each marker. */
	private final List<Integer> originalLines = new ArrayList<Integer>();
	private final List<String> fileNames = new ArrayList<String>();

	public FileStructure(String preprocessedFileName) {
		this.preprocessedFileName = preprocessedFileName;
	}

	void addMarker(int markerLine, int originalLine, String fileName) {
		markerLines.add(markerLine);
		originalLines.add(originalLine);
		fileNames.add(fileName);
	}

	/** The file that was preprocessed: the one the first marker names. */
	public String getFileName() {
		return fileNames.isEmpty() ? preprocessedFileName : fileNames.get(0);
	}

	public FilePosition getFilePosition(Position position) {
		for (int i = markerLines.size() - 1; i >= 0; i--) {
			if (markerLines.get(i) < position.getLine()) {
				int line = originalLines.get(i) + position.getLine() - markerLines.get(i) - 1;
				return new FilePosition(fileNames.get(i), line, position.getColumn());
			}
		}
		return new FilePosition(getFileName(), position.getLine(), position.getColumn());
	}
}
