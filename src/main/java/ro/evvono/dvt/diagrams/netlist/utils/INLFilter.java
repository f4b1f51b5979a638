package ro.evvono.dvt.diagrams.netlist.utils;

import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.filters.IDiagramFilter;

/**
 * Filter applied on netlist diagram elements. The matching functionality is
 * implemented here as default methods.
 * 
 */
public interface INLFilter extends IDiagramFilter {

	// all possible types of elements that can be filtered
	public static enum NLFilterKind {
		GATE, INSTANCE, TYPE, PORT, SIGNAL, INPUT_PORT, OUTPUT_PORT, INOUT_PORT
	}

	/**
	 * Match an element to this filter.
	 * 
	 * @param clazz
	 *            - name of the element, optionally prefixed by its path
	 * @param language
	 *            - language kind
	 * @param verifyShow
	 *            - whether to verify this filter's 'show' field
	 * @return true if the elements match
	 */
	default boolean matches(String clazz, LanguageKind language, boolean verifyShow) {

		// Null or empty names never match, whatever the filter's pattern is, even ".*".
		if (clazz == null || clazz.isEmpty()) {
			return false;
		} else {
			// Color filters skip the show check, so they still match elements this filter would
			// hide.
			if (!isColor() && verifyShow) {
				if (!isShow())
					return false;
			}

			// Any language other than VLOG, null included, takes the VHDL branch.
			boolean isVhdl = (language == LanguageKind.VLOG) ? false : true;

			// VHDL names are matched case-insensitively
			if (isVhdl) {
				clazz = clazz.toLowerCase();
			}

			// extract path
			String dUTPath = "";

			// The path keeps its trailing slash, e.g. "top/u1/sig" gives the path "top/u1/" and
			// the name "sig".
			if (clazz.contains("/")) {
				int index = clazz.lastIndexOf("/");
				dUTPath = clazz.substring(0, index + 1);
			}

			// ignore path
			int pos = clazz.lastIndexOf("/");
			// When there is no slash, lastIndexOf gives -1, so pos + 1 is 0 and the whole string
			// is kept.
			clazz = clazz.substring(pos + 1);

			if (getPath().isEmpty() == false) {
				Pattern p = isVhdl ? this.getPathPatternVHDL() : this.getPathPatternVlog();
				if (p != null) {
					// A filter that sets a path rejects names that have no path, but only when a
					// path pattern exists.
					if ((dUTPath.isEmpty() == true) || ((p.matcher(dUTPath).matches()) == false)) {
						return false;
					}
				}
			}

			// Get the correct pattern to search for
			// based on language
			Pattern patternToSearch = isVhdl ? this.getPatternVHDL() : this.getPatternVlog();

			if (clazz == null || clazz.isEmpty())
				return false;

			// A ".*" text matches any name left after the path, with no pattern needed.
			if (getText().equals(".*")) {
				return true;
			}

			if ((patternToSearch != null) && patternToSearch.matcher(clazz).matches()) {
				return true;

			}
			return false;
		}
	}

	/**
	 * Match an object to the filter criteria, allowing the path as a parameter
	 * 
	 * @param path
	 *            - the path to match
	 * @param isVS - whether to consider the language kind to be Verilog/SystemVerilog
	 * @return true if the path matches
	 */
	public default boolean matchesPath(String path, boolean isVS) {
		// Unlike matches, an empty path or a missing pattern counts as a match here.
		Pattern p = isVS ? this.getPathPatternVlog() : this.getPathPatternVHDL();
		if ((path.isEmpty() == false) && (p != null)) {
			if ((p.matcher(path).matches()) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Get all kinds of objects that this filter can be applied on.
	 * 
	 * @return a set of NLFilterKind
	 */
	public Set<NLFilterKind> getKinds();

	/** Get pattern for parsing of the Verilog element name */
	public Pattern getPatternVlog();

	/** Get pattern for parsing of the VHDL element name */
	public Pattern getPatternVHDL();

	/** Get pattern for parsing of the Verilog element path */
	public Pattern getPathPatternVlog();

	/** Get pattern for parsing of the VHDL element path */
	public Pattern getPathPatternVHDL();

}
