package ro.evvono.dvt.buildconfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import antlr.CharBuffer;
import antlr.CharScanner;
import antlr.CharStreamException;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;

/**
 * Splits a build configuration file into its words: directives, arguments and file names,
 * separated by white space. Double and single quotes group text that holds white space and are
 * dropped from the text (double quotes are kept on request, as SVR tools need them); \" and \'
 * give a literal quote; a backslash at the end of a line joins the next line. Comments (#, // and
 * /* *&#47;) are reported to the listener and skipped, except "### AUTOCONFIG" lines written by
 * auto-config, which are returned as {@link BuildConfigLexerTokenTypes#COMMENT} tokens. A quote
 * inside a sized number such as 8'hFF does not start a string.
 */
public class BuildConfigLexer extends CharScanner implements BuildConfigLexerTokenTypes {

	/**
	 * The input buffer of the lexer. Text consumed after {@link CharScanner#mark()} is kept until
	 * {@link #release(int)}, so the text of a whole section can be read back with
	 * getMarkedChars().
	 */
	public static class BuildConfigInputBuffer extends CharBuffer {

		public BuildConfigInputBuffer(Reader input) {
			super(input);
		}

		/**
		 * Stops keeping the text consumed since the given mark, without rewinding.
		 */
		public void release(int mark) {
			// Each mark must be released once, with the value mark() returned, since nMarkers is
			// decremented every time.
			syncConsume();
			nMarkers--;
			while (markerOffset > mark) {
				queue.removeFirst();
				markerOffset--;
			}
		}
	}

	private static final String AUTOCONFIG_COMMENT_PREFIX = "### AUTOCONFIG ";

	private IBuildConfigLexerListener fListener;

	private boolean fKeepStringDoubleQuotes;

	private boolean fContinueParsingException;

	/** Characters consumed so far, i.e. the offset of the next character. */
	private int fOffset;

	public BuildConfigLexer(InputStream in) {
		super(new BuildConfigInputBuffer(new InputStreamReader(in, StandardCharsets.UTF_8)));
		// With case sensitivity off, CharScanner would lower-case the characters LA returns.
		setCaseSensitive(true);
	}

	public void setParser(IBuildConfigLexerListener listener) {
		fListener = listener;
	}

	public void setKeepStringDoubleQuotes(boolean keep) {
		fKeepStringDoubleQuotes = keep;
	}

	/**
	 * True when the token last returned is malformed (an unterminated string or comment); the
	 * problem was already reported and the token should be skipped.
	 */
	public boolean getContinueParsingException() {
		return fContinueParsingException;
	}

	@Override
	public BuildConfigInputBuffer getInputBuffer() {
		return (BuildConfigInputBuffer) super.getInputBuffer();
	}

	@Override
	public void consume() throws CharStreamException {
		// Every character passes through here, so fOffset and the line count stay in step with the
		// input. Token offsets and lengths come from fOffset.
		char c = LA(1);
		super.consume();
		fOffset++;
		if (c == '\n') {
			newline();
		}
	}

	@Override
	public Token nextToken() throws TokenStreamException {
		// Reset for each token, so the flag describes only the token returned next.
		fContinueParsingException = false;
		try {
			while (true) {
				resetText();
				char c = LA(1);
				if (c == EOF_CHAR) {
					return makeToken(Token.EOF_TYPE, "", fOffset, getLine());
				}
				if (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f') {
					consume();
					continue;
				}
				// Only the backslash is consumed; the line break is skipped as white space on the
				// next turn. A backslash before anything else starts a word.
				if (c == '\\' && (LA(2) == '\n' || (LA(2) == '\r' && LA(3) == '\n'))) {
					// ESCAPED_NEWLINE: the line goes on
					consume();
					continue;
				}
				int start = fOffset;
				int line = getLine();
				// Only at the start of a word: "a#b" is one word.
				if (c == '#' || (c == '/' && LA(2) == '/')) {
					String comment = readLineComment();
					// The marker alone on a line loses its trailing space to trim and is treated
					// as an ordinary comment.
					if (comment.startsWith(AUTOCONFIG_COMMENT_PREFIX)) {
						return makeToken(COMMENT, comment, start, line);
					}
					registerComment(comment, line);
					continue;
				}
				if (c == '/' && LA(2) == '*') {
					// An unterminated comment is reported, then still passed to the listener with
					// the text it has.
					String comment = readBlockComment(line);
					registerComment(comment, line);
					continue;
				}
				return readWord(start, line);
			}
		} catch (CharStreamException e) {
			throw new TokenStreamIOException(new java.io.IOException(e.getMessage()));
		}
	}

	private String readLineComment() throws CharStreamException {
		StringBuilder sb = new StringBuilder();
		while (LA(1) != '\n' && LA(1) != EOF_CHAR) {
			sb.append(LA(1));
			consume();
		}
		return sb.toString().trim();
	}

	private String readBlockComment(int line) throws CharStreamException {
		StringBuilder sb = new StringBuilder();
		// "/*"
		sb.append(LA(1)).append(LA(2));
		consume();
		consume();
		while (true) {
			char c = LA(1);
			if (c == EOF_CHAR) {
				reportProblem("Unterminated comment", line);
				return sb.toString();
			}
			if (c == '*' && LA(2) == '/') {
				sb.append("*/");
				consume();
				consume();
				return sb.toString();
			}
			sb.append(c);
			consume();
		}
	}

