/*
 * Runs the type checker over a translation unit and gathers SecElement records for the outline.
 * Invariant definitions are recorded while the tree is visited. Afterwards getSecElements walks
 * the global name and tag tables and adds one record for each definition and each reference that
 * sits in a top-level declaration. The translation unit must accept this visitor before
 * getSecElements is called, and every call of getSecElements appends to the same collection.
 */
package com.galdafen.secdt.ui.editor.outline;

import com.galdafen.atp.messages.MessageBox;
import com.galdafen.atp.tree.Node;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ru.ispras.redverst.frontend.se.c.Descs;
import ru.ispras.redverst.frontend.se.c.FileStructure;
import ru.ispras.redverst.frontend.se.c.OrderedHashTable;
import ru.ispras.redverst.frontend.se.c.SEC;
import ru.ispras.redverst.frontend.se.c.ScopedHashTable;
import ru.ispras.redverst.frontend.se.c.TypeChecker;
import ru.ispras.redverst.frontend.se.c.Types;

/**
 * Utility class that collects the global elements of a translation unit and
 * its invariant definitions in {@link #elements}. <br>
 * Note: The global descriptors are taken from {@link TypeChecker#name_table}
 * and {@link TypeChecker#tag_table}; they are kept with the elements to give
 * additional information about the declared elements.
 */
public class SECElementsProvider extends TypeChecker
{
	/**
	 * Keeps insertion order: invariant definitions first, then names, then tags.
	 */
	private Collection elements = new LinkedList();

	public SECElementsProvider(final FileStructure fileStructure, final MessageBox mbox)
	{
		super(fileStructure, mbox);
	}

	@Override
	public void visitSeTypeInvariantDefinition(final SEC.SeTypeInvariantDefinition node)
	{
		super.visitSeTypeInvariantDefinition(node);
		// Read only after the superclass visit has processed the node.
		final Types.TypeDescriptor descriptor = (Types.TypeDescriptor) node.getAttribute("type");
		final SEC.ParameterDeclaration parameterDeclaration = node.getParameter();
		SEC.ID name = null;
		// The name is found only when the parameter's first specifier is a typedef name; otherwise
		// it stays null and the outline shows (anon).
		if (parameterDeclaration instanceof SEC.NamedStrictParameterDeclaration)
		{
			final SEC.NamedStrictParameterDeclaration namedStrictParameterDeclaration = (SEC.NamedStrictParameterDeclaration) parameterDeclaration;
			if (namedStrictParameterDeclaration.sizeSpecifiersList() > 0)
			{
				final SEC.DeclarationSpecifier declarationSpecifier = namedStrictParameterDeclaration.getSpecifiersList(0);
				if (declarationSpecifier instanceof SEC.TypedefName)
				{
					name = ((SEC.TypedefName) declarationSpecifier).getName();
				}
			}
		}
		this.elements.add(new SecElement(node, name, descriptor));
	}

	@Override
	public void visitSeVariableInvariantDefinition(final SEC.SeVariableInvariantDefinition node)
	{
		super.visitSeVariableInvariantDefinition(node);
		final SEC.ID name = node.getVariable();
		final Descs.DeclarationDescriptor descriptor = name.getDescriptor();
		this.elements.add(new SecElement(node, name, descriptor));
	}

	/**
	 * Walks up the parent links until it finds a node of the given type, and returns null if there
	 * is none or if node is null.
	 */
	private static Node getParent(Node node, final Class type)
	{
		while ((null != node) && (!type.isInstance(node)))
		{
			node = node.getParent();
		}
		return node;
	}

	private void createSecElement(final SEC.ID secElementName, final Node secElementDescriptor)
	{
		// get parent to check whether this element is external
		final Node parentExternalDeclaration = getParent(secElementName, SEC.ExternalDeclaration.class);
		// Keeps only names with a non-negative line and column that sit inside a declaration whose
		// parent is the translation unit, so names in nested declarations produce nothing.
		if (secElementName != null && secElementName.getPosition().getLine() >= 0 && secElementName.getPosition().getColumn() >= 0
		        && null != parentExternalDeclaration)
		{
			final Node parentTranslationUnit = parentExternalDeclaration.getParent();
			if (parentTranslationUnit instanceof SEC.TranslationUnit)
			{
				// The record points at the enclosing top-level declaration. A reference therefore
				// yields an entry for the declaration that contains it, and several names in one
				// declaration give several entries.
				final SecElement newSecElement = new SecElement((SEC.ExternalDeclaration) parentExternalDeclaration, secElementName, secElementDescriptor);
				this.elements.add(newSecElement);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private void processDeclarations(final ScopedHashTable table)
	{
		final OrderedHashTable tableGlobals = table.getGlobals();
		for (int i = 0; i < tableGlobals.size(); i++)
		{
			final Descs.DeclarationDescriptor element = (Descs.DeclarationDescriptor) tableGlobals.get(i);
			SEC.ID secElementName = null;
			List elementDesignations = null;
			if (element instanceof Descs.NameDescriptor)
			{
				secElementName = ((Descs.NameDescriptor) element).getDefinition();
				elementDesignations = ((Descs.NameDescriptor) element).getReferences();
			}
			else if (element instanceof Descs.TagDescriptor)
			{
				secElementName = ((Descs.TagDescriptor) element).getDefinition();
				elementDesignations = ((Descs.TagDescriptor) element).getReferences();
			}
			else
			{
				// The global tables are expected to hold only name and tag descriptors.
				throw new IllegalArgumentException("Unknown subclass of DeclarationDescriptor");
			}

			// The definition is added first, then each reference in list order.
			createSecElement(secElementName, element);
			// Skip references of a function that lie in a mediator's
			// declaration or definition
			Node parentExternalDeclaration = null;

			for (final Iterator designations = elementDesignations.iterator(); designations.hasNext();)
			{
				final SEC.ID elementDesignation = (SEC.ID) designations.next();
				// For functions, references inside a function definition with a mediator
				// specifier, or inside a mediator declaration, are skipped and produce no entry.
				if (element instanceof Descs.SeFunctionDescriptor)
				{
					parentExternalDeclaration = getParent(elementDesignation, SEC.ExternalDeclaration.class);
					if (parentExternalDeclaration instanceof SEC.FunctionDefinition)
					{
						boolean isMediator = false;
						for (final Iterator specifiers = ((SEC.FunctionDefinition) parentExternalDeclaration).getSpecifiersList().iterator(); specifiers.hasNext();)
						{
							final Object specifier = specifiers.next();
							if (specifier instanceof SEC.MediatorSeDeclarationSpecifier)
							{
								isMediator = true;
								break;
							}
						}
						if (isMediator)
						{
							continue;
						}
					}
					else if (parentExternalDeclaration instanceof SEC.SeMediatorDeclaration)
					{
						continue;
					}
				}
				createSecElement(elementDesignation, element);
			}
		}
	}

	public SecElement[] getSecElements()
	{
		// Names are processed before tags, and each call repeats both passes.
		this.processDeclarations(super.name_table);
		this.processDeclarations(super.tag_table);
		return (SecElement[]) this.elements.toArray(new SecElement[this.elements.size()]);
	}
}
