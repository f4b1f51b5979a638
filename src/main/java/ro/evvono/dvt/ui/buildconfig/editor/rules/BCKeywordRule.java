/*
 * Scanner rule for build config highlighting that recognises directive words after '+' or '-' and
 * numeric literals. For a directive, it collects the identifier characters after the sign and
 * picks a token: collection keywords, configured non-dvt words, init words, or, after a plus, any
 * other dvt word. Otherwise it rewinds and returns UNDEFINED. The rule calls getOffset and
 * unreadLength on BCCodeScanner, so any other scanner raises a ClassCastException, which is caught
 * and yields UNDEFINED. fBuffer and fLength are reused on every call.
 */
package ro.evvono.dvt.ui.buildconfig.editor.rules;

import java.util.HashSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.ui.buildconfig.editor.BCCodeScanner;
import ro.evvono.dvt.ui.buildconfig.editor.BCStyle;

/**
 * Rule highlighting build config directives (starting with '+' or '-') and numbers.
 * 
 */
public class BCKeywordRule implements IRule {

	/** The default keyword token */
	private IToken fDefaultKeywordToken;

	/** The length of the detected sequence */
	private int fLength = 0;

	/** Set of character sequences to be detected */
	private HashSet<String> fWords;

	/** Buffer used for pattern detection */
	private StringBuilder fBuffer;

	/**
	 * @param words
	 *            array with the words to search
	 * @param tokenKeyword
	 *            token for the keywords
	 * @param toggleColoringEnabled
	 *            not used by this rule
	 */
	public BCKeywordRule(String words[], IToken tokenKeyword, boolean toggleColoringEnabled) {
		// Words are copied into a set for constant-time lookup, and duplicates collapse; a null
		// token or word array is rejected by Assert.
		fWords = new HashSet<String>();
		fBuffer = new StringBuilder();
		Assert.isNotNull(tokenKeyword);
		Assert.isNotNull(words);
		fDefaultKeywordToken = tokenKeyword;
		for (int i = 0; i < words.length; i++)
			fWords.add(words[i]);
	}

	public IToken evaluate(ICharacterScanner scanner) {

		try {
			char ch = (char) scanner.read();
			if (ch == '+' || ch == '-') {

				char delimiter = ch;
				// Steps back two characters to read the one before the sign, then re-reads the
				// sign, so in "a-b" the '-' is not a directive; near the start of the document
				// this check is skipped.
				if (((BCCodeScanner) scanner).getOffset() > 1) {
					((BCCodeScanner) scanner).unreadLength(2);
					char beforeCh = (char) scanner.read();
					scanner.read();
					// if character before '+' or '-' is not whitespace discard
					// this match
					if (!(Character.isWhitespace(beforeCh))) {
						return Token.UNDEFINED;
					}
				}
				fLength = 0;
				fBuffer.setLength(0);
				do {
					// The sign itself is not an identifier character, so the buffer holds only the
					// name; "+incdir+dir" collects "incdir" and stops at the second '+'.
					if (Character.isJavaIdentifierPart(ch)) {
						fBuffer.append(ch);
					}
					ch = (char) scanner.read();
				} while (ch != (char) -1 && Character.isJavaIdentifierPart(ch) && ch != '+');
				scanner.unread();
				String word = fBuffer.toString();
				// Words without the dvt prefix, and the bare "dvt", are checked against the
				// collection keywords and then the configured words; dvt_init words and
				// dvt_prepend_init get the init style, and other dvt words are keywords only after
				// '+'.
				if (!word.startsWith("dvt") || "dvt".equals(word)) {
					if (word.equals("makelib") || word.equals("makelibpost") || word.equals("endlib")
							|| word.equals("end") || word.equals("endprim") || word.equals("endsnstage")
							|| word.equals("endfilemap") || word.equals("cpost") || word.equals("endprim")
							|| word.equals("makeprim") || word.equals("snstage") || word.equals("snpresv")
							|| word.equals("filemap"))
						return BCStyle.getInstance().getToken("highlight.irun_collection_keywords");
					if (fWords.contains(word)) {
						return BCStyle.getInstance().getToken("highlight.non_dvt");
					}
				} else if ((word.startsWith("dvt_init") || word.equals("dvt_prepend_init"))) {
					return BCStyle.getInstance().getToken("highlight.init");
				} else if (delimiter == '+') {
					return fDefaultKeywordToken;
				}
				// When no word matches, the scanner is rewound by the length of the collected
				// name.
				fLength += fBuffer.length();
				((BCCodeScanner) scanner).unreadLength(fLength);
				return Token.UNDEFINED;
			} else if (Character.isDigit(ch)) {
				// A digit starts a number only after a space, newline or '=' or near the document
				// start, so "x1" is not highlighted. The loop then accepts digits, hex letters,
				// '_', 'x', '\'' and 'h', so "32'hFF_00" is one number token.
				if (((BCCodeScanner) scanner).getOffset() > 1) {
					((BCCodeScanner) scanner).unreadLength(2);
					char beforeDigitChar = (char) scanner.read();
					if (beforeDigitChar != ' ' && beforeDigitChar != '\n' && beforeDigitChar != '=' && ((BCCodeScanner) scanner).getOffset() > 0) {
						scanner.read();
						return Token.UNDEFINED;
					}
				}
				ch = (char) scanner.read();
				fLength = 0;
				fBuffer.setLength(0);
				do {
					fBuffer.append(ch);
					ch = (char) scanner.read();
					if ((!Character.isDigit(ch) && ch != '_' && !(ch >= 'a' && ch <= 'f') && !(ch >= 'A' && ch <= 'F') && ch != 'x' && ch != '\'' && ch != 'h'))
						break;
				} while (true);

				// Gives back the character that ended the number.
				scanner.unread();

				return BCStyle.getInstance().getToken("highlight.number");
			} else {
				scanner.unread();
				return Token.UNDEFINED;
			}
		} catch (Exception e) {
			// Any failure, including a scanner that is not a BCCodeScanner, yields UNDEFINED.
			return Token.UNDEFINED;
		}
	}
}
