// Stand-in for the CLTK build framework: only the members the SEC plug-ins call.
package com.galdafen.cltk.core.source.dom;

/**
 * An element is not of the form its accessor reads.
 */
public class DOMAccessException extends Exception {
	private static final long serialVersionUID = 1L;

	public DOMAccessException(String message) {
		super(message);
	}
}
