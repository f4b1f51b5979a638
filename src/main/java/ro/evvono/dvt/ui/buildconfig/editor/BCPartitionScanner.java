package ro.evvono.dvt.ui.buildconfig.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Scanner for BC documents.<br>
 */
public class BCPartitionScanner extends BufferedRuleBasedScanner implements IPartitionTokenScanner {
	// <editor-fold defaultstate="collapsed" desc="Fields">

	public static final int ML_COMMENT = 0;
	/**
	 * Scanner states. CODE_SLASH and ML_COMMENT_STAR are transient states and never name a
	 * partition of their own.
	 */
	public static final int SL_COMMENT = 1;
	public static final int LITERAL = 2;
	public static final int CODE = 3;
	public static final int CODE_SLASH = 4;
	public static final int ML_COMMENT_STAR = 5;

	public static final String BC_PARTITIONING = "__BC_partitioning";
	/**
	 * Plain section text uses the document's default content type, so setPartialRange resumes it
	 * as CODE.
	 */
	public static final String BC_SECTION = IDocument.DEFAULT_CONTENT_TYPE;
	public static final String BC_LITERAL = "__BC_literal";
	public static final String BC_SL_COMMENT = "__BC_sl_comment";
	public static final String BC_ML_COMMENT = "__BC_ml_comment";

	private int fState = CODE;

	private int fTokenLength = 0;

	private int fPrefixLength = 0;

	private boolean fBackslash = false;

	private boolean fIgnoreNextNL = false;

	/**
	 * fPrevChar starts as '\r' so that a comment marker at the very start of the range counts as
	 * following a line break.
	 */
	private int fChar = 'a';

