package ro.evvono.dvt.ui.buildconfig.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

import ro.evvono.dvt.ui.buildconfig.editor.rules.BCKeywordRule;
import ro.evvono.dvt.ui.buildconfig.editor.rules.BCWhitespaceDetector;
import ro.evvono.dvt.ui.buildconfig.editor.rules.BCWordDetector;

/**
 * Scanner class with rules for highlighting "code" areas in the editor. This scanner is to
 * be used for areas that are not "comments" (such non-code elements will be
 * highlighted with another color)
 */
public class BCCodeScanner extends BufferedRuleBasedScanner {
	/**
	 * @param style the syntax highlighting style
	 * @param enable flag passed on to the keyword rule
	 */
	public BCCodeScanner(BCStyle style, boolean enable) {
		// Rules are tried in list order at each position, so whitespace is consumed first and
		// directives must come before the generic word rule, or every directive would get the
		// default style.
		List<IRule> rules = new ArrayList<IRule>();
		rules.add(new WhitespaceRule(new BCWhitespaceDetector()));

		// add dvt directives (leading non-identifier character stripped)
		final String[] words = Arrays.stream(IBCConstants.ALL_DVT_DIRECTIVES.split(";"))
				.filter(x -> !x.isEmpty())
				.map(x -> Character.isJavaIdentifierPart(x.charAt(0)) ? x : x.substring(1))
				.toArray(i -> new String[i]);
		rules.add(new BCKeywordRule(words, style.getToken("highlight.keyword"), enable));
		
		// Fallback for any word the keyword rule did not claim.
		rules.add(new WordRule(new BCWordDetector(), style.getToken("highlight.default")));
		IRule[] ruleArray = new IRule[rules.size()];
		rules.toArray(ruleArray);
		setRules(ruleArray);
	}

	public int getOffset() {
		return fOffset;
	}
	
	/**
	 * Returns -1 when the offset lies outside the document instead of throwing.
	 */
	public int getLineOfOffset(int x){
		try {
			return fDocument.getLineOfOffset(x);
		} catch (BadLocationException e) {
		}
		return -1;
	}

	public IDocument getDocument() {
		return fDocument;
	}

	/**
	 * Steps back one character per call, so a length of 0 or less unreads nothing; the caller must
	 * not exceed what was read.
	 */
	public void unreadLength(int length) {
		for (int i = length - 1; i >= 0; i--)
			unread();
	}

	/**
	 * Drops the document reference; the document getters return null after this.
	 */
	public void dispose() {
		fDocument = null;
	}

}
