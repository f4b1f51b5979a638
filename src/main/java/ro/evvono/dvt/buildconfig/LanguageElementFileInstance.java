package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.LanguageKind;

/**
 * A node of the compile order view under an invocation: the files of one language, given by the
 * range of their compile indexes within the invocation.
 */
public class LanguageElementFileInstance {

	private final LanguageKind fLanguageKind;

	private final int fFirstIndex;

	private final int fLastIndex;

	/**
	 * The two indexes are used only by toString, which shows e.g. [3..7] after the language's view
	 * name.
	 */
	public LanguageElementFileInstance(LanguageKind languageKind, int firstIndex, int lastIndex) {
		fLanguageKind = languageKind;
		fFirstIndex = firstIndex;
		fLastIndex = lastIndex;
	}

	public LanguageKind getLanguageKind() {
		return fLanguageKind;
	}

	@Override
	public String toString() {
		return fLanguageKind.getViewName() + " [" + fFirstIndex + ".." + fLastIndex + "]";
	}
}
