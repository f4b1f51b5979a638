package ro.evvono.dvt.ai;

import java.nio.file.PathMatcher;
import java.nio.file.Paths;

/**
 * A single protect file line: a glob matcher, whether the line began with '!', and its line
 * number, starting at 1.
 */
public class AIProtectRule {
	
	private boolean negated;
	private PathMatcher matcher;
	private int lineNumber;
	
	public AIProtectRule(boolean negated, PathMatcher matcher, int lineNumber) {
		this.negated = negated;
		this.matcher = matcher;
		this.lineNumber = lineNumber;
	}
	
	/**
	 * @return true, if the protect rule starts with a negation symbol and false otherwise
	 */
	public boolean isNegated() {
		return negated;
	}
	
	/**
	 * Given a file path, makes a PathMatcher check to see if it is matched by
	 * this specific protect rule.
	 * 
	 * @param fullPath path to the file to be checked
	 * @return true, if the fullPath is matched by this rule and false otherwise
	 */
	public boolean matchesFilePath(String fullPath) {
		// The path is matched exactly as given. Callers pass a normalized absolute path so it can
		// match the absolute patterns.
		return matcher.matches(Paths.get(fullPath));
	}
	
	/**
	 * @return the lineNumber containing the pattern specified in this rule
	 */
	public int getLineNumber() {
		return lineNumber;
	}
}
