package ro.evvono.dvt.builders;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public interface DVTAutoLinkManagerCommon {
	static final String AUTOLINK_FOLDER_NAME = "DVT Auto-Linked";
	/**
	 * On Windows, auto-linked paths store this character where a drive colon was, and
	 * translateAutoLinkedFileFullPath turns it back into ':'.
	 */
	static final char COLON_REPLACEMENT_CHAR = (char)0x1393;
	public static final Pattern SYS_VAR =
			Pattern.compile("((\\$\\{?[a-zA-Z_][a-zA-Z0-9_]*\\}?)|(%[a-zA-Z_][a-zA-Z0-9_]*%))", Pattern.MULTILINE);

	abstract boolean isWindows();

	/**
	 * Returns null for null input; off Windows the path is returned unchanged.
	 */
	default String translateAutoLinkedFileFullPath(String fullPath) {
		if (fullPath == null) {
			return null;
		}
		
		if (isWindows()) {
			return fullPath.replace(COLON_REPLACEMENT_CHAR, ':');
		} else {
			return fullPath;
		}
	}
	
	/**
	 * Check if given path contains environment variable like "${ABC}" or "%ABC%"
	 * @param project - Project to check
	 * @param path - Path to check
	 * @return true -> contains variable
	 */
	default boolean hasEnviromentVariable(IProject project, IPath path) {
		String pathText = path.toOSString();
		// Cheap pre-check: a path with neither '$' nor '%' cannot match SYS_VAR, so the regex is
		// skipped.
		if (pathText.indexOf('$') == -1 && pathText.indexOf('%') == -1) {
			return false;
		}
		// Matches "$ABC", "${ABC}" or "%ABC%"; the project argument is not used.
		Matcher matcher = SYS_VAR.matcher(pathText);
		return matcher.find();
	}
	
}
