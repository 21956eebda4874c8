/*
 * For each SEC source in a build request, runs a shell pre-processor that writes a ~name file with
 * the SEI extension plus a make-style dependency file, turns that dependency file into workspace
 * paths, then parses, checks and generates a ~name C file with a translator. process drives the
 * whole flow: it filters sources by content type, builds one translation unit per source, calls
 * preprocess and analyzeDependencies, and passes each unit to listeners from a finally block. The
 * messageBox field is state shared with SECTranslator, whose initMessageBox copies whatever box is
 * current, so process assigns it before creating each translator. The translator is configured
 * through the sec.properties and sec.generate.output.file system properties, which are set before
 * it runs.
 */
package com.galdafen.secdt.core;

import com.galdafen.atp.messages.MessageBox;
import com.galdafen.cltk.core.build.BuildDataFactory;
import com.galdafen.cltk.core.source.AbstractSourceProcessor;
import com.galdafen.cltk.core.source.IInputStreamProvider;
import com.galdafen.cltk.core.source.IProblem;
import com.galdafen.cltk.core.source.IProblemProcessor;
import com.galdafen.cltk.core.source.ISourceProcessor;
import com.galdafen.cltk.core.source.dom.DOMAccessException;
import com.galdafen.cltk.core.source.dom.ITranslationUnitFactory;
import com.galdafen.cltk.core.source.dom.TranslationUnitInfoAccessor;
import com.galdafen.cltk.core.utils.ExecuteProcessJob;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.dom4j.Element;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeManager;

import ru.ispras.redverst.frontend.se.c.SEC;
import ru.ispras.redverst.se.c.Main;

/**
 * Processor of the SEC source files. Implements AbstractSourceProcessor. May
 * generate SEC errors and warnings.
 */
public class SECSourceProcessor extends AbstractSourceProcessor {
	/**
	 * Static, so every constructor overwrites it for all instances; if the lookup throws, the
	 * earlier value (or null) stays.
	 */
	private static String cteskHome = null;
	
	/**
	 * Replaced for each source in process just before that source's translator is created.
	 */
	private MessageBox messageBox;
	
	/**
	 * A failed home lookup is only logged, so construction never fails.
	 */
	public SECSourceProcessor() {
		try {
			cteskHome = SECCorePlugin.getCteskHome();
		}
		catch (CoreException e) {
			SECCorePlugin.getLogUtils().logCoreException(e);
		}

	}
	
	/**
	 * Points sec.properties at <cteskHome>/etc/.sec.gcc.properties; being a JVM-wide system
	 * property, it is visible to everything else in the process.
	 */
	private void setImplementation() {
		String secPropertiesFile = cteskHome + File.separator + "etc"
		+ File.separator + ".sec.gcc.properties";
		System.setProperty("sec.properties", secPropertiesFile);
	}
	
	/**
	 * Extracts SEC source files from the given set of sources as these files
	 * should be processed by this processor.
	 * 
	 * @param buildRequiredSources
	 *            full paths of the source files (resources).
	 * @return filtered set of SEC source files
	 */
	private IPath[] filterSecSources(IPath[] buildRequiredSources) {
		// A HashSet drops duplicate paths, and the result has no particular order.
		Set<IPath> filtered = new HashSet<IPath>();
	
		IContentTypeManager ctm = Platform.getContentTypeManager();
		IContentType ct = ctm.getContentType(SECCorePlugin.SEC_SOURCE_CONTENT_TYPE);
		
		// When the SEC content type is not registered, every requested source is treated as SEC.
		if (ct == null) {
			return buildRequiredSources;
		}
		
		for(IPath buildRequiredSource : buildRequiredSources) {
			if (ct.isAssociatedWith(buildRequiredSource.toOSString())) {
				filtered.add(buildRequiredSource);
			}
		}
		
		return filtered.toArray(new IPath[filtered.size()]);
	}

