/*
 * Tests of the SEC builder and its support classes, driving real builds in the workspace. Each
 * test makes a fresh project through Workspaces, writes .sec and .h files, runs builds explicitly
 * because automatic building is off, and checks the generated ~name.sei and ~name.c files, problem
 * markers, .cproject settings and the persisted build state. editCProject changes .cproject the
 * way a user edit would, so the next build sees a settings change. RecordingProblems stands in for
 * the problem sink of a ProblemMessageBox and keeps each problem as one string in call order.
 */
package com.galdafen.secdt.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galdafen.atp.messages.Message;
import com.galdafen.atp.text.location.Position;
import com.galdafen.cltk.core.build.BuildDataFactory;
import com.galdafen.cltk.core.build.BuildSettings;
import com.galdafen.cltk.core.source.IProblem;
import com.galdafen.cltk.core.source.IProblemProcessor;
import com.galdafen.secdt.core.ProblemMessageBox;
import com.galdafen.secdt.core.SECCorePlugin;
import com.galdafen.secdt.core.SECPersistentBuildState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IPath;
import org.junit.jupiter.api.Test;

/** The SEC nature, build, problems, source exclusion and build state. */
public class SecBuildTest {
	/** Problems as "SEVERITY path:line message". */
	private static class RecordingProblems implements IProblemProcessor {
		final List<String> problems = new ArrayList<String>();

		@Override
		public void processProblem(IProblem.Severity severity, String message, IProject project) {
			// Project-level problems carry the project's name where the other overloads put a
			// path.
			problems.add(severity + " " + project.getName() + " " + message);
		}

		@Override
		public void processProblem(IProblem.Severity severity, String message, IProject project, IPath path) {
			problems.add(severity + " " + path + " " + message);
		}

		@Override
		public void processProblem(IProblem.Severity severity, String message, IProject project, IPath path,
				int line) {
			problems.add(severity + " " + path + ":" + line + " " + message);
		}

		@Override
		public IProblem.Severity getProblemSeverity() {
			return null;
		}
	}

