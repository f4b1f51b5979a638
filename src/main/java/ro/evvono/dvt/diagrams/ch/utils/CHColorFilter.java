/*
 * Defines a filter that colors matching diagram elements and never hides or shows them. It holds a
 * name pattern and a path pattern, the kinds it applies to, and a color. The constructor turns
 * null text or path into empty strings and compiles each non-empty one as a regular expression.
 * Its flags are fixed: color true, exclude, hide and show false.
 */
package ro.evvono.dvt.diagrams.ch.utils;

import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.diagrams.netlist.rendering.NLDefaultRenderingConstants;

/**
 * A color filter
 */
public class CHColorFilter implements ICHFilter {

	private Set<CHFilterKind> kinds;
	private Pattern pattern, pathPattern;
	private RGB color;
	private String text, path;

	public CHColorFilter(String text, String path, Set<CHFilterKind> kinds, RGB color) {
		this.kinds = kinds;
		// A null color falls back by kind, so kinds must be non-null in that case. Kinds
		// containing INSTANCE give LIGHT_GREEN, and any other set gives DARK_GREEN.
		this.color = color != null ? color : kinds.contains(CHFilterKind.INSTANCE) ? 
				NLDefaultRenderingConstants.LIGHT_GREEN : NLDefaultRenderingConstants.DARK_GREEN;
		this.text = text;
		this.text = (text != null) ? text : "";
		this.path = path != null ? path : "";
		this.kinds = kinds;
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
		return true;
	}

	@Override
	public boolean isExcludeFilter() {
		return false;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public RGB getColor() {
		return color;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public String getFullText() {
		// Joined with no separator: path "top." and text "clk" give "top.clk".
		return path + text;
	}

	@Override
	public boolean isHide() {
		return false;
	}

	@Override
	public boolean isShow() {
		return false;
	}

	@Override
	public boolean isColor() {
		return true;
	}

	@Override
	public Set<CHFilterKind> getKinds() {
		return kinds;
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
