/*
 * Filters DVTProblem objects by optional severity, kind id, category, attribute presence, path
 * pattern and message pattern. all() returns a matcher with no criteria, and the chained setters
 * each return the same matcher. A null criterion matches any problem, and matches() requires every
 * set criterion to hold.
 */
package ro.evvono.dvt.model.problems;

import ro.evvono.dvt.model.compilewaivers.CompileWaiversManager;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;

/**
 * Matcher in the Matcher design pattern.
 *
 */
public class DVTProblemMatcher {

	private String fKind;

	private String fCategory;

	private String fPath;

	/**
	 * Built by setPath from the canonical OS form of the pattern; null means any path.
	 */
	private StringMatcher fPathPattern;

	private Severity fSeverity;

	private String fAttribute;

	private String fMessage;

	private StringMatcher fMessagePattern;

	private DVTProblemMatcher() {
	}

	public static DVTProblemMatcher all() {
		return new DVTProblemMatcher();
	}

	/**
	 * Checks are and-ed in this order and stop at the first failure, so the path check, which may
	 * canonicalize paths, runs only after the cheaper checks pass.
	 */
	public boolean matches(DVTProblem problem) {
		boolean matched = severityMatches(problem) && kindMatches(problem) && categoryMatches(problem) && attributeMatches(problem) && pathMatches(problem)
				&& messageMatches(problem);
		return matched;
	}

	private boolean severityMatches(DVTProblem problem) {
		if ((fSeverity != null) && (fSeverity != problem.getSeverity())) {
			return false;
		}
		return true;
	}

	private boolean kindMatches(DVTProblem problem) {
		if ((fKind != null) && !fKind.equals(problem.getKind().getId())) {
			return false;
		}
		return true;
	}

	private boolean attributeMatches(DVTProblem problem) {
		if ((fAttribute != null) && (problem.getAttribute(fAttribute) == null)) {
			return false;
		}
		return true;
	}

	/**
	 * Also accepts an ancestor, so a filter on a parent category id matches problems of all its
	 * child categories.
	 */
	private boolean categoryMatches(DVTProblem problem) {
		if (fCategory == null) {
			return true;
		}
		if (fCategory.equals(problem.getCategory().getId())) {
			return true;
		}
		DVTProblemCategory parentCategory = problem.getCategory();
		// Walks up one parent at a time, and stops after checking ROOT_CATEGORY.
		do {
			parentCategory = parentCategory.getParent();
			if (parentCategory.getId().equals(fCategory)) {
				return true;
			}
		} while (parentCategory != DVTProblemManager.ROOT_CATEGORY);
		return false;
	}

	private boolean messageMatches(DVTProblem problem) {
		// The message is trimmed before matching, so leading or trailing spaces do not stop a
		// match.
		if ((fMessagePattern != null) && !fMessagePattern.match(problem.getMessage().trim())) {
			return false;
		}
		return true;
	}

	/**
	 * Tries the raw path first and only then the canonical path, so a pattern can match either
	 * form.
	 */
	private boolean pathMatches(DVTProblem problem) {
		if (fPathPattern == null) {
			return true;
		}
		if (fPathPattern.match(problem.getPath())) {
			return true;
		}

		// The canonical path is cached in CompileWaiversManager, and applyWaivers clears that
		// cache before a waiving pass.
		String problemCanonicalPath = CompileWaiversManager.INSTANCE.getCanonicalPathCache(problem.getPath());
		if (problemCanonicalPath == null) {
			problemCanonicalPath = Utils.canonicPath(problem.getPath());
			CompileWaiversManager.INSTANCE.putCanonicalPathCache(problem.getPath(), problemCanonicalPath);
		}
		return fPathPattern.match(problemCanonicalPath);
	}

	public DVTProblemMatcher setSeverity(Severity severity) {
		fSeverity = severity;
		return this;
	}

	public DVTProblemMatcher setKind(String kind) {
		fKind = kind;
		return this;
	}

	public DVTProblemMatcher setCategory(String category) {
		fCategory = category;
		return this;
	}

	/**
	 * A null pattern, or one that translates to null, clears the path filter; otherwise the
	 * translated pattern is canonicalized, so it compares with canonical problem paths.
	 */
	public DVTProblemMatcher setPath(String path) {
		fPath = DVTStringUtil.translatePathPatternToOSPattern(path);
		if (fPath == null) {
			fPathPattern = null;
		} else {
			fPath = Utils.canonicPath(fPath);
			fPathPattern = new StringMatcher(fPath, false, false, true);
		}
		return this;
	}

	public DVTProblemMatcher setMessage(String message) {
		fMessage = message;
		fMessagePattern = (fMessage == null) ? null : new StringMatcher(fMessage, false, false);
		return this;
	}

	public DVTProblemMatcher setAttribute(String attribute) {
		fAttribute = attribute;
		return this;
	}

	public Severity getSeverity() {
		return fSeverity;
	}

	public String getKind() {
		return fKind;
	}

	public String getCategory() {
		return fCategory;
	}

	public String getPath() {
		return fPath;
	}

	public String getMessage() {
		return fMessage;
	}

	public String toString() {
		return (fSeverity == null ? "ANY_SEVERITY" : fSeverity) + " " 
				+ (fKind == null ? "ANY_KND" : fKind) + "/"
				+ (fCategory == null ? "ANY_CAT" : fCategory) + " "
				+ (fPath == null ? "ANY_PATH" : fPath) + " "
				+ (fMessage == null ? "ANY_MSG" : fMessage);
	}
}
