package com.galdafen.secdt.ui.editor.outline;

import com.galdafen.atp.tree.Node;

import ru.ispras.redverst.frontend.se.c.SEC;

/**
 * An instance of this class stores information about objects which were defined
 * in C code: SEC-specific, tags or ordinary names.
 */
public class SecElement
{
	/**
	 * The name may be null for type invariants; the descriptor is a type or declaration
	 * descriptor.
	 */
	private final SEC.ExternalDeclaration declaration;
	private final SEC.ID name;
	private final Node descriptor;

	public SecElement(final SEC.ExternalDeclaration declaration, final SEC.ID name, final Node descriptor)
	{
		this.declaration = declaration;
		this.name = name;
		this.descriptor = descriptor;
	}

	public SEC.ExternalDeclaration getDeclaration()
	{
		return this.declaration;
	}

	public Node getDescriptor()
	{
		return this.descriptor;
	}

	public SEC.ID getName()
	{
		return this.name;
	}

}