	/** Sets a property of the project's .cproject, as a user editing it would. */
	private static void editCProject(IProject project, String key, String value) throws Exception {
		// Read from the file's location on disk, then written back through Workspaces.write so the
		// workspace records a change to .cproject and the next build notices it.
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(project.getFile(".cproject").getLocation().toFile())) {
			properties.load(in);
		}
		properties.setProperty(key, value);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		properties.store(out, null);
		Workspaces.write(project, ".cproject", out.toString(StandardCharsets.ISO_8859_1));
	}

	/** The problems on the resource as "line severity", by line. */
	private static List<String> problemLines(IResource resource) throws Exception {
		// Marker order follows Workspaces.problems, by line; a marker without a line shows as 0
		// and every severity other than error, info included, shows as "warning".
		List<String> lines = new ArrayList<String>();
		for (IMarker marker : Workspaces.problems(resource)) {
			lines.add(marker.getAttribute(IMarker.LINE_NUMBER, 0) + " "
					+ (marker.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR ? "error" : "warning"));
		}
		return lines;
	}

	@Test
	public void natureAddsBuilderAndCteskLibrariesOnce() throws Exception {
		IProject project = Workspaces.secProject("nature");
		IProjectDescription description = project.getDescription();
		// With no natures the build spec is empty, so the builder below comes only from adding the
		// nature again.
		description.setNatureIds(new String[0]);
		project.setDescription(description, null);
		assertEquals(0, project.getDescription().getBuildSpec().length);
		description.setNatureIds(new String[] { Workspaces.SEC_NATURE });
		project.setDescription(description, null);

		// The SEC nature is now added a second time, once by secProject and once here; the builder
		// must be first in the build spec.
		assertEquals(SECCorePlugin.BUILDER_ID, project.getDescription().getBuildSpec()[0].getBuilderName());
		Properties cproject = new Properties();
		try (InputStream in = project.getFile(".cproject").getContents()) {
			cproject.load(in);
		}
		for (String configuration : new String[] { "Debug", "Release" }) {
			// The exact string proves the libraries were not appended again on the second
			// addition.
			assertEquals("ctesk,stdc++,pthread", cproject.getProperty(configuration + ".libraries"));
			assertEquals("\"$(CTESK_HOME)/lib/gcc\"", cproject.getProperty(configuration + ".libraryPaths"));
		}
	}

	@Test
	public void buildTranslatesSourcesRebuildsOnHeaderChangeAndCleans() throws Exception {
		IProject project = Workspaces.secProject("build");
		Workspaces.write(project, "a.h", "int helper(int x);\n");
		Workspaces.write(project, "a.sec", "#include \"a.h\"\nint helper(int x) { return x; }\n");
		Workspaces.write(project, "b.sec", "int other;\n");
		Workspaces.build(project);

		IFile aSei = project.getFile("~a.sei");
		IFile aC = project.getFile("~a.c");
		IFile bC = project.getFile("~b.c");
		// The intermediate ~a.sei and the generated C are both marked derived; b.sec gets its own
		// ~b.c.
		assertTrue(aSei.exists() && aSei.isDerived() && aC.exists() && aC.isDerived() && bC.exists());
		// The generated C is written token by token with single spaces, so the function appears as
		// "int helper ( int x ) { return x ; }".
		assertTrue(new String(aC.getContents().readAllBytes()).contains("int helper ( int x ) { return x ; }"));
		assertEquals(0, Workspaces.problems(project).length);

		// Both outputs are deleted so that the next incremental build shows, by which file
		// reappears, which sources it translated again.
		aC.delete(true, null);
		bC.delete(true, null);
		Workspaces.write(project, "a.h", "int helper(int x);\nint more;\n");
		Workspaces.build(project);
		assertTrue(aC.exists(), "a.sec includes the changed header");
		assertFalse(bC.exists(), "b.sec does not");

		// A clean build removes both the .sei and the generated C of a.sec.
		Workspaces.build(project, IncrementalProjectBuilder.CLEAN_BUILD);
		assertFalse(aSei.exists() || aC.exists());
	}

	@Test
	public void problemsGoToTheirFileAndLine() throws Exception {
		IProject project = Workspaces.secProject("problems");
		IFile header = Workspaces.write(project, "bad.h", "int ok;\n#warning header says hi\n");
		File outside = Files.createTempFile("outside", ".h").toFile();
		Files.writeString(outside.toPath(), "#warning outside the workspace\n");
		IFile bad = Workspaces.write(project, "bad.sec", "#include \"bad.h\"\nint x;\n#error stop here\n#include \""
				+ outside + "\"\n#include \"missing.h\"\n");
		IFile mediator = Workspaces.write(project, "med.sec",
				"int y;\n\nmediator m for specification int nospec(int a) { }\n");
		Workspaces.build(project);

		assertEquals(List.of("2 warning"), problemLines(header));
		assertEquals(List.of("3 error", "5 error"), problemLines(bad));
		assertTrue(((String) Workspaces.problems(bad)[0].getAttribute(IMarker.MESSAGE)).contains("stop here"));
		// A mediator for a specification that does not exist is an error at the mediator's line,
		// and it stops C generation for that file.
		assertEquals(List.of("3 error"), problemLines(mediator));
		assertTrue(((String) Workspaces.problems(mediator)[0].getAttribute(IMarker.MESSAGE)).contains("nospec"));
		assertFalse(project.getFile("~med.c").exists(), "no C is generated after a translator error");
		// Four markers in all: one on bad.h, two on bad.sec and one on med.sec.
		assertEquals(4, Workspaces.problems(project).length, "nothing for the outside header or lines without a position");
	}

	@Test
	public void onlyTwoInitializedDefinitionsAreARedefinition() throws Exception {
		IProject project = Workspaces.secProject("valid");
		// A tentative definition followed by one initialized definition translates without a
		// problem.
		Workspaces.write(project, "tent.sec", "int t;\nint t = 2;\n");
		IFile redefinition = Workspaces.write(project, "redef.sec", "int r = 1;\nint r;\nint r = 2;\n");
		Workspaces.build(project);
		assertTrue(project.getFile("~tent.c").exists());
		assertEquals(List.of("3 error"), problemLines(project));
		assertEquals(redefinition, Workspaces.problems(project)[0].getResource());
	}

	@Test
	public void incrementalBuildsDropOldOutputAndFollowHeadersInOtherProjects() throws Exception {
		IProject headers = Workspaces.secProject("headers");
		Workspaces.write(headers, "shared.h", "int shared;\n");
		IProject project = Workspaces.secProject("incremental");
		// Debug is expected to be the active configuration here, so its include path lets uses.sec
		// find shared.h in the other project.
		editCProject(project, "Debug.includePaths", headers.getLocation().toPortableString());
		Workspaces.write(project, "uses.sec", "#include \"shared.h\"\n");
		Workspaces.write(project, "s.sec", "int s;\n");
		Workspaces.build(project);
		IFile usesC = project.getFile("~uses.c");
		IFile sC = project.getFile("~s.c");
		assertTrue(usesC.exists() && sC.exists());

		// Only ~uses.c is deleted; ~s.c stays, so its absence later shows the build removed output
		// it made before.
		usesC.delete(true, null);
		Workspaces.write(headers, "shared.h", "int shared;\nint more;\n");
		Workspaces.write(project, "s.sec", "int s;\n}\n");
		Workspaces.build(project);
		assertTrue(usesC.exists(), "uses.sec includes the changed header of the other project");
		assertFalse(sC.exists(), "s.sec has an error now");
		assertEquals(List.of("2 error"), problemLines(project.getFile("s.sec")));
	}

	@Test
	public void excludedSourcesAreNotBuilt() throws Exception {
		IProject project = Workspaces.secProject("exclusion");
		project.getFolder("gen").create(true, true, null);
		Workspaces.write(project, "gen/skip.sec", "int skipped;\n");
		Workspaces.write(project, "keep.sec", "int kept;\n");
		// The key names the Debug configuration's source entry for the project's folder; the
		// pattern excludes everything under gen.
		editCProject(project, "Debug.source./exclusion", "gen/**");
		Workspaces.build(project);
		assertTrue(project.getFile("~keep.c").exists());
		assertFalse(project.getFile("gen/~skip.c").exists());
	}

	@Test
	public void settingsChangesMakeAFullBuildAndTheStateIsKept() throws Exception {
		IProject project = Workspaces.secProject("state");
		Workspaces.write(project, "a.sec", "int a;\n");
		Workspaces.build(project);
		IFile aC = project.getFile("~a.c");
		aC.delete(true, null);
		// Closing and reopening the project checks that the saved build state survives; without it
		// the next build would regenerate ~a.c.
		project.close(null);
		project.open(null);
		Workspaces.build(project);
		assertFalse(aC.exists(), "nothing changed since the saved state");

		// The order matters: "active" switches to Release first, so the two later edits change the
		// configuration that is then active.
		String[][] edits = { { "active", "Release" }, { "Release.source./state", "old/**" },
				{ "Release.includePaths", "/usr/include" } };
		for (String[] edit : edits) {
			editCProject(project, edit[0], edit[1]);
			Workspaces.build(project);
			assertTrue(aC.exists(), edit[0] + " changed");
			// Deleted after each check so the next edit must regenerate it again to pass.
			aC.delete(true, null);
		}
	}

	@Test
	public void invalidatedBuildStateRemembersNoSettings() throws Exception {
		IProject project = Workspaces.secProject("memento");
		BuildSettings settings = BuildDataFactory.getDefault().createBuildSettings(SECCorePlugin.BUILDER_ID, project);
		SECPersistentBuildState state = new SECPersistentBuildState();
		state.rememberBuildSettings(settings);
		// After invalidateData the remembered settings no longer count, so even the same settings
		// object reads as changed.
		state.invalidateData();
		assertTrue(state.isBuildSettingsChanged(settings));
	}

	@Test
	public void translatorMessagesWithoutAFileInTheProjectGoToTheProject() throws Exception {
		IProject project = Workspaces.secProject("messages");
		IFile source = Workspaces.write(project, "m.sec", "int m;\n");
		RecordingProblems problems = new RecordingProblems();
		// The box reports to RecordingProblems, which records which overload of processProblem
		// each message reaches.
		ProblemMessageBox box = new ProblemMessageBox(project, problems);
		// A file that is not in the project gives a project-level problem, "ERROR messages
		// outside", with no path or line.
		box.error(new Message("outside", new File("/elsewhere/m.sec"), new Position(3, 1)));
		// A null position still keeps the file, so the warning is reported by project-relative
		// path without a line.
		box.warning(new Message("no position", source.getLocation().toFile(), null));
		// This info message has no text and is expected to add nothing to the list.
		box.info(new Message(null, source.getLocation().toFile(), new Position(1, 1)));
		assertEquals(List.of("ERROR messages outside", "WARNING m.sec no position"), problems.problems);
		// Only the error counts; the warning and the info do not.
		assertEquals(1, box.getErrorCount());
	}
}
