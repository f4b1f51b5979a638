/*
 * Finds the identifier around a document offset. Starting from the character just before the
 * offset, it scans backward with DVTCharacterScanner to find the word's start, then scans forward
 * from the offset to find its end, using Java identifier character rules. When no word is found,
 * the result is Region(0, 0). The instance from getDefault is created on first use and shared.
 */
package ro.evvono.dvt.ui.buildconfig.editor;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTWordFinder;

/**
 * Word finder for BC.
 * 
 *
 */
public class BCWordFinder extends DVTWordFinder {
	private static BCWordFinder fBCWordFinder;

	/**
	 * @return the word finder singleton (creates it if it doesn't exist)
	 */
	public static BCWordFinder getDefault() {
		if (fBCWordFinder == null)
			fBCWordFinder = new BCWordFinder();

		return fBCWordFinder;
	}
	
	/**
	 * @return the word that is at the specified offset
	 */
	@Override
	public IRegion getWordAtOffset(IDocument document, int offset) {
		int start = -1;
		int end = -1;

		try {
			int pos = offset;
			if (pos < 0 || document.getLength()==0)
				return new Region(0, 0);

			// The character just before the offset must be part of an identifier. At offset 0,
			// character 0 is checked instead.
			char ch = document.getChar(Math.max(0, pos - 1));
			if (!Character.isJavaIdentifierPart(ch))
				return new Region(0, 0);

			DVTCharacterScanner scanner = new DVTCharacterScanner(20, document, Math.max(0, pos - 1), false);

			while (pos >= 0) {
				ch = (char) scanner.read();

				if (!Character.isJavaIdentifierPart(ch))
					break;

				pos--;
			}

			// pos now points at the first character of the run. A run that begins with a digit,
			// such as "9abc", fails here and yields an empty region.
			ch = document.getChar(pos);
			if (!Character.isJavaIdentifierStart(ch))
				return new Region(0, 0);

			start = pos;

			pos = offset;
			scanner = new DVTCharacterScanner(20, document, pos, true);

			// '\uffff' is the scanner's end of input read as a char
			while (ch != '\uffff') {
				ch = (char) scanner.read();

				if (!Character.isJavaIdentifierPart(ch))
					break;

				pos++;
			}

			end = pos;

		} catch (BadLocationException x) {
			/* ignore */
		}

		// A BadLocationException leaves start or end at -1, which falls through to the empty
		// region.
		if (start > -1 && end > -1) {
			if (start == offset && end == offset)
				return new Region(offset, 0);
			return new Region(start, end - start);
		}

		return new Region(0, 0);
	}

	@Override
	public IRegion getWordAtOffset(IDocument document, int offset, boolean enableNumerics) {
		// The enableNumerics flag has no effect here.
		return getWordAtOffset(document, offset);
	}
}
