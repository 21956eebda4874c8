// Stand-in for the CLTK build framework: only the members the SEC plug-ins call.
package com.galdafen.cltk.core.source;

/**
 * A build problem.
 */
public interface IProblem {
	/** Severities, least first. */
	enum Severity {
		INFO, WARNING, ERROR
	}
}
