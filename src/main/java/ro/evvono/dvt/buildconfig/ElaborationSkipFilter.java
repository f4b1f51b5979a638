package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.utils.StringMatcher;

/**
 * Decides whether a value is skipped during elaboration. Values matching a positive pattern are
 * skipped. Otherwise, if negative patterns exist, values matching none of them are skipped too.
 */
public abstract class ElaborationSkipFilter<T> implements Serializable {
	private static final long serialVersionUID = 2L;

	protected static class ElaborationSkipEntry implements Serializable {
		private static final long serialVersionUID = 1L;

		protected StringMatcher stringMatcher;
		protected StringMatcher[] segmentMatchers;

		/**
		 * Keeps the whole-pattern matcher for full matches, plus one matcher per dot-separated
		 * segment for prefix matching. For example, "a.*.c" gives the segment matchers a, *, c.
		 */
		private ElaborationSkipEntry(String pattern) {
			this.stringMatcher = new StringMatcher(pattern, false, false, true);
			String[] temp = pattern.split("\\.");
			this.segmentMatchers = new StringMatcher[temp.length];
			for (int i = 0; i < temp.length; i++) {
				this.segmentMatchers[i] = new StringMatcher(temp[i], false, false, true);
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			// Exact class comparison, so an entry never equals a subclass instance.
			if (obj == null || getClass() != obj.getClass())
				return false;
			ElaborationSkipEntry other = (ElaborationSkipEntry) obj;
			if (stringMatcher == null || other.stringMatcher == null) {
				if (stringMatcher != other.stringMatcher) {
					return false;
				}
			} else if (!stringMatcher.equals(other.stringMatcher)) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			int result = 7;
			result = 31 * result + (stringMatcher != null ? stringMatcher.hashCode() : 0);
			return result;
		}
	}

	// internal state
	protected List<ElaborationSkipEntry> posSkip = new ArrayList<ElaborationSkipEntry>(4);

	protected List<ElaborationSkipEntry> negSkip = new ArrayList<ElaborationSkipEntry>(4);

	public abstract String adjustInputPattern(String pattern);

	/**
	 * Add a new entry to the positive or negative list
	 * 
	 * @param pattern Glob based pattern
	 * @param exclude If true then add to negSkip list
	 */
	public void add(String pattern, boolean exclude) {
		if (pattern == null) {
			return;
		}

		/* Let the subclass normalize the pattern */
		pattern = adjustInputPattern(pattern);

		/* Add exclude pattern to negative list or pos pattern to pos list */
		if (exclude) {
			negSkip.add(new ElaborationSkipEntry(pattern));
		} else {
			posSkip.add(new ElaborationSkipEntry(pattern));
		}
	}

	/**
	 * Entries are shared with the other filter, not copied, and duplicates are kept.
	 */
	public void mergeFilter(ElaborationSkipFilter<T> pathFilter) {
		posSkip.addAll(pathFilter.posSkip);
		negSkip.addAll(pathFilter.negSkip);
	}

	public boolean isEnabled() {
		/* Filter is enabled unless both pos and neg lists are empty */
		if (posSkip.isEmpty() && negSkip.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Convert a value to the string matched against the patterns
	 */
	public abstract String getStringFromValue(T value);

	/**
	 * Apply the filter. Return true if it should be skipped
	 */
	public boolean apply(T value) {
		// Null is never skipped.
		if (value == null) {
			return false;
		}

		String stringValue = getStringFromValue(value);

		boolean posMatch = false;
		for (ElaborationSkipEntry skipPath : posSkip) {
			if (skipPath.stringMatcher.match(stringValue)) {
				posMatch = true;
				break;
			}
		}
		if (posMatch) {
			return true;
		}

		/*
		 * At this point path DID NOT match the pos list. If there is no negative list
		 * it is not skipped
		 */
		if (negSkip.isEmpty()) {
			return false;
		}

		// Every negative entry is evaluated, with no early exit. The result is the same as
		// stopping at the first match.
		boolean negMatch = false;
		for (ElaborationSkipEntry skipPath : negSkip) {
			negMatch |= skipPath.stringMatcher.match(stringValue);
		}

		/* Skip only if no neg pattern matched */
		return negMatch == false;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("pos:");
		for (ElaborationSkipEntry skipPath : posSkip) {
			sb.append("[");
			sb.append(skipPath.stringMatcher.toString());
			sb.append("]");
		}
		sb.append("\nneg:");
		for (ElaborationSkipEntry skipPath : negSkip) {
			sb.append("[");
			sb.append(skipPath.stringMatcher.toString());
			sb.append("]");
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Exact class comparison, so instance and module filters with the same patterns are not
		// equal.
		if (obj == null || getClass() != obj.getClass())
			return false;
		ElaborationSkipFilter<?> other = (ElaborationSkipFilter<?>) obj;
		if (!posSkip.equals(other.posSkip) || !negSkip.equals(other.negSkip))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = 7;
		result = 31 * result + posSkip.hashCode();
		result = 31 * result + negSkip.hashCode();
		return result;
	}
}
