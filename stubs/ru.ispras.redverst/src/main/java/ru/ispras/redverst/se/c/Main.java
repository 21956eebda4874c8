// Stand-in for the SEC translator: only the members the SEC plug-ins call.
package ru.ispras.redverst.se.c;

import com.galdafen.atp.messages.MessageBox;
import com.galdafen.atp.messages.NullMessageBox;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import ru.ispras.redverst.frontend.se.c.FilePosition;
import ru.ispras.redverst.frontend.se.c.Parser;
import ru.ispras.redverst.frontend.se.c.SEC;
import ru.ispras.redverst.frontend.se.c.TypeChecker;

/**
 * SEC translator: parses a preprocessed SEC file, checks it and generates C.
 */
public class Main {
	/** Receives the translator's messages; set by {@link #initMessageBox()}. */
	protected MessageBox mbox;

	private SEC.TranslationUnit tree;

	public Main() {
		initMessageBox();
	}

	protected void initMessageBox() {
		mbox = new NullMessageBox();
	}

	public void parse(File file) throws IOException {
		tree = new Parser(file, mbox).parse();
	}

	public Object getTree() {
		return tree;
	}

	/**
	 * Runs phase "check" (names and targets) or "generate" (writes the C declarations to the file
	 * named by the system property sec.generate.output.file).
	 */
	public void process(String phase, Object tree) throws IOException {
		SEC.TranslationUnit unit = (SEC.TranslationUnit) tree;
		if ("check".equals(phase)) {
			unit.accept(new TypeChecker(unit.getFile_structure(), mbox));
		} else if ("generate".equals(phase)) {
			try (PrintWriter out = new PrintWriter(System.getProperty("sec.generate.output.file"), "ISO-8859-1")) {
				for (SEC.ExternalDeclaration declaration : unit.getOptDeclarationList()) {
					FilePosition position = unit.getFile_structure().getFilePosition(declaration.getPosition());
					if (declaration.getText() != null) {
						out.println("#line " + position.getLine() + " \"" + position.getFileName() + "\"");
						out.println(declaration.getText());
					}
				}
			}
		} else {
			throw new IllegalArgumentException("unknown phase " + phase);
		}
	}
}
