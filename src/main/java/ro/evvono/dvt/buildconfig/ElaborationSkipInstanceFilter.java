package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Filter on instance paths. Negative patterns compare only the leading segments both sides have.
 */
public class ElaborationSkipInstanceFilter extends ElaborationSkipFilter<ElementPath> {
	private static final long serialVersionUID = 1L;

	@Override
	public String adjustInputPattern(String pattern) {
		return pattern;
	}

	@Override
	public String getStringFromValue(ElementPath value) {
		return value.toString();
	}

	@Override
	public boolean apply(ElementPath value) {
		if (value == null) {
			return false;
		}

		// The per-segment arrays are used only for the negative list. Positive patterns still
		// match the whole dotted string.
		String[] pathSegments = value.getSegments();
		String stringValue = getStringFromValue(value);

		/*
		 * A match on any positive pattern skips the path
		 */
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

		//
		// Check negSkip list and make a decision
		//
		boolean negMatch = false;
		for (ElaborationSkipEntry negSkipEntry : negSkip) {
			// Only the common leading segments are compared.
			// If the skip filter is a.b.c and we apply to a.b.c.d.e then we
			// only compare a.b.c

			StringMatcher[] segmentMatchers = negSkipEntry.segmentMatchers;
			boolean pathMatch = true;
			// For example, pattern a.b against path a.b.c.d compares a and b and matches. Pattern
			// a.b.c.d against path a.b compares only a and b, so it also matches. An empty path
			// matches every pattern.
			for (int i = 0; i < Math.min(segmentMatchers.length, pathSegments.length); i++) {
				StringMatcher segmentMatcher = segmentMatchers[i];
				String pathSegment = pathSegments[i];
				if (!segmentMatcher.match(pathSegment)) {
					pathMatch = false;
					break;
				}
			}
			negMatch |= pathMatch;
		}

		/* Skip only if no neg pattern matched */
		return negMatch == false;
	}
}
