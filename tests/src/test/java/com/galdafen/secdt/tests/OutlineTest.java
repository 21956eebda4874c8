/*
 * Outline tests that run on the workbench's UI thread. Each test makes an SEC project through
 * Workspaces, writes its files, opens the source in the SEC editor with the Outline view shown,
 * and reads the outline tree's top-level items back as "text image-path" strings. The first test
 * builds before opening and checks the listed elements, their order and icons, and that selecting
 * a node selects the element's name in the editor. The second opens before any build and checks
 * that a placeholder item is shown until the build runs.
 */
package com.galdafen.secdt.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galdafen.secdt.ui.editor.SECEditor;
import com.galdafen.secdt.ui.editor.outline.ElementNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The SEC editor's outline. */
public class OutlineTest {
	/**
	 * None of these header elements appears in the expected outline of spec.sec, which checks that
	 * elements from an included header are left out, although the source uses the header's dfsm
	 * type.
	 */
	private static final String HEADER = "int header_var;\ntypedef int dfsm;\nstruct HeaderTag { int a; };\n";
	/**
	 * Covers typedef, struct, union, enum, variable, constant, plain function, specification,
	 * reaction, mediator, scenario function, scenario variable and three invariant forms. The test
	 * expects invariants first, then typedef, enum constants, variables and functions in source
	 * order, and struct, union and enum tags last, with the third invariant listed as "(anon)".
	 */
	private static final String SOURCE = "#include \"types.h\"\n" //
			+ "typedef int Count;\n" //
			+ "struct Point { int x; int y; };\n" //
			+ "union Value { int i; float f; };\n" //
			+ "enum Color { RED, GREEN };\n" //
			+ "int counter;\n" //
			+ "const int limit = 10;\n" //
			+ "int helper(int x) { return x; }\n" //
			+ "specification int spec_add(int a) reads counter, limit { return a; }\n" //
			+ "reaction int react_done(void) { return 0; }\n" //
			+ "mediator med_add for specification int spec_add(int a) { return a; }\n" //
			+ "scenario int scen_step(void) { return 1; }\n" //
			+ "scenario dfsm my_scen = { 0 };\n" //
			+ "invariant(Count c) { return c >= 0; }\n" //
			+ "invariant(counter) { return counter >= 0; }\n" //
			+ "invariant(int i) { return 1; }\n";

	/**
	 * Taken from the first workbench window; waitFor needs the current thread's Display, so these
	 * tests must run on the UI thread.
	 */
	private final IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();

	@AfterEach
	public void closeEditors() {
		// False closes without asking to save, so no dialog blocks the run and no editor carries
		// over to the next test.
		page.closeAllEditors(false);
	}

	/** The outline's items as "text image-path", once the outline has more than one. */
	private static List<String> items(ContentOutlinePage outline, int expected) {
		Tree tree = (Tree) outline.getControl();
		// Waits up to ten seconds for the tree to fill, then reads whatever is there; after a
		// timeout the caller's assertEquals reports the shortfall.
		Workspaces.waitFor(() -> tree.getItemCount() >= expected, 10000);
		List<String> items = new ArrayList<String>();
		for (TreeItem item : tree.getItems()) {
			Object node = item.getData();
			// Data that is not an ElementNode, such as the "pending..." placeholder, contributes
			// only its text.
			items.add(item.getText() + (node instanceof ElementNode ? " " + ((ElementNode) node).getImagePath() : ""));
		}
		return items;
	}

	private ContentOutlinePage open(IFile file) throws Exception {
		IEditorPart editor = IDE.openEditor(page, file);
		assertTrue(editor instanceof SECEditor);
		// showView also activates the Outline view, so the editor is activated again; the first
		// test relies on it being the page's active editor.
		page.showView(IPageLayout.ID_OUTLINE);
		page.activate(editor);
		return (ContentOutlinePage) editor.getAdapter(IContentOutlinePage.class);
	}

	@Test
	public void outlineListsTheFilesOwnElementsWithTheirIconsAndSelectsNames() throws Exception {
		IProject project = Workspaces.secProject("outline");
		Workspaces.write(project, "types.h", HEADER);
		IFile source = Workspaces.write(project, "spec.sec", SOURCE);
		// Built before opening so the outline has data at once instead of the pending placeholder.
		Workspaces.build(project);
		ContentOutlinePage outline = open(source);

		assertEquals(List.of("Count icons/invariant_obj.gif", "counter icons/invariant_obj.gif",
				"(anon) icons/invariant_obj.gif", "Count icons/typedef_obj.gif", "RED icons/constant_obj.gif",
				"GREEN icons/constant_obj.gif", "counter icons/variable_obj.gif", "limit icons/constant_obj.gif",
				"helper icons/function_obj.gif", "spec_add icons/specification_obj.gif",
				"react_done icons/reaction_obj.gif", "med_add icons/mediator_obj.gif",
				"scen_step icons/scenario_function_obj.gif", "my_scen icons/scenario_obj.gif",
				"Point icons/struct_obj.gif", "Value icons/union_obj.gif", "Color icons/enum_obj.gif"),
				items(outline, 17));
		// Index 9 is spec_add in the expected list: Count, counter, (anon), Count, RED, GREEN,
		// counter, limit, helper, spec_add.
		TreeItem specAdd = ((Tree) outline.getControl()).getItem(9);
		assertTrue(specAdd.getImage() != null);
		// Selecting the node in the outline moves the editor's text selection onto the element's
		// name, which is then exactly "spec_add".
		outline.setSelection(new StructuredSelection(specAdd.getData()));
		SECEditor editor = (SECEditor) page.getActiveEditor();
		assertEquals("spec_add", ((ITextSelection) editor.getSelectionProvider().getSelection()).getText());
	}

	@Test
	public void outlineIsPendingUntilTheBuildWritesTheSei() throws Exception {
		IProject project = Workspaces.secProject("pending");
		// No build yet, so no ~late.sei exists when the editor opens.
		IFile source = Workspaces.write(project, "late.sec", "int late;\n");
		ContentOutlinePage outline = open(source);
		assertEquals(List.of("pending..."), items(outline, 1));
		Workspaces.build(project);
		// items(outline, 1) would already be satisfied by the placeholder, so this waits for the
		// first item's text to change before reading the tree again.
		Workspaces.waitFor(() -> !((Tree) outline.getControl()).getItem(0).getText().equals("pending..."), 10000);
		assertEquals(List.of("late icons/variable_obj.gif"), items(outline, 1));
	}
}