	private int fPrevChar = '\r';

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="nextToken">
	/**
	 * @see IPartitionTokenScanner#nextToken
	 */
	public IToken nextToken() {
		// The prefix, meaning the marker characters already read for the next partition, becomes
		// the start of the new token.
		if (fTokenOffset >= 0) {
			fTokenOffset += fTokenLength;
			fTokenLength = fPrefixLength;
			fPrefixLength = 0;

		} else {
			fTokenOffset += (fTokenLength + fPrefixLength);
			fTokenLength = 0;
			fPrefixLength = 0;
		}

		// A '/' or '#' opens a comment only after whitespace or a line break, so a path like a/b
		// stays in the section.
		while ((fChar = read()) != EOF) {
			++fTokenLength;

			boolean isBackslash = false;

			switch (fState) {
			case CODE:
				if ((fChar == '/')
						&& (fPrevChar == '\n' || fPrevChar == '\r' || fPrevChar == ' ' || fPrevChar == '\t')) {
					fState = CODE_SLASH;
				} else if (fChar == '#'
						&& (fPrevChar == '\n' || fPrevChar == '\r' || fPrevChar == ' ' || fPrevChar == '\t')) {
					fState = SL_COMMENT;

					// If the marker is the first character, the comment simply continues the
					// current token; otherwise the section before it is returned first and the
					// marker is carried over as a 1-character prefix.
					if ((fTokenLength - 1) > 0) {
						fTokenLength--;
						fPrefixLength = 1;

						fPrevChar = fChar;
						return new Token(BC_SECTION);
					}
				} else if (fChar == '"') {
					fState = LITERAL;

					if ((fTokenLength - 1) > 0) {
						// end of section (section ending, literal starting)
						fTokenLength--;
						fPrefixLength = 1;

						fPrevChar = fChar;
						return new Token(BC_SECTION);
					}
				}
				break;
			case CODE_SLASH:
				if (fChar == '*') {
					fState = ML_COMMENT;

					if ((fTokenLength - 2) > 0) {
						// end of section (section ending, ml comment starting)
						fTokenLength -= 2;
						fPrefixLength = 2;

						fPrevChar = fChar;
						return new Token(BC_SECTION);
					}
				} else if (fChar == '/') {
					fState = SL_COMMENT;

					if ((fTokenLength - 2) > 0) {
						// end of section (section ending, sl comment starting)
						fTokenLength -= 2;
						fPrefixLength = 2;

						fPrevChar = fChar;
						return new Token(BC_SECTION);
					}
				} else {
					fState = CODE;
				}
				break;
			case SL_COMMENT:
				if (fChar == '\r' || fChar == '\n') {

					if (fChar == '\r') {

						// a following \n belongs to the same line end
						int pushBack = read();
						// With "\r\n" both characters end the comment; a lone '\r' puts the next
						// character back.
						if (pushBack != '\n') {
							unread();
						} else {
							// Discard EOL incrementing token length
							fTokenLength++;
						}
					}

					fState = CODE;
					if (fTokenLength > 0) {
						// the comment buffered up to now must be returned
						fPrevChar = fChar;
						return new Token(BC_SL_COMMENT);
					}
				}
				break;
			case ML_COMMENT:
				if (fChar == '*') {
					fState = ML_COMMENT_STAR;
				}
				break;
			case ML_COMMENT_STAR:
				if (fChar == '*') {
					fState = ML_COMMENT_STAR;

				} else if (fChar == '/') {
					fState = CODE;
					if (fTokenLength > 0) {
						// the comment buffered up to now must be returned
						fPrevChar = fChar;
						return new Token(BC_ML_COMMENT);
					}
				} else {
					fState = ML_COMMENT;
				}
				break;
			case LITERAL:
				// after a backslash the character is escaped
				if (fBackslash) {
					// An escaped space or tab keeps escape mode going for the next character; line
					// breaks do not.
					if (Character.isWhitespace(fChar) && fChar != '\r' && fChar != '\n') {
						isBackslash = true;
					}

				} else {
					// A line break ends an unterminated literal. A '\n' right after '\r' does not
					// end it a second time, because fIgnoreNextNL is set.
					if (fChar == '\r' || (fChar == '\n' && !fIgnoreNextNL)) {
						// Newline is not allowed in a literal (MOST of the
						// times)
						// Finish off current token.
						fState = CODE;
						if (fTokenLength > 0) {
							// the literal buffered up to now must be
							// returned
							fPrevChar = fChar;
							return new Token(BC_LITERAL);
						}

					} else if (fChar == '"') {
						// End of the literal
						fState = CODE;
						if (fTokenLength > 0) {
							// the literal buffered up to now must be returned
							fPrevChar = fChar;
							return new Token(BC_LITERAL);
						}
					}
				}
				break;
			default:
				break;
			}

			// A doubled backslash cancels out, so in "\\" the second backslash does not escape the
			// following quote.
			fBackslash = (!fBackslash && fChar == '\\') || isBackslash;

			fIgnoreNextNL = (fChar == '\r');
			fPrevChar = fChar;
		}

		// At end of input the unfinished token takes the partition of the current state; a
		// trailing lone '/' still counts as section text.
		if (fTokenLength > 0) {
			switch (fState) {
			case ML_COMMENT_STAR:
			case ML_COMMENT:
				return new Token(BC_ML_COMMENT);
			case SL_COMMENT:
				return new Token(BC_SL_COMMENT);
			case LITERAL:
				return new Token(BC_LITERAL);
			case CODE:
				return new Token(BC_SECTION);
			case CODE_SLASH:
				return new Token(BC_SECTION);
			}
		}
		return Token.EOF;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="setPartialRange">
	/**
	 * Sets the partial range to scan.<br>
	 * 
	 * @see IPartitionTokenScanner#setPartialRange(IDocument, int, int, String, int)
	 */
	public void setPartialRange(IDocument document, int offset, int length, String contentType, int partitionOffset) {
		super.setRange(document, offset, length);
		// Scanning resumes inside an existing partition, so the token starts at the partition and
		// the part already scanned becomes the prefix.
		fTokenOffset = partitionOffset;
		fTokenLength = 0;
		fPrevChar = '\r';
		fPrefixLength = offset - partitionOffset;

		if (contentType == null) {
			fState = CODE;

		} else if (contentType.equals(BC_SECTION)) {
			fState = CODE;

		} else if (contentType.equals(BC_LITERAL)) {
			fState = LITERAL;

		} else if (contentType.equals(BC_SL_COMMENT)) {
			fState = SL_COMMENT;

		} else { // or even content equal to "__BC_ml_comment"
			// Any other content type is treated as being inside a multi-line comment.
			fState = ML_COMMENT;
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="setRange">
	/**
	 * Sets the range to scan.<br>
	 * 
	 * @see IPartitionTokenScanner#setRange(IDocument, int, int)
	 */
	public void setRange(IDocument document, int offset, int length) {
		super.setRange(document, offset, length);
		fTokenOffset = offset;
		fPrefixLength = 0;
		fTokenLength = 0;
		fPrevChar = '\r';
		fState = CODE;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="getTokenLength">
	/**
	 * Gets the token length.<br>
	 * 
	 * @see IPartitionTokenScanner#getTokenLength
	 */
	public int getTokenLength() {
		return fTokenLength;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="getTokenOffset">
	/**
	 * Gets the token offset.<br>
	 * 
	 * @see IPartitionTokenScanner#getTokenOffset
	 */
	public int getTokenOffset() {
		return fTokenOffset;
	}
	// </editor-fold>
}
