/*
 * Finds words in an Eclipse text document. Subclasses supply the word-at-offset lookups. A
 * whole-document scan turns each match of a word into an occurrence annotation, capped by
 * preference limits. A forward search finds an identifier that starts with a given prefix, and two
 * helpers move an offset to the start or end of an identifier. Both scans use a byte window as
 * long as the word, fed by a DVTCharacterScanner; it slides one character per read and is compared
 * against the word's bytes.
 */
package ro.evvono.dvt.ui.editor;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.Annotation;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.utils.DVTStringUtil;

public abstract class DVTWordFinder {
	/**
	 * Character reads in the scans below go through this one protected method, which subclasses
	 * can override.
	 */
	protected char getChar(IDocument document, int offset) {
		return TextUtils.getChar(document, offset);
	}
	
	/**
	 * Returns the text region of the word at given offset. 
	 * @param document
	 * @param offset
	 * @return
	 */
	public abstract IRegion getWordAtOffset(IDocument document, int offset);
	
	/**
	 * Default ignores customChars and falls back to the two-argument lookup; subclasses can
	 * override this to use them.
	 */
	public IRegion getWordAtOffset(IDocument document, int offset, String customChars) {
		return getWordAtOffset(document, offset);
	};
	public abstract IRegion getWordAtOffset(IDocument document, int offset, boolean appendMacroReferenceToVariable);

