package ro.evvono.dvt.diagrams.ch.utils;

import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.diagrams.filters.IDiagramFilter;

/**
 * This interface represents a text-based filter.
 * 
 * For a path to match, it has to match the getPathPattern expression if
 * the filter has a path, and then match getPattern.
 */
public interface ICHFilter extends IDiagramFilter {
	/**
	 * A filter can be:  
	 * <ul>
	 *  <li> TYPE - valid on instance types </li> 
	 *  <li> INSTANCE - valid on instances </li> 
	 *  <li> PORT_TYPE - valid on port types</li> 
	 *  <li> PORT - valid on ports </li> 
	 *  <li> TRANSACTION_TYPE - valid on connections </li>
	 * </ul>
	 */
	public enum CHFilterKind {
		/** instances */
		INSTANCE, 
		/** instance types */
		TYPE, 
		/** connection type */
		TRANSACTION_TYPE,
		/** port */
		PORT,
		/** port's type */
		PORT_TYPE
	}
	
	/**
	 * Do the path and name match this filter?
	 * 
	 * @param fullName path to be matched, path segment always /
	 * @param checkIncluded when set, non-color filters match only if they are show filters
	 * @return <code>true</code> on match
	 */
	public default boolean matches(String fullName, boolean checkIncluded) {
		// do not allow empty strings
		if (fullName == null || fullName.isEmpty() || !isColor() && checkIncluded && !isShow()) {
			return false;
		}
		
		String path = "";

		// check for a path 
		if (fullName.contains("/")) {
			// The path keeps its trailing slash, the form the path pattern is built against, e.g.
			// "a/b/c" gives path "a/b/" and name "c".
			path = fullName.substring(0, fullName.lastIndexOf('/') + 1);
		}

		// extract the real name
		String name = fullName.substring(fullName.lastIndexOf('/') + 1); 

		// check for path pattern
		if (!getPath().isEmpty()) {
			final Pattern pathPattern = getPathPattern();
			// A filter with a path never matches a bare name without a slash.
			if (pathPattern != null && (path.isEmpty() || !pathPattern.matcher(path).matches())) {
				return false;
			}
		}

		// match name
		final Pattern pattern = getPattern();
		// A text of exactly ".*" matches any non-empty name even when no pattern is set.
		if (name == null || name.isEmpty() || !getText().equals(".*")
				&& (pattern == null || !pattern.matcher(name).matches())) {
			return false;
		}

		// all successfully matching
		return true;
	}
	
	/**
	 * Does the current path match the path for this filter
	 * 
	 * @param path path to be checked
	 * @return <code>true</code> on match
	 */
	public default boolean matchesPath(String path) {
		// an empty path or a missing path pattern always matches
		final Pattern pathPattern = getPathPattern();
		// Unlike matches, an empty path passes here even when the filter has a path pattern.
		if (!path.isEmpty() && pathPattern != null && !pathPattern.matcher(path).matches()) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Get the pattern of this filter for paths
	 * keeping the path out of the regular expression, if any.
	 */
	public Pattern getPathPattern();

	/**
	 * Get the pattern of this filter
	 */
	public Pattern getPattern();
	
	/**
	 * Get kind of this filter
	 */
	public Set<CHFilterKind> getKinds();
}
