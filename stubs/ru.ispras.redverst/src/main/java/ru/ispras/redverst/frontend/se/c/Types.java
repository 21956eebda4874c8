// Stand-in for the SEC translator: only the members the SEC plug-ins call.
package ru.ispras.redverst.frontend.se.c;

import com.galdafen.atp.tree.Node;

/**
 * Type descriptors.
 */
public class Types {
	/** A type, named by its specifiers as written. */
	public static class TypeDescriptor extends Node {
		private final String name;

		public TypeDescriptor(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
