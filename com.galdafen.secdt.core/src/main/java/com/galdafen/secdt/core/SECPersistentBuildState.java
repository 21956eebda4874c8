/*
 * Extends the persistent build state with an SEC snapshot: the active configuration name, the
 * exclusion patterns of each source container keyed by full path, and the include paths.
 * rememberBuildSettings captures the snapshot from SECBuildSettings, and isBuildSettingsChanged
 * compares fresh settings against it. save and init write and read the snapshot as memento
 * children, and invalidateData resets it to empty values. Settings of other types pass only
 * through the base class logic.
 */
package com.galdafen.secdt.core;

import com.galdafen.cltk.core.build.BuildSettings;
import com.galdafen.cltk.core.build.PersistentBuildState;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IMemento;

/**
 * Persistent building state of project.
 */
public class SECPersistentBuildState extends PersistentBuildState {
	// configuration name

	/** Configuration name tag. */
	private static final String CONFIGURATION_NAME_TAG = "configurationName"; //$NON-NLS-1$

	/** Configuration name. */
	private String configurationName = ""; //$NON-NLS-1$

	// all exclusion patterns

	/** Path attribute identifier. */
	private static final String PATH_ATTR = "path"; //$NON-NLS-1$

	/** All exclusion patterns tag. */
	private static final String ALL_EXCLUSION_PATTERNS_TAG = "allExclusionPatterns"; //$NON-NLS-1$

	/** Source container tag. */
	private static final String SOURCE_CONTAINER_TAG = "sourceContainer"; //$NON-NLS-1$

	/** Exclusion pattern tag. */
	private static final String EXCLUSION_PATTERN_TAG = "exclusionPattern"; //$NON-NLS-1$

	/** All exclusion patterns (source container -> its exclusion patterns). */
	private Map<IPath, Set<IPath>> allExclusionPatterns = new HashMap<IPath, Set<IPath>>();

	// include paths

	/** Include paths tag. */
	private static final String INCLUDE_PATHS_TAG = "includePaths"; //$NON-NLS-1$

	/** Include path tag. */
	private static final String INCLUDE_PATH_TAG = "includePath"; //$NON-NLS-1$

	/** Include paths. */
	private IPath[] includePaths = new IPath[0];

