/*
 * Holds the model and the formatting strategy passed to startPartition. Every chunk and token
 * callback is empty, and getPrevKeywordToken returns null. Three look-ahead tokens are stored only
 * through their setters and are cleared together by resetNWSTokens. The one decision made here is
 * isAssignmentOperator, which reads fStrategy and so needs startPartition to have run first.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

public class CFTokenScanner implements ICFTokenScanner {

	protected DVTBaseFormattingStrategy fStrategy;
	protected CFModel fModel;
	/**
	 * Each of these stays null until a caller sets it, because nothing in this class fills them
	 * from the token stream.
	 */
	private CFToken firstNWSTokenInChunkAfterCurrToken;
	private CFToken secondNWSTokenInChunkAfterCurrToken;
	private CFToken thirdNWSTokenInChunkAfterCurrToken;

	public CFTokenScanner(CFModel model) {
		fModel = model;
	}

	@Override
	public CFModel getModel() {
		return fModel;
	}

	@Override
	public void startPartition(DVTBaseFormattingStrategy strategy) {
		fStrategy = strategy;
	}

	@Override
	public void startChunk(CFChunk chunk) {
	}

	@Override
	public void startToken(CFToken token) {
	}

	@Override
	public void analyzeToken(CFToken token) {
	}

	@Override
	public void endToken(CFToken token) {
	}

	@Override
	public void endChunk(CFChunk chunk) {
	}

	@Override
	public String getPrevKeywordToken() {
		return null;
	}

	@Override
	public void setNextKeywordTokenInChunk(CFToken token) {
	}

	@Override
	public void setFirstNWSTokenInChunkAfterCurrToken(CFToken token) {
		firstNWSTokenInChunkAfterCurrToken = token;
	}

	@Override
	public void setSecondNWSTokenInChunkAfterCurrToken(CFToken token) {
		secondNWSTokenInChunkAfterCurrToken = token;
	}

	@Override
	public void setThirdNWSTokenInChunkAfterCurrToken(CFToken token) {
		thirdNWSTokenInChunkAfterCurrToken = token;
	}

	@Override
	public CFToken getFirstNWSTokenInChunkAfterCurrToken() {
		return firstNWSTokenInChunkAfterCurrToken;
	}

	@Override
	public CFToken getSecondNWSTokenInChunkAfterCurrToken() {
		return secondNWSTokenInChunkAfterCurrToken;
	}

	@Override
	public CFToken getThirdNWSTokenInChunkAfterCurrToken() {
		return thirdNWSTokenInChunkAfterCurrToken;
	}

	@Override
	public void resetNWSTokens() {
		firstNWSTokenInChunkAfterCurrToken = null;
		secondNWSTokenInChunkAfterCurrToken = null;
		thirdNWSTokenInChunkAfterCurrToken = null;
	}

	@Override
	public boolean isAssignmentOperator(CFToken token) {
		if (token == null) {
			return false;
		}
		String tokenValue = token.getValue();
		if (tokenValue == null) {
			return false;
		}
		// This is checked before any strategy lookup, so "inside" counts even when no source
		// viewer configuration is available.
		if ("inside".equals(tokenValue)) {
			return true;
		}
		// fStrategy is read without a null check, so any other non-null value needs startPartition
		// to have been called.
		DVTSourceViewerConfiguration svc = fStrategy.getSourceViewerConfiguration();
		// A missing configuration or code formatting strategy gives false instead of an error.
		if (svc == null) {
			return false;
		}
		DVTBaseCodeFormattingStrategy codeFormattingStragety = svc.getCodeFormattingStrategy();
		if (codeFormattingStragety == null) {
			return false;
		}
		// Any other value, such as "+=", is decided by the code formatting strategy's keyword
		// test.
		return codeFormattingStragety.isAssignmentOperatorKeyword(tokenValue);
	}

}
