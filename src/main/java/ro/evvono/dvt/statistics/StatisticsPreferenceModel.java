/*
 * Holds the statistics path filters as a map from the text the user entered to a File resolved
 * after system variable substitution, plus three collection flags. Filters whose variables cannot
 * be resolved are kept with a null File. validate reports the first problem,
 * getNonValidFilteredPaths collects all problems, and isFiltered matches a file path against the
 * resolved filters.
 */
package ro.evvono.dvt.statistics;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.utils.DVTUtilsCommon;

public class StatisticsPreferenceModel {

	/**
	 * The key is the raw entered text; the value is null when its system variables could not be
	 * replaced.
	 */
	private Map<String, File> fStrings = new HashMap<String, File>();
	private boolean fCollectSystemInfo = true;
	/**
	 * Defaults to false, unlike the other two flags.
	 */
	private boolean fCollectMacroExpansionInfo = false;
	private boolean fPerformFullBuild = true;

	public Set<String> getStrings() {
		return fStrings.keySet();
	}

	/**
	 * Adding the same text again replaces its entry instead of adding a duplicate.
	 */
	public void addPath(String str) {
		String newStr = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(str);
		if (newStr == null) {
			fStrings.put(str, null);
		} else {
			fStrings.put(str, new File(newStr));
		}
	}

	/**
	 * Returns the first problem found in map order, or the empty string when every filter resolves
	 * to an existing file; an empty map is valid.
	 */
	public String validate() {
		for (Map.Entry<String, File> e : fStrings.entrySet()) {
			String s = e.getKey();
			File f = e.getValue();
			if (f == null) {
				return "'" + s + "' contains invalid system variables!";
			}
			if (!f.exists()) {
				return "'" + f + "' does not exist!";
			}
		}
		return "";
	}

	/**
	 * Unresolved filters are reported by their raw text and missing ones by their resolved path.
	 */
	public Set<String> getNonValidFilteredPaths() {
		Set<String> res = new HashSet<String>();
		for (Map.Entry<String, File> e : fStrings.entrySet()) {
			String s = e.getKey();
			File f = e.getValue();
			if (f == null) {
				res.add(s);
				continue;
			} else if (!f.exists()) {
				res.add(f.getPath());
			}
		}
		return res;
	}

	public void clear() {
		fStrings.clear();
	}
	
	/**
	 * Matches by path segments: a filter /a/b covers /a/b and /a/b/c.v but not /a/bc.
	 */
	public boolean isFiltered(String filePath) {
		IPath p = Path.fromOSString(filePath);
		for (File f : fStrings.values()) {
			// Paths with unresolved system variables are stored without a file
			if (f != null && Path.fromOSString(f.getAbsolutePath()).isPrefixOf(p)) {
				return true;
			}
		}
		return false;
	}

	public void setCollectSystemInfo(boolean state) {
		fCollectSystemInfo = state;
	}

	public void setCollectMacroExpansionInfo(boolean state) {
		fCollectMacroExpansionInfo = state;
	}

	public void setPerformFullBuild(boolean state) {
		fPerformFullBuild = state;
	}
	
	public boolean isCollectSystemInfo() {
		return fCollectSystemInfo;
	}

	public boolean isCollectMacroExpansionInfo() {
		return fCollectMacroExpansionInfo;
	}

	public boolean isPerformFullBuild() {
		return fPerformFullBuild;
	}
	
}