	/**
	 * Reads one white space separated word, with its quoted parts.
	 */
	private Token readWord(int start, int line) throws CharStreamException {
		StringBuilder sb = new StringBuilder();
		// Any word without a whole-word quote is a DIRECTIVE, file names included.
		int type = DIRECTIVE;
		boolean first = true;
		while (true) {
			char c = LA(1);
			if (c == EOF_CHAR || c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f') {
				break;
			}
			if (c == '\\') {
				char next = LA(2);
				if (next == '"' || next == '\'') {
					// ESCAPED_STRING_DOUBLE_QUOTES / ESCAPED_SINGLE_QUOTES: a literal quote
					consume();
					sb.append(next);
					consume();
					first = false;
					continue;
				}
				// The break is left unconsumed for the top loop, which joins the lines.
				if (next == '\n' || (next == '\r' && LA(3) == '\n')) {
					// ESCAPED_NEWLINE ends the word
					break;
				}
				// Other backslashes are kept: a\b stays a\b.
				sb.append(c);
				consume();
				first = false;
				continue;
			}
			if (c == '"') {
				boolean whole = first;
				if (!readQuoted('"', fKeepStringDoubleQuotes, sb, line)) {
					// On a missing closing quote the word ends with the text read so far, and the
					// flag tells the caller to skip it.
					break;
				}
				// The quote type applies only when the quotes span the whole word: "a b" gives
				// STRING_DOUBLE_QUOTES_*, while x"a b" stays a DIRECTIVE with text xa b.
				if (whole && isWordEnd(LA(1))) {
					type = fKeepStringDoubleQuotes ? STRING_DOUBLE_QUOTES_KEEP_QUOTES : STRING_DOUBLE_QUOTES_REMOVE_QUOTES;
				}
				first = false;
				continue;
			}
			if (c == '\'') {
				// Tested before the quote opens a string, so 8'hFF stays one word.
				if (isNumberFormat(sb)) {
					// FORMATTED_NUMBER: size ' [s] base digits
					sb.append(c);
					consume();
					first = false;
					continue;
				}
				boolean whole = first;
				// Single quotes are never kept.
				if (!readQuoted('\'', false, sb, line)) {
					break;
				}
				if (whole && isWordEnd(LA(1))) {
					type = STRING_SINGLE_QUOTES;
				}
				first = false;
				continue;
			}
			sb.append(c);
			consume();
			first = false;
		}
		return makeToken(type, sb.toString(), start, line);
	}

	/**
	 * Reads a quoted string starting at the opening quote. Returns false when the input ends
	 * before the closing quote; the problem is then reported.
	 */
	private boolean readQuoted(char quote, boolean keepQuotes, StringBuilder sb, int line) throws CharStreamException {
		consume();
		if (keepQuotes) {
			sb.append(quote);
		}
		while (true) {
			char c = LA(1);
			if (c == EOF_CHAR) {
				reportProblem("Unterminated string", line);
				return false;
			}
			// Only the enclosing quote can be escaped, and it is added without its backslash;
			// other escapes stay literal.
			if (c == '\\' && LA(2) == quote) {
				consume();
				sb.append(quote);
				consume();
				continue;
			}
			if (c == quote) {
				consume();
				if (keepQuotes) {
					sb.append(quote);
				}
				return true;
			}
			sb.append(c);
			consume();
		}
	}

	private static boolean isWordEnd(char c) {
		return c == EOF_CHAR || c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f';
	}

	/**
	 * True when the text read so far ends with the size of a number and the quote that follows
	 * starts its base, as in 8'hFF or 4'sb1010.
	 */
	private boolean isNumberFormat(StringBuilder sb) throws CharStreamException {
		int i = sb.length() - 1;
		while (i >= 0 && (Character.isDigit(sb.charAt(i)) || sb.charAt(i) == '_')) {
			i--;
		}
		// "8" scans back to i = -1 and passes; "a8" stops on the letter; an empty text gives i ==
		// length - 1 and fails.
		if (i == sb.length() - 1 || (i >= 0 && Character.isLetter(sb.charAt(i)))) {
			// no size, or the digits end a name
			return false;
		}
		// LA(1) is the quote itself, so the base letter is at LA(2), or at LA(3) after s.
		char base = LA(2);
		if (base == 's' || base == 'S') {
			base = LA(3);
		}
		return "bBoOdDhH".indexOf(base) >= 0;
	}

	private Token makeToken(int type, String text, int start, int line) {
		BuildConfigToken token = new BuildConfigToken(type, text);
		token.setLine(line);
		token.setFilename(getFilename());
		token.setOffset(start);
		// The length covers the raw input, quotes and backslashes included, so it can exceed the
		// token text's length.
		token.setLength(fOffset - start);
		return token;
	}

	private void registerComment(String comment, int line) {
		if (fListener != null) {
			fListener.registerComment(comment, line);
		}
	}

	private void reportProblem(String message, int line) {
		// Set even without a listener, so the caller still skips the token.
		fContinueParsingException = true;
		if (fListener != null) {
			fListener.reportProblem(IBuildConfigParserConstants.REPORT_ERROR, message, getFilename(), line);
		}
	}
}
