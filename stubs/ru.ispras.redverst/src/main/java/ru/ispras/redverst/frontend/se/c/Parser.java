// Stand-in for the SEC translator: a small parser of the top-level declarations of a preprocessed
// SEC file, written for the SEC plug-ins; it does not check statements or expressions.
package ru.ispras.redverst.frontend.se.c;

import com.galdafen.atp.messages.Message;
import com.galdafen.atp.messages.MessageBox;
import com.galdafen.atp.text.location.Position;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a preprocessed SEC file into a {@link SEC.TranslationUnit}. A top-level declaration ends
 * at a {@code ;} or at the {@code }} that closes a function body.
 */
public class Parser {
	private static final Pattern LINE_MARKER = Pattern.compile("^#\\s*(?:line\\s+)?(\\d+)\\s+\"(.*?)\"");
	private static final Set<String> TYPES = new HashSet<String>(Arrays.asList("void", "char", "short", "int",
			"long", "float", "double", "signed", "unsigned", "_Bool", "_Complex", "__int128", "__signed__"));
	private static final Set<String> QUALIFIERS = new HashSet<String>(Arrays.asList("typedef", "extern", "static",
			"auto", "register", "inline", "__inline", "__inline__", "const", "volatile", "restrict", "__restrict",
			"__restrict__", "__const", "__volatile__", "__extension__", "_Thread_local", "__thread", "_Noreturn",
			"specification", "reaction", "scenario"));
	private static final List<String> TAGS = Arrays.asList("struct", "union", "enum");
	private static final Set<String> ATTRIBUTES = new HashSet<String>(Arrays.asList("__attribute__",
			"__attribute", "__asm__", "__asm", "asm", "__declspec"));

	private static final class Token {
		final String text;
		final Position position;

		Token(String text, int line, int column) {
			this.text = text;
			this.position = new Position(line, column);
		}

		boolean isIdentifier() {
			return Character.isJavaIdentifierStart(text.charAt(0));
		}
	}

	private final File file;
	private final MessageBox mbox;
	private final FileStructure fileStructure;
	private final List<Token> tokens = new ArrayList<Token>();
	private final Set<String> typedefNames = new HashSet<String>();

	public Parser(File file, MessageBox mbox) {
		this.file = file;
		this.mbox = mbox;
		this.fileStructure = new FileStructure(file.getAbsolutePath());
	}

	private void error(String text, Token at) {
		FilePosition position = fileStructure.getFilePosition(at.position);
		mbox.error(new Message(text, new File(position.getFileName()), position));
	}

	private void tokenize(String line, int lineNumber) {
		int i = 0;
		while (i < line.length()) {
			char c = line.charAt(i);
			int start = i++;
			if (Character.isWhitespace(c)) {
				continue;
			}
			if (Character.isJavaIdentifierPart(c)) {
				while (i < line.length() && (Character.isJavaIdentifierPart(line.charAt(i))
						|| (Character.isDigit(c) && line.charAt(i) == '.'))) {
					i++;
				}
			} else if (c == '"' || c == '\'') {
				while (i < line.length() && line.charAt(i) != c) {
					i += line.charAt(i) == '\\' ? 2 : 1;
				}
				i = Math.min(i + 1, line.length());
			}
			tokens.add(new Token(line.substring(start, i), lineNumber, start + 1));
		}
	}

