package ro.evvono.dvt.settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;

/**
 * Where DVT keeps settings outside the projects: the user settings directory and the common
 * settings directories shared by a team.
 */
public class DVTSConstants {

	/**
	 * The user settings directory: the DVT user directory, given by the DVT_USER_DIR environment
	 * variable, else ".dvt" in the user's home. {@code null} if neither is known.
	 */
	public static final String DVT_USER_SETTINGS = userSettings(System.getenv(), System.getProperty("user.home")); //$NON-NLS-1$

	/**
	 * The common settings directories, from the DVT_COMMON_SETTINGS environment variable (a list
	 * separated like PATH), in the order given; {@code null} when the variable is unset or empty.
	 */
	public static final String[] DVT_COMMON_SETTINGS = commonSettings(System.getenv());

	/**
	 * Update flags for files DVT writes into the managed settings: what is on disk is overwritten.
	 */
	public static final int MANAGE_SETTINGS = IResource.FORCE;

	/**
	 * DVT_USER_DIR wins when it holds more than blanks, and it is used trimmed. Otherwise on Unix
	 * a user.home of "/home/u" gives "/home/u/.dvt". The environment comes in as a parameter, so
	 * any map can be passed in.
	 */
	static String userSettings(Map<String, String> env, String userHome) {
		String userDir = env.get("DVT_USER_DIR"); //$NON-NLS-1$
		if (userDir != null && !userDir.trim().isEmpty()) {
			return userDir.trim();
		}
		if (userHome == null) {
			return null;
		}
		return userHome + File.separatorChar + ".dvt"; //$NON-NLS-1$
	}

	static String[] commonSettings(Map<String, String> env) {
		String value = env.get("DVT_COMMON_SETTINGS"); //$NON-NLS-1$
		if (value == null) {
			return null;
		}
		List<String> directories = new ArrayList<>();
		// Blank entries are skipped and every entry is trimmed, so with ':' as separator "a: :b "
		// gives ["a", "b"].
		for (String directory : value.split(File.pathSeparator)) {
			if (!directory.trim().isEmpty()) {
				directories.add(directory.trim());
			}
		}
		// A value with only blanks and separators gives null, never an empty array.
		// DVTSManagedCommonTab reads common[0] after checking only for null.
		return directories.isEmpty() ? null : directories.toArray(new String[0]);
	}
}
