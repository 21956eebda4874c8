/*
 * Gives SEC files a text editor whose outline tree is rebuilt from the ~name.sei file next to the
 * edited file. doSetInput prepares the document's position category and updater, creates a fresh
 * TranslationUnitNode and builds the outline once. A workspace listener, added in
 * createPartControl and removed in dispose, watches post-change deltas for that .sei and queues
 * updateOutline on the display thread. updateOutline parses the .sei with a translator that
 * reports into the editor's message box, then builds a new node tree and swaps it in. The outline
 * page is created lazily in getAdapter and is refreshed after each rebuild; selecting a row there
 * selects the matching range in the text.
 */
package com.galdafen.secdt.ui.editor;

import com.galdafen.atp.messages.MessageBox;
import com.galdafen.atp.messages.NullMessageBox;
import com.galdafen.secdt.Activator;
import com.galdafen.secdt.ui.editor.outline.IOutlineNode;
import com.galdafen.secdt.ui.editor.outline.TranslationUnitNode;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

import ru.ispras.redverst.frontend.se.c.SEC;
import ru.ispras.redverst.se.c.Main;

/**
 * Text editor of SEC files. Its outline lists the elements of the file from the ~name.sei that the
 * SEC build writes beside it, and is built again whenever that file changes.
 */
public class SECEditor extends TextEditor {
	/** Category of the document positions of the outline's elements. */
	public static final String POSITIONS_CATEGORY = "com.galdafen.secdt.ui.editor.outline"; //$NON-NLS-1$

	/**
	 * Replaced rather than changed in place on each successful rebuild, and the viewer is given
	 * whichever node is current. It is null until doSetInput runs, so getSeiFile gives null before
	 * then.
	 */
	private TranslationUnitNode translationUnitNode;

	/**
	 * Created only when getAdapter is first asked for an outline page; while it is null,
	 * updateOutline skips the refresh.
	 */
	private OutlinePage outlinePage;

	/**
	 * The same box serves every translator run and every buildStructure call made by this editor.
	 */
	private final MessageBox messageBox = new NullMessageBox();

	private final IResourceChangeListener seiListener = new IResourceChangeListener() {
		@Override
		public void resourceChanged(IResourceChangeEvent event) {
			IFile seiFile = getSeiFile();
			// getDelta can be null, so it is checked first. findMember finds the .sei path
			// anywhere in the delta tree, so adding, changing or removing the file all trigger a
			// rebuild. Resource events may arrive on a non-UI thread, and updateOutline touches
			// the document and the viewer, so it is queued on the display thread.
			if (seiFile != null && event.getDelta() != null && event.getDelta().findMember(seiFile.getFullPath()) != null) {
				getSite().getShell().getDisplay().asyncExec(() -> updateOutline());
			}
		}
	};

	/** Translator reporting into this editor's message box. */
	private class SECTranslator extends Main {
		@Override
		protected void initMessageBox() {
			// Assigns the editor's message box to the inherited mbox field, in place of whatever
			// Main would set there.
			mbox = messageBox;
		}
	}

	/** Outline page showing the children of the editor's translation unit node. */
	private class OutlinePage extends ContentOutlinePage {
		@Override
		public void createControl(Composite parent) {
			super.createControl(parent);
			TreeViewer viewer = getTreeViewer();
			viewer.setContentProvider(new ITreeContentProvider() {
				@Override
				public Object[] getElements(Object input) {
					// The roots are the children of the input node, so the translation unit itself
					// never appears as a row.
					return ((IOutlineNode) input).getChildren();
				}

				@Override
				public Object[] getChildren(Object element) {
					return ((IOutlineNode) element).getChildren();
				}

				@Override
				public Object getParent(Object element) {
					return ((IOutlineNode) element).getParent();
				}

				@Override
				public boolean hasChildren(Object element) {
					return ((IOutlineNode) element).hasChildren();
				}
			});
			viewer.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					return ((IOutlineNode) element).getText();
				}

