/*
 * Scans Verilog text as an ANTLR token stream and returns only the tokens auto-config uses: macro
 * definitions, `include names, `ifdef controls, other back-tick names, package declarations and
 * names followed by ::. The whole input is read as UTF-8 on the first nextToken call. fPos is the
 * one cursor that every helper advances. Once the text is used up, each later call returns an EOF
 * token.
 */
package ro.evvono.dvt.buildconfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import antlr.CommonToken;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;

/**
 * Finds in a Verilog/SystemVerilog file what auto-config needs to order and configure files:
 * macro definitions, macro calls and `ifdef controls, `include file names, package declarations
 * and package uses (pkg::). Comments and strings are skipped; everything else is ignored.
 */
public class AutoConfigVlogLexer implements TokenStream {

	/** `define NAME: the macro name. */
	public static final int DEFINE = 4;
	/** pkg:: (also in import pkg::*): the package name. */
	public static final int PACKAGE_USE = 5;
	/** `include "file" or `include &lt;file&gt;: the file name. */
	public static final int INCLUDE = 6;
	/** `NAME: a macro call or a compiler directive, without the back-tick. */
	public static final int MACRO_CALL = 7;
	/** `ifdef / `ifndef / `elsif NAME: the macro name. */
	public static final int IFDEF_CONTROL = 23;
	/** package NAME: the package name. */
	public static final int PACKAGE_DECLARATION = 24;

	private final InputStream fInput;

	private String fText;

	/**
	 * Index of the next unread character in fText.
	 */
	private int fPos;

	public AutoConfigVlogLexer(InputStream input) {
		fInput = input;
	}

	@Override
	public Token nextToken() throws TokenStreamException {
		if (fText == null) {
			try {
				fText = new String(fInput.readAllBytes(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new TokenStreamIOException(e);
			}
		}
		while (fPos < fText.length()) {
			char c = fText.charAt(fPos);
			if (c == '/' && peek(1) == '/') {
				skipTo("\n");
			} else if (c == '/' && peek(1) == '*') {
				fPos += 2;
				skipTo("*/");
				fPos += 2;
			} else if (c == '"') {
				skipString();
			} else if (c == '\\') {
				// escaped identifier, up to white space
				while (fPos < fText.length() && !Character.isWhitespace(fText.charAt(fPos))) {
					fPos++;
				}
			} else if (c == '`') {
				fPos++;
				String name = readIdentifier();
				// A lone back-tick, or one before a non-letter, gives an empty name. The cursor is
				// already past the back-tick, so scanning goes on.
				if (name.isEmpty()) {
					continue;
				}
				if ("define".equals(name)) {
					String macro = readIdentifierAfterSpaces();
					if (!macro.isEmpty()) {
						return token(DEFINE, macro);
					}
				} else if ("include".equals(name)) {
					String file = readIncludedFile();
					if (file != null) {
						return token(INCLUDE, file);
					}
				} else if ("ifdef".equals(name) || "ifndef".equals(name) || "elsif".equals(name)) {
					String macro = readIdentifierAfterSpaces();
					if (!macro.isEmpty()) {
						return token(IFDEF_CONTROL, macro);
					}
				} else {
					// Any other directive, such as `timescale or `endif, is also reported as a
					// macro call; `FOO(a) gives MACRO_CALL with text FOO.
					return token(MACRO_CALL, name);
				}
			} else if (isIdentifierStart(c)) {
				// This is checked before the name is read, so in a::b::c only a is a package use,
				// because b and c each start right after ::.
				boolean afterScope = fPos >= 2 && fText.charAt(fPos - 1) == ':' && fText.charAt(fPos - 2) == ':';
				String name = readIdentifier();
				if ("package".equals(name)) {
					String pkg = readIdentifierAfterSpaces();
					// Skips a lifetime keyword, so package automatic my_pkg declares my_pkg.
					if ("automatic".equals(pkg) || "static".equals(pkg)) {
						pkg = readIdentifierAfterSpaces();
					}
					if (!pkg.isEmpty()) {
						return token(PACKAGE_DECLARATION, pkg);
					}
				} else if (!afterScope && scopeFollows()) {
					return token(PACKAGE_USE, name);
				}
			} else {
				fPos++;
			}
		}
		return new CommonToken(Token.EOF_TYPE, "");
	}

	private Token token(int type, String text) {
		return new CommonToken(type, text);
	}

	private char peek(int ahead) {
		int i = fPos + ahead;
		return i < fText.length() ? fText.charAt(i) : '\0';
	}

	private void skipTo(String end) {
		int i = fText.indexOf(end, fPos);
		fPos = i < 0 ? fText.length() : i;
	}

	private void skipString() {
		fPos++;
		while (fPos < fText.length()) {
			char c = fText.charAt(fPos);
			if (c == '\\') {
				// A backslash skips the next character, so \" does not end the string; a newline
				// does.
				fPos += 2;
			} else if (c == '"' || c == '\n') {
				fPos++;
				return;
			} else {
				fPos++;
			}
		}
	}

	private static boolean isIdentifierStart(char c) {
		return Character.isLetter(c) || c == '_';
	}

	private static boolean isIdentifierPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}

	private String readIdentifier() {
		int start = fPos;
		if (fPos < fText.length() && isIdentifierStart(fText.charAt(fPos))) {
			while (fPos < fText.length() && isIdentifierPart(fText.charAt(fPos))) {
				fPos++;
			}
		}
		return fText.substring(start, fPos);
	}

	private void skipSpaces() {
		// Only blanks and tabs are skipped, so a `define whose name is on the next line gives no
		// token.
		while (fPos < fText.length() && (fText.charAt(fPos) == ' ' || fText.charAt(fPos) == '\t')) {
			fPos++;
		}
	}

	private String readIdentifierAfterSpaces() {
		skipSpaces();
		return readIdentifier();
	}

	private String readIncludedFile() {
		skipSpaces();
		if (fPos >= fText.length()) {
			return null;
		}
		char open = fText.charAt(fPos);
		// Only a double quote or < opens a file name, so `include `FILE gives no token.
		char close = open == '"' ? '"' : open == '<' ? '>' : 0;
		if (close == 0) {
			return null;
		}
		int end = fText.indexOf(close, fPos + 1);
		int eol = fText.indexOf('\n', fPos + 1);
		// The closing character must be on the same line. For `include "a.vh", the text a.vh is
		// returned and fPos moves past the closing quote.
		if (end < 0 || (eol >= 0 && eol < end)) {
			return null;
		}
		String file = fText.substring(fPos + 1, end);
		fPos = end + 1;
		return file;
	}

	private boolean scopeFollows() {
		int i = fPos;
		while (i < fText.length() && (fText.charAt(i) == ' ' || fText.charAt(i) == '\t')) {
			i++;
		}
		// Looks past blanks and tabs without moving the cursor, so x :: y counts as a use of x.
		return i + 1 < fText.length() && fText.charAt(i) == ':' && fText.charAt(i + 1) == ':';
	}
}
