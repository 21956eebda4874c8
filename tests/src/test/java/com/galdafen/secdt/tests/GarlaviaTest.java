/*
 * UI tests that drive the workbench as a user would: they open files with launcher editor ids,
 * choose a menu item, and answer the dialogs those actions open. Answering works by polling the
 * display's shells from timers, so each answer must be registered before the call that opens its
 * dialog, because that call blocks until the dialog closes. Helpers find widgets among a shell's
 * direct children, fire Selection events, read the toolkit console, and read the internal
 * browser's address from its editor. Results are checked through files written under the project's
 * graph and report folders, the console text and the browser address. All editors are closed after
 * each test, so browserUrl sees only what that test opened.
 */
package com.galdafen.secdt.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import garlavia.CppTesKConsole;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTProblemDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.gnu.cpp.GPPLanguage;
import org.eclipse.cdt.core.parser.DefaultLogService;
import org.eclipse.cdt.core.parser.FileContent;
import org.eclipse.cdt.core.parser.IncludeFileContentProvider;
import org.eclipse.cdt.core.parser.ScannerInfo;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Toolkit keywords, MCC web interface, graph and report launchers and editors. */
public class GarlaviaTest {
	/**
	 * Taken from the first workbench window and shared by the tests and by closeEditors.
	 */
	private final IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();

	@AfterEach
	public void closeEditors() {
		// With false, editors close without a save prompt, so teardown cannot block on a dialog;
		// this also removes the browser editor that browserUrl looks for.
		page.closeAllEditors(false);
	}

