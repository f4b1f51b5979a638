/*
 * Mutable holder of comment-extraction settings, with plain getters and setters and no validation.
 * By default inline and above comments are used and header comments are not, the
 * empty-lines-to-skip count is 1, and all three comment layouts are added. Header ignore rules are
 * kept in two forms: StringMatcher patterns in a set, and compiled regexes keyed by their source
 * text.
 */
package ro.evvono.dvt.utils.parser;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.utils.StringMatcher;

/**
 * Holds the preferences for comments handling.
 */
public class DVTCodeCommentsPreferences {

	// <uiA>	 # comment
	//   ^
	private boolean fUseInlineComment = true;

	// <uiPrevLine> # comment
	// <uiA>        # comment
	//   ^
	private boolean fUseAboveComment = true;

	// <uiPrevPrevLine> blah blah # comment
	//
	// <uiPrevLine>               # comment
	// <uiA>                      # comment
	//             ^
	private boolean fUseHeaderComment = false;

	private Set<StringMatcher> fExtractHeaderCommentIgnorePatterns = new HashSet<>();

	/**
	 * Keyed by the regex source, so adding the same regex again replaces its compiled Pattern
	 * instead of adding a second one.
	 */
	private Map<String, Pattern> fExtractHeaderCommentIgnoreRegexes = new HashMap<>();

	private int fEmptyLinesAboveToSkip = 1;

	// // above comment line 1
	// // above comment line 2
	private boolean fAddSingleLineComment = true;

	///**
	// *  above comment line 1
	// *  above comment line 2
	// */
	private boolean fAddMultiLineComment = true;

	//*
	// * above comment line 1
	// * above comment line 2
	// */
	private boolean fAddMulti2LineComment = true;

	
	/**
	 * All defaults come from the field initializers.
	 */
	public DVTCodeCommentsPreferences() {
	}
	

	/**
	 * The value is stored as given with no range check, so zero and negative values are kept.
	 */
	public void setEmptyLinesAboveToSkip(int linesToSkip) {
		fEmptyLinesAboveToSkip = linesToSkip;
	}

	public void setUseInlineComment(boolean useInlineComment) {
		fUseInlineComment = useInlineComment;
	}

	public void setUseAboveComment(boolean useAboveComment) {
		fUseAboveComment = useAboveComment;
	}

	public void setUseHeaderComment(boolean useHeaderComment) {
		fUseHeaderComment = useHeaderComment;
	}

	public void addExtractHeaderCommentIgnorePattern(String pattern) {
		fExtractHeaderCommentIgnorePatterns.add(new StringMatcher(pattern, false, false));
	}

	/**
	 * Pattern.compile throws PatternSyntaxException on an invalid regex, and nothing is stored in
	 * that case.
	 */
	public void addExtractHeaderCommentIgnoreRegex(String regex) {
		fExtractHeaderCommentIgnoreRegexes.put(regex, Pattern.compile(regex));
	}

	public void setAddSingleLineComment(boolean value) {
		fAddSingleLineComment = value;
	}

	public void setAddMultiLineComment(boolean value) {
		fAddMultiLineComment = value;
	}

	public void setAddMulti2LineComment(boolean value) {
		fAddMulti2LineComment = value;
	}

	public int getEmptyLinesAboveToSkip() {
		return fEmptyLinesAboveToSkip;
	}

	public boolean getUseInlineComment() {
		return fUseInlineComment;
	}

	public boolean getUseAboveComment() {
		return fUseAboveComment;
	}

	public boolean getUseHeaderComment() {
		return fUseHeaderComment;
	}

	/**
	 * Returns the live set, so changes made by callers alter these preferences.
	 */
	public Set<StringMatcher> getExtractHeaderCommentIgnorePatterns() {
		return fExtractHeaderCommentIgnorePatterns;
	}

	/**
	 * Returns a live view of the map's values, in no fixed order.
	 */
	public Collection<Pattern> getExtractHeaderCommentIgnoreRegexes() {
		return fExtractHeaderCommentIgnoreRegexes.values();
	}

	public boolean getAddSingleLineComment() {
		return fAddSingleLineComment;
	}

	public boolean getAddMultiLineComment() {
		return fAddMultiLineComment;
	}

	public boolean getAddMulti2LineComment() {
		return fAddMulti2LineComment;
	}
}
