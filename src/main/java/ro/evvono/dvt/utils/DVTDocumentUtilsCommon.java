package ro.evvono.dvt.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.ICharacterPairMatcher;

import ro.evvono.dvt.DVTSynchronizableDocument;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition;
import ro.evvono.dvt.ui.editor.DVTWordFinder;

/**
 * A class containing some DVT specific document utility methods.
 */
public class DVTDocumentUtilsCommon {

	/**
	 * The maximum distance scanned backwards from the anchor when looking for an include directive.
	 */
	public static final int MAX_INCLUDED_FILE_LENGTH = 500;
	
	/**
	 * The position category of the folding positions.
	 */
	public static final String FOLDING_POSITION = "__dvt_folding_position";

	private static final int COMMENT_MAX_LINES_TO_LOOK_UP = 3;
	private static final int BUFFER_SIZE = 100;

	protected static Set<Character> OPEN_BRACKETS = new HashSet<Character>(
			Arrays.asList('(', '[', '{'));
	protected static Set<Character> CLOSED_BRACKETS = new HashSet<Character>(
			Arrays.asList('}', ']', ')'));

	/**
	 * Checks if a passed character is an opening parantheses/bracket
	 * 
	 * @param c
	 *            the character
	 * @return <code>true</code> if the character is an opening parantheses/bracket, <code>false</code> otherwise
	 */
	public static boolean isOpenBracket(Character c) {
		if (c == null)
			return false;
		if (OPEN_BRACKETS.contains(c))
			return true;
		return false;
	}

	/**
	 * Checks if a passed character is an closing parantheses/bracket
	 * 
	 * @param c
	 *            the character
	 * @return <code>true</code> if the character is an closing parantheses/bracket, <code>false</code> otherwise
	 */
	public static boolean isClosedBracket(Character c) {
		if (c == null)
			return false;
		if (CLOSED_BRACKETS.contains(c))
			return true;
		return false;
	}

