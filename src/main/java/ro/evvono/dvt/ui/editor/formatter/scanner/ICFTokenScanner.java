package ro.evvono.dvt.ui.editor.formatter.scanner;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

/**
 * Callback contract: startPartition, then for each chunk startChunk, then
 * startToken/analyzeToken/endToken per token, then endChunk.
 */
public interface ICFTokenScanner {

	/*
	 * Scanners should have a model correlated with the text they scan
	 */
	public CFModel getModel();

	/*
	 * Set the formatted partition
	 */
	public void startPartition(DVTBaseFormattingStrategy s);

	/*
	 * Notify that we are beginning to analyze a new Chunk
	 */
	public void startChunk(CFChunk c);

	/*
	 * Notify that we are beginning to analyze a new Token
	 */
	public void startToken(CFToken token);

	/*
	 * Notify the scanner about the new token encountered, so that it can identify
	 * state changes
	 */
	public void analyzeToken(CFToken token);

	/*
	 * Notify the scanner that the new token ended
	 */
	public void endToken(CFToken token);

	/*
	 * Notify the scanner that we are ending to analyze a new Chunk 
	 */
	public void endChunk(CFChunk chunk);

	/*
	 * Returns the previous keyword token we encountered, so we know if we can break
	 * lines before label chunks 
	 */
	public String getPrevKeywordToken();

	/*
	 * Store next non-WS token we encountered, so we know what the label is all about
	 */
	public void setNextKeywordTokenInChunk(CFToken token);

	/*
	 * The first, second and third non-WS tokens after the current token in the chunk
	 */
	public void setFirstNWSTokenInChunkAfterCurrToken(CFToken token);

	/**
	 * The second and third slots hold the tokens after the first; for "begin : lbl" they are ":"
	 * and "lbl".
	 */
	public void setSecondNWSTokenInChunkAfterCurrToken(CFToken token);

	public void setThirdNWSTokenInChunkAfterCurrToken(CFToken token);

	public CFToken getFirstNWSTokenInChunkAfterCurrToken();

	public CFToken getSecondNWSTokenInChunkAfterCurrToken();

	public CFToken getThirdNWSTokenInChunkAfterCurrToken();


	/**
	 * Clears all three lookahead slots at once so stale tokens from an earlier position are not
	 * read as the next ones.
	 */
	public void resetNWSTokens();

	/*
	 * Try to identify an assignment operator
	 * Usually they are operators like =, +=, -=
	 * Language specific: keywords like "inside" can be assignment operators too
	 */
	public boolean isAssignmentOperator(CFToken tok);

}
