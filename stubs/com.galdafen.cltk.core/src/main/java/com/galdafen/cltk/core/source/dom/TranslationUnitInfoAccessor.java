// Stand-in for the CLTK build framework: only the members the SEC plug-ins call.
package com.galdafen.cltk.core.source.dom;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Reads and writes what a translation unit element records: the source's full path, whether it
 * must be rebuilt, its derived resources and its dependencies.
 */
public class TranslationUnitInfoAccessor {
	public static final String ELEMENT = "translationUnit";
	private static final String PATH = "path";
	private static final String REBUILD = "rebuild";
	private static final String DERIVED = "derived";
	private static final String DEPENDENCY = "dependency";

	private final Element element;

	public TranslationUnitInfoAccessor(Element element) throws DOMAccessException {
		if (element == null || !ELEMENT.equals(element.getName())) {
			throw new DOMAccessException("not a translation unit element");
		}
		this.element = element;
	}

	public void setFullPath(IPath path) {
		element.addAttribute(PATH, path.toPortableString());
	}

	public IPath getFullPath() {
		return Path.fromPortableString(element.attributeValue(PATH));
	}

	public void setRebuildRequired(boolean rebuildRequired) {
		element.addAttribute(REBUILD, String.valueOf(rebuildRequired));
	}

	public boolean isRebuildRequired() {
		return Boolean.parseBoolean(element.attributeValue(REBUILD));
	}

	private void setPaths(String name, IPath[] paths) {
		for (Element old : element.elements(name)) {
			element.remove(old);
		}
		for (IPath path : paths) {
			element.addElement(name).addAttribute(PATH, path.toPortableString());
		}
	}

	private IPath[] getPaths(String name) {
		List<IPath> paths = new ArrayList<IPath>();
		for (Element child : element.elements(name)) {
			paths.add(Path.fromPortableString(child.attributeValue(PATH)));
		}
		return paths.toArray(new IPath[paths.size()]);
	}

	public void setDerivedResources(IPath[] paths) {
		setPaths(DERIVED, paths);
	}

	public IPath[] getDerivedResources() {
		return getPaths(DERIVED);
	}

	public void setDependencies(IPath[] paths) {
		setPaths(DEPENDENCY, paths);
	}

	public IPath[] getDependencies() {
		return getPaths(DEPENDENCY);
	}
}
