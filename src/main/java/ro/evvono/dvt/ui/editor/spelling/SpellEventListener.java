package ro.evvono.dvt.ui.editor.spelling;

import org.eclipse.ui.texteditor.spelling.ISpellingProblemCollector;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.editor.spelling.engine.ISpellEventListener;
import ro.evvono.dvt.ui.editor.spelling.engine.SpellEvent;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * Reports the words a spell checker finds wrong to a problem collector, up to the maximum number of
 * reported problems of the spelling preferences.
 */
public class SpellEventListener implements ISpellEventListener {

	private final ISpellingProblemCollector fCollector;

	private final int fMaxProblems;

	/**
	 * Never reset, so the limit counts over the whole life of the listener.
	 */
	private int fProblems;

	public SpellEventListener(ISpellingProblemCollector collector) {
		this(collector, DVTPlugin.getDefault().getPreferenceStore().getInt(PrefConst.SPELLING_MAX_REPORTED_ERRORS));
	}

	/**
	 * @param maxProblems the largest number of problems reported; 0 or less for no limit
	 */
	public SpellEventListener(ISpellingProblemCollector collector, int maxProblems) {
		fCollector = collector;
		fMaxProblems = maxProblems;
	}

	@Override
	public void handle(SpellEvent event) {
		// Once the limit is reached, further words are dropped without being counted.
		if (fMaxProblems > 0 && fProblems >= fMaxProblems) {
			return;
		}
		fProblems++;
		// The event end is inclusive, hence the +1: begin 103 and end 106 give length 4.
		fCollector.accept(new DVTSpellingProblem(event.getBegin(), event.getEnd() - event.getBegin() + 1, event.getWord(), event.isStart(),
				event.isMatch()));
	}
}
