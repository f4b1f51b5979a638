package ro.evvono.dvt.ui.preferences.theme;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.DVTPlugin;

/**
 * The main class which stores settings from a DVT theme file.
 * <p>
 * The DVT theme files are property files which have extension ".dvttheme" and
 * are stored in "themes" folder.<br>
 * The syntax of the "dvttheme" files is as follows:
 * <ul>
 * <li>A line is ignored if it starts with '#'</li>
 * <li>A line that starts with '[' will refer to a section name and prefix;<br>
 * syntax is "[name|prefix]"; example: [DVT Hovering|eclipse_dvt_ui]</li>
 * <li>A line from within a section which contains a property<br>
 * syntax is "name=value"; example: hoverTypeOpenInOutliner=#FF0A0D</li>
 * </ul>
 * </p>
 * The prefix of a section selects the preference node its properties are
 * stored in, so the same property name can be used in different sections
 * with different prefixes.
 */
public class DVTTheme {

	// Constant area

	/**
	 * Extension of DVT theme files i.e. ".dvttheme"
	 */
	public static final String THEME_EXTENSION = ".dvttheme";

	/**
	 * The name of the default theme
	 */
	private static final String DEFAULT_THEME_NAME = "default";

	/**
	 * Relative path to themes folder inside DVT bundle
	 */
	private static final String THEME_DIRECTORY = "themes";

	/**
	 * Regex pattern to match section start i.e. [name|prefix]<br>
	 * Group 1 - the name of the section<br>
	 * Group 2 - the prefix of the section<br>
	 */
	private static final Pattern SECTION_PATTERN = Pattern.compile("\\[\\s*(.*)\\s*\\|\\s*(.*)\\s*\\]");

	/**
	 * Regex pattern to match section property for DVT theme file i.e. name=value<br>
	 * Group 1 - the name of the property<br>
	 * Group 2 - the value of the property<br>
	 */
	private static final Pattern PROPERTY_PATTERN = Pattern.compile("(.*)\\s*=\\s*(.*)");

	// Member area

	/**
	 * Name of the theme file as it appears in the bundle
	 */
	private final String fName;

	/**
	 * All the theme sections built for the current theme
	 */
	private final LinkedList<DVTThemeSection> fSections;

	// Constructor area

	/**
	 * Creates a new, empty DVT theme with the given name. The name is also used
	 * for displaying
	 * 
	 * @param name
	 *            - file name of the DVT theme
	 */
	private DVTTheme(String name) {
		fName = name;
		fSections = new LinkedList<>();
	}

	/**
	 * Creates a new theme based on the given theme file url.
	 * 
	 * @param url
	 *            - the url to the theme file
	 * @throws IOException
	 *             - if the file can't be opened from this url
	 */
	private DVTTheme(URL url) throws IOException {
		// The name is set before reading, because readFromURL needs fName to decide whether
		// sections are removers (the default theme).
		this(nameFromURL(url));
		readFromURL(url);
	}

