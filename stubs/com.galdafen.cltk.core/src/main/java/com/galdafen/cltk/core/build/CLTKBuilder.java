// Stand-in for the CLTK build framework: the builder that drives a project's build through the
// settings, state and source processor registered for its builder id.
package com.galdafen.cltk.core.build;

import com.galdafen.cltk.core.source.AbstractSourceProcessor;
import com.galdafen.cltk.core.source.IInputStreamProvider;
import com.galdafen.cltk.core.source.IProblem;
import com.galdafen.cltk.core.source.IProblemProcessor;
import com.galdafen.cltk.core.source.ISourceProcessor;
import com.galdafen.cltk.core.source.dom.DOMAccessException;
import com.galdafen.cltk.core.source.dom.TranslationUnitInfoAccessor;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.DocumentHelper;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.XMLMemento;

/**
 * Incremental builder: a full build when there is no saved state, when the settings changed or
 * when asked for one; else the changed sources, those whose dependencies changed and those left
 * to be rebuilt.
 */
public class CLTKBuilder extends IncrementalProjectBuilder {
	/** Marker type of build problems. */
	public static final String PROBLEM_MARKER = "com.galdafen.cltk.core.problem";
	/** Marker attribute: the full path of the source whose build reported the problem. */
	private static final String SOURCE_ATTR = "source";

	/** A problem on a project, or on a file (project-relative path) and line (if positive) of it. */
	private record Problem(IProblem.Severity severity, String message, IProject project, IPath path, int line) {
	}

	/** Problems of one source, turned into markers once the processor is done. */
	private static class Problems implements IProblemProcessor {
		private final List<Problem> problems = new ArrayList<Problem>();
		private IProblem.Severity severity;

		@Override
		public void processProblem(IProblem.Severity severity, String message, IProject project) {
			processProblem(severity, message, project, null, -1);
		}

		@Override
		public void processProblem(IProblem.Severity severity, String message, IProject project, IPath path) {
			processProblem(severity, message, project, path, -1);
		}

		@Override
		public void processProblem(IProblem.Severity severity, String message, IProject project, IPath path,
				int line) {
			problems.add(new Problem(severity, message, project, path, line));
			if (this.severity == null || severity.compareTo(this.severity) > 0) {
				this.severity = severity;
			}
		}

		@Override
		public IProblem.Severity getProblemSeverity() {
			return severity;
		}

		void createMarkers(IPath source) throws CoreException {
			for (Problem problem : problems) {
				IResource resource = problem.path() == null ? null : problem.project().findMember(problem.path());
				IMarker marker = (resource == null ? problem.project() : resource).createMarker(PROBLEM_MARKER);
				marker.setAttribute(IMarker.SEVERITY, problem.severity() == IProblem.Severity.ERROR
						? IMarker.SEVERITY_ERROR
						: problem.severity() == IProblem.Severity.WARNING ? IMarker.SEVERITY_WARNING
								: IMarker.SEVERITY_INFO);
				marker.setAttribute(IMarker.MESSAGE, problem.message());
				if (problem.line() > 0) {
					marker.setAttribute(IMarker.LINE_NUMBER, problem.line());
				}
				if (source != null) {
					marker.setAttribute(SOURCE_ATTR, source.toPortableString());
				}
			}
		}
	}

	private String getBuilderId() {
		return getCommand().getBuilderName();
	}

	private File getStateFile() {
		return getProject().getWorkingLocation("com.galdafen.cltk.core").append(getBuilderId() + ".xml").toFile();
	}

	/** Reads the saved state into the given one; false if there is none. */
	private boolean loadState(PersistentBuildState state) throws CoreException {
		File file = getStateFile();
		if (!file.isFile()) {
			return false;
		}
		try (Reader reader = new FileReader(file)) {
			state.init(XMLMemento.createReadRoot(reader));
			return true;
		} catch (IOException | CoreException | RuntimeException e) {
			return false;
		}
	}

	private void saveState(PersistentBuildState state) throws CoreException {
		XMLMemento memento = XMLMemento.createWriteRoot("buildState");
		state.save(memento);
		try (Writer writer = new FileWriter(getStateFile())) {
			memento.save(writer);
		} catch (IOException e) {
			throw new CoreException(Status.error("Cannot save the build state", e));
		}
	}

	/** Deletes the markers from building the given source, or from building any source if null. */
	private void deleteMarkers(IPath source) throws CoreException {
		for (IMarker marker : getProject().findMarkers(PROBLEM_MARKER, false, IResource.DEPTH_INFINITE)) {
			String marked = marker.getAttribute(SOURCE_ATTR, null);
			if (marked != null && (source == null || source.toPortableString().equals(marked))) {
				marker.delete();
			}
		}
	}

