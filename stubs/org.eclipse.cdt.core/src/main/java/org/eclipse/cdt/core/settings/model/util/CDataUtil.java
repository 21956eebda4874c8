// Stand-in for CDT's project model: only the members the SEC plug-ins call.
package org.eclipse.cdt.core.settings.model.util;

import java.util.regex.Pattern;

import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.core.runtime.IPath;

public class CDataUtil {
	/** A glob as a regular expression: ** matches across folders, * and ? within one. */
	private static Pattern toPattern(IPath exclusionPattern) {
		String glob = exclusionPattern.removeTrailingSeparator().toPortableString();
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < glob.length(); i++) {
			char c = glob.charAt(i);
			if (glob.startsWith("**", i)) {
				regex.append(".*");
				i++;
			} else if (c == '*') {
				regex.append("[^/]*");
			} else if (c == '?') {
				regex.append("[^/]");
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(regex.toString());
	}

	/**
	 * Whether the full path lies outside every source entry, or is matched (or lies in a folder
	 * matched) by an exclusion pattern of the innermost entry holding it.
	 */
	public static boolean isExcluded(IPath path, ICSourceEntry[] entries) {
		ICSourceEntry entry = null;
		for (ICSourceEntry candidate : entries) {
			if (candidate.getFullPath().isPrefixOf(path) && (entry == null
					|| candidate.getFullPath().segmentCount() > entry.getFullPath().segmentCount())) {
				entry = candidate;
			}
		}
		if (entry == null) {
			return true;
		}
		IPath relative = path.removeFirstSegments(entry.getFullPath().segmentCount());
		for (IPath exclusionPattern : entry.getExclusionPatterns()) {
			Pattern pattern = toPattern(exclusionPattern);
			for (int n = 1; n <= relative.segmentCount(); n++) {
				if (pattern.matcher(relative.uptoSegment(n).makeRelative().toPortableString()).matches()) {
					return true;
				}
			}
		}
		return false;
	}
}