	/**
	 * Returns annotations in document order (LinkedHashMap), each labelled with its rank. Returns
	 * null when the document or word is null, the word is empty, the document is shorter than the
	 * word or has more lines than the preference allows, or nothing matched. An exception ends the
	 * scan and returns whatever was collected, possibly without labels.
	 */
	public Map<Annotation, Position> getSequenceOccurrences(
			IDocument document, String wordSequence, boolean ignoreCase,
			boolean allowPartialMatches) {
		Map<Annotation, Position> annotationMap = null;
		int maxNumberOfLines = DVTPlugin.getDefault().getPreferenceStore()
				.getInt("editor.markOccurencesNumberOfLines");
		int maxNumberOfOccurrences = DVTPlugin.getDefault()
				.getPreferenceStore()
				.getInt("editor.markOccurencesNumberOfMatches");
		int maxNumberOfOccurrencesPerLine = DVTPlugin.getDefault()
				.getPreferenceStore()
				.getInt("editor.markOccurencesNumberOfMatchesPerLine");
		
		//hold the index of the occurrence at which a line first exceeds the per-line limit
		int occurencesIndex = 0;
		int firstOverflowedLineIndex = -1;

		try {
			if ((wordSequence != null) && (document != null))
				;
			else
				return null;

			// Only the word is lowered here; the document side is lowered char by char as it
			// enters the buffer, so both sides of the comparison agree.
			if (ignoreCase)
				wordSequence = DVTStringUtil.toLowerCase(wordSequence);

			int wordLength = wordSequence.length();

			if (wordLength == 0)
				return null;

			int documentLength = document.getLength();
			if (documentLength < wordLength)
				return null;

			// Documents over the line limit are skipped entirely rather than scanned in part.
			if (document.getNumberOfLines() > maxNumberOfLines)
				return null;

			byte[] buffer = new byte[wordLength];

			DVTCharacterScanner scanner = new DVTCharacterScanner(20, document,
					0, true);
			int ch;

			// Prime the window with the first wordLength characters, starting at offset 0.
			for (int i = 0; i < wordLength; i++) {
				ch = scanner.read();
				// Each char is narrowed to one byte, so the window compares the low 8 bits of each
				// char with the word's bytes in the platform default charset.
				buffer[i] = ignoreCase ? (byte) Character.toLowerCase(ch)
						: (byte) ch;
			}

			byte[] wordBytes = wordSequence.getBytes();
			int occurencesPerLine = 0;
			// Stops at the end of the document or once the map holds maxNumberOfOccurrences
			// annotations.
			while ((scanner.getOffset() <= documentLength)
					&& ((annotationMap == null) || (annotationMap.size() < maxNumberOfOccurrences))) {
				if (Arrays.equals(buffer, wordBytes)) {
					// Matches past the per-line limit are counted on the line but get no
					// annotation and do not advance occurencesIndex.
					if (occurencesPerLine < maxNumberOfOccurrencesPerLine) {
						occurencesIndex++;
						
						// The scanner has already consumed the window, so offset is the end of the
						// match and its start is offset - wordLength.
						int offset = scanner.getOffset();
	
						char before = ' ';
						// offset > wordLength means the match does not start at 0, so a preceding
						// char exists at start - 1.
						if (offset > wordLength)
							before = getChar(document, offset
									- wordLength - 1);
						char after = ' ';
						if (offset < documentLength)
							after = getChar(document, offset);
	
	
						// Whole-word test: with neither neighbour an identifier char, "ab" matches
						// in "x ab;" but not in "xab".
						if ((allowPartialMatches)
								|| ((!Character.isJavaIdentifierPart(after)) && (!Character
										.isJavaIdentifierPart(before)))) {
							if (annotationMap == null)
								annotationMap = new LinkedHashMap<Annotation, Position>();
		
							annotationMap.put(new Annotation(
									"ro.evvono.dvt.ui.occurrences", false,
									wordSequence), new DVTPosition(
									scanner.getOffset() - wordLength, wordLength));
						}
					}
					occurencesPerLine++;
				}
				// Example with a per-line limit of 2: a third match on one line makes
				// occurencesPerLine 3 while occurencesIndex is 2, so firstOverflowedLineIndex
				// becomes 2.
				if ((occurencesPerLine > maxNumberOfOccurrencesPerLine) && (firstOverflowedLineIndex == -1)) {					
					firstOverflowedLineIndex = occurencesIndex;
				}
				// Slide the window left by one and append the next char; a newline read here
				// resets the per-line count for the new line.
				for (int i = 0; i < wordLength - 1; i++) {
					buffer[i] = buffer[i + 1];
				}
				ch = scanner.read();
				if (ch == '\n')
					occurencesPerLine = 0;
				buffer[wordLength - 1] = ignoreCase ? (byte) Character
						.toLowerCase(ch) : (byte) ch;
			}
			if (annotationMap != null) {
				int index = 0;
				// Reaching the total limit appends "+" to every label, since more matches may lie
				// beyond the cutoff.
				boolean occurrencesOverflow = (occurencesIndex >= maxNumberOfOccurrences); 
				for (Annotation annotation : annotationMap.keySet()) {
					// Labels read like "word ( 2/5)". With firstOverflowedLineIndex 2, the
					// annotations from the second on read "word (about 2/5)" and so on, because
					// ranks may be off once matches were skipped on a crowded line.
					annotation.setText(annotation.getText() +
							" (" + (firstOverflowedLineIndex != -1 && index >= firstOverflowedLineIndex - 1 ? "about" : "") + " " + (++index) + "/"  + annotationMap.size() + (occurrencesOverflow ? "+" : "") + ")");
				}
			}
		} catch (Exception e) {
			return annotationMap;
		}

		return annotationMap;
	}