	/** Answers the next shell with this title within 10 s, once, as a user would. */
	static void answer(String title, Consumer<Shell> answer) {
		// Timers run only while the UI thread processes events, for example inside the modal loop
		// of a dialog that is open. The poll stops rescheduling after its first match. If 10 s
		// pass with no match it stops silently, so a missing dialog shows up only in later
		// assertions.
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		// A one-element array lets the lambda schedule itself again, since a lambda cannot refer
		// to itself by name.
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				// The visibility check skips a shell that already exists but is not yet open.
				if (title.equals(shell.getText()) && shell.isVisible()) {
					answer.accept(shell);
					return;
				}
			}
			if (System.currentTimeMillis() < end) {
				display.timerExec(50, poll[0]);
			}
		};
		display.timerExec(50, poll[0]);
	}

	/**
	 * Only direct children of the shell are searched, in creation order, so tests pick fields by
	 * position; for example, get(0) is the first Text placed directly on the shell.
	 */
	private static <T extends Control> List<T> widgets(Shell shell, Class<T> type) {
		List<T> widgets = new ArrayList<T>();
		for (Control control : shell.getChildren()) {
			if (type.isInstance(control)) {
				widgets.add(type.cast(control));
			}
		}
		return widgets;
	}

	/**
	 * Joins, depth first and with no separator, the text of every Label under the composite. Other
	 * controls add nothing, so a message label nested in a composite is still found.
	 */
	private static String labels(Composite composite) {
		StringBuilder labels = new StringBuilder();
		for (Control control : composite.getChildren()) {
			labels.append(control instanceof Label ? ((Label) control).getText()
					: control instanceof Composite ? labels((Composite) control) : "");
		}
		return labels.toString();
	}

	/**
	 * Setting a value in code, as Combo.select or Text.setText do, fires no Selection event, so
	 * this synthetic event stands in for the user's action.
	 */
	private static void select(Control control) {
		control.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Uses the first button whose text matches exactly. If there is none, nothing happens and the
	 * dialog stays open.
	 */
	private static void click(Shell shell, String label) {
		widgets(shell, Button.class).stream().filter(button -> label.equals(button.getText())).findFirst()
				.ifPresent(GarlaviaTest::select);
	}

	/**
	 * Returns "" until the toolkit's console exists, so waits on its text keep polling instead of
	 * failing.
	 */
	private static String console() {
		for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
			if (CppTesKConsole.CONSOLE_NAME.equals(console.getName())) {
				return ((MessageConsole) console).getDocument().get();
			}
		}
		return "";
	}

	/** The address the workbench's internal browser shows, or "". */
	private String browserUrl() {
		// The internal browser editor shows its address as its tab tooltip; the first such editor
		// found is used.
		for (IEditorReference reference : page.getEditorReferences()) {
			if ("org.eclipse.ui.browser.editor".equals(reference.getId())) {
				return reference.getTitleToolTip();
			}
		}
		return "";
	}

	/** Chooses Test Toolkit > MCC Web Interface... in the workbench window's menu bar. */
	private static void chooseMccWebInterface() {
		// Show is sent before the items are listed, so that a menu filled when it is shown has its
		// items by then.
		Shell window = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
		for (MenuItem menu : window.getMenuBar().getItems()) {
			if ("Test &Toolkit".equals(menu.getText())) {
				menu.getMenu().notifyListeners(SWT.Show, new Event());
				for (MenuItem item : menu.getMenu().getItems()) {
					if ("&MCC Web Interface...".equals(item.getText())) {
						// the workbench's notice when the action's class cannot be made
						answer("Information", Shell::close);
						item.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
			}
		}
		// Reached when the menu or item text differs, including its & mnemonic markers.
		throw new AssertionError("no Test Toolkit > MCC Web Interface... menu item");
	}

	/** Opens the file with the launcher, selected in the Project Explorer as a user selects it. */
	private void launch(IFile file, String launcher) throws Exception {
		// With the Project Explorer active and the file selected, the launcher starts from a
		// structured selection; the text-selection case is covered by
		// launchersWriteBesideTheOpenedFileWhileAnEditorIsActive.
		IViewPart explorer = page.showView(IPageLayout.ID_PROJECT_EXPLORER);
		((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(file));
		page.activate(explorer);
		IDE.openEditor(page, file, launcher);
	}

	@Test
	public void toolkitLanguageParsesItsMacrosAsKeywords() throws Exception {
		// Takes the first contributed CDT language and relies on it being the toolkit's.
		IConfigurationElement language = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.cdt.core.language")[0];
		// Expected result: both model macros open class definitions, while SCENARIO, being a
		// keyword to this language, cannot name a variable, so the third line becomes a problem
		// declaration.
		String source = "CPPTESK_MODEL Adder { int sum; };\nMODEL Counter { int count; };\nint SCENARIO = 1;\n";
		List<String> parsed = new ArrayList<String>();
		for (IASTDeclaration declaration : ((GPPLanguage) language.createExecutableExtension("class"))
				.getASTTranslationUnit(FileContent.create("model.cpp", source.toCharArray()), new ScannerInfo(),
						IncludeFileContentProvider.getEmptyFilesProvider(), null, 0, new DefaultLogService())
				.getDeclarations()) {
			// Declarations that are not problems are cast to simple declarations, and only those
			// with a composite type specifier are recorded, by their name.
			if (declaration instanceof IASTProblemDeclaration) {
				parsed.add("problem " + declaration.getRawSignature());
			} else if (((IASTSimpleDeclaration) declaration).getDeclSpecifier() instanceof ICPPASTCompositeTypeSpecifier) {
				parsed.add("class " + ((ICPPASTCompositeTypeSpecifier) ((IASTSimpleDeclaration) declaration)
						.getDeclSpecifier()).getName());
			}
		}
		assertEquals(List.of("class Adder", "class Counter", "problem int SCENARIO = 1;"), parsed);
	}

	@Test
	public void mccActionStartsTheServerAndOpensItsPage() throws Exception {
		// Temporary folders with one configuration file and one run give the server page known
		// entries to check.
		File confDir = Files.createTempDirectory("conf").toFile();
		File runsDir = Files.createTempDirectory("runs").toFile();
		new File(confDir, "cluster.cfg").createNewFile();
		new File(runsDir, "run-1").mkdir();
		// Binding port 0 gets a free port from the system; the socket is closed again so that the
		// server can bind the port.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// These values go into the dialog's direct Text children in this order, so the order must
		// match the dialog's layout.
		String[] fields = { String.valueOf(port), confDir.getPath(), "localhost", runsDir.getPath() };
		answer("MCC server configuration", shell -> {
			List<Text> texts = widgets(shell, Text.class);
			for (int i = 0; i < fields.length; i++) {
				texts.get(i).setText(fields[i]);
			}
			click(shell, "OK");
		});
		try {
			chooseMccWebInterface();
			String address = "http://localhost:" + port + "/";
			// The failure message shows the address the browser had when the wait ended.
			assertTrue(Workspaces.waitFor(() -> address.equals(browserUrl()), 10000), browserUrl());
			try (InputStream page = new URL(address).openStream()) {
				String html = new String(page.readAllBytes());
				// Matches the exact markup of each listing, with the folder in the heading
				// followed by its first entry.
				assertTrue(html.contains("Configurations: " + confDir.getPath() + "</h2><ul><li>cluster.cfg")
						&& html.contains("Test runs: " + runsDir.getPath() + "</h2><ul><li>run-1"), html);
			}
		} finally {
			// Stops every process whose command line carries this port argument, so the server
			// started by the action does not outlive the test even when an assertion fails.
			String portArgument = "--port=" + port;
			ProcessHandle.allProcesses().filter(process -> process.info().commandLine().orElse("").contains(portArgument))
					.forEach(ProcessHandle::destroy);
		}
	}

	@Test
	public void mccActionWithAnEmptyFieldOnlyPrintsAMessage() throws Exception {
		answer("MCC server configuration", shell -> {
			// Empties the second field and confirms; the action is then expected only to print to
			// the console and to open no browser.
			widgets(shell, Text.class).get(1).setText("");
			click(shell, "OK");
		});
		chooseMccWebInterface();
		assertTrue(Workspaces.waitFor(() -> console().contains("Some of MCC server input parameters is not set"), 5000));
		assertEquals("", browserUrl());
	}

	@Test
	public void graphLauncherRendersTheChosenImageAndOpensIt() throws Exception {
		IProject project = Workspaces.secProject("graph");
		IFile graph = Workspaces.write(project, "fsm.gv", "digraph fsm { s0 -> s1; }\n");
		// Combo.select alone fires no event, so select(formats) is needed for the dialog to take
		// png instead of its default, bmp, which the test of the default names relies on.
		answer("FSM Graph Visualization", shell -> {
			widgets(shell, Text.class).get(0).setText("states");
			Combo formats = widgets(shell, Combo.class).get(0);
			formats.select(formats.indexOf("png"));
			select(formats);
			click(shell, "OK");
		});
		launch(graph, "garlavia.editors.graph.GraphEditorLauncher");
		File image = project.getLocation().append("graph/states.png").toFile();
		// The image is checked right after openEditor with no wait, so it must be written before
		// that call returns.
		assertTrue(image.isFile());
		assertTrue(browserUrl().endsWith(project.getLocation() + "/graph/states.png"), browserUrl());
	}

	@Test
	public void graphLauncherWithAnEmptyNameShowsAMessage() throws Exception {
		IProject project = Workspaces.secProject("emptyName");
		IFile graph = Workspaces.write(project, "fsm.gv", "digraph fsm { s0 -> s1; }\n");
		String[] message = new String[1];
		answer("FSM Graph Visualization", shell -> {
			// The error answer is registered inside the first one, before OK is clicked, because
			// the error shell opens while OK's handler is still running.
			widgets(shell, Text.class).get(0).setText("");
			answer("FSM Graph Visualization error", error -> {
				message[0] = labels(error);
				error.close();
			});
			click(shell, "OK");
		});
		launch(graph, "garlavia.editors.graph.GraphEditorLauncher");
		assertTrue(message[0].contains("Incorrect name for output image!"), message[0]);
		// graph/.bmp is the file an empty name with the default format would give.
		assertFalse(project.getLocation().append("graph/.bmp").toFile().exists());
		assertEquals("", browserUrl());
	}

	@Test
	public void launchersWriteBesideTheOpenedFileWhileAnEditorIsActive() throws Exception {
		IProject project = Workspaces.secProject("textSelection");
		IFile graph = Workspaces.write(project, "fsm.gv", "digraph fsm { s0 -> s1; }\n");
		IFile trace = Workspaces.write(project, "run.trace", "stimulus start\n");
		// the active text editor makes the workbench selection a text selection
		IEditorPart text = IDE.openEditor(page, Workspaces.write(project, "notes.txt", "notes\n"),
				"org.eclipse.ui.DefaultTextEditor");
		// Only OK is clicked, so the expected names show the defaults: the graph file's base name
		// with bmp, and report/index.html.
		answer("FSM Graph Visualization", shell -> click(shell, "OK"));
		IDE.openEditor(page, graph, "garlavia.editors.graph.GraphEditorLauncher");
		assertTrue(project.getLocation().append("graph/fsm.bmp").toFile().isFile());
		// Reactivating the text editor makes the report launcher also start from a text selection.
		page.activate(text);
		IDE.openEditor(page, trace, "garlavia.editors.report.ReportEditorLauncher");
		assertTrue(project.getLocation().append("report/index.html").toFile().isFile());
	}

	@Test
	public void reportLauncherOpensTheReportOfTheTrace() throws Exception {
		IProject project = Workspaces.secProject("report");
		IFile trace = Workspaces.write(project, "run.trace", "stimulus start\nreaction done\n");
		launch(trace, "garlavia.editors.report.ReportEditorLauncher");
		// The report is read straight away, so the launcher must finish writing it before
		// openEditor returns.
		String report = Files.readString(project.getLocation().append("report/index.html").toFile().toPath());
		assertTrue(report.contains("reaction done"), report);
		assertTrue(browserUrl().endsWith(project.getLocation() + "/report/index.html"), browserUrl());
	}

	@Test
	public void failingReportScriptPrintsItsExitCode() throws Exception {
		IProject project = Workspaces.secProject("brokenReport");
		IFile trace = project.getFile("gone.trace");
		// A link to a location that does not exist gives the report script a trace it cannot read;
		// the script is expected to exit with code 2, which the launcher prints, and no browser
		// opens.
		trace.createLink(new Path("/nonexistent/gone.trace"), IResource.ALLOW_MISSING_LOCAL, null);
		launch(trace, "garlavia.editors.report.ReportEditorLauncher");
		assertTrue(Workspaces.waitFor(() -> console().contains("ERROR: 2"), 5000), console());
		assertEquals("", browserUrl());
	}

	@Test
	public void graphAndTraceFilesOpenAsText() throws Exception {
		IProject project = Workspaces.secProject("texts");
		// Each row holds a file name, its contents and an editor id; the opened editor's class
		// must have that name and must show exactly the contents written.
		String[][] files = { { "fsm.gv", "digraph fsm { s0 -> s1; }\n", "garlavia.editors.graph.GraphEditor" },
				{ "run.trace", "stimulus start\n", "garlavia.editors.report.ReportEditor" } };
		for (String[] file : files) {
			IFile resource = Workspaces.write(project, file[0], file[1]);
			IEditorPart editor = IDE.openEditor(page, resource, file[2]);
			assertEquals(file[2], editor.getClass().getName());
			ITextEditor text = (ITextEditor) editor;
			assertEquals(file[1], text.getDocumentProvider().getDocument(text.getEditorInput()).get());
		}
	}
}
