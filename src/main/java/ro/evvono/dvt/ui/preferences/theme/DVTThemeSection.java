package ro.evvono.dvt.ui.preferences.theme;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * The main class that stores section properties from the DVT theme files.
 * <p>
 * Refer to {@link DVTTheme} class documentation for understanding sections.
 * </p>
 */
public abstract class DVTThemeSection {

	/**
	 * Section that stores its properties in the instance preference node named
	 * by its prefix
	 */
	private static class NormalSection extends DVTThemeSection {

		/**
		 * Instances are created only through createSection.
		 */
		private NormalSection(String name, String prefix) {
			super(name, prefix);
		}

		@Override
		public void apply() {
			// The instance-scope node is named by the section prefix, so sections with different
			// prefixes don't collide on the same key.
			final IEclipsePreferences preferences = new InstanceScope().getNode(getPrefix());
			final Map<String, String> map = getMap();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				preferences.put(entry.getKey(), entry.getValue());
			}
			try {
				// flush persists the values; a backing-store failure is ignored and the values
				// stay in memory only.
				preferences.flush();
			} catch (BackingStoreException e) {
				// ignored
			}
		}
	}

	/**
	 * Used for the default theme: the listed keys are removed, so the preferences fall back to
	 * their defaults; the values in the file are not used.
	 */
	private static class RemoverSection extends DVTThemeSection {

		private RemoverSection(String name, String prefix) {
			super(name, prefix);
		}

		@Override
		public void apply() {
			final IEclipsePreferences preferences = new InstanceScope().getNode(getPrefix());
			final Map<String, String> map = getMap();
			for (String key : map.keySet()) {
				preferences.remove(key);
			}
			try {
				preferences.flush();
			} catch (BackingStoreException e) {
				// ignored
			}
		}
	}

	/**
	 * Section with prefix "GTK": its pairs are written as the body of the GTKRC file instead of
	 * into preferences.
	 */
	private static class GTKSection extends DVTThemeSection {

		private GTKSection(String name, String prefix) {
			super(name, prefix);
		}

		@Override
		public void apply() {
			final StringBuilder gtkTheme = new StringBuilder();
			final Map<String, String> map = getMap();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				// Pairs are joined as "key=value " in file order, e.g. {a=1, b=2} gives "a=1 b=2
				// ".
				gtkTheme.append(entry.getKey()).append('=').append(entry.getValue()).append(' ');
			}

			try {
				DVTThemeUtils.writeThemeGTKRCFile(gtkTheme.toString());
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	/**
	 * Resets the GTK settings by writing an empty GTKRC file; the section's pairs are not used.
	 */
	private static class GTKRemoverSection extends DVTThemeSection {

		private GTKRemoverSection(String name, String prefix) {
			super(name, prefix);
		}

		@Override
		public void apply() {
			try {
				// An empty string is written as-is, with no style wrapper, which leaves the file
				// empty.
				DVTThemeUtils.writeThemeGTKRCFile("");
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	/**
	 * The name of the section to be displayed somewhere
	 */
	private final String fName;
	/**
	 * The prefix of the section which is used for building Preference Nodes to
	 * persist this section's properties.
	 */
	private final String fPrefix;
	/**
	 * Contains this section's option (key, value) pairs
	 */
	private final LinkedHashMap<String, String> fMap;

	// Constructor area

	/**
	 * For instantiating by factory pattern
	 */
	private DVTThemeSection(String name, String prefix) {
		fName = name;
		fPrefix = prefix;
		fMap = new LinkedHashMap<>();
	}

	// Public access area

	/**
	 * Puts in this section the (key, value) pair
	 * 
	 * @param key
	 *            - the key of a property
	 * @param value
	 *            - the value of a property
	 */
	public void put(String key, String value) {
		fMap.put(key, value);
	}

	/**
	 * @return the <b>name</b> of this section
	 */
	public String getName() {
		return fName;
	}

	/**
	 * @return the <b>prefix</b> of this section
	 */
	public String getPrefix() {
		return fPrefix;
	}

	/**
	 * @return a map of (key, value) pairs for this section
	 */
	public Map<String, String> getMap() {
		// Callers get a read-only view; the only way to change the pairs is put.
		return Collections.unmodifiableMap(fMap);
	}

	/**
	 * Apply the (key, value) pairs of this section to the appropriate
	 * preference store type.<br>
	 * This is a usual way for an eclipse plugin to save configurations, like
	 * the one introduced by preference dialogs.
	 */
	public abstract void apply();

	/**
	 * Helper method to choose the right section to be created
	 * 
	 * @param name
	 *            - the name of the section inside the theme file
	 * @param prefix
	 *            - the prefix used to determine section type
	 * @param isRemover
	 *            - whether the section removes its settings instead of
	 *            setting them
	 * @return a normal, remover or GTK section depending on prefix and
	 *         isRemover
	 */
	public static DVTThemeSection createSection(String name, String prefix, boolean isRemover) {

		// The "GTK" check comes first, so isRemover picks between the two GTK variants as well.
		if (prefix.equals("GTK")) {
			if(isRemover){
				return new GTKRemoverSection(name, prefix);
			}
			return new GTKSection(name, prefix);
		}

		if (isRemover) {
			return new RemoverSection(name, prefix);
		}
		return new NormalSection(name, prefix);
	}

}
