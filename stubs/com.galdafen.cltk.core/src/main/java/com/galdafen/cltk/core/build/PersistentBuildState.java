// Stand-in for the CLTK build framework: only the members the SEC plug-ins call.
package com.galdafen.cltk.core.build;

import com.galdafen.cltk.core.source.dom.DOMAccessException;
import com.galdafen.cltk.core.source.dom.TranslationUnitInfoAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IMemento;

/**
 * What a build keeps for the next one: each source's translation unit (dependencies, derived
 * resources, rebuild flag). Subclasses add the settings the build was made with.
 */
public class PersistentBuildState {
	private static final String UNIT_TAG = "unit";
	private static final String PATH_ATTR = "path";
	private static final String REBUILD_ATTR = "rebuild";
	private static final String DERIVED_TAG = "derived";
	private static final String DEPENDENCY_TAG = "dependency";

	private final Map<IPath, TranslationUnitInfoAccessor> units = new LinkedHashMap<IPath, TranslationUnitInfoAccessor>();

	/** Whether the settings differ from the remembered ones; the base remembers none. */
	public boolean isBuildSettingsChanged(BuildSettings buildSettings) throws CoreException {
		return false;
	}

	public void rememberBuildSettings(BuildSettings buildSettings) throws CoreException {
	}

	Collection<TranslationUnitInfoAccessor> getTranslationUnits() {
		return new ArrayList<TranslationUnitInfoAccessor>(units.values());
	}

	void putTranslationUnit(TranslationUnitInfoAccessor unit) {
		units.put(unit.getFullPath(), unit);
	}

	void removeTranslationUnit(IPath source) {
		units.remove(source);
	}

	private static IPath[] paths(IMemento[] nodes) {
		List<IPath> paths = new ArrayList<IPath>();
		for (IMemento node : nodes) {
			paths.add(Path.fromPortableString(node.getString(PATH_ATTR)));
		}
		return paths.toArray(new IPath[paths.size()]);
	}

	public void init(IMemento memento) throws CoreException {
		units.clear();
		for (IMemento node : memento.getChildren(UNIT_TAG)) {
			try {
				TranslationUnitInfoAccessor unit = new TranslationUnitInfoAccessor(
						DocumentHelper.createElement(TranslationUnitInfoAccessor.ELEMENT));
				unit.setFullPath(Path.fromPortableString(node.getString(PATH_ATTR)));
				unit.setRebuildRequired(Boolean.TRUE.equals(node.getBoolean(REBUILD_ATTR)));
				unit.setDerivedResources(paths(node.getChildren(DERIVED_TAG)));
				unit.setDependencies(paths(node.getChildren(DEPENDENCY_TAG)));
				putTranslationUnit(unit);
			} catch (DOMAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public void save(IMemento memento) throws CoreException {
		for (TranslationUnitInfoAccessor unit : units.values()) {
			IMemento node = memento.createChild(UNIT_TAG);
			node.putString(PATH_ATTR, unit.getFullPath().toPortableString());
			node.putBoolean(REBUILD_ATTR, unit.isRebuildRequired());
			for (IPath path : unit.getDerivedResources()) {
				node.createChild(DERIVED_TAG).putString(PATH_ATTR, path.toPortableString());
			}
			for (IPath path : unit.getDependencies()) {
				node.createChild(DEPENDENCY_TAG).putString(PATH_ATTR, path.toPortableString());
			}
		}
	}

	/** Forgets every source's data, as before a full build. */
	public void invalidateData() {
		units.clear();
	}
}
