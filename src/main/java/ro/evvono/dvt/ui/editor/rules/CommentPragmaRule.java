package ro.evvono.dvt.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;

public class CommentPragmaRule implements IRule, IPropertyChangeListener {
	/** Token to return for pragma */
	private IToken fDefaultToken;

	/** Buffer used for pattern detection. */
	private StringBuilder fBuffer = new StringBuilder();

	/** Tells whether the rule is enabled. */
	private boolean fEnable;

	/**
	 * Creates a rule which when it finds at least one of the defined tags will
	 * return the specified token.
	 * 
	 * @param token
	 *          Token to use for this rule
	 * @param enable
	 *          whether the rule is enabled
	 */
	public CommentPragmaRule(IToken token, boolean enable) {
		super();

		Assert.isNotNull(token);

		this.fDefaultToken = token;

		this.fEnable = enable;
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		return evaluate((DVTBaseScanner) scanner, fEnable);
	}

	/**
	 * Evaluates this rule and returns the resulting token.
	 * 
	 * @param scanner
	 *          the character scanner to be used by this rule
	 * @param enable
	 *          whether the rule is enabled (not used)
	 * @return the token resulting from this evaluation
	 */
	public IToken evaluate(DVTBaseScanner scanner, boolean enable) {

		int c = scanner.read();
		// pragmas start with '@'
		if (c == '@') {

			// The buffer is reused across calls, so it must be cleared before each word.
			fBuffer.setLength(0);
			do {
				fBuffer.append((char) c);
				c = scanner.read();
			} while ((c != ICharacterScanner.EOF) && (Character.isJavaIdentifierPart((char) c) || c == '_' || c == '@' || c == ':'));
			// Returns the character that ended the word, which may be EOF, so the scanner stays at
			// the word's end.
			scanner.unread();

			String text = fBuffer.toString();

			if (text.equals("@formatter:on")) {
				return fDefaultToken;
			}

			if (text.equals("@formatter:off")) {
				return fDefaultToken;
			}

			if (text.equals("@formatter:skip"))
				return fDefaultToken;

			/* WaveDrom pragmas */
			if (text.equals("@WAVEDROM_START"))
				return fDefaultToken;

			if (text.equals("@WAVEDROM_END"))
				return fDefaultToken;

			if (text.equals("@WAVEDROM_FILE"))
				return fDefaultToken;

			if (text.equals("@MERMAID_START"))
				return fDefaultToken;

			if (text.equals("@MERMAID_END"))
				return fDefaultToken;

			if (text.equals("@DVT_DIAGRAM_START"))
				return fDefaultToken;

			if (text.equals("@DVT_DIAGRAM_END"))
				return fDefaultToken;

			if (text.equals("@program"))
				return fDefaultToken;
			
			if (text.equals("@args"))
				return fDefaultToken;
			
			if (text.equals("@output_file"))
				return fDefaultToken;
			
			if (text.equals("@input_file"))
				return fDefaultToken;
			
			if (text.equals("@input"))
				return fDefaultToken;
			
			if (text.equals("@replace_params"))
				return fDefaultToken;

			// On no match the whole word is returned; the terminator was already unread above.
			scanner.unreadLength(fBuffer.length());

			return Token.UNDEFINED;
		}

		// First character was not '@': only that single read is undone.
		scanner.unread();
		return Token.UNDEFINED;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
	}

}
