// Stand-in for the SEC translator: only the members the SEC plug-ins call.
package ru.ispras.redverst.frontend.se.c;

/**
 * Symbol table; the stand-in checks only file scope, so it holds the globals alone.
 */
public class ScopedHashTable {
	private final OrderedHashTable globals = new OrderedHashTable();

	public OrderedHashTable getGlobals() {
		return globals;
	}
}
