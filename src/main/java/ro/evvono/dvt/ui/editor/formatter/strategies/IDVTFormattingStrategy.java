package ro.evvono.dvt.ui.editor.formatter.strategies;

import org.eclipse.jface.text.formatter.IFormattingStrategy;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.ICFTokenScanner;

/**
 * The interface that must be implemented by the concrete formatting strategies.
 * It reuses {@link IFormattingStrategy} API and some additions for CF case.
 */
public interface IDVTFormattingStrategy extends IFormattingStrategy {

	/**
	 * Preferences the strategy formats with.
	 */
	public CFPreferences getFormatPreferences();

	/**
	 * Scans the tokens of the given {@link CFChunk} in order.
	 * 
	 * @param scanner
	 * @param chunk
	 */
	public void scanTokensInOrder(ICFTokenScanner scanner, CFChunk chunk);

	/**
	 * Replaces tabs with spaces in the chunk and returns the resulting offset
	 * 
	 * @param previousChunk
	 * @param nSpaces
	 */
	public int replaceTabsWithSpaces(CFChunk previousChunk, int nSpaces);

	/**
	 * Remove redundant lines at the beginning and the end.
	 * 
	 * @param chunk
	 *            - target chunk
	 */
	public void trimEmptyLines(CFChunk chunk);

	/**
	 * Trims whitespaces at the end of the line
	 * 
	 * @param firstWSLeftToken
	 */
	public void trimEndOfLineWhitespace(CFToken firstWSLeftToken);

	/**
	 * Shrinks the content of the white spaces in one space
	 * 
	 * @param firstWSLeftToken
	 */
	public void compactWhitespace(CFToken firstWSLeftToken);

	/**
	 * Replaces consecutive empty lines.
	 * 
	 * @param chunk
	 *            - the current chunk being processed
	 * @param model
	 *            - the model holding the line info
	 * @param prefSaveEmptyLines
	 *            - preference that says what to do with empty lines
	 */
	public void compactConsecutiveEmptyLines(CFChunk chunk, CFModel model, boolean prefSaveEmptyLines);

	/**
	 * Adds a single WS character before the current token in the line
	 * 
	 * @param token
	 */
	public void addWhitespaceBefore(CFToken token);

	/**
	 * Adds a single WS character after the current token in the line
	 * 
	 * @param token
	 */
	public void addWhitespaceAfter(CFToken token);

	/**
	 * Reduce the whitespaces between code marker and the following token so the width
	 * of the two matches
	 * 
	 * @param token
	 */
	public void fixWhitespaceAfterCodeMarkerInExpansion(CFToken token);

	/**
	 * Indents the comments that stand alone on their line
	 * 
	 * @param module
	 *            - logic model
	 * @param chunk
	 *            - target chunk
	 */
	public void indentStandaloneComments(CFModel module, CFChunk chunk);

	/**
	 * Indents using tabs
	 * 
	 * @param module
	 *            - logic model
	 * @param token
	 *            - target token
	 */
	public void indentUsingTabs(CFModel module, CFToken token);

	/**
	 * Can be used to force token capitalization
	 * 
	 * @param module
	 *            - logic model
	 * @param token
	 *            - target token
	 */
	public void capitalize(CFModel module, CFToken token);

	/**
	 * Releases the resources held by the strategy
	 */
	public void dispose();

}
