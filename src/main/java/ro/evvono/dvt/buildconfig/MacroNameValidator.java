/*
 * Rejects macro names that clash with Verilog compiler directive keywords, but only in projects
 * that carry the Vlog nature. The String hashCode of each keyword is computed once into a
 * constant, and isCompilerDirective compares the hash of the candidate against all sixteen.
 */
package ro.evvono.dvt.buildconfig;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.core.DVTNature;

public class MacroNameValidator {
	
	private MacroNameValidator() {
		
	}

	private static final int CELLDEFINE = "celldefine".hashCode();
	private static final int DEFAULT_NETTYPE = "default_nettype".hashCode();
	private static final int DEFINE = "define".hashCode();
	private static final int ELSE = "else".hashCode();
	private static final int ELSIF = "elsif".hashCode();
	private static final int ENDCELLDEFINE = "endcelldefine".hashCode();
	
	private static final int ENDIF = "endif".hashCode();
	private static final int IFDEF = "ifdef".hashCode();
	private static final int IFNDEF = "ifndef".hashCode();
	private static final int INCLUDE = "include".hashCode();
	private static final int LINE = "line".hashCode();
	
	private static final int NOUNCONNECTED_DRIVE = "nounconnected_drive".hashCode();
	private static final int RESETALL = "resetall".hashCode();
	private static final int TIMESCALE = "timescale".hashCode();
	private static final int UNCONNECTED_DRIVE = "unconnected_drive".hashCode();
	private static final int UNDEF = "undef".hashCode();
	
	
	/**
	 * A null name and any project without the nature count as valid; otherwise "ifdef" is rejected
	 * while "my_ifdef" is not, because the whole name is compared and not a substring.
	 */
	public static boolean isValidMacroName(IProject project, String macroName) {
		if (macroName == null) return true;
		if (!DVTNature.hasNature(project, "ro.evvono.vlogdt.VlogNature")) return true;
		return !isCompilerDirective(macroName);
	}
	
	/*
	 * Fast property: two different Strings may have the same hashcode,
	 * but entropy is so high in a dictionary that it is very likely that
	 * the hashcodes are unique for each different string in the dictionary.
	 */
	protected static boolean isCompilerDirective(String name) {
		// The comparison is case-sensitive, so "Define" does not hash like "define".
		int hash = name.hashCode();
		if (hash == CELLDEFINE || hash == DEFAULT_NETTYPE || hash == DEFINE || hash == ELSE) return true;
		if (hash == ELSIF || hash == ENDCELLDEFINE || hash == ENDIF || hash == IFDEF) return true;
		if (hash == IFNDEF || hash == INCLUDE || hash == LINE || hash == NOUNCONNECTED_DRIVE) return true;
		if (hash == RESETALL || hash == TIMESCALE || hash == UNCONNECTED_DRIVE || hash == UNDEF) return true;
		return false;
	}

}
