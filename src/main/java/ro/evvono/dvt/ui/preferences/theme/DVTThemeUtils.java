package ro.evvono.dvt.ui.preferences.theme;

import com.github.eclipsecolortheme.Activator;
import com.github.eclipsecolortheme.ColorTheme;
import com.github.eclipsecolortheme.ColorThemeManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.settings.DVTSFiles;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.utils.OSInformation;

public class DVTThemeUtils {

	// Private static final area

	private static final Pattern THEME_PATTERN = Pattern
			.compile("(?s)style\\s*\\\"dvt\\\"\\s*\\{(.*)\\}\\s*class\\s*\\\"GtkWidget\\\"\\s*style\\s*\\\"dvt\\\"");
	private static final Pattern fPattern = Pattern.compile(Pattern.quote("font_name") + "\\s*=\\s*\"(.*?)\"");
	private static final String GTKRC_END = "} class \"GtkWidget\" style \"dvt\"";
	private static final String GTKRC_START = "style \"dvt\" { ";
	private static final float DARKNESS_THRESHOLD = 0.5f;

	/**
	 * Writes a GTKRC-like file to the user settings location
	 * 
	 * @param themeString
	 *            - the body of the theme setting
	 * @throws Excetion
	 *             - if the file cannot be created or not read/write
	 * @see {@link DVTSFiles#GTKRC}
	 * @see #DVTThemeUtils.GTKRC_START
	 */
	public static void writeThemeGTKRCFile(String themeString) throws Exception {
		String realThemeString = themeString;
		// Only non-empty content is wrapped in the "dvt" style block, which THEME_PATTERN and
		// getGTKFont expect.
		if (!themeString.isEmpty()) {
			realThemeString = GTKRC_START + themeString + GTKRC_END;
		}

		final File file = DVTSFiles.GTKRC.getUserFile(false);
		// This checks or creates the file and its parent directories before it is opened for
		// writing.
		createFile(file);

		BufferedWriter bw = null;

		try {
			bw = new BufferedWriter(new FileWriter(file));
			bw.write(realThemeString);
			bw.flush();
		} catch (IOException e) {
			// Only the message is kept; the IOException cause is not attached.
			throw new Exception(e.getMessage());
		} finally {
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException e) {
				// swallow exception
				bw = null;
			}
		}
	}

	/**
	 * Obtain FontData instace for the font found in the GTKRC settings file
	 * 
	 * @return a FontData instance with the font found in GTKRC file, or null if
	 *         the file does not exists or if no font is found
	 */
	public static FontData getGTKFont() {

		// The file content has no newlines; the pattern must match the whole content, otherwise
		// themeString stays empty and null is returned.
		final Matcher themeMatcher = THEME_PATTERN.matcher(themeFromFile(null));
		String themeString = "";
		FontData result = null;
		
		if (themeMatcher.matches()) {
			themeString = themeMatcher.group(1);
		}
		
		final Matcher fontMatcher = fPattern.matcher(themeString);
		if (fontMatcher.find()) {
			String value = fontMatcher.group(1);
			if (value != null && !value.isEmpty()) {
				// the font size is the last space separated token
				StringBuilder sb = new StringBuilder();
				int i;
				// The scan goes backwards up to the last space, e.g. "Sans Bold 10" gives name
				// "Sans Bold" and size 10.
				for (i = value.length() - 1; i >= 0; i--) {
					char ch = value.charAt(i);
					if (ch == ' ') {
						break;
					}
					sb.append(ch);
				}
				sb.reverse();
				// A value with no space, or a non-numeric last token, gives no font.
				if (i < 0) {
					return null;
				}
				try {
					result = new FontData(value.substring(0, i), Integer.parseInt(sb.toString()), SWT.NORMAL);
				} catch (NumberFormatException e) {
					return null;
				}
			}

		}
		return result;
	}

	/**
	 * Find out if the GTK 2 theme is dark based on the NORMAL attribute of the
	 * base property
	 * 
	 * @param filepath
	 *            - the path to the file
	 * @return true if the file contains a base[NORMAL] setting and false
	 *         otherwise
	 */
	public static boolean isGTK2DarkTheme(String filepath) {
		// Any base[NORMAL] entry counts as dark; the colour itself is not checked.
		return themeFromFile(filepath).contains("base[NORMAL]");
	}

	// private area

	/**
	 * Helper method for creating the file
	 * 
	 * @throws Exception
	 *             - if file exists but not readable, writeable, or can't be
	 *             created, or some locations in the parent path cannot be
	 *             created as directories
	 */
	private static void createFile(File file) throws Exception {
		if (file == null) {
			throw new Exception("Can't find a writable location for settings file!");
		}

		if (file.exists()) {
			if (!file.isFile()) {
				throw new Exception(
						"Settings file " + file.getAbsolutePath() + " exists but is not a file!");
			} else {
				if (!file.canRead()) {
					throw new Exception(
							"Settings file " + file.getAbsolutePath() + " exists but is not readable!");
				} else if (!file.canWrite()) {
					throw new Exception(
							"Settings file " + file.getAbsolutePath() + " exists but is not writable!");
				}
			}
		} else {
			final File parent = file.getParentFile();
			// getParentFile can return null for a bare file name.
			if (!parent.exists()) {
				if (!parent.mkdirs()) {
					throw new Exception("Can't create settings file parent directory"
							+ parent.getAbsolutePath() + "!");
				}
			}
			try {
				// The boolean result is ignored; the canWrite check below catches a file that
				// still can't be written.
				file.createNewFile();
			} catch (IOException e) {
				throw new Exception("Can't create settings file in directory"
						+ parent.getAbsolutePath() + "!");
			}

			if (!file.canWrite()) {
				throw new Exception(
						"Settings file " + file.getAbsolutePath() + " exists but is not writable!");
			}
		}
	}

	/**
	 * Internal method to find the GTKRC file contents on user's disk and return
	 * a string without new lines. A file path can be provided to check if the
	 * file has specific theme from within
	 * 
	 * @param themeFilePath
	 *            - the file path used to choose file, null for default
	 * @return a string representing the content of the file, or an empty string
	 *         if the file doesn't exist
	 */
	private static String themeFromFile(String themeFilePath) {

		// First we get the file from user settings
		File file = null;
		if (themeFilePath != null) {
			file = new File(themeFilePath);
		} else {
			file = getFileForRead();
		}

		String content = "";

		if (file != null && file.exists()) {
			BufferedReader br = null;
			String line = null;
			StringBuilder sb = new StringBuilder();
			try {
				br = new BufferedReader(new FileReader(file));
				while ((line = br.readLine()) != null) {
					// Lines are concatenated without separators, so tokens on adjacent lines run
					// together.
					sb.append(line);
				}
			} catch (IOException e) {
				// some error happened
				DVTLogger.INSTANCE.logError(e);
			} finally {
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException e) {
					// swallow silently
					br = null;
				}
			}
			content = sb.toString();
		}

		return content;
	}

	/**
	 * Helper method to esier find the last file in DVTSFiles constant
	 * 
	 * @return the last file containing GTKRC settings
	 */
	private static File getFileForRead() {
		final List<File> settingFiles = DVTSFiles.GTKRC.getAllFiles(true);
		if (settingFiles != null && !settingFiles.isEmpty()) {
			// The last file from GTKRC.getAllFiles(true) is the one read.
			return settingFiles.get(settingFiles.size() - 1);
		}
		return null;
	}

	/**
	 * Implements some trick for finding out if the UI has a dark skin
	 * 
	 * @return <b>true</b> if the UI has a dark skin<br>
	 *         <b>false</b> otherwise
	 */
	public static boolean isDarkUI() {
		final AtomicBoolean result = new AtomicBoolean(false);
		// syncExec blocks until the check has run on the UI thread, which isSystemDarkTheme
		// requires.
		Display.getDefault()
				.syncExec(() -> result.set(
						DVTColorUtil.INSTANCE.isEclipseDarkTheme() || isGTK2DarkTheme() || isGTK3DarkTheme()
								|| isSystemDarkTheme()));

		return result.get();
	}

	/**
	 * Reads GTKRC file set by user and returns it's darkness
	 * 
	 * @return <b>true</b> if and only if the applied theme is dark
	 */
	private static boolean isGTK2DarkTheme() {
		final String gtk2RCFilePath = System.getenv("GTK2_RC_FILES");
		if (gtk2RCFilePath == null) {
			return false;
		}
		return isGTK2DarkTheme(gtk2RCFilePath);
	}

	/**
	 * Reads the system variable GTK_THEME and returns it's darkness
	 * 
	 * @return <b>true</b> if and only if the applied theme is dark
	 */
	private static boolean isGTK3DarkTheme() {
		final String gtk3Theme = System.getenv("GTK_THEME");
		if (gtk3Theme == null) {
			return false;
		}
		return gtk3Theme.endsWith(":dark");
	}

	/**
	 * <b>Caution:</b> Needs to always run on UI Thread
	 * 
	 * @return <b>true</b> if the widget background color is dark
	 */
	private static boolean isSystemDarkTheme() {
		try {
			final Color widgetBackgroundColor = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			final float[] hsb = widgetBackgroundColor.getRGB().getHSB();
			// Brightness (HSB value, 0..1) below 0.5 counts as dark.
			if (hsb[2] < DARKNESS_THRESHOLD) {
				return true;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}

	public static int getGTKVersion() {
		// perform some checks
		String gtkVersion = System.getProperty("org.eclipse.swt.internal.gtk.version");

		if (gtkVersion == null) {
			gtkVersion = OSInformation.getOSGTKVersion();
		}

		if (gtkVersion == null) {
			gtkVersion = OSInformation.getGTKGTKVersion();
		}

		if (gtkVersion == null) {
			// version unknown, presume GTK 2
			return 2;
		}

		final String[] parts = gtkVersion.split("\\.");

		if (parts.length == 0) {
			// version unknown, presume GTK 2
			return 2;
		}

		// the leading number, e.g. 3 from "3.22.30"
		return Integer.parseInt(parts[0]);
	}

	public static void setFontRecursive(Control control, Font font) {
		control.setFont(font);
		// Recurses through Composite children so that the whole subtree gets the same font.
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				setFontRecursive(child, font);
			}
		}
	}


	public static ColorTheme getActiveTheme() {
		ColorThemeManager colorThemeManager = new ColorThemeManager();
		String activeThemeName = Activator.getDefault().getPreferenceStore().getString("colorTheme");
		// The active theme name is read from the colour-theme plugin preference "colorTheme".
		return colorThemeManager.getTheme(activeThemeName);
	}

}
