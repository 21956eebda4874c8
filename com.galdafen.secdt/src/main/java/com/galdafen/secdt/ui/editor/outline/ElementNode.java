/*
 * Represents one collected element as a leaf of the outline tree under a TranslationUnitNode. The
 * constructor turns the element's declaration and name locations, given as line and column in the
 * parsed file structure, into document offsets through getPositionOffset. It registers both as
 * Position objects in the editor's document under SECEditor.POSITIONS_CATEGORY. The declaration
 * range runs from its own start to the start of the next declaration in the same file, or else to
 * the end of the document. The icon is chosen from the declaration type and the descriptor kind,
 * and the label is the element's name.
 */
package com.galdafen.secdt.ui.editor.outline;

import com.galdafen.atp.tree.Node;
import com.galdafen.secdt.ResourceManager;
import com.galdafen.secdt.ui.editor.SECEditor;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import ru.ispras.redverst.frontend.se.c.Descs;
import ru.ispras.redverst.frontend.se.c.FilePosition;
import ru.ispras.redverst.frontend.se.c.FileStructure;
import ru.ispras.redverst.frontend.se.c.SEC;

/**
 * Implementation of {@link IOutlineNode} interface for tree items which are
 * children of tree items of type {@link TranslationUnitNode}.
 */
public class ElementNode extends PlatformObject implements IOutlineNode
{
	private final TranslationUnitNode parent;
	/**
	 * Supplies the declaration, the name and the descriptor, and is what getAdapter hands out.
	 */
	private final SecElement element;
	/**
	 * Null when the element has no declaration or its declaration starts in another file;
	 * getPosition then returns null.
	 */
	private Position declarationPosition = null;
	/**
	 * Null when the element has no name or the name lies in another file.
	 */
	private Position namePosition = null;

	/**
	 * The parent's file structure must already be set, since both init methods read it. A
	 * BadLocationException from a line outside the document propagates to the caller, and
	 * TranslationUnitNode logs it and drops the node.
	 */
	public ElementNode(final TranslationUnitNode parent, final SecElement element) throws BadLocationException
	{
		this.parent = parent;
		this.element = element;
		initDeclarationPosition();
		initNamePosition();
	}

	private void initDeclarationPosition() throws BadLocationException
	{
		final SEC.ExternalDeclaration declaration = this.element.getDeclaration();
		if (null != declaration)
		{
			final ITextEditor editor = this.parent.getEditor();
			final IDocumentProvider documentProvider = editor.getDocumentProvider();
			final IFileEditorInput input = (IFileEditorInput) editor.getEditorInput();
			final IDocument document = documentProvider.getDocument(input);
			final FileStructure fileStructure = this.parent.getFileStructure();

			// compute start position:
			final int startPosition = getPositionOffset(fileStructure, declaration.getPosition(), editor);
			// A declaration that starts in another file gets no position at all.
			if (-1 == startPosition)
			{
				return;
			}
			int endPosition = -1;
			final Node parentNode = declaration.getParent();
			if (parentNode instanceof SEC.TranslationUnit)
			{
				final SEC.TranslationUnit translationUnit = (SEC.TranslationUnit) parentNode;
				int declarationIndex = translationUnit.getOptDeclarationList().indexOf(declaration);
				declarationIndex++;
				// add offset of the next declaration:
				while (-1 == endPosition && declarationIndex < translationUnit.sizeOptDeclarationList())
				{
					// compute end position:
					final SEC.ExternalDeclaration nextDeclaration = translationUnit.getOptDeclarationList(declarationIndex);
					// Declarations from other files give -1 and the loop moves on, so the end is
					// the first following declaration that lies in this file. For example, if the
					// next one comes from an included file and the one after it starts at offset
					// 420, the range ends at 420.
					endPosition = getPositionOffset(fileStructure, nextDeclaration.getPosition(), editor);
					declarationIndex++;
				}
				// if the last declaration is being processed then use
				// file's length:
				if (-1 == endPosition)
				{
					endPosition = document.getLength();
				}

				// The length is end minus start, so the range also covers any text up to the next
				// declaration, such as comments between them.
				this.declarationPosition = new Position(startPosition, endPosition - startPosition);
				try
				{
					// JFace throws BadPositionCategoryException when the category is not
					// registered with the document; the position is then kept in the field but not
					// added to the document.
					document.addPosition(SECEditor.POSITIONS_CATEGORY, this.declarationPosition);
				}
				catch (final BadPositionCategoryException ignored)
				{
					// ignore.
				}
			}
			else
			{
				// Only declarations whose parent is the translation unit are expected here, and
				// TranslationUnitNode.buildStructure does not catch this exception.
				throw new IllegalStateException("parent of ExternalDeclaration is not TranslationUnit");
			}
		}
	}

