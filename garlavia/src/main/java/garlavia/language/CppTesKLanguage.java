package garlavia.language;

import org.eclipse.cdt.core.dom.ast.gnu.cpp.GPPLanguage;
import org.eclipse.cdt.core.dom.parser.IScannerExtensionConfiguration;
import org.eclipse.cdt.core.parser.IScannerInfo;

/**
 * GNU C++ whose scanner also knows the test toolkit's macros as keywords.
 */
public class CppTesKLanguage extends GPPLanguage {
	@Override
	protected IScannerExtensionConfiguration getScannerExtensionConfiguration(IScannerInfo info) {
		return CppTesKScannerExtensionConfiguration.getGppInstance();
	}
}
