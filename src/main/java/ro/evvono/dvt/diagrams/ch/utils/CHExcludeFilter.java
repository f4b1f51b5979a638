/*
 * Defines a filter that hides or shows matching elements and never colors them. The include flag
 * picks the mode. It stores the text and path as regular expressions with the same rules as the
 * color filter. Null strings become empty, and an empty string gives a null pattern.
 */
package ro.evvono.dvt.diagrams.ch.utils;

import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.swt.graphics.RGB;

/**
 * Implementation of an exclude filter
 */
public class CHExcludeFilter implements ICHFilter {

	private Set<CHFilterKind> kinds;
	private boolean include;
	private Pattern pattern, pathPattern;
	private String text, path;

	public CHExcludeFilter(String text, String path, Set<CHFilterKind> kinds, boolean include) {
		this.text = text != null ? text : "";
		this.path = path != null ? path : "";
		this.kinds = kinds;
		this.include = include;
		try {
			// text and path are always treated as regular expressions
			this.pattern = this.text.isEmpty() ? null : Pattern.compile(this.text);
			this.pathPattern = this.path.isEmpty() ? null : Pattern.compile(this.path);
		} catch(Exception e) {
			this.pattern = null;
			this.pathPattern = null;
		}
	}

	@Override
	public boolean isColorFilter() {
		return false;
	}

	@Override
	public RGB getColor() {
		return null;
	}

	@Override
	public boolean isExcludeFilter() {
		return true;
	}

	@Override
	public Set<CHFilterKind> getKinds() {
		return kinds;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public String getFullText() {
		return path + text;
	}

	@Override
	public boolean isHide() {
		// isHide and isShow are always opposite: include true means show, and false means hide.
		return !include;
	}

	@Override
	public boolean isShow() {
		return include;
	}

	@Override
	public boolean isColor() {
		return false;
	}

	@Override
	public Pattern getPattern() {
		return pattern;
	}

	@Override
	public Pattern getPathPattern() {
		return pathPattern;
	}

}