	private void deleteDerived(TranslationUnitInfoAccessor unit) throws CoreException {
		for (IPath path : unit.getDerivedResources()) {
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
			if (file.exists()) {
				file.delete(true, null);
			}
		}
	}

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		final IProject project = getProject();
		BuildDataFactory factory = BuildDataFactory.getDefault();
		final BuildSettings settings = factory.createBuildSettings(getBuilderId(), project);
		for (IMarker marker : project.findMarkers(PROBLEM_MARKER, false, IResource.DEPTH_ZERO)) {
			if (marker.getAttribute(SOURCE_ATTR, null) == null) {
				marker.delete();
			}
		}
		Problems requirements = new Problems();
		settings.checkBuildRequirements(requirements);
		requirements.createMarkers(null);
		if (requirements.getProblemSeverity() == IProblem.Severity.ERROR) {
			return null;
		}

		final PersistentBuildState state = factory.createPersistentBuildState(getBuilderId());
		IResourceDelta delta = getDelta(project);
		boolean full = !loadState(state) || kind == FULL_BUILD || delta == null
				|| state.isBuildSettingsChanged(settings);
		final Set<IPath> sources = new LinkedHashSet<IPath>();
		if (full) {
			for (TranslationUnitInfoAccessor unit : state.getTranslationUnits()) {
				deleteDerived(unit);
			}
			deleteMarkers(null);
			state.invalidateData();
			project.accept(resource -> {
				if (settings.acceptSource(resource.getFullPath())) {
					sources.add(resource.getFullPath());
				}
				return true;
			});
		} else {
			final Set<IPath> changed = new LinkedHashSet<IPath>();
			final Set<IPath> removed = new LinkedHashSet<IPath>();
			IResourceDeltaVisitor visitor = child -> {
				if (child.getResource().getType() == IResource.FILE) {
					(child.getKind() == IResourceDelta.REMOVED ? removed : changed).add(child.getFullPath());
				}
				return true;
			};
			delta.accept(visitor);
			for (IProject other : getDependencyProjects(state)) {
				IResourceDelta otherDelta = getDelta(other);
				if (otherDelta != null) {
					otherDelta.accept(visitor);
				}
			}
			for (IPath path : changed) {
				if (settings.acceptSource(path)) {
					sources.add(path);
				}
			}
			for (TranslationUnitInfoAccessor unit : state.getTranslationUnits()) {
				if (removed.contains(unit.getFullPath()) || !settings.acceptSource(unit.getFullPath())) {
					deleteDerived(unit);
					deleteMarkers(unit.getFullPath());
					state.removeTranslationUnit(unit.getFullPath());
				} else if (sources.contains(unit.getFullPath()) || unit.isRebuildRequired()
						|| Arrays.stream(unit.getDependencies())
								.anyMatch(path -> changed.contains(path) || removed.contains(path))) {
					sources.add(unit.getFullPath());
					deleteDerived(unit);
				}
			}
		}

		ISourceProcessor processor = factory.createSourceProcessor(getBuilderId());
		if (processor instanceof AbstractSourceProcessor) {
			((AbstractSourceProcessor) processor).setTranslationUnitListener(element -> {
				try {
					TranslationUnitInfoAccessor unit = new TranslationUnitInfoAccessor(element);
					state.putTranslationUnit(unit);
					for (IPath path : unit.getDerivedResources()) {
						IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
						file.refreshLocal(IResource.DEPTH_ZERO, null);
						if (file.exists()) {
							file.setDerived(true, null);
						}
					}
				} catch (DOMAccessException | CoreException e) {
					throw new IllegalStateException(e);
				}
			});
		}
		IInputStreamProvider inputStreamProvider = new IInputStreamProvider() {
		};
		for (IPath source : sources) {
			deleteMarkers(source);
			Problems problems = new Problems();
			try {
				processor.process(project, new IPath[] { source }, inputStreamProvider,
						() -> DocumentHelper.createElement(TranslationUnitInfoAccessor.ELEMENT), problems,
						full ? ISourceProcessor.Kind.FULL : ISourceProcessor.Kind.INCREMENTAL);
			} finally {
				problems.createMarkers(source);
			}
		}
		state.rememberBuildSettings(settings);
		saveState(state);
		return getDependencyProjects(state);
	}

	/** The other projects that the recorded dependencies lie in, whose changes the next build needs. */
	private IProject[] getDependencyProjects(PersistentBuildState state) {
		Set<IProject> projects = new LinkedHashSet<IProject>();
		for (TranslationUnitInfoAccessor unit : state.getTranslationUnits()) {
			for (IPath path : unit.getDependencies()) {
				projects.add(ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0)));
			}
		}
		projects.remove(getProject());
		return projects.toArray(new IProject[projects.size()]);
	}

	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException {
		PersistentBuildState state = BuildDataFactory.getDefault().createPersistentBuildState(getBuilderId());
		if (loadState(state)) {
			for (TranslationUnitInfoAccessor unit : state.getTranslationUnits()) {
				deleteDerived(unit);
			}
		}
		getProject().deleteMarkers(PROBLEM_MARKER, false, IResource.DEPTH_INFINITE);
		getStateFile().delete();
	}
}