	/**
	 * Derives the pre-processor output in the same folder by prefixing '~' and swapping only the
	 * last extension, e.g. /p/src/a.b.sec becomes /p/src/~a.b with the SEI extension; the project
	 * segment is kept.
	 */
	private static IPath getSeiFile(IPath fullPath) {
		if (fullPath == null) {
			return null;
		}
		
		String lastSegment = fullPath.lastSegment();
		IPath seiFile = fullPath.removeLastSegments(1).append("~" + lastSegment);
		seiFile = seiFile.removeFileExtension().addFileExtension(SECCorePlugin.SEI_SOURCE_FILE_EXTENSION);
		return seiFile;
	}
	
	/**
	 * Same naming rule as getSeiFile, but with the C extension, giving the generated C file's
	 * path.
	 */
	private static IPath getCFile(IPath fullPath) {
		if (fullPath == null) {
			return null;
		}
		
		String lastSegment = fullPath.lastSegment();
		IPath cFile = fullPath.removeLastSegments(1).append("~" + lastSegment);
		cFile = cFile.removeFileExtension().addFileExtension(SECCorePlugin.C_SOURCE_FILE_EXTENSION);
		return cFile;
	}
	
	/**
	 * process SEC sources
	 * 
	 * @param buildRequiredSources
	 *            full paths of the source files; non-SEC sources are skipped
	 * @param kind
	 *            Full, incremental or clean build.
	 */
	@Override
	public void process(IProject project, IPath[] buildRequiredSources, IInputStreamProvider inputStreamProvider,
			ITranslationUnitFactory translationUnitFactory, IProblemProcessor problemProcessor,
			ISourceProcessor.Kind kind) throws CoreException {
		// Set before any translator runs, since the translator reads this property.
		setImplementation();
		
		IPath[] secSourcePaths = filterSecSources(buildRequiredSources);
		
		if (secSourcePaths == null || secSourcePaths.length == 0) {
			return;
		}
		
		SECBuildSettings buildSettings = (SECBuildSettings) BuildDataFactory.getDefault().createBuildSettings(
				SECCorePlugin.BUILDER_ID, project);
	
		IPath[] includes = buildSettings.getIncludePaths();
	
		for (IPath secSourcePath : secSourcePaths) {
			// Full paths start with the project name, so dropping one segment gives the
			// project-relative path, e.g. /p/src/a.sec becomes src/a.sec.
			IResource sourceResource = project.findMember(secSourcePath
					.removeFirstSegments(1));
	
			if (sourceResource == null || !sourceResource.isAccessible()) {
				SECCorePlugin.getLogUtils().throwCoreException(
						"sourceResource == null || !sourceResource.isAccessible()", null);
			}
	
			if (sourceResource.getType() != IResource.FILE) {
				SECCorePlugin.getLogUtils().throwCoreException(
						"sourceResource.getType() != IResource.FILE", null);
			}
	
			Element tu = translationUnitFactory.createTranslationUnit();
			TranslationUnitInfoAccessor tua = null;
			try {
				tua = new TranslationUnitInfoAccessor(tu);
			} catch (DOMAccessException e) {
				SECCorePlugin.getLogUtils().throwCoreException("Unexpected exception", e);
			}
			tua.setFullPath(secSourcePath);
			// Starts flagged, so a unit that reaches listeners through an exception still asks for
			// a rebuild.
			tua.setRebuildRequired(true);
			
			File sedFile = null;
			
			try {
				IFile secFile = (IFile) sourceResource;
				
				// run pre-processor
				
				IPath seiPath = getSeiFile(secSourcePath);
				IFile seiFile = project.getFile(seiPath.removeFirstSegments(1));
				
				IPath cPath = getCFile(secSourcePath);
				IFile cFile = project.getFile(cPath.removeFirstSegments(1));
				
				// Derived outputs are recorded before either tool runs, so they are known even
				// when a later step fails.
				tua.setDerivedResources(new IPath[] { seiPath, cPath });
				
				try {
					// createTempFile needs a prefix of at least three characters; a shorter source
					// name throws, and the outer catch wraps that as a CoreException.
					sedFile = File.createTempFile(secFile.getName(), ".sed");
				} catch (IOException e) {
					IStatus status = new Status(IStatus.ERROR,
							SECCorePlugin.PLUGIN_ID, "Internal error", e);
					throw new CoreException(status);
				}
				
				// Collects the pre-processor's stderr and reports it to the problem processor
				// against the SEC file.
				OutputStream errorStreamHandler = new PreprocessorErrorsHandler(secFile, problemProcessor);
	
				preprocess(secFile.getLocation().toOSString(), includes,
						seiFile.getLocation().toOSString(), sedFile.getAbsolutePath(),
						errorStreamHandler);
	
				// After preprocessing, the rebuild flag stays set only if the problem processor's
				// severity is ERROR.
				tua.setRebuildRequired(IProblem.Severity.ERROR.equals(problemProcessor.getProblemSeverity()));
				
				// The SEI file was written outside the workspace API, so it must be refreshed
				// before being read as a resource.
				seiFile.refreshLocal(IResource.DEPTH_ZERO, null);
				
				IPath[] dependencies = analyzeDependencies(
						sedFile.getAbsolutePath(), secFile.getLocation().toOSString());
				
				tua.setDependencies(dependencies);
				
				// The finally block deletes it again, which covers the paths that never reach this
				// line.
				sedFile.delete();
				
				//
				// run translator
				//
				
				messageBox = new ProblemMessageBox(project, problemProcessor);
				
				// Must come after messageBox is assigned, because SECTranslator takes its box from
				// that field.
				Main translator = new SECTranslator();
	
				translator.parse(seiFile.getLocation().toFile());
	
				SEC tree = (SEC) translator.getTree();
	
				// continue skips check and generate, but the finally block still deletes the temp
				// file and fires the unit.
				if (messageBox.getErrorCount() > 0) { // has errors, stop here
					continue;
				}
	
				translator.process("check", tree);
	
				if (messageBox.getErrorCount() > 0) { // has errors, stop here
					continue;
				}
				
				// The generator learns its output path only from this property, so it is set right
				// before generate.
				System.setProperty("sec.generate.output.file", cFile.getLocation().toOSString());
				translator.process("generate", tree);
				cFile.refreshLocal(IResource.DEPTH_ZERO, null);
			}
			catch (Exception e) {
				// Every failure is wrapped as an internal error, ending the whole build, with the
				// unit still marked for rebuild.
				tua.setRebuildRequired(true);
				IStatus status = new Status(IStatus.ERROR,
						SECCorePlugin.PLUGIN_ID, "Internal error", e);
				throw new CoreException(status);
			}
			finally {
				// Runs for every source, including ones skipped after errors or ended by an
				// exception, so the dependency file never outlives a failed build.
				if (sedFile != null) {
					sedFile.delete();
				}
				// Fired once per SEC source whatever the outcome, including skipped or failed
				// ones.
				fireTranslationUnitCreated(tu);
			}
		}
	}
	
