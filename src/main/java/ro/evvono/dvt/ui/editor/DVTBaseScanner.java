/*
 * Extends the buffered rule scanner with accessors for its current offset and document, and adds a
 * multi-character unread that calls unread once per character. Its line lookup logs failures and
 * returns -1, and the folding setters do nothing.
 */
package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Base scanner, added as helper to call the getOffset() and getDocument().
 */
public class DVTBaseScanner extends BufferedRuleBasedScanner {

	public int getOffset() {
		return fOffset;
	}

	public IDocument getDocument() {
		return fDocument;
	}

	public void dispose() {
		fDocument = null;
	}

	/**
	 * A length of zero or less unreads nothing.
	 */
	public void unreadLength(int length) {
		for (int j = length - 1; j >= 0; j--)
			unread();
	}

	public int getLineOfOffset(int offset) {
		try {
			return fDocument.getLineOfOffset(offset);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return -1;
	}

	public void setNofLinesFolding(int foldingEnabled) {
	}

	public void setNofLinesManualFolding(int manualFoldingEnabled) {
	}

}
