// README example: parses a C++ file with the test toolkit's language (a GPPLanguage whose scanner
// knows the toolkit macros) and prints the classes it declares, then any syntax problems.
import garlavia.language.CppTesKLanguage;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTProblemDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.parser.DefaultLogService;
import org.eclipse.cdt.core.parser.FileContent;
import org.eclipse.cdt.core.parser.IncludeFileContentProvider;
import org.eclipse.cdt.core.parser.ScannerInfo;

public class ParseToolkitCpp {
	public static void main(String[] args) throws Exception {
		// args[0] is both the file read and the name given to FileContent. Run without arguments,
		// this throws ArrayIndexOutOfBoundsException.
		String text = Files.readString(Path.of(args[0]));
		// The empty include provider means #include directives are not followed, and the empty
		// ScannerInfo adds no macros or include paths of its own. The index is null and the option
		// flags are 0.
		IASTTranslationUnit unit = new CppTesKLanguage().getASTTranslationUnit(
				FileContent.create(args[0], text.toCharArray()), new ScannerInfo(),
				IncludeFileContentProvider.getEmptyFilesProvider(), null, 0, new DefaultLogService());
		// Only top-level declarations are visited, so classes inside namespaces or other classes
		// are not printed.
		for (IASTDeclaration declaration : unit.getDeclarations()) {
			// For class A {}; the declaration is simple and its specifier is composite, so this
			// prints class A. Structs and unions take this branch as well.
			if (declaration instanceof IASTSimpleDeclaration
					&& ((IASTSimpleDeclaration) declaration).getDeclSpecifier() instanceof ICPPASTCompositeTypeSpecifier) {
				System.out.println("class " + ((ICPPASTCompositeTypeSpecifier) ((IASTSimpleDeclaration) declaration)
						.getDeclSpecifier()).getName());
			} else if (declaration instanceof IASTProblemDeclaration) {
				// The line number is counted from 1, and getRawSignature gives the text that
				// failed to parse.
				System.out.println("syntax problem at line " + declaration.getFileLocation().getStartingLineNumber()
						+ ": " + declaration.getRawSignature());
			}
		}
	}
}
