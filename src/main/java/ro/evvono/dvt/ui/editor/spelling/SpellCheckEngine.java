package ro.evvono.dvt.ui.editor.spelling;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.spelling.engine.DefaultSpellChecker;
import ro.evvono.dvt.ui.editor.spelling.engine.ISpellCheckEngine;
import ro.evvono.dvt.ui.editor.spelling.engine.ISpellChecker;
import ro.evvono.dvt.ui.editor.spelling.engine.WordListDictionary;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * The spell checkers of the workbench, one per locale, shared so that words ignored or added from a
 * quick fix count everywhere. A locale is served when a word list is found for it: a
 * "dictionaries/&lt;locale&gt;.dictionary" resource beside this class, or the system word list of
 * the language (/usr/share/dict). The user dictionary and the task tags are added to every checker.
 */
public final class SpellCheckEngine implements ISpellCheckEngine {

	/** Folder of the system word lists. */
	private static final String SYSTEM_DICTIONARIES = "/usr/share/dict"; //$NON-NLS-1$

	/** System word lists of the English locales. */
	private static final Map<String, String> SYSTEM_ENGLISH_LISTS = Map.of( //
			"en_US", "american-english", //$NON-NLS-1$ //$NON-NLS-2$
			"en_GB", "british-english", //$NON-NLS-1$ //$NON-NLS-2$
			"en_CA", "canadian-english", //$NON-NLS-1$ //$NON-NLS-2$
			"en_AU", "australian-english"); //$NON-NLS-1$ //$NON-NLS-2$

	private static final SpellCheckEngine INSTANCE = new SpellCheckEngine();

	/**
	 * Both maps are only touched while holding the engine's lock, from createSpellChecker and the
	 * private method it calls.
	 */
	private final Map<Locale, DefaultSpellChecker> fCheckers = new HashMap<>();

	private final Map<Locale, WordListDictionary> fUserDictionaries = new HashMap<>();

	/**
	 * Created from the first store passed and then shared by every checker.
	 */
	private TaskTagDictionary fTaskTagDictionary;

	private SpellCheckEngine() {
	}

	public static SpellCheckEngine getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the locale of the JVM when a word list serves it, otherwise US English
	 */
	public static Locale getDefaultLocale() {
		Locale locale = Locale.getDefault();
		// US English is returned without checking that a word list serves it. createSpellChecker
		// may then return null.
		return findDictionary(locale) != null ? locale : Locale.US;
	}

	/**
	 * @return the word list serving the locale, or null
	 */
	public static URL findDictionary(Locale locale) {
		// Locale.toString gives names such as "en_US". So "dictionaries/en_US.dictionary" is tried
		// first, then "dictionaries/en.dictionary".
		URL url = SpellCheckEngine.class.getResource("dictionaries/" + locale + ".dictionary"); //$NON-NLS-1$ //$NON-NLS-2$
		if (url == null) {
			url = SpellCheckEngine.class.getResource("dictionaries/" + locale.getLanguage() + ".dictionary"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (url != null) {
			return url;
		}
		// Only English falls back to the system word lists.
		if (!Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {
			return null;
		}
		String name = SYSTEM_ENGLISH_LISTS.get(locale.toString());
		File file = name != null ? new File(SYSTEM_DICTIONARIES, name) : null;
		// An English variant without its own entry (en_NZ), or a list that is not installed, falls
		// back to the general "words" list.
		if (file == null || !file.isFile()) {
			file = new File(SYSTEM_DICTIONARIES, "words"); //$NON-NLS-1$
		}
		if (!file.isFile()) {
			return null;
		}
		try {
			return file.toURI().toURL();
		} catch (MalformedURLException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * @return the locale of a "language_COUNTRY" preference value, or null for an empty one
	 */
	public static Locale toLocale(String value) {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		// The limit of 3 keeps the variant whole even when it holds underscores: "de_CH_x_y" gives
		// "de", "CH", "x_y".
		String[] parts = value.trim().split("_", 3); //$NON-NLS-1$
		if (parts.length == 1) {
			return new Locale(parts[0]);
		}
		if (parts.length == 2) {
			return new Locale(parts[0], parts[1]);
		}
		return new Locale(parts[0], parts[1], parts[2]);
	}

	@Override
	public Locale getLocale() {
		Locale locale = toLocale(DVTPlugin.getDefault().getPreferenceStore().getString(PrefConst.SPELLING_LOCALE));
		return locale != null ? locale : getDefaultLocale();
	}

	@Override
	public synchronized ISpellChecker createSpellChecker(Locale locale, IPreferenceStore store) {
		if (locale == null) {
			return null;
		}
		// Checkers are cached per locale. Options and the user dictionary are refreshed on each
		// call with a store, so preference changes apply on the next call.
		DefaultSpellChecker checker = fCheckers.get(locale);
		if (checker == null) {
			URL dictionary = findDictionary(locale);
			// Not cached. The next call searches for a word list again.
			if (dictionary == null) {
				return null;
			}
			checker = new DefaultSpellChecker();
			checker.addDictionary(new WordListDictionary(dictionary));
			fCheckers.put(locale, checker);
		}
		if (store != null) {
			checker.setOptions(store.getBoolean(PrefConst.SPELLING_IGNORE_DIGITS), store.getBoolean(PrefConst.SPELLING_IGNORE_MIXED),
					store.getBoolean(PrefConst.SPELLING_IGNORE_SENTENCE), store.getBoolean(PrefConst.SPELLING_IGNORE_UPPER));
			updateUserDictionary(locale, checker, store.getString(PrefConst.SPELLING_USER_DICTIONARY));
			if (fTaskTagDictionary == null) {
				fTaskTagDictionary = new TaskTagDictionary(store);
			}
			// addDictionary ignores a dictionary the checker already holds, so repeated calls add
			// the task tags only once.
			checker.addDictionary(fTaskTagDictionary);
		}
		return checker;
	}

	/**
	 * Puts the user dictionary of the given path in the checker, in place of an earlier one.
	 */
	private void updateUserDictionary(Locale locale, DefaultSpellChecker checker, String path) {
		WordListDictionary current = fUserDictionaries.get(locale);
		File file = path == null || path.trim().isEmpty() ? null : new File(path.trim());
		// The same file keeps its loaded words. A new path, or an empty one, drops the earlier
		// dictionary.
		if (current != null && file != null && file.equals(current.getFile())) {
			return;
		}
		if (current != null) {
			checker.removeDictionary(current);
			current.unload();
			fUserDictionaries.remove(locale);
		}
		if (file == null) {
			return;
		}
		try {
			WordListDictionary user = new WordListDictionary(file);
			checker.addDictionary(user);
			fUserDictionaries.put(locale, user);
		} catch (MalformedURLException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
