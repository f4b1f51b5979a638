package ro.evvono.dvt.ui.buildconfig.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

import ro.evvono.dvt.ui.buildconfig.editor.rules.BCWhitespaceDetector;
import ro.evvono.dvt.ui.buildconfig.editor.rules.BCWordDetector;
import ro.evvono.dvt.ui.editor.DVTBaseScanner;
import ro.evvono.dvt.ui.editor.rules.CommentHtmlHyperlinkRule;

/**
 * Scanner class with rules for highlighting "comment" areas in the editor
 */
public class BCCommentScanner extends DVTBaseScanner {
	/**
	 * Order matters: hyperlinks are matched before the plain word rule, which would otherwise
	 * swallow the link text with the comment style.
	 */
	public BCCommentScanner(BCStyle style, boolean enable) {
		List<IRule> rules = new ArrayList<IRule>();
		// Add rule for whitespace.
		rules.add(new WhitespaceRule(new BCWhitespaceDetector()));
		// Add rule for comment hyperlinks
		rules.add(new CommentHtmlHyperlinkRule(style.getToken("highlight.comment_hyperlink"), enable));
		// Remaining words get the comment style
		rules.add(new WordRule(new BCWordDetector(), style.getToken("highlight.comment")));

		// The scanner takes an array, so the list is copied into one of exactly its size.
		IRule[] ruleArray = new IRule[rules.size()];
		rules.toArray(ruleArray);
		setRules(ruleArray);
	}
}