	/**
	 * Searches forward from initialOffset, case-sensitively, for the first place where
	 * wordSequence begins a longer identifier. It returns that identifier's region from
	 * getWordAtOffset with macro-reference appending. A hit is skipped if its region is null or
	 * (0,0), starts where currentWordRegion starts, or has text (minus a leading backtick) in
	 * forbiddenWords. Reaching the end returns null, and so does any exception, including one from
	 * a null currentWordRegion or forbiddenWords.
	 */
	public IRegion getRegionOfWordWithPrefix(IDocument document,
			String wordSequence, int initialOffset, Set<String> forbiddenWords, IRegion currentWordRegion) {
		try {
			if ((wordSequence != null) && (document != null))
				;
			else
				return null;

			int wordLength = wordSequence.length();

			if (wordLength == 0)
				return null;

			int documentLength = document.getLength();
			if (documentLength < wordLength)
				return null;

			byte[] buffer = new byte[wordLength];

			DVTCharacterScanner scanner = new DVTCharacterScanner(20, document,
					initialOffset, true);
			for (int i = 0; i < wordLength; i++) {
				buffer[i] = (byte) scanner.read();
			}

			byte[] wordBytes = wordSequence.getBytes();
			while (scanner.getOffset() <= documentLength) {
				String bufferText = Arrays.toString(buffer);
				if (Arrays.equals(buffer, wordBytes) && (!forbiddenWords.contains(bufferText))) {
					int offset = scanner.getOffset();

					char before = ' ';
					if (offset > wordLength)
						before = getChar(document, offset
								- wordLength - 1);
					char after = ' ';
					if (offset < documentLength)
						after = getChar(document, offset);


					// The prefix must start the identifier and be followed by more identifier
					// chars, so "ab" hits in " abc" but not in "xabc" or " ab ".
					if ((!Character.isJavaIdentifierPart(before)) && (Character
									.isJavaIdentifierPart(after))) {
						IRegion wordRegion = getWordAtOffset(document, offset, true);
						if((wordRegion != null) && (!wordRegion.equals(new Region(0, 0)))
								&& (currentWordRegion.getOffset() != wordRegion.getOffset())){
							int regionOffset = wordRegion.getOffset();
							int regionLength = wordRegion.getLength();

							String tempWord = document.get(regionOffset, regionLength);
							// A leading backtick is dropped so the returned range and the
							// forbidden-word check cover only the name; region (10,5) over "`name"
							// becomes (11,4).
							if(tempWord.startsWith("`")) {
								tempWord = tempWord.substring(1);
								regionLength--;
								regionOffset++;
								wordRegion = new Region(regionOffset, regionLength);
							}
							if(!forbiddenWords.contains(tempWord)){
								return wordRegion;
							}
						}
					}
				}
				for (int i = 0; i < wordLength - 1; i++) {
					buffer[i] = buffer[i + 1];
				}
				buffer[wordLength - 1] = (byte) scanner.read();
			}
		} catch (Exception e) {
			return null;
		}

		return null;
	}
	
	/**
	 * Walks backwards from offset - 1, first skipping non-identifier chars and then going through
	 * the identifier. It returns the position just after the first non-identifier char before that
	 * identifier, or 0 when the walk runs out. Example: in "ab cd" with offset 5, 'd' is read at
	 * pos 5, 'c' at pos 4, and the space at pos 3 returns 3, the start of "cd".
	 */
	public int goToStartOfWord(IDocument document, int offset){
		int pos = offset;
		boolean stopWhenWS = false;
		DVTCharacterScanner scanner = new DVTCharacterScanner(20, document,
				Math.max(0, pos - 1), false);
		int ch;
		while (pos >= 0) {
			ch = (char) scanner.read();
			
			if (!Character.isJavaIdentifierPart(ch) && stopWhenWS)
				return Math.max(pos, 0);
			
			if (Character.isJavaIdentifierPart(ch) && !stopWhenWS)
				stopWhenWS = true;
			
			pos--;
		}
		return 0;
	}
	
	/**
	 * Reads forward from offset, skipping non-identifier chars and then going through the
	 * identifier, and returns the index of the first non-identifier char after it. Example: "ab
	 * cd" from 0 returns 2; reaching EOF returns the document length.
	 */
	public int goToEndOfWord(IDocument document, int offset){
		int pos = offset;
		boolean stopWhenWS = false;
		DVTCharacterScanner scanner = new DVTCharacterScanner(20, document,
				pos, true);
		int ch;
		
		while ((ch = scanner.read()) != DVTCharacterScanner.EOF) {
			
			if (!Character.isJavaIdentifierPart(ch) && stopWhenWS)
				return pos;
			
			if (Character.isJavaIdentifierPart(ch) && !stopWhenWS)
				stopWhenWS = true;
			
			pos++;
		}
		return document.getLength();
	}
}
