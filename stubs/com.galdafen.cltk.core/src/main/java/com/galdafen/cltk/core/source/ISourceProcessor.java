// Stand-in for the CLTK build framework: only the members the SEC plug-ins call.
package com.galdafen.cltk.core.source;

import com.galdafen.cltk.core.source.dom.ITranslationUnitFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Translates the sources a build passes to it.
 */
public interface ISourceProcessor {
	enum Kind {
		FULL, INCREMENTAL, CLEAN
	}

	void process(IProject project, IPath[] buildRequiredSources, IInputStreamProvider inputStreamProvider,
			ITranslationUnitFactory translationUnitFactory, IProblemProcessor problemProcessor, Kind kind)
			throws CoreException;
}
