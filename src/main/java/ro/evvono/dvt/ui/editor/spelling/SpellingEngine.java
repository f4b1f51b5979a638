package ro.evvono.dvt.ui.editor.spelling;

import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.texteditor.spelling.ISpellingEngine;
import org.eclipse.ui.texteditor.spelling.ISpellingProblemCollector;
import org.eclipse.ui.texteditor.spelling.SpellingContext;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.editor.spelling.engine.ISpellCheckEngine;
import ro.evvono.dvt.ui.editor.spelling.engine.ISpellChecker;

/**
 * A spelling engine of the platform's spelling service that checks with the spell checker of the
 * locale chosen in the DVT spelling preferences; nothing is checked when no word list serves it.
 */
public abstract class SpellingEngine implements ISpellingEngine {

	@Override
	public void check(IDocument document, IRegion[] regions, SpellingContext context, ISpellingProblemCollector collector,
			IProgressMonitor monitor) {
		// With nowhere to report, no checker is built.
		if (collector == null) {
			return;
		}
		ISpellCheckEngine engine = SpellCheckEngine.getInstance();
		// The locale is read from the preferences on every check, so a change applies to the next
		// check.
		Locale locale = engine.getLocale();
		ISpellChecker checker = engine.createSpellChecker(locale, DVTPlugin.getDefault().getPreferenceStore());
		// No word list serves the locale. Nothing is reported and nothing is logged.
		if (checker == null) {
			return;
		}
		check(document, regions, checker, locale, collector, monitor);
	}

	/**
	 * Checks the regions of the document with the checker and reports the problems to the
	 * collector.
	 */
	protected abstract void check(IDocument document, IRegion[] regions, ISpellChecker checker, Locale locale,
			ISpellingProblemCollector collector, IProgressMonitor monitor);
}