	private void initNamePosition() throws BadLocationException
	{
		final SEC.ID name = this.element.getName();
		if (null != name)
		{
			final ITextEditor editor = this.parent.getEditor();
			final IDocumentProvider documentProvider = editor.getDocumentProvider();
			final IFileEditorInput input = (IFileEditorInput) editor.getEditorInput();
			final IDocument document = documentProvider.getDocument(input);
			final FileStructure fileStructure = this.parent.getFileStructure();

			// compute start position:
			final int startPosition = getPositionOffset(fileStructure, name.getPosition(), editor);
			if (-1 == startPosition)
			{
				return;
			}

			// The length is the name's text length, because getText returns the name value
			// whenever the name is non-null.
			this.namePosition = new Position(startPosition, getText().length());
			try
			{
				document.addPosition(SECEditor.POSITIONS_CATEGORY, this.namePosition);
			}
			catch (final BadPositionCategoryException ignored)
			{
				// do nothing.
			}
		}
	}

	private static int getPositionOffset(final FileStructure fileStructure, final com.galdafen.atp.text.location.Position position, final ITextEditor editor)
	        throws BadLocationException
	{
		final IDocumentProvider documentProvider = editor.getDocumentProvider();
		final IFileEditorInput input = (IFileEditorInput) editor.getEditorInput();
		final IDocument document = documentProvider.getDocument(input);

		// compute start position:
		final FilePosition filePosition = fileStructure.getFilePosition(position);
		if (fileStructure.getFileName().equals(filePosition.getFileName()))
		{
			// note: position.column starts from 1, hence "-1":
			// XXX: length of tabulations?
			return document.getLineOffset(filePosition.getLine() - 1) + filePosition.getColumn() - 1;
		}

		return -1;
	}

	@Override
	public Position getPosition()
	{
		return this.declarationPosition;
	}

	@Override
	public IOutlineNode getParent()
	{
		return this.parent;
	}

	@Override
	public IOutlineNode[] getChildren()
	{
		return new IOutlineNode[0];
	}

	@Override
	public boolean hasChildren()
	{
		return false;
	}

	/**
	 * Invariant definitions are checked first, so they get the invariant icon whatever their
	 * descriptor is. The result is null when the descriptor is neither a name nor a tag
	 * descriptor, or when its kind has no case below.
	 */
	public String getImagePath()
	{
		String imagePath = null;
		if (this.element.getDeclaration() instanceof SEC.SeInvariantDefinition)
		{
			imagePath = "icons/invariant_obj.gif";
		}
		else
		{
			final Node descriptor = this.element.getDescriptor();
			if (descriptor instanceof Descs.NameDescriptor)
			{
				final Descs.NameDescriptor nameDescriptor = (Descs.NameDescriptor) descriptor;
				switch (nameDescriptor.getKind())
				{
				case OBJECT:
					imagePath = "icons/variable_obj.gif";
					break;
				case CONSTANT:
					imagePath = "icons/constant_obj.gif";
					break;

				case TYPEDEF:
					imagePath = "icons/typedef_obj.gif";
					break;

				case FUNCTION:
					imagePath = "icons/function_obj.gif";
					break;

				case SPECIFICATION:
					imagePath = "icons/specification_obj.gif";
					break;

				case REACTION:
					imagePath = "icons/reaction_obj.gif";
					break;

				case MEDIATOR:
					imagePath = "icons/mediator_obj.gif";
					break;

				case SCENARIO_FUNCTION:
					imagePath = "icons/scenario_function_obj.gif";
					break;

				case SCENARIO:
					imagePath = "icons/scenario_obj.gif";
					break;

				case COVERAGE:
					imagePath = "icons/coverage_obj.gif";
					break;
				}
			}
			else if (descriptor instanceof Descs.TagDescriptor)
			{
				final Descs.TagDescriptor tagDescriptor = (Descs.TagDescriptor) descriptor;
				switch (tagDescriptor.getKind())
				{
				case ENUM:
					imagePath = "icons/enum_obj.gif";
					break;

				case STRUCT:
					imagePath = "icons/struct_obj.gif";
					break;

				case UNION:
					imagePath = "icons/union_obj.gif";
					break;
				}
			}
		}
		return imagePath;
	}

	@Override
	public Image getImage()
	{
		final String imagePath = getImagePath();
		return ResourceManager.getImage(imagePath);
	}

	@Override
	public Position getNamePosition()
	{
		return this.namePosition;
	}

	@Override
	public String getText()
	{
		// Elements without a name, such as a type invariant whose parameter type is not a typedef
		// name, are shown as (anon).
		return this.element.getName() == null ? "(anon)" : this.element.getName().getValue();
	}

	public SecElement getSecElement()
	{
		return this.element;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(final Class adapter)
	{
		// Matches any class or interface that the element is an instance of, including SecElement
		// itself; other requests fall back to the platform's adapter lookup.
		if (adapter.isInstance(this.element))
		{
			return this.element;
		}
		else
		{
			return super.getAdapter(adapter);
		}
	}

	@Override
	public ImageDescriptor getImageDescriptor()
	{
		final String imagePath = getImagePath();
		return ResourceManager.getImageDescriptor(imagePath);
	}

	/**
	 * Note: Currently information about structure of {@link ElementNode} items
	 * is always known.
	 * 
	 * @return {@code true}
	 */
	public boolean isStructureKnown()
	{
		return true;
	}

	/**
	 * Does nothing, because the node's content is fixed at construction.
	 */
	public void buildStructure() {/* do nothing. */}

}
