/*
 * Serves as the root of the outline tree for one editor. Until buildStructure runs, its only child
 * is a placeholder labelled pending.... buildStructure then stores the file structure, runs
 * SECElementsProvider over the parsed unit and replaces the children with one ElementNode for each
 * element whose declaration starts in the edited file. While each ElementNode is being built, it
 * reads the editor and the file structure back from this node.
 */
package com.galdafen.secdt.ui.editor.outline;

import com.galdafen.atp.messages.MessageBox;
import com.galdafen.secdt.Activator;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ru.ispras.redverst.frontend.se.c.FilePosition;
import ru.ispras.redverst.frontend.se.c.FileStructure;
import ru.ispras.redverst.frontend.se.c.SEC;

/**
 * Implementation of {@link IOutlineNode} interface for tree items of type
 * {@code TranslationUnit}. Tree items of this type are roots of all
 * outline trees.
 */
public class TranslationUnitNode extends PlatformObject implements IOutlineNode
{
	private final ITextEditor editor;
	/**
	 * Starts with the placeholder, so hasChildren is true before the first build.
	 */
	private List children = new LinkedList();
	/**
	 * Null until buildStructure receives a non-null translation unit.
	 */
	private FileStructure fileStructure;

	public TranslationUnitNode(final ITextEditor editor)
	{
		this.editor = editor;
		// placeholder item shown until the structure is built
		this.children.add(new IOutlineNode()
		{

			@Override
			public IOutlineNode[] getChildren()
			{
				return null;
			}

			@Override
			public Image getImage()
			{
				return null;
			}

			@Override
			public ImageDescriptor getImageDescriptor()
			{
				return null;
			}

			@Override
			public Position getNamePosition()
			{
				return null;
			}

			@Override
			public IOutlineNode getParent()
			{
				return null;
			}

			@Override
			public Position getPosition()
			{
				return null;
			}

			@Override
			public String getText()
			{
				return "pending...";
			}

			@Override
			public boolean hasChildren()
			{
				return false;
			}

			@SuppressWarnings("rawtypes")
			@Override
			public Object getAdapter(final Class adapter)
			{
				return null;
			}

		});
	}

	/**
	 * Returns null when the editor input is not file-based.
	 */
	public IFile getFile()
	{
		final IEditorInput editorInput = this.editor.getEditorInput();
		if (editorInput instanceof IFileEditorInput)
		{
			final IFileEditorInput fileEditorInput = (IFileEditorInput) editorInput;
			return fileEditorInput.getFile();
		}

		return null;
	}

	@Override
	public IOutlineNode[] getChildren()
	{
		return (IOutlineNode[]) this.children.toArray(new IOutlineNode[this.children.size()]);
	}

	@Override
	public boolean hasChildren()
	{
		// After a build this is false when no element declaration lies in the edited file.
		return this.children.size() != 0;
	}

	@Override
	public Image getImage()
	{
		return null;
	}

	@Override
	public Position getNamePosition()
	{
		return null;
	}

	@Override
	public IOutlineNode getParent()
	{
		return null;
	}

	@Override
	public Position getPosition()
	{
		return null;
	}

	@Override
	public String getText()
	{
		return null;
	}

	public ITextEditor getEditor()
	{
		return this.editor;
	}

	public void buildStructure(final SEC.TranslationUnit translationUnit, final MessageBox mbox)
	{
		// A null unit leaves the children and the file structure as they were.
		if (null != translationUnit)
		{
			// Must be set before the ElementNode instances below are created, since their
			// constructors read it through getFileStructure.
			this.fileStructure = translationUnit.getFile_structure();
			// Drops the placeholder or the children of an earlier build.
			this.children.clear();
			final SECElementsProvider secElementProvider = new SECElementsProvider(translationUnit.getFile_structure(), mbox);
			// The visit must come before getSecElements, which reads the tables of this visitor.
			translationUnit.accept(secElementProvider);
			final SecElement[] secElements = secElementProvider.getSecElements();
			for (int j = 0; j < secElements.length; j++)
			{
				final SecElement element = secElements[j];
				final SEC.ExternalDeclaration declaration = element.getDeclaration();
				if (null != declaration)
				{
					final FilePosition filePosition = this.fileStructure.getFilePosition(declaration.getPosition());
					// Elements declared in other files, such as included ones, are left out of the
					// outline.
					if (this.fileStructure.getFileName().equals(filePosition.getFileName()))
					{
						try
						{
							this.children.add(new ElementNode(this, element));
						}
						catch (final BadLocationException e)
						{
							// An element whose position falls outside the document is logged and
							// left out, and the remaining elements are still added.
							Activator.getDefault().log(e);
						}
					}
				}
			}
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(final Class adapter)
	{
		// Lets the root adapt to any type the editor is an instance of.
		if (adapter.isInstance(this.editor))
		{
			return this.editor;
		}
		else
		{
			return super.getAdapter(adapter);
		}
	}

	@Override
	public ImageDescriptor getImageDescriptor()
	{
		return null;
	}

	public FileStructure getFileStructure()
	{
		return this.fileStructure;
	}

}
