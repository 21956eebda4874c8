/*
 * Declares what an outline tree item supplies: its document ranges, label, icons and tree links,
 * with adapter lookup inherited from IAdaptable.
 */
package com.galdafen.secdt.ui.editor.outline;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Image;

/**
 * This is an interface for tree items that depict {@link com.galdafen.secdt.ui.editor.SECEditor}'s outline.
 */
public interface IOutlineNode extends IAdaptable
{

	/**
	 * For ElementNode this is the whole declaration range, and it may be null.
	 */
	public Position getPosition();

	public Position getNamePosition();

	public String getText();

	public Image getImage();

	public IOutlineNode getParent();

	public IOutlineNode[] getChildren();

	public boolean hasChildren();

	public ImageDescriptor getImageDescriptor();
}
