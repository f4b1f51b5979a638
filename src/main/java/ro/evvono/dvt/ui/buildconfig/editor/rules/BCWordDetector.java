package ro.evvono.dvt.ui.buildconfig.editor.rules;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * Detects words in build config files: any run of characters up to white space, as the build
 * config lexer splits them.
 */
public class BCWordDetector implements IWordDetector {

	@Override
	public boolean isWordStart(char c) {
		// Digits and punctuation count as word characters too; only white space ends a word.
		return !Character.isWhitespace(c);
	}

	@Override
	public boolean isWordPart(char c) {
		return !Character.isWhitespace(c);
	}
}
