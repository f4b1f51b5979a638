package ro.evvono.dvt.diagrams.netlist.utils;

import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.swt.graphics.RGB;

/**
 * Filter used to hide or show certain entities
 */
public class NLExcludeFilter implements INLFilter {
	/** Kinds associated with this filter */
	private Set<NLFilterKind> kinds;
	/** {@code true} if this is a "show", {@code false} if it is a "hide" */
	private boolean include;
	/** Text to match (Verilog) */
	private Pattern patternVlog;
	/**Text to match (VHDL) */
	private Pattern patternVHDL;
	/** Partial path (for signals, ports - Verilog) */
	private Pattern pathPatternVlog;
	/** Partial path (for signals, ports - VHDL) */
	private Pattern pathPatternVHDL;

	/** Text to match */
	private String text;
	/** Partial path */
	private String path;
	
	/**
	 * Constructor
	 * @param text text to match
	 * @param path partial path (for signals and ports), {@code null} otherwise
	 * @param kinds kinds of elements affected by this filter
	 * @param include {@code true} if this is a "show" filter, {@code false} otherwise
	 */
	public NLExcludeFilter(String text, String path, Set<NLFilterKind> kinds, boolean include) {
		// Null text and path are normalized to empty strings, so getText, getPath and getFullText
		// never return null.
		this.text = text != null ? text : "";
		this.path = path != null ? path : "";
				
		this.kinds = kinds;
		this.include = include;
		try {
			// An empty text leaves the pattern null rather than compiling an empty regex, which
			// would match everything.
			this.patternVlog = this.text.isEmpty() ? null : Pattern.compile(this.text);
			// The VHDL pattern gets the inline case-insensitive flag; the Verilog one stays
			// case-sensitive.
			this.patternVHDL = this.text.isEmpty() ? null : Pattern.compile("(?i)" + this.text);
			this.pathPatternVlog = this.path.isEmpty() ? null : Pattern.compile(this.path);
			this.pathPatternVHDL = this.path.isEmpty() ? null : Pattern.compile("(?i)" + this.path);
		} catch (Exception e) {			
			// If any expression fails to compile, all four patterns are reset to null together, so
			// a valid text is never paired with a stale or missing path pattern.
			this.patternVlog = null;
			this.patternVHDL = null;
			this.pathPatternVlog = null;
			this.pathPatternVHDL = null;
		}
		
	}	

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.diagrams.netlist.utils.INLFilter#isColorFilter()
	 */
	@Override
	public boolean isColorFilter() {
		return false;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.diagrams.netlist.utils.INLFilter#isExcludeFilter()
	 */
	@Override
	public boolean isExcludeFilter() {
		return true;
	}	

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.diagrams.netlist.utils.INLFilter#getKinds()
	 */
	@Override
	public Set<NLFilterKind> getKinds() {	
		return this.kinds;
	}
	
	/* (non-Javadoc)
	 * @see ro.evvono.dvt.diagrams.netlist.utils.INLFilter#getText()
	 */
	@Override
	public String getText() {		
		return this.text;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.diagrams.netlist.utils.INLFilter#getPath()
	 */
	@Override
	public String getPath() {		
		return this.path;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.diagrams.netlist.utils.INLFilter#getPatternVlog()
	 */
	@Override
	public Pattern getPatternVlog() {
		return this.patternVlog;
	}
	
	/* (non-Javadoc)
	 * @see ro.evvono.dvt.diagrams.netlist.utils.INLFilter#getPatternVHDL()
	 */
	@Override
	public Pattern getPatternVHDL() {
		return this.patternVHDL;
	}
	
	
	/* (non-Javadoc)
	 * @see ro.evvono.dvt.diagrams.netlist.utils.INLFilter#getPathPatternVlog()
	 */
	@Override
	public Pattern getPathPatternVlog() {
		return this.pathPatternVlog;
	}
	
	/* (non-Javadoc)
	 * @see ro.evvono.dvt.diagrams.netlist.utils.INLFilter#getPathPatternVHDL()
	 */
	@Override
	public Pattern getPathPatternVHDL() {
		return this.pathPatternVHDL;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.diagrams.netlist.utils.INLFilter#getFullText()
	 */
	@Override
	public String getFullText() {		
		// The path is stored with its trailing slash, so concatenation rebuilds the expression as
		// written, e.g. "top/u1/" + "clk.*" gives "top/u1/clk.*".
		return path + text;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.diagrams.netlist.utils.INLFilter#isHide()
	 */
	@Override
	public boolean isHide() {
		return !include;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.diagrams.netlist.utils.INLFilter#isShow()
	 */
	@Override
	public boolean isShow() {
		return include;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.diagrams.netlist.utils.INLFilter#isColor()
	 */
	@Override
	public boolean isColor() {
		return false;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.diagrams.netlist.utils.INLFilter#getColor()
	 */
	@Override
	public RGB getColor() {	
		return null;
	}

	@Override
	public String toString() {
		// Produces the "show"/"hide" prefix, kind names and expression in order; the kind names
		// are enum names, not the lowercase words the parser accepts.
		StringBuilder sb = new StringBuilder(include ? "show " : "hide ");
		for (NLFilterKind kind : kinds) {
			sb.append(kind.name());
			sb.append(" ");
		}
		sb.append(getFullText());
		return sb.toString();
	}


}
