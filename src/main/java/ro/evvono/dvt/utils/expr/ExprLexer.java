package ro.evvono.dvt.utils.expr;

import java.io.CharArrayReader;
import java.io.Reader;

import antlr.CharBuffer;
import antlr.CharScanner;
import antlr.CharStreamException;
import antlr.CommonToken;
import antlr.NoViableAltForCharException;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;

/**
 * Lexer of the expressions evaluated by {@link ExprEval}. Identifiers are replaced here, so the
 * parser only sees numbers and operators: <code>defined(NAME)</code> and <code>defined NAME</code>
 * become the number 1 or 0, and any other name (a leading '`' is dropped) is replaced by its value
 * from {@link ExprUtil#getValue(String)}, lexed by a new lexer pushed on {@link #stack}; a name
 * without a value is 0. Errors are recorded in {@link #util} and lexing goes on.
 */
public class ExprLexer extends CharScanner implements ExprLexerTokenTypes {

	/** the stack this lexer reads from, where value lexers are pushed */
	ExprLexerStack stack;

	/** lookups of names and the first error */
	ExprUtil util;

	/** true for a lexer of a name's value, which pops itself from the stack at its end */
	private final boolean fIsValueLexer;

	public ExprLexer(Reader in, boolean isValueLexer) {
		super(new CharBuffer(in));
		// "Defined" or "DEFINED" is then an ordinary name, looked up for a value.
		setCaseSensitive(true);
		fIsValueLexer = isValueLexer;
	}

	@Override
	public Token nextToken() throws TokenStreamException {
		try {
			while (true) {
				skipWhitespace();
				char c = LA(1);
				int line = getLine();
				int column = getColumn();
				if (c == EOF_CHAR) {
					// The end of a value continues with the lexer below, so the value's tokens are
					// spliced in place without parentheses: with A = "2+3", "A*4" lexes as 2 + 3 *
					// 4.
					if (fIsValueLexer && stack != null) {
						stack.pop();
						return stack.nextToken();
					}
					// Only the outermost lexer, or one with no stack, ends the token stream.
					return token(EOF, "", line, column); //$NON-NLS-1$
				}
				if (Character.isDigit(c)) {
					StringBuilder number = new StringBuilder();
					// Underscores stay in the token text, as in "1_000"; only a digit can start a
					// number.
					while (Character.isDigit(LA(1)) || LA(1) == '_') {
						number.append(LA(1));
						consume();
					}
					return token(NUMBER, number.toString(), line, column);
				}
				if (c == '`' || Character.isLetter(c) || c == '_') {
					Token replacement = identifier(line, column);
					if (replacement != null) {
						return replacement;
					}
					// the value lexer was pushed, read from it
					return stack.nextToken();
				}
				Token operator = operator(c, line, column);
				if (operator != null) {
					return operator;
				}
				// The bad character is skipped so lexing goes on; with no util the error is not
				// recorded.
				consume();
				if (util != null) {
					util.setError(new NoViableAltForCharException(c, getFilename(), line, column));
				}
			}
		} catch (CharStreamException e) {
			throw new TokenStreamIOException(new java.io.IOException(e.getMessage()));
		}
	}

	private void skipWhitespace() throws CharStreamException {
		while (true) {
			char c = LA(1);
			// Only '\n' counts a line, so "\r\n" counts once and a lone '\r' not at all.
			if (c == '\n') {
				consume();
				newline();
			} else if (c == ' ' || c == '\t' || c == '\r' || c == '\f') {
				consume();
			} else {
				return;
			}
		}
	}

	private String name() throws CharStreamException {
		StringBuilder name = new StringBuilder();
		while (Character.isLetterOrDigit(LA(1)) || LA(1) == '_' || LA(1) == '$') {
			name.append(LA(1));
			consume();
		}
		return name.toString();
	}

	/**
	 * @return the token replacing the name, or null when its value lexer was pushed on the stack
	 */
	private Token identifier(int line, int column) throws CharStreamException, TokenStreamException {
		if (LA(1) == '`') {
			consume();
		}
		String name = name();
		if ("defined".equals(name)) { //$NON-NLS-1$
			skipWhitespace();
			// Both "defined(X)" and "defined X" are read; a missing ')' is recorded and the result
			// is still returned.
			boolean parenthesized = LA(1) == '(';
			if (parenthesized) {
				consume();
				skipWhitespace();
			}
			if (LA(1) == '`') {
				consume();
			}
			String definedName = name();
			if (parenthesized) {
				skipWhitespace();
				if (LA(1) == ')') {
					consume();
				} else if (util != null) {
					util.setError(new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn()));
				}
			}
			return token(NUMBER, util.isDefined(definedName), line, column);
		}
		String value = util.getValue(name);
		// An unknown or blank-valued name lexes as 0.
		if (value == null || value.trim().isEmpty()) {
			return token(NUMBER, "0", line, column); //$NON-NLS-1$
		}
		// The value lexer shares the stack, lookups and file name, so its errors name the outer
		// file; its tokens carry lines and columns within the value.
		ExprLexer valueLexer = new ExprLexer(new CharArrayReader(value.trim().toCharArray()), true);
		valueLexer.stack = stack;
		valueLexer.util = util;
		valueLexer.setFilename(getFilename());
		stack.push(valueLexer);
		return null;
	}

	private Token operator(char c, int line, int column) throws CharStreamException {
		// Two-character operators are tried first, so "<=" is one LE token rather than '<'
		// followed by '='.
		char next = LA(2);
		String two = "" + c + next; //$NON-NLS-1$
		int type;
		switch (two) {
		case "++": type = PLUS_PLUS; break; //$NON-NLS-1$
		case "--": type = MINUS_MINUS; break; //$NON-NLS-1$
		case ">>": type = SR; break; //$NON-NLS-1$
		case "<<": type = SL; break; //$NON-NLS-1$
		case "&&": type = LAND; break; //$NON-NLS-1$
		case "||": type = LOR; break; //$NON-NLS-1$
		case "==": type = EQUAL; break; //$NON-NLS-1$
		case "!=": type = NOT_EQUAL; break; //$NON-NLS-1$
		case "<=": type = LE; break; //$NON-NLS-1$
		case ">=": type = GE; break; //$NON-NLS-1$
		case "**": type = ExprParserTokenTypes.DOUBLE_STAR; break; //$NON-NLS-1$
		case "~^": //$NON-NLS-1$
		case "^~": type = ExprParserTokenTypes.BXNOR; break; //$NON-NLS-1$
		default: type = 0;
		}
		if (type != 0) {
			consume();
			consume();
			return token(type, two, line, column);
		}
		switch (c) {
		case ':': type = COLON; break;
		case '*': type = STAR; break;
		case '/': type = DIV; break;
		case '%': type = MOD; break;
		case '+': type = PLUS; break;
		case '-': type = MINUS; break;
		case '&': type = BAND; break;
		case '|': type = BOR; break;
		case '^': type = BXOR; break;
		case '~': type = BNOT; break;
		case '!': type = LNOT; break;
		case '<': type = LT; break;
		case '>': type = GT; break;
		case '(': type = LPAREN; break;
		case ')': type = RPAREN; break;
		case '?': type = QUESTION; break;
		default: return null;
		}
		consume();
		return token(type, String.valueOf(c), line, column);
	}

	private static Token token(int type, String text, int line, int column) {
		CommonToken token = new CommonToken(type, text);
		token.setLine(line);
		token.setColumn(column);
		return token;
	}
}
