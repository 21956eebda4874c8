// Stand-in for the SEC translator: only the members the SEC plug-ins call.
package ru.ispras.redverst.frontend.se.c;

import com.galdafen.atp.messages.Message;
import com.galdafen.atp.messages.MessageBox;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Enters the file-scope names and tags of a translation unit into {@link #name_table} and
 * {@link #tag_table}, and reports redefinitions and mediators or invariants whose target is not
 * declared.
 */
public class TypeChecker {
	protected final ScopedHashTable name_table = new ScopedHashTable();
	protected final ScopedHashTable tag_table = new ScopedHashTable();
	private final FileStructure fileStructure;
	private final MessageBox mbox;
	/** Names whose definition so far is a tentative one. */
	private final Set<Descs.DeclarationDescriptor> tentative = new HashSet<Descs.DeclarationDescriptor>();

	public TypeChecker(FileStructure fileStructure, MessageBox mbox) {
		this.fileStructure = fileStructure;
		this.mbox = mbox;
	}

	private void error(String text, SEC.ID at) {
		FilePosition position = fileStructure.getFilePosition(at.getPosition());
		mbox.error(new Message(text, new File(position.getFileName()), position));
	}

	private Descs.DeclarationDescriptor lookup(String name) {
		return (Descs.DeclarationDescriptor) name_table.getGlobals().get(name);
	}

	/** Resolves the identifier to the file-scope name of that kind, or reports it undeclared. */
	private void resolve(SEC.ID id, Descs.NameDescriptor.Kind kind, String what) {
		Descs.DeclarationDescriptor descriptor = lookup(id.getValue());
		if (descriptor instanceof Descs.NameDescriptor && ((Descs.NameDescriptor) descriptor).getKind() == kind) {
			id.setDescriptor(descriptor);
		} else {
			error(what + " '" + id.getValue() + "' is not declared", id);
		}
	}

	public void visitExternalDeclaration(SEC.ExternalDeclaration node) {
		for (SEC.Declared declared : node.declared) {
			boolean tag = declared.kind instanceof Descs.TagDescriptor.Kind;
			OrderedHashTable table = (tag ? tag_table : name_table).getGlobals();
			String name = declared.id.getValue();
			Descs.DeclarationDescriptor descriptor = (Descs.DeclarationDescriptor) table.get(name);
			if (descriptor == null) {
				if (tag) {
					descriptor = new Descs.TagDescriptor((Descs.TagDescriptor.Kind) declared.kind);
				} else if (declared.kind == Descs.NameDescriptor.Kind.SPECIFICATION
						|| declared.kind == Descs.NameDescriptor.Kind.REACTION) {
					descriptor = new Descs.SeFunctionDescriptor((Descs.NameDescriptor.Kind) declared.kind);
				} else {
					descriptor = new Descs.NameDescriptor((Descs.NameDescriptor.Kind) declared.kind);
				}
				table.put(name, descriptor);
			}
			declared.id.setDescriptor(descriptor);
			if (!declared.definition) {
				descriptor.getReferences().add(declared.id);
			} else if (descriptor.getDefinition() == null) {
				descriptor.setDefinition(declared.id);
				if (declared.tentative) {
					tentative.add(descriptor);
				}
			} else if (declared.tentative) {
				descriptor.getReferences().add(declared.id);
			} else if (tentative.remove(descriptor)) {
				descriptor.getReferences().add(descriptor.getDefinition());
				descriptor.setDefinition(declared.id);
			} else {
				error("redefinition of '" + name + "'", declared.id);
			}
		}
		if (node.target != null) {
			Descs.DeclarationDescriptor descriptor = lookup(node.target.getValue());
			if (descriptor instanceof Descs.SeFunctionDescriptor) {
				node.target.setDescriptor(descriptor);
				descriptor.getReferences().add(node.target);
			} else {
				error("specification function '" + node.target.getValue() + "' is not declared", node.target);
			}
		}
	}

	public void visitSeTypeInvariantDefinition(SEC.SeTypeInvariantDefinition node) {
		StringBuilder type = new StringBuilder();
		if (node.getParameter() instanceof SEC.NamedStrictParameterDeclaration) {
			SEC.NamedStrictParameterDeclaration parameter = (SEC.NamedStrictParameterDeclaration) node.getParameter();
			for (int i = 0; i < parameter.sizeSpecifiersList(); i++) {
				SEC.DeclarationSpecifier specifier = parameter.getSpecifiersList(i);
				if (specifier instanceof SEC.TypedefName) {
					resolve(((SEC.TypedefName) specifier).getName(), Descs.NameDescriptor.Kind.TYPEDEF, "type");
				}
				type.append(type.length() == 0 ? "" : " ").append(specifier.text);
			}
		}
		node.setAttribute("type", new Types.TypeDescriptor(type.toString()));
	}

	public void visitSeVariableInvariantDefinition(SEC.SeVariableInvariantDefinition node) {
		resolve(node.getVariable(), Descs.NameDescriptor.Kind.OBJECT, "variable");
	}
}
