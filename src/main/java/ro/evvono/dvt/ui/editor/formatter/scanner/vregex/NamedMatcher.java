package ro.evvono.dvt.ui.editor.formatter.scanner.vregex;

import java.util.Map;
import java.util.regex.Matcher;

/**
 * Matches a {@link NamedPattern}; its groups are asked for by name. A name the pattern does not
 * have gives no group (null, or -1 for its bounds).
 */
public final class NamedMatcher {

	private final Matcher fMatcher;

	private final Map<String, Integer> fGroupIndexes;

	NamedMatcher(Matcher matcher, Map<String, Integer> groupIndexes) {
		fMatcher = matcher;
		fGroupIndexes = groupIndexes;
	}

	public boolean matches() {
		return fMatcher.matches();
	}

	public boolean find() {
		return fMatcher.find();
	}

	/**
	 * A name missing from the pattern gives null here and -1 from start and end, without asking
	 * the matcher. A group that took no part in the match gives what Matcher gives.
	 */
	public String group(String name) {
		Integer index = fGroupIndexes.get(name);
		return index == null ? null : fMatcher.group(index);
	}

	public int start(String name) {
		Integer index = fGroupIndexes.get(name);
		return index == null ? -1 : fMatcher.start(index);
	}

	public int end(String name) {
		Integer index = fGroupIndexes.get(name);
		return index == null ? -1 : fMatcher.end(index);
	}

	public String group() {
		return fMatcher.group();
	}
}