	/**
	 * Maps each dependency token after the source's own entry to workspace files; a location
	 * outside the workspace adds nothing, while one reached through several resources adds each of
	 * them.
	 */
	private IPath[] analyzeDependencies(
			String sedFile, String secFile) throws IOException {
		List<IPath> dependencies = new LinkedList<IPath>();
		
		DependenciesReader dependenciesReader = null;

		try {
			dependenciesReader = new DependenciesReader(sedFile, secFile);
	
			for (String token = dependenciesReader.nextToken(); token != null; token = dependenciesReader
					.nextToken()) {
				IPath location = Path.fromOSString(token);
				
				IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(location);
				
				for (IFile file : files) {
					dependencies.add(file.getFullPath());
				}
			}
		}
		finally {
			if (dependenciesReader != null) {
				dependenciesReader.close();
			}
		}
		
		return dependencies.toArray(new IPath[dependencies.size()]);
	}

	/**
	 * Runs the SEC pre-processor on the input file, writing its output to the
	 * target file and the make-style dependencies to the dependency file.
	 * 
	 * @param inputFile
	 * @param includes
	 * @param targetFile
	 */
	private void preprocess(String inputFile, IPath[] includes,
			String targetFile, String dependencyFile, OutputStream errorStreamHandler)
			throws CoreException {
		// Builds one shell line such as '<home>/bin/sec-pp.sh' -g -std=c99 -MMD -MF'/tmp/x.sed'
		// -MT'<sei>' '-I<dir>' '<sec>' > '<sei>', with each value single-quoted.
		StringBuffer sb = new StringBuffer();
		
		sb.append("'");		
		// Backslashes become forward slashes so the path works inside the sh command.
		sb.append(quoteForShell(SECCorePlugin.getCteskHome().replace(File.separatorChar, '/')));
		sb.append("/bin/sec-pp.sh' -g -std=c99");
		
		// -MT makes the dependency rule's target the SEI path instead of a default object name.
		if (dependencyFile != null) {
			sb.append(" -MMD -MF'");
			sb.append(quoteForShell(dependencyFile));
			sb.append("' -MT'");
			sb.append(quoteForShell(targetFile));
			sb.append("'");
		}
		
		for (IPath include : includes) {
			sb.append(" '-I" + quoteForShell(include.toOSString().replace(File.separatorChar, '/')) + "'");
		}

		sb.append(" '" + quoteForShell(inputFile) + "'");
		sb.append(" >");
		sb.append(" '" + quoteForShell(targetFile) + "'");
		
		// Run through sh -c so the '>' redirection into the target file is done by the shell.
		String[] cmdarr = new String[] { "sh", "-c", sb.toString() };
		
		ExecuteProcessJob job = new ExecuteProcessJob("Preprocess " + inputFile, cmdarr);
		job.addErrorStreamHandler(errorStreamHandler);
		// Stderr goes both to the problem handler and to the console.
		job.addErrorStreamHandler(System.err);
		job.addOutputStreamHandler(System.out);
		
		// join blocks until the job ends, so the SEI and dependency files are complete when
		// process reads them.
		job.schedule();
		try {
			job.join();
		} catch (InterruptedException e) {
			// The output is incomplete: the build stops, and the thread stays interrupted.
			Thread.currentThread().interrupt();
			SECCorePlugin.getLogUtils().throwCoreException("Preprocessing interrupted", e);
		}
	}

