package ro.evvono.dvt.ui.editor.formatter.util;

public class CFSkipIndentKeywordPairs extends CFWordPairs {

	/**
	 * True when any stored pair matches both words; with no pairs it returns false.
	 */
	public boolean hasKeywords(String leftWord, String rightWord) {
		for (CFWordPair element : fElements) {
			if (element.hasKeywords(leftWord, rightWord)) {
				return true;
			}
		}
		return false;
	}

}