	/**
	 * Intelligent reading of the DVT theme file for determining different
	 * option groups and sets them in the <b>fSections</b> list.
	 * 
	 * @param url
	 *            - the URL from which to read the theme
	 * @throws IOException
	 *             - if the stream can't be opened
	 */
	private void readFromURL(URL url) throws IOException {
		DVTThemeSection currentSection = null;
		BufferedReader br = null;
		try {
			// The stream is decoded with the platform default charset, so non-ASCII values depend
			// on the JVM encoding.
			br = new BufferedReader(new InputStreamReader(url.openStream()));
			String line = null;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				// Ignore comments and empty lines
				if (line.isEmpty() || line.charAt(0) == '#') {
					continue;
				}

				// First check if we have a section header
				if (line.charAt(0) == '[') {
					// SECTION_PATTERN's greedy groups keep the spaces before '|' and ']', so name
					// and prefix are trimmed below; e.g. "[ A | p ]" yields "A " and "p ".
					Matcher matcher = SECTION_PATTERN.matcher(line);
					if (matcher.matches()) {
						String prefix = matcher.group(2);
						if (prefix == null || prefix.trim().isEmpty()) {
							// A header without a prefix is skipped, but currentSection keeps its
							// previous value, so the following properties land in the preceding
							// section.
							continue;
						}

						String name = matcher.group(1);
						if (name == null || name.trim().isEmpty()) {
							// An empty name gets a display placeholder; only the prefix is
							// required.
							name = "Unnamed Settings";
						}

						currentSection = DVTThemeSection.createSection(name.trim(), prefix.trim(),
								fName.equals(DEFAULT_THEME_NAME));
						fSections.add(currentSection);
					}
					// A line starting with '[' that doesn't match is dropped, and the current
					// section stays open.
					continue;
				}

				// If we have a current section in process
				if (currentSection != null) {
					// then do a test for maybe a valid property line
					Matcher matcher = PROPERTY_PATTERN.matcher(line);
					// The first group is greedy, so the split is at the last '='; "a=b=c" gives
					// key "a=b" and value "c".
					if (matcher.matches()) {
						// this must not be empty
						String key = matcher.group(1);
						if (key == null || key.trim().isEmpty()) {
							continue;
						}

						// this can be empty
						String value = matcher.group(2);
						if (value == null) {
							continue;
						}

						// The key is stored untrimmed, including spaces before '='; a repeated key
						// overwrites the earlier value but keeps its first position.
						currentSection.put(key, value);
					}
				}
			}

		} finally {
			if (br != null) {
				try {
					// A failure on close is ignored so it can't hide an exception from the read.
					br.close();
				} catch (IOException e) {
					// swallow exception
					br = null;
				}
			}
		}
	}

	// Public access area

	/**
	 * @return - the name of this theme
	 */
	public String getName() {
		return fName;
	}

	/**
	 * Returns all the sections that were read from the file
	 * 
	 * @return - a List of sections which is not mutable. The order is first in
	 *         the file first in the list
	 */
	public List<DVTThemeSection> getSections() {
		return Collections.unmodifiableList(fSections);
	}

	/**
	 * Applies the given sections from this theme
	 * 
	 * @param sections
	 *            - a list of sections to apply
	 */
	public void apply(List<DVTThemeSection> sections) {
		for (DVTThemeSection section : sections) {
			// Only sections belonging to this theme are applied; contains uses equals, which is
			// identity here, so sections from another theme instance are skipped.
			if (section != null && fSections.contains(section)) {
				section.apply();
			}
		}
	}

	// Static area

	/**
	 * Returns file name from the given URL.
	 * 
	 * @param url
	 *            - the URL
	 * @return the last part of the URL path i.e. the file name without the
	 *         theme extension
	 */
	private static String nameFromURL(URL url) {
		// replace removes every occurrence of the extension, not just the suffix, and the path is
		// not URL-decoded.
		return new File(url.getPath()).getName().replace(THEME_EXTENSION, "");
	}

	/**
	 * Creates a map of all <b>valid</b> DVT themes found in the bundle in
	 * "<code>themes</code>" folder. The validity of a theme means that the
	 * theme was successfully read in the contructor or in
	 * {@link #readFromURL(URL url)}
	 * 
	 * @return a map of DVT themes found in the plugin folder "themes" without
	 *         default theme
	 */
	public static Map<String, DVTTheme> createBundleThemes() {
		// The search is recursive, so themes in subfolders are found too; entries with the same
		// file name overwrite earlier ones in the map.
		Enumeration themesEnum = DVTPlugin.getDefault().getBundle().findEntries(THEME_DIRECTORY, "*" + THEME_EXTENSION,
				true);

		LinkedHashMap<String, DVTTheme> themes = new LinkedHashMap<>();
		while (themesEnum.hasMoreElements()) {
			Object element = themesEnum.nextElement();
			if (element != null && element instanceof URL) {
				DVTTheme theme = null;
				try {
					if (DEFAULT_THEME_NAME.equals(nameFromURL((URL) element))) {
						// The default theme is excluded because its sections remove settings
						// instead of applying them.
						continue;
					}
					theme = new DVTTheme((URL) element);
					themes.put(theme.getName(), theme);
				} catch (IOException e) {
					// We don't do anything. User will not see an invalid
					// theme name in the list
				}
			}
		}
		return themes;
	}

	/**
	 * Creates a DVT Theme from the given URL.
	 * 
	 * @param url
	 *            - the URL to the DVT theme file
	 * @return a new DVT Theme for the given file
	 * @throws IOException
	 *             - if the DVT theme file couldn't be opened
	 */
	public static DVTTheme createTheme(URL url) throws IOException {
		return new DVTTheme(url);
	}

	/**
	 * Create the default DVT theme which will contain default sections to apply
	 * on plugin persistance.<br>
	 * If the default theme file is missing from the bundle or can't be read
	 * then the method will return the theme from
	 * {@link #createInternalDefaultTheme()} method.
	 * 
	 * @return the default DVT theme
	 */
	public static DVTTheme createDefaultTheme() {
		URL themeURL = DVTPlugin.getDefault().getBundle()
				.getEntry(THEME_DIRECTORY + "/" + DEFAULT_THEME_NAME + THEME_EXTENSION);

		DVTTheme theme = null;
		if (themeURL != null) {
			try {
				// create file instance
				theme = new DVTTheme(themeURL);
			} catch (IOException e) {
				// swallow exception. We will create an internal default theme
			}
		}

		// A default theme with no sections is used when the file is missing or unreadable, so
		// applying it does nothing.
		if (theme == null) {
			// create internal default theme
			theme = createInternalDefaultTheme();
		}

		return theme;
	}

	/**
	 * Create an internal default theme without parsing the default theme file.
	 * 
	 * @return a DVTTheme instance named as the default theme, with no sections
	 */
	public static DVTTheme createInternalDefaultTheme() {
		DVTTheme theme = new DVTTheme(DEFAULT_THEME_NAME);
		return theme;
	}
}
