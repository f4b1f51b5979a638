package ro.evvono.dvt.ui.buildconfig.editor.rules;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * Detects whitespaces in build config files
 * 
 * 
 */
public class BCWhitespaceDetector implements IWhitespaceDetector {

	@Override
	public boolean isWhitespace(char c) {
		// Uses Java's whitespace definition, covering tabs and line breaks as well as spaces.
		return Character.isWhitespace(c);
	}

}
