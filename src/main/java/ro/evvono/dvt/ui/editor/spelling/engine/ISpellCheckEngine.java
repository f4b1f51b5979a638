package ro.evvono.dvt.ui.editor.spelling.engine;

import java.util.Locale;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Hands out the spell checkers of the workbench, one per locale.
 */
public interface ISpellCheckEngine {

	/**
	 * @return the checker of the locale, set up with the spelling options of the store, or null
	 *         when no dictionary serves the locale
	 */
	ISpellChecker createSpellChecker(Locale locale, IPreferenceStore store);

	/**
	 * @return the locale chosen in the spelling preferences
	 */
	Locale getLocale();
}
