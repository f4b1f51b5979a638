/*
 * Reads a document one character at a time in either direction through a fixed-size window copied
 * from the document, refilling the window whenever the offset leaves it. read and unread move
 * fOffset, and shiftBuffer rebuilds fStart, fEnd and fBuffer around it. setOffset and
 * setBackwardDirection change state directly and rely on the next read to refill. Line and column
 * helpers query the document itself and log failures instead of throwing.
 */
package ro.evvono.dvt.ui.editor;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.rules.ICharacterScanner;

import ro.evvono.dvt.startup.core.DVTLogger;

public class DVTCharacterScanner implements ICharacterScanner {

	private int fBufferSize;
	private char[] fBuffer;
	protected IDocument fDocument;

	// forward = true : offset = next char to be read.
	// forward = false : offset = last char read
	protected int fOffset;
	private int fStart;
	private int fEnd;
	private int fDocumentLength;
	private boolean fForward;

	public DVTCharacterScanner(int bufferSize, IDocument document, int offset, boolean forward) {
		fDocument = document;
		fForward = forward;
		// Backward scanning treats fOffset as one past the next character to return, so offset 5
		// becomes 6 and the first read yields the character at 5; at document end the offset is
		// kept, so the first read yields the last character.
		fOffset = fForward ? offset : ((offset == document.getLength()) ? offset : (offset + 1));
		fBufferSize = bufferSize;
		fDocumentLength = document.getLength();

		setBufferSize(bufferSize);
		shiftBuffer(fOffset);
	}

	protected void setBufferSize(int size) {
		Assert.isTrue(size > 0);
		fBufferSize = size;
		fBuffer = new char[size];
	}

	/**
	 * Forward windows start at offset and backward windows end there, both clamped to the
	 * document; with a buffer of 100, a backward shift to 250 loads characters 150 to 249.
	 */
	private void shiftBuffer(int offset) {
		try {
			if (fForward) {
				fStart = Math.min(offset, fDocumentLength);
				fEnd = Math.min(fStart + fBufferSize, fDocumentLength);
			} else {
				fEnd = Math.min(offset, fDocumentLength);
				fStart = Math.max(fEnd - fBufferSize, 0);
			}

			String content = fDocument.get(fStart, fEnd - fStart);
			content.getChars(0, fEnd - fStart, fBuffer, 0);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public int getColumn() {
		return -1;
	}

	public char[][] getLegalLineDelimiters() {
		return null;
	}

	public int read() {
		if (fForward) {
			if (fOffset >= fDocumentLength) {
				// The offset still advances past the end so that a matching unread returns to the
				// last character.
				fOffset++;
				return EOF;
			}

			if (fOffset < fStart || fEnd <= fOffset)
				shiftBuffer(fOffset);

			fOffset++;
			return fBuffer[fOffset - fStart - 1];
		}

		else {
			if (fOffset <= 0) {
				fOffset--;
				return EOF;
			}

			// The character to read is at fOffset - 1, so a refill is needed once fOffset reaches
			// fStart.
			if (fOffset <= fStart || fEnd < fOffset)
				shiftBuffer(fOffset);

			fOffset--;
			int readPos = fOffset - fStart;

			if (readPos >= fBufferSize)
				return EOF;

			return fBuffer[readPos];
		}
	}

	public void unread() {
		if (fForward) {
			if (fOffset == fStart)
				shiftBuffer(Math.max(0, fStart - fBufferSize / 2));
			fOffset -= 1;
		}

		else {
			if (fOffset == fEnd)
				shiftBuffer(Math.max(0, fEnd - fBufferSize / 2));
			fOffset += 1;
		}
	}

	public int getOffset() {
		return fOffset;
	}

	public int getLineOfOffset(int offset) {
		try {
			return fDocument.getLineOfOffset(offset);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return -1;
	}

	public String getLine(int line) {
		try {
			IRegion region = fDocument.getLineInformation(line);
			return fDocument.get(region.getOffset(), region.getLength());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}

	public boolean isAtColumn(int column) {
		try {
			// special case for line 1 column 1
			if (fOffset == 1 && column == 1) {
				return true;
			}

			// fOffset - column must be the first character of a line. For a text of ab, a newline,
			// then cd, fOffset 5 and column 2 check position 2, the newline, and position 3, the
			// c, giving true.
			if (fOffset - column - 1 < 0) {
				return false;
			}

			char char0 = fDocument.getChar(fOffset - column - 1);
			char char1 = fDocument.getChar(fOffset - column);

			if (char0 == '\n' || char0 == '\r') {
				if (char1 != '\r' && char1 != '\n') {
					return true;
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}

	public void setOffset(int offset) {
		fOffset = offset;
	}

	public void setBackwardDirection() {
		fForward = false;
	}

}
