/*
 * Supplies SEC build settings by reading the CDT project description and C model on every call, so
 * each answer reflects the current active configuration. It adds a CTESK home check to the base
 * build requirements. It drops sources that the active configuration's resolved source entries
 * exclude. It reports source containers, their exclusion patterns and include paths, which
 * SECPersistentBuildState snapshots and compares between builds.
 */
package com.galdafen.secdt.core;

import com.galdafen.cltk.core.build.BuildSettings;
import com.galdafen.cltk.core.source.IProblem;
import com.galdafen.cltk.core.source.IProblemProcessor;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IIncludeReference;
import org.eclipse.cdt.core.model.ISourceRoot;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Build settings for SEC project.
 */
public class SECBuildSettings extends BuildSettings {
	@Override
	public void checkBuildRequirements(IProblemProcessor problemListener) throws CoreException {
		super.checkBuildRequirements(problemListener);

		// Only the exception matters here; the returned home directory is discarded.
		try {
			// throws exception if CTESK home is not set
			SECCorePlugin.getCteskHome();
		} catch (CoreException ex) {
			// A missing or wrong CTESK home is reported as a project-level error instead of being
			// rethrown, so the check itself completes normally.
			problemListener.processProblem(IProblem.Severity.ERROR, ex.getMessage(), getProject());
		}
	}

	@Override
	public boolean acceptSource(IPath source) {
		// filter building sources by base class
		if (!super.acceptSource(source)) {
			// The base filter runs first, and the CDT description is only consulted for sources it
			// accepts.
			return false;
		}

		// do not accept sources, which belong to the source entry in the build
		// path, marked as excluded
		ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(getProject());
		ICConfigurationDescription configurationDescription = projectDescription.getActiveConfiguration();
		// Exclusion is judged only against the active configuration's resolved entries, so
		// switching configurations can change which sources are accepted.
		return !CDataUtil.isExcluded(source, configurationDescription.getResolvedSourceEntries());
	}

	public IContainer[] getSourceContainers() throws CoreException {
		List<IContainer> sourceContainers = new LinkedList<IContainer>();
		ICProject project = CoreModel.getDefault().create(this.getProject());
		// A root whose resource is not a container is never added; the else branch passes a
		// message to the log utils' throwCoreException instead.
		for (ISourceRoot sourceRoot : project.getAllSourceRoots()) {
			IResource r = sourceRoot.getResource();
			if (r instanceof IContainer) {
				sourceContainers.add((IContainer) r);
			} else {
				SECCorePlugin.getLogUtils().throwCoreException("sourceRoot resource is not IContainer", null);
			}
		}
		return sourceContainers.toArray(new IContainer[sourceContainers.size()]);
	}

	public IContainer getTargetContainer(IContainer sourceContainer) throws CoreException {
		// Each source container serves as its own target container.
		return sourceContainer;
	}

	/**
	 * Returns name of active build configuration.
	 * 
	 * @return name of active build configuration
	 */
	public String getConfigurationName() {
		ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(getProject());
		ICConfigurationDescription configurationDescription = projectDescription.getActiveConfiguration();
		return configurationDescription.getName();
	}

	/**
	 * Returns exclusion patterns of given source container.
	 * 
	 * @param sourceContainer
	 *            source container
	 * @return exclusion patterns of given source container
	 */
	public IPath[] getExclusionPatterns(IContainer sourceContainer) {
		ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(getProject());
		ICConfigurationDescription configurationDescription = projectDescription.getActiveConfiguration();
		ICSourceEntry[] sourceEntries = configurationDescription.getResolvedSourceEntries();
		for (ICSourceEntry sourceEntry : sourceEntries) {
			// Entries are matched to the container by workspace full path.
			if (sourceEntry.getFullPath().equals(sourceContainer.getFullPath())) {
				return sourceEntry.getExclusionPatterns();
			}
		}
		// A container with no matching source entry yields an empty array rather than null, so
		// callers can loop over the result directly.
		return new IPath[0];
	}

	/**
	 * Returns include paths.
	 * 
	 * @return include paths
	 * @throws CModelException
	 */
	public IPath[] getIncludePaths() throws CModelException {
		List<IPath> includes = new LinkedList<IPath>();
		ICProject p = CCorePlugin.getDefault().getCoreModel().create(getProject());
		IIncludeReference[] includeRefs = p.getIncludeReferences();
		for (IIncludeReference includeRef : includeRefs) {
			// Paths keep the order of getIncludeReferences, which matters because
			// SECPersistentBuildState compares include paths with Arrays.equals.
			includes.add(includeRef.getIncludeEntry().getFullIncludePath());
		}
		return includes.toArray(new IPath[includes.size()]);
	}

	public String[] getDefinedSymbols() {
		// Returns null, not an empty array, so callers must handle null.
		return null;
	}

	public String getDefinedSymbolValue(String symbol) {
		return null;
	}
}