				@Override
				public Image getImage(Object element) {
					return ((IOutlineNode) element).getImage();
				}
			});
			viewer.addSelectionChangedListener(event -> {
				Object selected = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (selected instanceof IOutlineNode) {
					IOutlineNode node = (IOutlineNode) selected;
					// Prefers the name range, so that picking an element highlights its name
					// rather than its whole extent; the full position is used only when no name
					// range exists.
					Position position = node.getNamePosition() != null ? node.getNamePosition() : node.getPosition();
					if (position != null) {
						selectAndReveal(position.getOffset(), position.getLength());
					}
				}
			});
			// Takes the node that is current when the page is created, because the page may be
			// created after the last rebuild.
			viewer.setInput(translationUnitNode);
		}

		void update() {
			// The viewer is null before createControl has run and disposed once the outline view
			// closes; setting input in either state would fail.
			if (getTreeViewer() != null && !getTreeViewer().getControl().isDisposed()) {
				getTreeViewer().setInput(translationUnitNode);
			}
		}
	}

	@Override
	protected void doSetInput(IEditorInput input) throws CoreException {
		super.doSetInput(input);
		IDocument document = getDocumentProvider().getDocument(input);
		// Without this check, setting the input again would add a second updater for the same
		// category.
		if (document != null && !document.containsPositionCategory(POSITIONS_CATEGORY)) {
			document.addPositionCategory(POSITIONS_CATEGORY);
			document.addPositionUpdater(new DefaultPositionUpdater(POSITIONS_CATEGORY));
		}
		// The node must exist before updateOutline, because getSeiFile derives the .sei path from
		// the node's file. If no .sei exists yet, the outline stays this empty node.
		translationUnitNode = new TranslationUnitNode(this);
		updateOutline();
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		ResourcesPlugin.getWorkspace().addResourceChangeListener(seiListener, IResourceChangeEvent.POST_CHANGE);
	}

	@Override
	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(seiListener);
		super.dispose();
	}

	/** The derived ~name.sei beside the edited file, or null for an input that is not a file. */
	private IFile getSeiFile() {
		IFile file = translationUnitNode == null ? null : translationUnitNode.getFile();
		if (file == null) {
			return null;
		}
		// For /proj/src/foo.sec, removeFileExtension and lastSegment give foo, so the name is
		// ~foo.sei, looked up in /proj/src.
		String name = "~" + file.getFullPath().removeFileExtension().lastSegment() + ".sei"; //$NON-NLS-1$ //$NON-NLS-2$
		return file.getParent().getFile(new Path(name));
	}

	/** Builds the outline from the ~name.sei, if the SEC build has written it. */
	private void updateOutline() {
		IFile seiFile = getSeiFile();
		// Returns early when the build has not written the file yet, leaving the current tree as
		// it is.
		if (seiFile == null || !seiFile.getLocation().toFile().isFile()) {
			return;
		}
		try {
			Main translator = new SECTranslator();
			translator.parse(seiFile.getLocation().toFile());
			IDocument document = getDocumentProvider().getDocument(getEditorInput());
			// Removing and re-adding the category drops every position of the previous tree before
			// the new tree adds its own. An IOException from parse happens before this point, so
			// it leaves the old tree and its positions untouched.
			document.removePositionCategory(POSITIONS_CATEGORY);
			document.addPositionCategory(POSITIONS_CATEGORY);
			TranslationUnitNode node = new TranslationUnitNode(this);
			node.buildStructure((SEC.TranslationUnit) translator.getTree(), messageBox);
			// Assigned only after buildStructure returns, so the viewer never sees a half-built
			// tree.
			translationUnitNode = node;
		} catch (IOException | BadPositionCategoryException e) {
			Activator.getDefault().log(e);
		}
		// The page is refreshed even after a failure; it then shows the tree that is still
		// current.
		if (outlinePage != null) {
			outlinePage.update();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// Every request gets the same page instance, so the editor keeps one page to refresh.
		if (IContentOutlinePage.class.equals(adapter)) {
			if (outlinePage == null) {
				outlinePage = new OutlinePage();
			}
			return (T) outlinePage;
		}
		return super.getAdapter(adapter);
	}
}
