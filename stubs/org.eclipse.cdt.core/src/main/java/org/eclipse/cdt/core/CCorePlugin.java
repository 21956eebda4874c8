// Stand-in for CDT's project model: only the members the SEC plug-ins call.
package org.eclipse.cdt.core;

import org.eclipse.cdt.core.model.CoreModel;

/**
 * Entry point to the C model.
 */
public class CCorePlugin {
	private static final CCorePlugin DEFAULT = new CCorePlugin();

	public static CCorePlugin getDefault() {
		return DEFAULT;
	}

	public CoreModel getCoreModel() {
		return CoreModel.getDefault();
	}
}