	/**
	 * Escapes single quotes so the value can be placed inside a single-quoted
	 * shell word.
	 */
	private static String quoteForShell(String value) {
		// Closes the quote, adds an escaped quote and reopens it, e.g. it's becomes it'\''s.
		return value.replace("'", "'\\''");
	}
	
	/**
	 * Translators
	 */

	private class SECTranslator extends Main {
		/**
		 * Makes the translator report through the box that process assigned for the current
		 * source.
		 */
		protected void initMessageBox() {
			mbox = SECSourceProcessor.this.messageBox;
		}		
	}

	/**
	 * Splits a make-style dependency file into path tokens and starts just after the source file's
	 * own token.
	 */
	private static class DependenciesReader extends FileReader {
		private final String secFile;
		
		public DependenciesReader(String sedFile, String secFile)
				throws IOException {
			super(sedFile);
			this.secFile = secFile;
			// In a rule like "target: a.sec x.h y.h" the source comes first, so skipping up to it
			// leaves only the headers; if it never appears, nextToken returns null at once.
			skipIrrelevantData();
		}
	
		private void skipIrrelevantData() throws IOException {
			String token = null;
	
			do {
				token = nextToken();
			} while (token != null && !secFile.equals(token));
		}
	
		/**
		 * Skips whitespace and line-continuation backslashes, then reads up to the next
		 * whitespace; "a\ b.h" yields "a b.h", and null means end of file.
		 */
		public String nextToken() throws IOException {
			StringBuffer token = new StringBuffer();
			int prevCh = -1;
			int curCh = -1;
			
			do {
				curCh = read();
			}
			while (curCh != -1
					&& (Character.isWhitespace((char) curCh) || curCh == '\\'));
	
			if (curCh == -1) {
				return null;
			}
			
			do {
				token.append((char) curCh);
				
				prevCh = curCh;
				curCh = read();
				
				// The backslash already appended is turned into a space, and the next character is
				// read so this space does not end the token.
				if (curCh == ' ' && prevCh == '\\') { // substitute '\ ' to ' '
					int length = token.length();
					token.replace(length - 1, length, " ");

					prevCh = curCh;
					curCh = read();
				}
			} while (curCh != -1 && !Character.isWhitespace((char) curCh));
	
			return token.toString();
		}
	
	}

}
