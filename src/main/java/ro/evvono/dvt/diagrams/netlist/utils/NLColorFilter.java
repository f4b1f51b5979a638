/*
 * Holds one color filter: a name expression and a path expression, the filter kinds it applies to
 * and the color given to matches. The constructor turns null text or path into an empty string and
 * compiles each expression twice, once as written and once case-insensitive with "(?i)", served by
 * the Vlog and VHDL getters. An empty expression, or any compile error, leaves the patterns null.
 * The flag methods report a color filter that never hides, shows or excludes.
 */
package ro.evvono.dvt.diagrams.netlist.utils;

import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.diagrams.netlist.rendering.NLDefaultRenderingConstants;

/**
 * Color filter
 * 
 *
 */
public class NLColorFilter implements INLFilter {

	private Set<NLFilterKind> kinds;
	/**
	 * Null when the text is empty, or when compiling any of the four patterns threw.
	 */
	private Pattern patternVlog;
	private Pattern patternVHDL;
	private Pattern pathPatternVlog;
	private Pattern pathPatternVHDL;
	private RGB color;

	private String text;
	private String path;

	public NLColorFilter(String text, String path, Set<NLFilterKind> kinds, RGB color) {
		this.kinds = kinds;
		// With no color given, the default is LIGHT_GREEN if kinds include INSTANCE and DARK_GREEN
		// otherwise; kinds must be non-null in that case and for toString.
		this.color = color != null ? color
				: kinds.contains(NLFilterKind.INSTANCE) ? NLDefaultRenderingConstants.LIGHT_GREEN
						: NLDefaultRenderingConstants.DARK_GREEN;
		this.text = text;
		// Null text and path become empty, so getFullText and the pattern step never see null.
		this.text = text != null ? text : ""; //$NON-NLS-1$
		this.path = path != null ? path : ""; //$NON-NLS-1$
		this.kinds = kinds;

		// A syntax error in either text or path clears all four patterns, not only the one that
		// failed, so callers get null from every pattern getter.
		try {
			this.patternVlog = this.text.isEmpty() ? null : Pattern.compile(this.text);
			this.patternVHDL = this.text.isEmpty() ? null : Pattern.compile("(?i)" + this.text); //$NON-NLS-1$
			this.pathPatternVlog = this.path.isEmpty() ? null : Pattern.compile(this.path);
			this.pathPatternVHDL = this.path.isEmpty() ? null : Pattern.compile("(?i)" + this.path); //$NON-NLS-1$
		} catch (Exception e) {
			this.patternVlog = null;
			this.patternVHDL = null;
			this.pathPatternVlog = null;
			this.pathPatternVHDL = null;
		}
	}

	//---------------------------------------------------------------------------
	@Override
	public boolean isColorFilter() {
		return true;
	}

	//---------------------------------------------------------------------------
	@Override
	public boolean isExcludeFilter() {
		return false;
	}

	//---------------------------------------------------------------------------
	@Override
	public Set<NLFilterKind> getKinds() {
		return kinds;
	}

	//---------------------------------------------------------------------------
	@Override
	public String getText() {
		return text;
	}

	//---------------------------------------------------------------------------
	@Override
	public String getPath() {
		return path;
	}

	//---------------------------------------------------------------------------
	@Override
	public Pattern getPatternVlog() {
		return patternVlog;
	}

	//---------------------------------------------------------------------------
	@Override
	public Pattern getPatternVHDL() {
		return patternVHDL;
	}

	//---------------------------------------------------------------------------
	@Override
	public Pattern getPathPatternVlog() {
		return pathPatternVlog;
	}

	//---------------------------------------------------------------------------
	@Override
	public Pattern getPathPatternVHDL() {
		return pathPatternVHDL;
	}

	//---------------------------------------------------------------------------
	@Override
	public String getFullText() {
		// The path is followed directly by the text with no separator: path "top.u1." and text
		// "clk" give "top.u1.clk".
		return new StringBuilder(path).append(text).toString();
	}

	//---------------------------------------------------------------------------
	@Override
	public RGB getColor() {
		return color;
	}

	//---------------------------------------------------------------------------
	@Override
	public boolean isHide() {
		return false;
	}

	//---------------------------------------------------------------------------
	@Override
	public boolean isShow() {
		return false;
	}

	//---------------------------------------------------------------------------
	@Override
	public boolean isColor() {
		return true;
	}

	@Override
	public String toString() {
		// Produces, for example, "color INSTANCE top.u1.clk", with kinds in the set's iteration
		// order.
		StringBuilder sb = new StringBuilder("color "); //$NON-NLS-1$
		for (NLFilterKind kind : kinds) {
			sb.append(kind.name());
			sb.append(" "); //$NON-NLS-1$
		}
		sb.append(getFullText());
		return sb.toString();
	}
}
