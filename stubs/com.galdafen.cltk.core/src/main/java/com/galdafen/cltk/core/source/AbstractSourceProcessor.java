// Stand-in for the CLTK build framework: only the members the SEC plug-ins call.
package com.galdafen.cltk.core.source;

import java.util.function.Consumer;

import org.dom4j.Element;

/**
 * Source processor that hands each translation unit it creates to its listener.
 */
public abstract class AbstractSourceProcessor implements ISourceProcessor {
	private Consumer<Element> listener = unit -> {
	};

	public void setTranslationUnitListener(Consumer<Element> listener) {
		this.listener = listener;
	}

	protected void fireTranslationUnitCreated(Element translationUnit) {
		listener.accept(translationUnit);
	}
}