	public SEC.TranslationUnit parse() throws IOException {
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n);
			Matcher marker = LINE_MARKER.matcher(line);
			if (marker.find()) {
				fileStructure.addMarker(n + 1, Integer.parseInt(marker.group(1)), marker.group(2));
			} else if (!line.trim().startsWith("#")) {
				tokenize(line, n + 1);
			}
		}
		SEC.TranslationUnit unit = new SEC.TranslationUnit(fileStructure);
		int start = 0;
		int depth = 0;
		int body = -1;
		boolean initializer = false;
		boolean parameters = false;
		for (int i = 0; i < tokens.size(); i++) {
			String text = tokens.get(i).text;
			if (depth == 0 && text.equals("=")) {
				initializer = true;
			} else if (depth == 0 && text.equals("(") && i > start && tokens.get(i - 1).isIdentifier()) {
				parameters = true;
			}
			if (depth == 0 && text.equals("{") && parameters && !initializer && body < 0) {
				body = i;
			}
			if ("([{".contains(text)) {
				depth++;
			} else if (")]}".contains(text)) {
				if (depth == 0) {
					error("syntax error: unexpected '" + text + "'", tokens.get(i));
					start = i + 1;
					continue;
				}
				depth--;
			}
			boolean end = depth == 0 && (text.equals(";") || (text.equals("}") && body >= 0));
			if (end) {
				if (i > start) {
					SEC.ExternalDeclaration declaration = declaration(tokens.subList(start, text.equals(";") ? i : i + 1),
							body - start);
					declaration.setPosition(tokens.get(start).position);
					unit.add(declaration);
				}
				start = i + 1;
				body = -1;
				initializer = false;
				parameters = false;
			}
		}
		if (start < tokens.size()) {
			error("syntax error: expected ';' at end of input", tokens.get(tokens.size() - 1));
		}
		return unit;
	}

	/** Index of the token that closes the bracket at {@code open}. */
	private static int close(List<Token> toks, int open) {
		int depth = 0;
		for (int i = open; i < toks.size(); i++) {
			String text = toks.get(i).text;
			depth += "([{".contains(text) ? 1 : ")]}".contains(text) ? -1 : 0;
			if (depth == 0) {
				return i;
			}
		}
		return toks.size() - 1;
	}

	/** Splits the tokens at the commas outside brackets. */
	private static List<List<Token>> split(List<Token> toks) {
		List<List<Token>> parts = new ArrayList<List<Token>>();
		int start = 0;
		for (int i = 0; i <= toks.size(); i++) {
			if (i == toks.size() || toks.get(i).text.equals(",")) {
				parts.add(toks.subList(start, i));
				start = i + 1;
			} else if ("([{".contains(toks.get(i).text)) {
				i = close(toks, i);
			}
		}
		return parts;
	}

	private static SEC.ID id(Token token) {
		return new SEC.ID(token.text, token.position);
	}

	private static String text(List<Token> toks) {
		StringBuilder text = new StringBuilder();
		for (Token token : toks) {
			text.append(text.length() == 0 ? "" : " ").append(token.text);
		}
		return text.toString();
	}

	/** The declared name of a declarator: its first identifier that is not a qualifier. */
	private static int nameIndex(List<Token> declarator) {
		for (int i = 0; i < declarator.size(); i++) {
			Token token = declarator.get(i);
			if (ATTRIBUTES.contains(token.text) || token.text.equals("[")) {
				return -1;
			}
			if (token.isIdentifier() && !QUALIFIERS.contains(token.text)) {
				return i;
			}
		}
		return -1;
	}

	private SEC.ExternalDeclaration declaration(List<Token> toks, int body) {
		List<Token> head = body >= 0 ? toks.subList(0, body) : toks;
		if (head.size() > 1 && head.get(0).text.equals("invariant") && head.get(1).text.equals("(")) {
			return invariant(head.subList(2, close(head, 1)));
		}
		for (int m = 0; m + 2 < head.size(); m++) {
			if (head.get(m).text.equals("mediator") && head.get(m + 2).text.equals("for")) {
				return mediator(head, m, body >= 0);
			}
		}
		SEC.ExternalDeclaration declaration = body >= 0 ? new SEC.FunctionDefinition() : new SEC.ExternalDeclaration();
		declaration.text = text(toks) + (body >= 0 ? "" : ";");
		Set<String> specifiers = new HashSet<String>();
		boolean type = false;
		int i = 0;
		while (i < head.size()) {
			Token token = head.get(i);
			String next = i + 1 < head.size() ? head.get(i + 1).text : "";
			if (TYPES.contains(token.text) || QUALIFIERS.contains(token.text)) {
				type |= TYPES.contains(token.text);
				specifiers.add(token.text);
				i++;
			} else if (ATTRIBUTES.contains(token.text)) {
				i = next.equals("(") ? close(head, i + 1) + 1 : i + 1;
			} else if (TAGS.contains(token.text)) {
				type = true;
				i = tag(declaration, head, i);
			} else if (token.isIdentifier() && !type && (typedefNames.contains(token.text)
					|| (i + 1 < head.size() && (head.get(i + 1).isIdentifier() || next.equals("*"))))) {
				type = true;
				i++;
			} else {
				break;
			}
		}
		boolean sec = specifiers.contains("specification") || specifiers.contains("reaction")
				|| specifiers.contains("scenario");
		int end = head.size();
		if (specifiers.contains("specification") || specifiers.contains("reaction")) {
			// the access list after the parameters (reads, writes, updates) declares nothing
			for (int p = i; p < end; p++) {
				if (head.get(p).text.equals("(")) {
					end = close(head, p) + 1;
					break;
				}
			}
		}
		for (List<Token> declarator : split(head.subList(i, end))) {
			int name = nameIndex(declarator);
			if (name < 0) {
				if (!declarator.isEmpty()) {
					error("syntax error: expected identifier before '" + declarator.get(0).text + "'", declarator.get(0));
				}
				continue;
			}
			boolean function = name + 1 < declarator.size() && declarator.get(name + 1).text.equals("(");
			Token after = name + 1 < declarator.size() ? declarator.get(name + 1) : null;
			if (!function && after != null && after.isIdentifier() && !after.text.startsWith("__")) {
				error("syntax error: expected ';' before '" + after.text + "'", after);
			}
			Descs.NameDescriptor.Kind kind;
			if (specifiers.contains("typedef")) {
				kind = Descs.NameDescriptor.Kind.TYPEDEF;
				typedefNames.add(declarator.get(name).text);
			} else if (function) {
				kind = specifiers.contains("specification") ? Descs.NameDescriptor.Kind.SPECIFICATION
						: specifiers.contains("reaction") ? Descs.NameDescriptor.Kind.REACTION
						: specifiers.contains("scenario") ? Descs.NameDescriptor.Kind.SCENARIO_FUNCTION
						: Descs.NameDescriptor.Kind.FUNCTION;
			} else {
				kind = specifiers.contains("scenario") ? Descs.NameDescriptor.Kind.SCENARIO
						: specifiers.contains("const") ? Descs.NameDescriptor.Kind.CONSTANT
						: Descs.NameDescriptor.Kind.OBJECT;
			}
			boolean definition = kind == Descs.NameDescriptor.Kind.TYPEDEF || (function ? body >= 0
					: !specifiers.contains("extern"));
			boolean tentative = definition && !function && kind != Descs.NameDescriptor.Kind.TYPEDEF
					&& declarator.stream().noneMatch(token -> token.text.equals("="));
			declaration.declare(id(declarator.get(name)), kind, definition, tentative);
		}
		if (sec) {
			declaration.text = null;
		}
		return declaration;
	}

	/** Declares the tag (and enumerators) of the struct, union or enum at i; returns the index after it. */
	private int tag(SEC.ExternalDeclaration declaration, List<Token> head, int i) {
		Descs.TagDescriptor.Kind kind = Descs.TagDescriptor.Kind.valueOf(head.get(i).text.toUpperCase());
		i++;
		Token name = i < head.size() && head.get(i).isIdentifier() ? head.get(i++) : null;
		boolean hasBody = i < head.size() && head.get(i).text.equals("{");
		if (hasBody) {
			int end = close(head, i);
			if (kind == Descs.TagDescriptor.Kind.ENUM) {
				for (List<Token> enumerator : split(head.subList(i + 1, end))) {
					if (!enumerator.isEmpty()) {
						declaration.declare(id(enumerator.get(0)), Descs.NameDescriptor.Kind.CONSTANT, true);
					}
				}
			}
			i = end + 1;
		}
		if (name != null && (hasBody || i == head.size())) {
			declaration.declare(id(name), kind, hasBody);
		}
		return i;
	}

	/** {@code invariant(x)} of a variable, or {@code invariant(T t)} of a type. */
	private SEC.ExternalDeclaration invariant(List<Token> parameter) {
		if (parameter.size() == 1 && parameter.get(0).isIdentifier()) {
			return new SEC.SeVariableInvariantDefinition(id(parameter.get(0)));
		}
		SEC.NamedStrictParameterDeclaration declaration = new SEC.NamedStrictParameterDeclaration();
		for (int i = 0; i < parameter.size() - 1; i++) {
			Token token = parameter.get(i);
			boolean typedefName = token.isIdentifier() && !TYPES.contains(token.text) && !QUALIFIERS.contains(token.text)
					&& !TAGS.contains(token.text) && (i == 0 || !TAGS.contains(parameter.get(i - 1).text));
			declaration.addSpecifier(typedefName ? new SEC.TypedefName(id(token)) : new SEC.DeclarationSpecifier(token.text));
		}
		return new SEC.SeTypeInvariantDefinition(declaration);
	}

	/** {@code mediator M for <specification function declarator>}, defined or declared. */
	private SEC.ExternalDeclaration mediator(List<Token> head, int m, boolean definition) {
		SEC.ExternalDeclaration declaration;
		if (definition) {
			SEC.FunctionDefinition function = new SEC.FunctionDefinition();
			function.getSpecifiersList().add(new SEC.MediatorSeDeclarationSpecifier(text(head.subList(m, m + 3))));
			declaration = function;
		} else {
			declaration = new SEC.SeMediatorDeclaration();
		}
		declaration.declare(id(head.get(m + 1)), Descs.NameDescriptor.Kind.MEDIATOR, definition);
		for (int i = m + 3; i + 1 < head.size(); i++) {
			if (head.get(i).isIdentifier() && head.get(i + 1).text.equals("(")) {
				declaration.target = id(head.get(i));
				declaration.target.setParent(declaration);
				break;
			}
		}
		if (declaration.target == null) {
			error("syntax error: mediator without a specification function", head.get(m + 1));
		}
		return declaration;
	}
}
