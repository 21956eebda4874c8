// Stand-in for the SEC translator: only the members the SEC plug-ins call.
package ru.ispras.redverst.frontend.se.c;

import com.galdafen.atp.text.location.Position;
import com.galdafen.atp.tree.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Nodes of the SEC syntax tree. The stand-in keeps the top-level declarations with the names they
 * declare.
 */
public abstract class SEC extends Node {
	public static class TranslationUnit extends SEC {
		private final FileStructure fileStructure;
		private final List<ExternalDeclaration> declarations = new ArrayList<ExternalDeclaration>();

		TranslationUnit(FileStructure fileStructure) {
			this.fileStructure = fileStructure;
		}

		void add(ExternalDeclaration declaration) {
			declaration.setParent(this);
			declarations.add(declaration);
		}

		public FileStructure getFile_structure() {
			return fileStructure;
		}

		public List<ExternalDeclaration> getOptDeclarationList() {
			return declarations;
		}

		public ExternalDeclaration getOptDeclarationList(int index) {
			return declarations.get(index);
		}

		public int sizeOptDeclarationList() {
			return declarations.size();
		}

		public void accept(TypeChecker visitor) {
			for (ExternalDeclaration declaration : declarations) {
				declaration.accept(visitor);
			}
		}
	}

	/** A name this declaration declares, of a NameDescriptor or TagDescriptor kind. */
	static final class Declared {
		final ID id;
		final Enum<?> kind;
		final boolean definition;
		/** An object's definition without an initializer, which an initialized one completes. */
		final boolean tentative;

		Declared(ID id, Enum<?> kind, boolean definition, boolean tentative) {
			this.id = id;
			this.kind = kind;
			this.definition = definition;
			this.tentative = tentative;
		}
	}

	public static class ExternalDeclaration extends SEC {
		final List<Declared> declared = new ArrayList<Declared>();
		/** The specification function a mediator is for, or null. */
		ID target;
		/** The declaration as C text, or null for an SEC-only declaration. */
		String text;

		void declare(ID id, Enum<?> kind, boolean definition) {
			declare(id, kind, definition, false);
		}

		void declare(ID id, Enum<?> kind, boolean definition, boolean tentative) {
			id.setParent(this);
			declared.add(new Declared(id, kind, definition, tentative));
		}

		public String getText() {
			return text;
		}

		void accept(TypeChecker visitor) {
			visitor.visitExternalDeclaration(this);
		}
	}

	public static class FunctionDefinition extends ExternalDeclaration {
		private final List<DeclarationSpecifier> specifiers = new ArrayList<DeclarationSpecifier>();

		public List<DeclarationSpecifier> getSpecifiersList() {
			return specifiers;
		}
	}

	public static class SeMediatorDeclaration extends ExternalDeclaration {
	}

	public abstract static class SeInvariantDefinition extends ExternalDeclaration {
	}

	public static class SeTypeInvariantDefinition extends SeInvariantDefinition {
		private final ParameterDeclaration parameter;

		SeTypeInvariantDefinition(ParameterDeclaration parameter) {
			this.parameter = parameter;
			parameter.setParent(this);
		}

		public ParameterDeclaration getParameter() {
			return parameter;
		}

		@Override
		void accept(TypeChecker visitor) {
			visitor.visitSeTypeInvariantDefinition(this);
		}
	}

	public static class SeVariableInvariantDefinition extends SeInvariantDefinition {
		private final ID variable;

		SeVariableInvariantDefinition(ID variable) {
			this.variable = variable;
			variable.setParent(this);
		}

		public ID getVariable() {
			return variable;
		}

		@Override
		void accept(TypeChecker visitor) {
			visitor.visitSeVariableInvariantDefinition(this);
		}
	}

	public static class ParameterDeclaration extends SEC {
	}

	public static class NamedStrictParameterDeclaration extends ParameterDeclaration {
		private final List<DeclarationSpecifier> specifiers = new ArrayList<DeclarationSpecifier>();

		void addSpecifier(DeclarationSpecifier specifier) {
			specifier.setParent(this);
			specifiers.add(specifier);
		}

		public int sizeSpecifiersList() {
			return specifiers.size();
		}

		public DeclarationSpecifier getSpecifiersList(int index) {
			return specifiers.get(index);
		}
	}

	/** A declaration specifier, as written. */
	public static class DeclarationSpecifier extends SEC {
		final String text;

		DeclarationSpecifier(String text) {
			this.text = text;
		}
	}

	public static class TypedefName extends DeclarationSpecifier {
		private final ID name;

		TypedefName(ID name) {
			super(name.getValue());
			this.name = name;
			name.setParent(this);
		}

		public ID getName() {
			return name;
		}
	}

	/** The {@code mediator M for} specifier of a mediator definition. */
	public static class MediatorSeDeclarationSpecifier extends DeclarationSpecifier {
		MediatorSeDeclarationSpecifier(String text) {
			super(text);
		}
	}

	public static class ID extends SEC {
		private final String value;
		private Descs.DeclarationDescriptor descriptor;

		ID(String value, Position position) {
			this.value = value;
			setPosition(position);
		}

		public String getValue() {
			return value;
		}

		public Descs.DeclarationDescriptor getDescriptor() {
			return descriptor;
		}

		void setDescriptor(Descs.DeclarationDescriptor descriptor) {
			this.descriptor = descriptor;
		}
	}
}