	/**
	 * Gets the whitespaces in front of a line, within a document, at a certain position.
	 * 
	 * @param insertOffset
	 *            the offset
	 * @param document
	 *            the document
	 * @return the indentation
	 */
	public static String getIndent(int insertOffset, IDocument document) {
		String line;
		try {
			if (document == null) {
				return "";
			}

			IRegion lineInfo = document.getLineInformationOfOffset(insertOffset);
			line = document.get(lineInfo.getOffset(), lineInfo.getLength());
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < line.length() && Character.isWhitespace(line.charAt(i)); i++) {
				sb.append(line.charAt(i));
			}
			return sb.toString();
		} catch (BadLocationException e) {
			return "";
		}
	}

	/**
	 * Appends a certain indentation to each line, in the text passed.
	 * 
	 * @param text
	 *            the text
	 * @param indent
	 *            the indent to be applied
	 * @param ignoreFirstLine
	 *            indicates if the first line should be ignored
	 * @return the text with the required indents
	 */
	public static @NotNull
	String appendIndentationToText(String text, String indent, boolean ignoreFirstLine) {
		if (text == null) {
			return "";
		}
		if (indent == null || indent.isEmpty()) {
			return text;
		}

		// Splits only on the platform line separator. Text with other line endings stays as a
		// single line.
		String[] lines = text.split(System.lineSeparator());
		// With ignoreFirstLine, single-line text needs no change.
		if (lines.length < 2 && ignoreFirstLine) {
			return text;
		}
		StringBuilder indentedTextSb = new StringBuilder();
		if (!ignoreFirstLine) {
			indentedTextSb.append(indent);
		}
		indentedTextSb.append(lines[0]);
		for (int i = 1; i < lines.length; i++) {
			indentedTextSb.append(System.lineSeparator()).append(indent).append(lines[i]);
		}
		return indentedTextSb.toString();
	}

	/**
	 * Checks if a {@link IRegion region} contains an {@code offset}.
	 * 
	 * @param region
	 *            the region
	 * @param offset
	 *            the offset
	 * @return <code>true</code> if the offset is contained between the start and the end of thr region,
	 *         <code>false</code> otherwise
	 */
	public static boolean regionContains(IRegion region, int offset) {
		// Both ends are inclusive, so an offset equal to offset + length also counts as inside.
		if (region.getOffset() <= offset && region.getOffset() + region.getLength() >= offset)
			return true;
		return false;
	}

	/**
	 * Gets the offset of a certain character within a document. The start of the search is from a certain position and
	 * the documents can be scanned backwards or forwards, depending on the value of the boolean argument.
	 * 
	 * @param chr
	 *            the character to search for
	 * @param startOffset
	 *            the offset where the search will start
	 * @param forward
	 *            the direction of the search. If <code>false</code> search is done backwards
	 * @param bufferSize
	 *            buffer size limit
	 * @param document
	 *            the document to scan
	 * @param partitioning
	 *            the partitioning of the document
	 * @return the offset of the character, or -1 if not found
	 * @throws BadLocationException
	 *             the bad location exception
	 */
	public static int getCharOffset(char chr, int startOffset, boolean forward, int bufferSize, IDocument document,
			String partitioning) throws BadLocationException, BadPartitioningException {
		int nextChar;
		DVTCharacterScanner cs = new DVTCharacterScanner(bufferSize, document, startOffset, forward);
		// The scan is bounded both by the scanner buffer and by bufferSize characters from the
		// start, in either direction.
		while ((nextChar = cs.read()) != -1) {
			if ((forward && cs.getOffset() > startOffset + bufferSize)
					|| (!forward && cs.getOffset() < startOffset - bufferSize)) {
				return -1;
			}
			// Only characters in the default (code) partition are matched, so comments and strings
			// are skipped. Forward reads look up offset - 1, the character just read.
			if (cs.getOffset() - (forward ? 1 : 0) >= 0
					&& !"__dftl_partition_content_type".equals(((IDocumentExtension3) document).getContentType(
							partitioning, cs.getOffset() - (forward ? 1 : 0), false))) {
				continue;
			}
			if (Character.isWhitespace((char) nextChar)) {
				continue;
			}
			if (nextChar == chr) {
				// Unreading moves the scanner back onto the matched character, so the returned
				// offset is that character's own offset.
				cs.unread();
				return cs.getOffset();
			}
		}
		return -1;
	}

	/**
	 * Gets the offset of the right bracket matching the one represented by {@code offset}.
	 * 
	 * @param offset
	 *            the offset of the left bracket
	 * @param editor
	 *            the editor where the left bracket is
	 * @param document
	 *            the document containing the brackets
	 * @return the offset of the right bracket that matches the left bracket
	 */
	public static int getMatchingRightBracketOffset(int offset, DVTEditor editor, IDocument document) {
		ICharacterPairMatcher bracketMatcher = editor.getBracketMatcher();

		IRegion closedBracketRegion = bracketMatcher.match(document, offset);
		if (closedBracketRegion == null) {
			return -1;
		}
		// The returned offset is the end of the matched region, one past its last character.
		return closedBracketRegion.getOffset() + closedBracketRegion.getLength();
	}

	/**
	 * Gets the offset of the left bracket matching the one represented by {@code offset}.
	 * 
	 * @param offset
	 *            the offset of the right bracket
	 * @param editor
	 *            the editor where the right bracket is
	 * @param document
	 *            the document containing the brackets
	 * @return the offset of the left bracket that matches the right bracket
	 */
	public static int getMatchingLeftBracketOffset(int offset, DVTEditor editor, IDocument document) {
		ICharacterPairMatcher bracketMatcher = editor.getBracketMatcher();

		IRegion closedBracketRegion = bracketMatcher.match(document, offset);
		if (closedBracketRegion == null) {
			return -1;
		}
		return closedBracketRegion.getOffset();
	}

	/**
	 * Counts the brackets found in code partitions between the two offsets.
	 * 
	 * @return <code>true</code> if the opening and closing brackets are balanced, <code>false</code> otherwise
	 */
	public static boolean hasNestedParentheses(IDocument document, int startOffset, int endOffset, String partitionType) {
		int countOpenParen = 0;

		try {
			// The result is true when opening and closing brackets in code partitions balance to
			// zero, regardless of their kinds or order.
			for (int i = startOffset; i < endOffset; i++) {
				if (((IDocumentExtension3) document).getContentType(partitionType, i, false).equals(
						"__dftl_partition_content_type")) {
					if (OPEN_BRACKETS.contains(document.getChar(i))) {
						countOpenParen++;
					} else if (CLOSED_BRACKETS.contains(document.getChar(i))) {
						countOpenParen--;
					}
				}
			}
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}

		if (countOpenParen == 0)
			return true;
		else
			return false;
	}

	/**
	 * Gets the next non-whitespace character located in a code partition, scanning from {@code offset} in the given
	 * direction.
	 */
	public static char nextCodeChar(IDocument document, int offset, String partitioning, boolean forward) {
		int nextChar = -1;
		try {
			if (document == null) {
				return Character.MAX_VALUE;
			}
			DVTCharacterScanner cs = new DVTCharacterScanner(BUFFER_SIZE, document, offset, forward);
			int documentLength = document.getLength();
			while ((nextChar = cs.read()) != -1) {
				int csOffset = cs.getOffset();
				// Stops at the document edges. Backward scans also stop one character before the
				// end.
				if (csOffset - 1 < 0 || csOffset - 1 >= documentLength) {
					break;
				}
				if (!forward) {
					if (csOffset + 1 < 0 || csOffset + 1 >= documentLength) {
						break;
					}
				}
				// Both operands test the same partition, so the check amounts to "is code". Code
				// whitespace is skipped, and the first other code character is returned.
				if ("__dftl_partition_content_type".equals(((IDocumentExtension3) document).getContentType(
						partitioning, csOffset - (forward ? 1 : 0), false))
						&& (cs.getOffset() - (forward ? 1 : 0) < 0 || "__dftl_partition_content_type"
								.equals(((IDocumentExtension3) document).getContentType(partitioning,
										csOffset - (forward ? 1 : 0), false)))) {
					if ((char) nextChar == '\n' || (char) nextChar == '\r' || Character.isWhitespace((char) nextChar)) {
						continue;
					}
					return (char) nextChar;
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// If no code character is found, the last value read is returned, cast from -1 to
		// Character.MAX_VALUE.
		return (char) nextChar;
	}

	/**
	 * Gets the offset of next significant char starting from {code offset} either forward or backward in the given
	 * document and partition.
	 * 
	 * @param document
	 *            the document to scan
	 * @param offset
	 *            the initial offset
	 * @param forward
	 *            whether the scanning is done forward of backward
	 * @param partitioning
	 *            the partitioning of the document
	 * @return offset of next code character or -1 if none was found
	 * @see #nextCodeCharOffset(IDocument, int, boolean, String, boolean, boolean)
	 */
	public static int nextCodeCharOffset(IDocument document, int offset, boolean forward, String partitioning) {
		return nextCodeCharOffset(document, offset, forward, partitioning, false, false);
	}

	/**
	 * Gets the offset of next significant char starting from {code offset} either forward or backward in the given
	 * document and partition.
	 * 
	 * @param document
	 *            the document to scan
	 * @param offset
	 *            the initial offset
	 * @param forward
	 *            whether the scanning is done forward of backward
	 * @param partitioning
	 *            the partitioning of the document
	 * @param stopAtComment
	 *            if <code>true</code>, method returns -1 if comment is encountered
	 * @param stopAtNewline
	 *            if <code>true</code>, method returns -1 if newline is encountered
	 * @return offset of next code character or -1 if none was found or a stop condition was met
	 */
	public static int nextCodeCharOffset(IDocument document, int offset, boolean forward, String partitioning,
			boolean stopAtComment, boolean stopAtNewline) {
		try {
			if (document == null) {
				return -1;
			}
			int nextChar = -1;
			DVTCharacterScanner cs = new DVTCharacterScanner(BUFFER_SIZE, document, offset, forward);
			int documentLength = document.getLength();
			while ((nextChar = cs.read()) != -1) {
				int csOffset = cs.getOffset();
				if (csOffset - 1 < 0 || csOffset - 1 >= documentLength) {
					return -1;
				}
				if (!forward) {
					if (csOffset + 1 < 0 || csOffset + 1 >= documentLength) {
						return -1;
					}
				}
				// Anything outside code counts as a comment here. With stopAtComment, the first
				// one ends the search with -1.
				if (!"__dftl_partition_content_type".equals(((IDocumentExtension3) document).getContentType(
						partitioning, csOffset - (forward ? 1 : 0), false))) {
					if (stopAtComment) {
						return -1;
					}
					continue;
				}
				if (cs.getOffset() - (forward ? 1 : 0) >= 0
						&& !"__dftl_partition_content_type".equals(((IDocumentExtension3) document).getContentType(
								partitioning, csOffset - (forward ? 1 : 0), false))) {
					if (stopAtComment) {
						return -1;
					}
					continue;
				}
				if ((char) nextChar == '\n' || (char) nextChar == '\r') {
					if (stopAtNewline) {
						return -1;
					}
					continue;
				}
				if (!Character.isWhitespace((char) nextChar))
					break;
			}
			// The offset reflects the scanner's position after the last read, including when the
			// scanner runs out of input.
			return cs.getOffset();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return -1;
		}
	}

	/**
	 * Gets the next non-whitespace character located in a code partition and its offset, following a given offset in
	 * the given document and partition.
	 * 
	 * @param document
	 *            the document to scan
	 * @param offset
	 *            the initial offset
	 * @param forward
	 *            whether the scanning is done forward of backward
	 * @param partitioning
	 *            the partitioning of the document
	 * @return Object array containing the next code character (character) and its offset (integer)
	 */
	public static Object[] nextCodeCharOffsetPair(IDocument document, int offset, boolean forward, String partitioning) {
		try {
			if (document == null) {
				return null;
			}
			Object[] result = new Object[2];
			int nextChar = -1;
			DVTCharacterScanner cs = new DVTCharacterScanner(BUFFER_SIZE, document, offset, forward);
			int documentLength = document.getLength();
			while ((nextChar = cs.read()) != -1) {
				int csOffset = cs.getOffset();
				if (csOffset - 1 < 0 || csOffset - 1 >= documentLength) {
					return null;
				}
				if (!forward) {
					if (csOffset + 1 < 0 || csOffset + 1 >= documentLength) {
						return null;
					}
				}
				if ("__dftl_partition_content_type".equals(((IDocumentExtension3) document).getContentType(
						partitioning, csOffset - (forward ? 1 : 0), false))
						&& (cs.getOffset() - (forward ? 1 : 0) < 0 || "__dftl_partition_content_type"
								.equals(((IDocumentExtension3) document).getContentType(partitioning,
										csOffset - (forward ? 1 : 0), false)))) {
					if (Character.isWhitespace((char) nextChar) || (char) nextChar == '\n' || (char) nextChar == '\r') {
						continue;
					}
					break;
				}
			}
			// Steps back onto the found character, so the pair holds that character and its own
			// offset.
			cs.unread();
			result[0] = (char) nextChar;
			result[1] = cs.getOffset();
			return result;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Check if there is a whitespace-only content before the given offset, on the same line, until the start of the
	 * line.
	 * 
	 * @param offset
	 *            the offset
	 * @param document
	 *            the document
	 * @param partition
	 *            the partition
	 * @return <code>true</code> if there is a path of whitespaces between the beginning of the line where {@code offset}
	 *         is located and {@code offset}
	 * @throws BadLocationException
	 *             if the location is bad
	 */
	public static boolean isEmptyLineBefore(int offset, IDocument document, String partition) throws BadLocationException {
		int lineOffset = document.getLineOffset(document.getLineOfOffset(offset));

		// Looks backward from offset - 1 for code. Reaching the line start, or getting -1 for
		// nothing found, means only whitespace or comments lie before the offset.
		int nextCodeCharOffset = DVTDocumentUtils.nextCodeCharOffset(document, offset - 1, false, partition);
		if (nextCodeCharOffset <= lineOffset) {
			return true;
		}
		return false;
	}

	/**
	 * Check if two offsets are part of the same line.
	 * 
	 * @param document
	 *            the document
	 * @param offset1
	 *            the offset1
	 * @param offset2
	 *            the offset2
	 * @return <code>true</code> if the text between {@code offset1} and {@code offset2} is on the same line,
	 *         <code>false</code> otherwise
	 * @throws BadLocationException
	 *             the bad location exception
	 */
	public static boolean isOnTheSameLine(IDocument document, int offset1, int offset2) throws BadLocationException {
		int lineOffset1 = document.getLineOffset(document.getLineOfOffset(offset1));
		int lineOffset2 = document.getLineOffset(document.getLineOfOffset(offset2));
		if (lineOffset1 == lineOffset2) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the line offset for a certain line within a document.
	 * 
	 * @param document
	 *            the document
	 * @param line
	 *            the line
	 * @return the line offset
	 * @throws Exception
	 *             the exception
	 */
	public static int documentLineOffset(Object document, int line) throws Exception {
		return ((IDocument) document).getLineOffset(line);
	}

	/**
	 * Add a position to a {@link IDocument}.
	 * 
	 * @param document
	 *            the document
	 * @param string
	 *            the position category
	 * @param position
	 *            the position
	 * @throws Exception
	 *             the exception
	 */
	public static void addDocumentPosition(Object document, String string, Object position) throws Exception {
		((IDocument) document).addPosition(string, (Position) position);
	}

	/**
	 * Add a list of positions to a document.
	 * 
	 * @param document
	 *            the document
	 * @param category
	 *            the category of the position to be added
	 * @param positions
	 *            the positions
	 * @throws Exception
	 *             the exception
	 */
	public static void addDocumentPositions(IDocument document, String category, Collection<Position> positions)
			throws Exception {
		// A null collection of positions throws here. A null document returns before that check.
		if (document == null || positions.isEmpty()) {
			return;
		}
		// A DVTSynchronizableDocument receives the positions in a single call, while other
		// documents get one addPosition call per position.
		if (!(document instanceof DVTSynchronizableDocument)) {
			for (Position position : positions) {
				document.addPosition(category, position);
			}
		} else {
			((DVTSynchronizableDocument) document).addPositions(category, positions);
		}
	}

	
	
	/**
	 * Gets the current line comment. The {@code offset} must be located to the left of the string
	 * to be retrieved.
	 * 
	 * @param document
	 *            the document
	 * @param offset
	 *            the offset
	 * @param partitioning
	 *            the partitioning
	 * @return the inline comment or "" if no comment was found
	 */
	public static String getInlineComment(IDocument document, int offset, String partitioning) {
		String contentType;
		try {
			if (offset < 0) {
				return "";
			}

			int nextChar;
			String[] commentTypes = DVTDocumentUtilsCommon.getMLandSLFromPartition(partitioning);
			if (commentTypes == null) {
				return "";
			}

			DVTCharacterScanner cs = new DVTCharacterScanner(BUFFER_SIZE, document, offset, true);
			while (true) {
				if ((nextChar = cs.read()) == -1) {
					return "";
				}
				if (cs.getOffset() - 1 < 0) {
					return "";
				}
				// An inline comment must start on the same line, so a line break ends the search
				// with "".
				if ((char) nextChar == '\n' || (char) nextChar == '\r') {
					return "";
				}

				if (Character.isWhitespace((char) nextChar)) {
					continue;
				}

				contentType = ((IDocumentExtension3) document).getContentType(partitioning, cs.getOffset() - 1, false);
				if (contentType.equals("__dftl_partition_content_type")) {
					return "";
				}

				if (contentType.equals(commentTypes[0]) || contentType.equals(commentTypes[1])) {
					break;
				}
			}

			String appendedComment = DVTDocumentUtilsCommon.getComment(cs, document, partitioning, contentType,
					commentTypes, true);
			return appendedComment;
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
			return "";
		}
	}

	/**
	 * Gets the comment found above the declaration located at {@code line} number
	 * 
	 * @param document
	 *            the document
	 * @param line
	 *            the line number where the declaration is located
	 * @param partitioning
	 *            the partitioning
	 * @return the found comment or "" if no comment was found
	 */
	public static String getAboveComment(IDocument document, int line, String partitioning) {

		String contentType;
		try {

			String[] commentTypes = DVTDocumentUtilsCommon.getMLandSLFromPartition(partitioning);
			if (commentTypes == null) {
				return "";
			}

			// The search ends at the newline just before the declaration line. Line 0 leaves
			// nothing to search.
			int commentLookAreaEndOffset = document.getLineOffset(line) - 1;

			if (commentLookAreaEndOffset <= 0) {
				return "";
			}

			int nextChar;
			// Only the COMMENT_MAX_LINES_TO_LOOK_UP lines above the declaration are searched for a
			// comment.
			int upperLineLimit = Math.max(0, line - COMMENT_MAX_LINES_TO_LOOK_UP);

			DVTCharacterScanner cs = new DVTCharacterScanner(BUFFER_SIZE, document, commentLookAreaEndOffset, false);
			while ((nextChar = cs.read()) != -1) {
				int csOffset = cs.getOffset();
				if (cs.getOffset() < 0) {
					return "";
				}

				int currentLine = document.getLineOfOffset(cs.getOffset() - 1);
				if (currentLine < upperLineLimit) {
					return "";
				}

				if (Character.isWhitespace((char) nextChar)) {
					continue;
				}

				contentType = ((IDocumentExtension3) document).getContentType(partitioning, csOffset, false);
				// Reaching code before a comment means the declaration has no comment above it.
				if (contentType.equals("__dftl_partition_content_type")) {
					return "";
				}

				if (contentType.equals(commentTypes[0]) || contentType.equals(commentTypes[1])) {
					String appendedComment = DVTDocumentUtilsCommon.getComment(cs, document, partitioning, contentType,
							commentTypes, false);
					return appendedComment;
				}
			}

			return "";
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
			return "";
		}

	}

	/**
	 * Collects the text of the comment the scanner is positioned in, reading forward for inline comments and backward
	 * otherwise.
	 */
	private static String getComment(DVTCharacterScanner cs, IDocument document, String partition,
			String startContentType, String[] commentTypes, boolean isInline) {
		try {
			int nextChar;
			String currentContentType;
			char currentChar;
			String result = "";

			// Inline comments are read forward from the current position. Comments above a
			// declaration are read backward, starting one past the current position.
			int direction = isInline ? 0 : 1;

			cs.setOffset(cs.getOffset() + direction);
			int nextLineOfCode = -1;
			// Records the line of the code preceding the comment, so that a trailing comment on
			// that line is not taken as the one above.
			if (!isInline) {
				int nextCodeOffset = DVTDocumentUtilsCommon.nextCodeCharOffset(document, cs.getOffset(), false,
						partition);
				if (nextCodeOffset != -1) {
					nextLineOfCode = document.getLineOfOffset(nextCodeOffset);
				}
			}

			while ((nextChar = cs.read()) != -1) {
				int currOffset = cs.getOffset();
				if (currOffset - (isInline ? 1 : 0) < 0) {
					return "";
				}
				currentChar = (char) nextChar;
				currentContentType = ((IDocumentExtension3) document).getContentType(partition,
						cs.getOffset() - (isInline ? 1 : 0), false);
				if (!Character.isWhitespace((char) nextChar) || (char) nextChar == '\n' || (char) nextChar == '\r') {
					if (!currentContentType.equals(startContentType)) {
						return Utils.formatComment(result);
					}
					if ((char) nextChar == '\n' || (char) nextChar == '\r') {
						// A single-line inline comment ends at its line break.
						if (isInline && commentTypes[0].equals(currentContentType)) {
							return result;
						}
						result = appendOrPrepend(result, currentChar, isInline);
						continue;
					}

					if (!currentContentType.equals(startContentType)) {
						break;
					}
					// A comment sharing its line with the preceding code belongs to that code
					if (!isInline && possibleInlineComment(document, currOffset, nextLineOfCode)) {
						// When the comment shares a line with earlier code, a single-line comment
						// returns only the part gathered so far, while a multi-line one yields "".
						if ("__vlog_sl_comment".equals(startContentType)) {
							String formattedComment = Utils.formatComment(result);
							return formattedComment;
						} else
							return "";
					}
					result = appendOrPrepend(result, currentChar, isInline);
				} else {
					result = appendOrPrepend(result, currentChar, isInline);
				}
			}
			cs.setOffset(cs.getOffset() + direction);
			String formattedComment = Utils.formatComment(result);
			return formattedComment;
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
			return "";
		}
	}

	/**
	 * Either append or prepend {@code currentChar} to the end or start of the given {@code comment}, based on the
	 * boolean {@code append}
	 * 
	 * @param comment
	 *            the comment
	 * @param currentChar
	 *            the current char offset
	 * @param append
	 *            the state (boolean) for specifying append or prepend
	 * @return the appended comment
	 */
	public static String appendOrPrepend(String comment, Character currentChar, boolean append) {
		String commentReturned;
		if (append) {
			commentReturned = comment + Character.toString(currentChar);
		} else {
			commentReturned = Character.toString(currentChar) + comment;
		}
		return commentReturned;
	}

	/**
	 * True when currOffset is on the same line as the preceding code. A line of -1 means no code
	 * was found.
	 */
	private static boolean possibleInlineComment(IDocument document, int currOffset, int nextCodeCharLine)
			throws BadLocationException {
		if (nextCodeCharLine == -1) {
			return false;
		}
		if (nextCodeCharLine == document.getLineOfOffset(currOffset)) {
			return true;
		} else
			return false;
	}

	/**
	 * Gets the formatted comment.
	 * 
	 * @param appendedComment
	 *            the appended comment
	 * @return the formatted comment
	 */
	public static String getFormattedComment(String appendedComment) {
		if (appendedComment == null) {
			return "";
		}
		return appendedComment.replace("\r\n", " ").replace("\n", " ");
	}

	/**
	 * Gets the single-line and multi-line comment content types of a partitioning.
	 * 
	 * @return an array holding the single-line and the multi-line comment types, or <code>null</code> for an unknown
	 *         partitioning
	 */
	public static String[] getMLandSLFromPartition(String partition) {
		// The two-element result holds the single-line type at index 0 and the multi-line type at
		// index 1. A null partition throws.
		String[] result = new String[2];
		switch (partition) {
		case "__vlog_partitioning":
			result[0] = "__vlog_sl_comment";
			result[1] = "__vlog_ml_comment";
			return result;
		case "__vhdl_partitioning":
			result[0] = "__vhdl_sl_comment";
			result[1] = "__vhdl_ml_comment";
			return result;
		case "__e_partitioning":
			result[0] = "__e_sl_comment";
			result[1] = "__e_ml_comment";
			return result;
		case "__pss_partitioning":
			result[0] = "__pss_sl_comment";
			result[1] = "__pss_ml_comment";
			return result;
		default:
			return null;
		}
	}

	/**
	 * Gets the matches of all words, from a list, found in a backward scan of a document started at a certain offset.
	 * 
	 * @param document
	 *            the document to scan
	 * @param words
	 *            the words to search
	 * @param minOffsetLimit
	 *            the min offset limit
	 * @param offset
	 *            the offset at which to start
	 * @param includePreprocDir
	 *            if <code>true</code> it will look only for words which are prepended by the backtick character
	 * @param allowOnlyWhitespaces
	 *            if <code>true</code> the backward scan stops at the first character which is not part of a word,
	 *            a whitespace or '`'
	 * @return Map word to a list of offsets where it was found if any, or an empty map.
	 */
	public static final Map<String, List<Integer>> getAllBackwardListOfOffsetsForWords(IDocument document,
			Set<String> words, int minOffsetLimit, int offset, boolean includePreprocDir, boolean allowOnlyWhitespaces) {
		try {
			Map<String, List<Integer>> result = new HashMap<String, List<Integer>>();
			DVTCharacterScanner scanner = new DVTCharacterScanner(BUFFER_SIZE / 5, document, Math.max(0, offset), false);
			int ch = -1;
			String content = null;
			String currWord = "";

			// Scans backward down to minOffsetLimit. Words are built by prepending, because
			// characters arrive in reverse order.
			while (scanner.getOffset() >= minOffsetLimit) {
				ch = scanner.read();
				if (ch == -1) {
					scanner.unread();
					break;
				}
				// skip anything that is not code
				content = ((IDocumentExtension3) document).getContentType("__vlog_partitioning",
						scanner.getOffset(), false);
				if (!content.equals("__dftl_partition_content_type")) {
					continue;
				}
				if (Character.isJavaIdentifierPart(ch)) { // if part of an
															// identifier
					currWord = (char) ch + currWord;
					continue;
				} else {
					// With allowOnlyWhitespaces, any separator other than whitespace or a backtick
					// ends the whole search.
					if (allowOnlyWhitespaces && !Character.isWhitespace(ch) && (char) ch != '`') {
						break;
					}
					// if we found a word
					if (words.contains(currWord)) {
						// check for `
						if (includePreprocDir
								&& !isPrecededByBacktickSkippingWS(document, scanner.getOffset(), minOffsetLimit)) {
							currWord = "";
							continue;
						}
						// if word was found
						if (!result.containsKey(currWord)) {
							result.put(currWord, new ArrayList<Integer>());
						}
						// scanner returns an offset 1 character before
						result.get(currWord).add(scanner.getOffset() - 1);
					}
					// set word to empty
					currWord = "";
				}
			}
			return result;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return Collections.emptyMap();
	}

	/**
	 * Checks if the character preceding the offset, skipping any whitespace, is a backtick.
	 * 
	 * @param document
	 *            the document
	 * @param offset
	 *            the offset
	 * @param minOffset
	 *            the min offset
	 * @return <code>true</code> if a backtick was found preceding {@code offset}, <code>false</code> otherwise
	 */
	private static boolean isPrecededByBacktickSkippingWS(IDocument document, int offset, int minOffset) {
		DVTCharacterScanner scanner = new DVTCharacterScanner(BUFFER_SIZE / 5, document, offset, false);
		int pos = offset;
		char ch;
		// Reads at most offset - minOffset characters. Running out without finding a
		// non-whitespace character counts as no backtick.
		while (pos > minOffset) {
			ch = (char) scanner.read();
			if (!Character.isWhitespace(ch)) {
				if (ch == '`') {
					return true;
				} else {
					return false;
				}
			}
			pos--;
		}
		return false;
	}

	public static int convertPositionToLine(IDocument document, int offset) {
		try {
			// The returned line numbers are 1-based. An offset equal to the length is allowed,
			// since it is the end position.
			if (document == null || document.getLength() < offset) {
				return -1;
			}
			return document.getLineOfOffset(offset) + 1;
		} catch (BadLocationException e) {
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return -1;
	}

	public static int convertLineToOffset(IDocument document, int line) {
		try {
			if (document == null) {
				return -1;
			}
			// The line argument is 1-based, matching convertPositionToLine.
			return document.getLineOffset(line - 1);
		} catch (BadLocationException e) {
			return -1;
		}
	}

	public static MatchBeginEndPositionInfo getMatchingBeginEndBlockForOffset(int offset, IDocument document,
			DVTWordFinder wordFinder) {
		return getMatchingBeginEndBlockForOffset(offset, document, wordFinder, false);
	}

	/**
	 * Gets the matching <code>begin-end</code> block for an <code>offset</code> located inside a document.
	 * 
	 * @param offset
	 *            the offset
	 * @param document
	 *            the document
	 * @param wordFinder
	 *            the finder of the word at {@code offset}
	 * @param shouldLookForOptionalSyntax
	 *            whether the optional syntax following a block end is included in the region
	 * @return the matching region information, or <code>null</code> on error
	 */
	public static MatchBeginEndPositionInfo getMatchingBeginEndBlockForOffset(int offset, IDocument document,
			DVTWordFinder wordFinder, boolean shouldLookForOptionalSyntax) {
		try {
			IRegion region = wordFinder.getWordAtOffset(document, offset, true);
			// A zero-length word region at offset 0 counts as no word, so the caret offset is used
			// as an empty region.
			if (region.getLength() == 0 && region.getOffset() == 0) {
				region = new Region(offset, 0);
			}

			if (!document.containsPositionCategory(FOLDING_POSITION)) {
				return new MatchBeginEndPositionInfo(region, null);
			}
			Position[] positions = document.getPositions(FOLDING_POSITION);
			if (positions == null) {
				return new MatchBeginEndPositionInfo(region, null);
			}

			String word = document.get(region.getOffset(), region.getLength());
			// For a "begin" word, the first END that balances the nesting closes the block,
			// whatever the type of the start positions.
			if (shouldLookForOptionalSyntax && word.equalsIgnoreCase("begin")) {
				int nested = 1;
				for (int i = 0; i < positions.length; i++) {
					DVTFoldingPosition currentPosition = (DVTFoldingPosition) positions[i];
					if (region.getOffset() < currentPosition.getOffset()) {
						if (currentPosition.getSubType() == DVTFoldingPosition.SubType.END) {
							nested--;
							if (nested == 0) {
								int optionalEndSyntaxLength = getOptionalEndSyntaxLength(document,
										currentPosition.getOffset());
								int regionLength = currentPosition.getOffset() - region.getOffset()
										+ optionalEndSyntaxLength;
								return new MatchBeginEndPositionInfo(new Region(region.getOffset(), regionLength),
										DVTFoldingPosition.SubType.START);
							}
						} else if (currentPosition.getSubType() == DVTFoldingPosition.SubType.START) {
							nested++;
						}
					}
				}
			}

			int startIndex = -1;
			DVTFoldingPosition blockPosition = null;
			for (int i = 0; i < positions.length; i++) {
				DVTFoldingPosition currentPosition = (DVTFoldingPosition) positions[i];
				if (currentPosition.getType() != DVTFoldingPosition.Type.PAREN) {
					// If the current word found is the optional end syntax of
					// a named block then go back to the START one and compute
					// the matching region
					if (shouldLookForOptionalSyntax && currentPosition.getSubType() == DVTFoldingPosition.SubType.END
							&& currentPosition.overlapsWith(region.getOffset() - 2, region.getLength())) {
						blockPosition = currentPosition;
						startIndex = i;
						break;
					}

					if (currentPosition.overlapsWith(region.getOffset(), region.getLength())) {
						// Picks the innermost block: the match is kept unless the next position
						// also lies within the word, in which case the loop moves on to that one.
						if (i + 1 >= positions.length
								|| !((DVTFoldingPosition) positions[i + 1]).isIncludedBy(region.getOffset(),
										region.getLength()) || ((DVTFoldingPosition) positions[i + 1]).length == 0) {
							blockPosition = currentPosition;
							startIndex = i;
							break;
						}
					}
				}
			}

			if (blockPosition != null && startIndex >= 0 && startIndex < positions.length) {
				return computeMatchingRegion(document, region, positions, startIndex, blockPosition,
						shouldLookForOptionalSyntax);
			}
			return new MatchBeginEndPositionInfo(region, null);
		} catch (BadPositionCategoryException | BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	private static MatchBeginEndPositionInfo computeMatchingRegion(IDocument document, IRegion region,
			Position[] positions, int startIndex, DVTFoldingPosition blockPosition, boolean shouldLookForOptionalSyntax) {
		int nested = 1;
		DVTFoldingPosition.SubType positionSubType = blockPosition.getSubType();

		if (positionSubType == DVTFoldingPosition.SubType.START) {
			for (int i = startIndex + 1; i < positions.length; i++) {
				DVTFoldingPosition currentPosition = (DVTFoldingPosition) positions[i];
				if (currentPosition.getType() == blockPosition.getType()) {
					DVTFoldingPosition.SubType currentSubType = currentPosition.getSubType();
					if (currentSubType == DVTFoldingPosition.SubType.START) {
						nested++;
					} else if (currentSubType == DVTFoldingPosition.SubType.END) {
						nested--;
					}
					if (nested <= 0) {
						if (shouldLookForOptionalSyntax) {
							int optionalEndSyntaxLength = getOptionalEndSyntaxLength(document,
									currentPosition.getOffset());
							int regionLength = currentPosition.getOffset() - region.getOffset()
									+ optionalEndSyntaxLength;
							region = new Region(region.getOffset(), regionLength);
						} else {
							// The region runs from the start word through the end position,
							// inclusive. For example, a start at 10 and an end at 40 give the
							// region (10, 31).
							region = new Region(region.getOffset(), currentPosition.getOffset() - region.getOffset()
									+ 1);
						}
						break;
					}
				}
			}
		} else if (positionSubType == DVTFoldingPosition.SubType.END) {
			for (int i = startIndex - 1; i >= 0; i--) {
				DVTFoldingPosition currentPosition = (DVTFoldingPosition) positions[i];
				if (currentPosition.getType() == blockPosition.getType()) {
					DVTFoldingPosition.SubType currentSubType = currentPosition.getSubType();
					if (currentSubType == DVTFoldingPosition.SubType.START) {
						nested--;
					} else if (currentPosition.getSubType() == DVTFoldingPosition.SubType.END) {
						nested++;
					}
					if (nested <= 0) {
						// An ELSEIF start does not open the chain, so the backward scan keeps
						// going past it until the first start of the same type.
						if (currentPosition.getMeta() != DVTFoldingPosition.ELSEIF) {
							if (shouldLookForOptionalSyntax) {
								int optionalEndSyntaxLength = getOptionalEndSyntaxLength(document, region.getOffset());
								int regionLength = region.getOffset() - currentPosition.getOffset()
										+ optionalEndSyntaxLength;
								region = new Region(currentPosition.getOffset(), regionLength);
							} else {
								// The backward result runs from the matching start to the end of
								// the clicked word. For example, a start at 10 and a word at 40 of
								// length 3 give the region (10, 33).
								region = new Region(currentPosition.getOffset(), region.getOffset()
										- currentPosition.getOffset() + region.getLength());
							}
							break;
						}
					}
				}
			}
		}
		return new MatchBeginEndPositionInfo(region, positionSubType);
	}

	private static int getOptionalEndSyntaxLength(IDocument document, int currOffset) {
		try {
			int optionalSyntaxLength = 0;
			// A ';' directly after the end position means there is no label, so nothing is added.
			int nextOffset = currOffset + 1;
			char nextChar = document.getChar(nextOffset);
			if (nextChar == ';') {
				return 0;
			}
			// Scans forward to the first ';' after the end keyword. If there is none, the document
			// bound throws, which is logged, and the result is 0.
			while (nextChar != ';') {
				nextOffset++;
				optionalSyntaxLength++;
				nextChar = document.getChar(nextOffset);
			}
			// The +1 covers the ';' itself. For example, ":lbl;" after the end gives a length of
			// 5.
			return optionalSyntaxLength + 1;
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return 0;
	}

	/**
	 * Heuristic method to find the region containing the file defined by the include directive.
	 * 
	 * @param document
	 *            the document where we look for the file
	 * @param anchor
	 *            the offset in document where we look for the file
	 * @param sb
	 *            the dvt string builder into which we store the found file
	 * @return the region containing the file defined by the include directive
	 * @see IRegion#getOffset() includeRegion.getOffset()
	 * @see IRegion#getLength() includeRegion.getLength()
	 */
	public static IRegion getIncludedFileRegion(IDocument document, int anchor, DVTStringBuilder sb) {
		try {
			int offset;
			for (offset = anchor; offset >= 0 && offset < document.getLength(); offset--) {
				char c = document.getChar(offset);
				if (Character.isWhitespace(c) || c == ';' || c == ',' || c == '"' || c == '<' || c == '>') {
					break;
				}
				if (sb != null) {
					sb.prepend(c);
				}
			}
			int start = offset;
			boolean foundImport = false;
			DVTStringBuilder matchInclude = new DVTStringBuilder();
			// Scans backward from just before the file name for "`include", stopping at a quote,
			// an angle bracket, a newline, or once the scan is more than MAX_INCLUDED_FILE_LENGTH
			// characters behind the anchor.
			for (offset = offset - 1; offset >= 0; offset--) {
				char c = document.getChar(offset);
				if (c == '<' || c == '>' || c == '"') {
					break;
				}
				if (c == '\n') {
					break;
				}
				if (anchor - offset > MAX_INCLUDED_FILE_LENGTH) {
					break;
				}
				// Holds only the last eight characters read, so the equality test below slides a
				// window the size of "`include" across the text.
				matchInclude.prepend(c);
				if (matchInclude.length() > "`include".length()) {
					matchInclude.deleteLastChar();
				}
				if (matchInclude.toString().equals("`include")) {
					foundImport = true;
					break;
				}
			}
			if (!foundImport) {
				return null;
			}
			offset = anchor;
			for (int length = document.getLength(); offset < length; offset++) {
				char c = document.getChar(offset);
				if (Character.isWhitespace(c) || c == ';' || c == ',' || c == '"' || c == '<' || c == '>' || c == '\n') {
					break;
				}
				// The anchor character was already prepended by the backward loop, so it is
				// skipped here to avoid adding it twice.
				if (offset != anchor && sb != null) {
					sb.append(c);
				}
			}
			int end = offset;
			// Start and end are the delimiter offsets around the name, so the region excludes
			// them. For example, delimiters at 9 and 15 give the region (10, 5).
			if (start == end) {
				return new Region(start, 0);
			} else {
				return new Region(start + 1, end - start - 1);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Method returning the file name from the source code.
	 * 
	 * @param document
	 *            the document
	 * @param offset
	 *            the offset in document
	 * 
	 * @return the file name of the included file if found else {@code null}
	 */
	public static String getIncludedFileName(IDocument document, int offset) {
		if (document == null) {
			return null;
		}
		DVTStringBuilder sb = new DVTStringBuilder();
		IRegion region = getIncludedFileRegion(document, offset, sb);
		if (region == null) {
			return null;
		}
		String text = sb.toString();
		// A leading backtick means the name is a macro, not a literal file name.
		if (text.isEmpty() || text.charAt(0) == '`') { // a previously `defined file name
			return null;
		} else {
			return text;
		}
	}

	/**
	 * Gets the text at the given {@code Region}.
	 * 
	 * @param document
	 *            the document
	 * @param region
	 *            the region
	 * @return the text at region
	 */
	public static String getTextAtRegion(IDocument document, IRegion region) {
		try {
			if (document == null || region == null) {
				return null;
			}
			return document.get(region.getOffset(), region.getLength());
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Pairs every closing bracket with the last unmatched opening bracket, regardless of the bracket kind.
	 * 
	 * @return the index pairs of the opening and closing brackets
	 */
	public static List<int[]> findParenthesesPairs(String input) {
		List<int[]> pairs = new ArrayList<>();
		Deque<Integer> stack = new ArrayDeque<>();

		for (int i = 0; i < input.length(); i++) {
			char currentChar = input.charAt(i);

			if (OPEN_BRACKETS.contains(currentChar)) {
				stack.push(i);
			} else if (CLOSED_BRACKETS.contains(currentChar)) {
				// Closing brackets with no pending opener are ignored, and openers left unmatched
				// produce no pair.
				if (!stack.isEmpty()) {
					int openIndex = stack.pop();
					pairs.add(new int[]{openIndex, i});
				}
			}
		}

		return pairs;
	}
}
