package ro.evvono.dvt.settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings files DVT reads from the settings directories. Each can stand in every common
 * settings directory and in the user settings directory; readers take the files in the order of
 * {@link #getAllFiles(boolean)}, where a later file overrides an earlier one.
 */
public enum DVTSFiles {

	/**
	 * On disk the string is what counts; renaming a constant does not change its file.
	 */
	CUSTOM_PRAGMAS("custom_pragmas.xml"), //$NON-NLS-1$
	WAIVERS("waivers.xml"), //$NON-NLS-1$
	GUI_FILTERS("content_filters.xml"), //$NON-NLS-1$
	PROJECT_EXPLORER_NODES("project_explorer_nodes.xml"), //$NON-NLS-1$
	NAME_CHECK("naming_conventions.xml"), //$NON-NLS-1$
	GTKRC("gtkrc"), //$NON-NLS-1$
	EXTERNAL_BUILDERS("external_builders.xml"), //$NON-NLS-1$
	LOG_STYLES("log_styles.xml"), //$NON-NLS-1$
	DVT_PRE_TCL_INTERPRET_FILE("dvt_pre_interpret.tcl"), //$NON-NLS-1$
	DVT_POST_TCL_INTERPRET_FILE("dvt_post_interpret.tcl"), //$NON-NLS-1$
	EXPORT_HTML_DVT("specador_preferences.xml"); //$NON-NLS-1$

	private final String fName;

	private DVTSFiles(String name) {
		fName = name;
	}

	/**
	 * @return the file name, the same in every settings directory and in a project's .dvt folder
	 */
	public String getName() {
		return fName;
	}

	/**
	 * @param existingOnly leave out files that do not exist
	 * @return the file in the user settings directory; {@code null} if there is no user settings
	 *         directory, or if existingOnly and the file does not exist
	 */
	public File getUserFile(boolean existingOnly) {
		return userFile(DVTSConstants.DVT_USER_SETTINGS, existingOnly);
	}

	/**
	 * @param existingOnly leave out files that do not exist
	 * @return the files in the common settings directories, in their order; empty if there are none
	 */
	public List<File> getCommonFiles(boolean existingOnly) {
		return commonFiles(DVTSConstants.DVT_COMMON_SETTINGS, existingOnly);
	}

	/**
	 * @param existingOnly leave out files that do not exist
	 * @return the common files followed by the user file, so that the user file, read last,
	 *         overrides the common ones
	 */
	public List<File> getAllFiles(boolean existingOnly) {
		return allFiles(DVTSConstants.DVT_USER_SETTINGS, DVTSConstants.DVT_COMMON_SETTINGS, existingOnly);
	}

	/**
	 * The directories come in as parameters rather than from DVTSConstants, so any directories can
	 * be passed in. Common files come first and the user file last, which gives the user file the
	 * last word.
	 */
	List<File> allFiles(String userSettings, String[] commonSettings, boolean existingOnly) {
		// commonFiles always returns a new ArrayList, so appending to it here is allowed.
		List<File> result = commonFiles(commonSettings, existingOnly);
		File userFile = userFile(userSettings, existingOnly);
		if (userFile != null) {
			result.add(userFile);
		}
		return result;
	}

	/**
	 * For example, "/home/u/.dvt" and "waivers.xml" give /home/u/.dvt/waivers.xml.
	 */
	private File userFile(String userSettings, boolean existingOnly) {
		if (userSettings == null) {
			return null;
		}
		File file = new File(userSettings, fName);
		// isFile, so a directory that bears the file's name counts as missing.
		return existingOnly && !file.isFile() ? null : file;
	}

	private List<File> commonFiles(String[] commonSettings, boolean existingOnly) {
		List<File> result = new ArrayList<>();
		if (commonSettings == null) {
			return result;
		}
		// A directory listed twice in DVT_COMMON_SETTINGS gives its file twice.
		for (String directory : commonSettings) {
			File file = new File(directory, fName);
			if (!existingOnly || file.isFile()) {
				result.add(file);
			}
		}
		return result;
	}
}
