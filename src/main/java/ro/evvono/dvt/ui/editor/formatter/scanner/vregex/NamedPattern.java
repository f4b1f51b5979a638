package ro.evvono.dvt.ui.editor.formatter.scanner.vregex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A regular expression with named groups "(?&lt;name&gt;...)" whose names may hold any word
 * character (underscores included, unlike java.util.regex): the names are taken out and the groups
 * are found by their number.
 */
public final class NamedPattern {

	private final Pattern fPattern;

	/** Group number of each name. */
	private final Map<String, Integer> fGroupIndexes;

	private NamedPattern(Pattern pattern, Map<String, Integer> groupIndexes) {
		fPattern = pattern;
		fGroupIndexes = groupIndexes;
	}

	public static NamedPattern compile(String regex) {
		Map<String, Integer> indexes = new HashMap<>();
		StringBuilder plain = new StringBuilder(regex.length());
		int group = 0;
		boolean inClass = false;
		int i = 0;
		while (i < regex.length()) {
			char c = regex.charAt(i);
			// An escaped character is copied together with its backslash and never opens a group
			// or a class. For example, \( stays a literal parenthesis.
			if (c == '\\' && i + 1 < regex.length()) {
				plain.append(c).append(regex.charAt(i + 1));
				i += 2;
				continue;
			}
			// Inside a character class, parentheses are literal and are not counted as groups.
			if (inClass) {
				if (c == ']') {
					inClass = false;
				}
				plain.append(c);
				i++;
				continue;
			}
			if (c == '[') {
				inClass = true;
				plain.append(c);
				// a ']' right after '[' or "[^" belongs to the class
				if (i + 1 < regex.length() && regex.charAt(i + 1) == '^') {
					plain.append('^');
					i++;
				}
				if (i + 1 < regex.length() && regex.charAt(i + 1) == ']') {
					plain.append(']');
					i++;
				}
				i++;
				continue;
			}
			if (c == '(') {
				// "(?<" followed by '=' or '!' is a lookbehind, which captures nothing, so it is
				// copied unchanged.
				if (regex.startsWith("(?<", i) && i + 3 < regex.length() && regex.charAt(i + 3) != '=' && regex.charAt(i + 3) != '!') {
					int close = regex.indexOf('>', i + 3);
					group++;
					// Named and unnamed capturing groups share one count. For example, in
					// "(a)(?<x>b)" the name x maps to group 2. A repeated name keeps its last
					// number.
					indexes.put(regex.substring(i + 3, close), group);
					plain.append('(');
					i = close + 1;
					continue;
				}
				// Other "(?" constructs, such as non-capturing groups, flags and lookaheads,
				// capture nothing and are not counted.
				if (!regex.startsWith("(?", i)) {
					group++;
				}
			}
			plain.append(c);
			i++;
		}
		return new NamedPattern(Pattern.compile(plain.toString()), Collections.unmodifiableMap(indexes));
	}

	public NamedMatcher matcher(CharSequence input) {
		return new NamedMatcher(fPattern.matcher(input), fGroupIndexes);
	}

	/**
	 * @return the group names with their group numbers
	 */
	public Map<String, Integer> groupIndexes() {
		return fGroupIndexes;
	}

	/**
	 * @return the expression without the group names, as java.util.regex compiled it
	 */
	public Pattern pattern() {
		return fPattern;
	}
}