	@Override
	public boolean isBuildSettingsChanged(BuildSettings buildSettings) throws CoreException {
		// Any change the base class detects short-circuits the SEC checks.
		if (super.isBuildSettingsChanged(buildSettings)) {
			return true;
		}
		// Other settings types get only the base comparison and fall through to false.
		if (buildSettings instanceof SECBuildSettings) {
			SECBuildSettings secBuildSettings = (SECBuildSettings) buildSettings;
			if (!secBuildSettings.getConfigurationName().equals(configurationName)) {
				return true;
			}
			// check that exclusion patterns of source containers have changed
			IContainer[] sourceContainers = secBuildSettings.getSourceContainers();
			for (IContainer sourceContainer : sourceContainers) {
				// A current container missing from the snapshot, such as a newly added source
				// folder, counts as a change.
				Set<IPath> exclusionPatternsSet = allExclusionPatterns.get(sourceContainer.getFullPath());
				if (exclusionPatternsSet == null) {
					return true;
				}
				IPath[] exclusionPatterns = secBuildSettings.getExclusionPatterns(sourceContainer);
				// A size check followed by containment ignores pattern order. For example, stored
				// {a, b} against current [b, a] gives sizes 2 and 2, both are contained, so this
				// is unchanged.
				if (exclusionPatternsSet.size() != exclusionPatterns.length) {
					return true;
				}
				for (IPath exclusionPattern : exclusionPatterns) {
					if (!exclusionPatternsSet.contains(exclusionPattern)) {
						return true;
					}
				}
			}
			// check that include paths have changed
			if (!Arrays.equals(includePaths, secBuildSettings.getIncludePaths())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void rememberBuildSettings(BuildSettings buildSettings) throws CoreException {
		super.rememberBuildSettings(buildSettings);
		if (buildSettings instanceof SECBuildSettings) {
			SECBuildSettings secBuildSettings = (SECBuildSettings) buildSettings;
			configurationName = secBuildSettings.getConfigurationName();
			// Clearing first keeps containers that have left the settings from lingering in the
			// snapshot.
			allExclusionPatterns.clear();
			IContainer[] sourceContainers = secBuildSettings.getSourceContainers();
			for (IContainer sourceContainer : sourceContainers) {
				IPath[] exclusionPatterns = secBuildSettings.getExclusionPatterns(sourceContainer);
				Set<IPath> exclusionPatternsSet = new HashSet<IPath>();
				for (IPath exclusionPattern : exclusionPatterns) {
					exclusionPatternsSet.add(exclusionPattern);
				}
				// The set is keyed by full path, the same key isBuildSettingsChanged looks up.
				allExclusionPatterns.put(sourceContainer.getFullPath(), exclusionPatternsSet);
			}
			includePaths = secBuildSettings.getIncludePaths();
		}
	}

	@Override
	public void init(IMemento memento) throws CoreException {
		super.init(memento);
		// Expects a memento written by save, which always creates the configuration name,
		// exclusion pattern and include path children.
		IMemento configurationNameNode = memento.getChild(CONFIGURATION_NAME_TAG);
		configurationName = configurationNameNode.getTextData();

		allExclusionPatterns.clear();
		IMemento allExclusionPatternsNode = memento.getChild(ALL_EXCLUSION_PATTERNS_TAG);
		IMemento[] sourceContainerNodes = allExclusionPatternsNode.getChildren(SOURCE_CONTAINER_TAG);
		for (IMemento sourceContainerNode : sourceContainerNodes) {
			// Paths are stored in portable string form, so fromPortableString restores what save
			// wrote with toPortableString.
			IPath sourceContainer = Path.fromPortableString(sourceContainerNode.getString(PATH_ATTR));
			Set<IPath> exclusionPatterns = new HashSet<IPath>();
			// The set is registered before it is filled, so a container with no patterns comes
			// back with an empty set. That differs from an absent container, which the comparison
			// treats as changed.
			allExclusionPatterns.put(sourceContainer, exclusionPatterns);
			IMemento[] exclusionPatternNodes = sourceContainerNode.getChildren(EXCLUSION_PATTERN_TAG);
			for (IMemento exclusionPatternNode : exclusionPatternNodes) {
				exclusionPatterns.add(Path.fromPortableString(exclusionPatternNode.getString(PATH_ATTR)));
			}
		}

		List<IPath> includePathsList = new LinkedList<IPath>();
		IMemento includePathsNode = memento.getChild(INCLUDE_PATHS_TAG);
		for (IMemento includePathNode : includePathsNode.getChildren(INCLUDE_PATH_TAG)) {
			includePathsList.add(Path.fromPortableString(includePathNode.getString(PATH_ATTR)));
		}
		// Include paths keep the memento order, which save writes in array order, so the ordered
		// comparison still holds after a restart.
		includePaths = includePathsList.toArray(new IPath[includePathsList.size()]);
	}

	@Override
	public void save(IMemento memento) throws CoreException {
		super.save(memento);
		IMemento configurationNameNode = memento.createChild(CONFIGURATION_NAME_TAG);
		configurationNameNode.putTextData(configurationName);

		IMemento allExclusionPatternsNode = memento.createChild(ALL_EXCLUSION_PATTERNS_TAG);
		// HashMap iteration order is arbitrary here, which is harmless because init rebuilds a map
		// and sets ignore order.
		for (IPath sourceContainer : allExclusionPatterns.keySet()) {
			IMemento sourceContainerNode = allExclusionPatternsNode.createChild(SOURCE_CONTAINER_TAG);
			sourceContainerNode.putString(PATH_ATTR, sourceContainer.toPortableString());
			Set<IPath> exclusionPatterns = allExclusionPatterns.get(sourceContainer);
			for (IPath exclusionPattern : exclusionPatterns) {
				IMemento exclusionPatternNode = sourceContainerNode.createChild(EXCLUSION_PATTERN_TAG);
				exclusionPatternNode.putString(PATH_ATTR, exclusionPattern.toPortableString());
			}
		}

		IMemento includePathsNode = memento.createChild(INCLUDE_PATHS_TAG);
		for (IPath includePath : includePaths) {
			IMemento includePathNode = includePathsNode.createChild(INCLUDE_PATH_TAG);
			includePathNode.putString(PATH_ATTR, includePath.toPortableString());
		}
	}

	@Override
	public void invalidateData() {
		super.invalidateData();
		// Resets to the same empty values the fields start with, discarding the remembered
		// snapshot.
		configurationName = ""; //$NON-NLS-1$
		allExclusionPatterns.clear();
		includePaths = new IPath[0];
	}
}
