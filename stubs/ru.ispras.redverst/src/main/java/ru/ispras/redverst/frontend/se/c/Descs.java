// Stand-in for the SEC translator: only the members the SEC plug-ins call.
package ru.ispras.redverst.frontend.se.c;

import com.galdafen.atp.tree.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Descriptors of declared names and tags.
 */
public class Descs {
	/**
	 * A declared name: its defining declaration and its other declarations.
	 */
	public abstract static class DeclarationDescriptor extends Node {
		private SEC.ID definition;
		private final List<SEC.ID> references = new ArrayList<SEC.ID>();

		public SEC.ID getDefinition() {
			return definition;
		}

		void setDefinition(SEC.ID definition) {
			this.definition = definition;
		}

		public List<SEC.ID> getReferences() {
			return references;
		}
	}

	public static class NameDescriptor extends DeclarationDescriptor {
		public enum Kind {
			OBJECT, CONSTANT, TYPEDEF, FUNCTION, SPECIFICATION, REACTION, MEDIATOR, SCENARIO_FUNCTION, SCENARIO, COVERAGE
		}

		private final Kind kind;

		NameDescriptor(Kind kind) {
			this.kind = kind;
		}

		public Kind getKind() {
			return kind;
		}
	}

	/** A specification or reaction function. */
	public static class SeFunctionDescriptor extends NameDescriptor {
		SeFunctionDescriptor(Kind kind) {
			super(kind);
		}
	}

	public static class TagDescriptor extends DeclarationDescriptor {
		public enum Kind {
			ENUM, STRUCT, UNION
		}

		private final Kind kind;

		TagDescriptor(Kind kind) {
			this.kind = kind;
		}

		public Kind getKind() {
			return kind;
		}
	}
}
