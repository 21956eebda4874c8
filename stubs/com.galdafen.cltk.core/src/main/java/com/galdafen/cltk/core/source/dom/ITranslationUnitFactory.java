// Stand-in for the CLTK build framework: only the members the SEC plug-ins call.
package com.galdafen.cltk.core.source.dom;

import org.dom4j.Element;

/**
 * Creates the elements that record a translation unit.
 */
public interface ITranslationUnitFactory {
	Element createTranslationUnit();
}
