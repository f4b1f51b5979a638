package ro.evvono.dvt.ui.editor.formatter.util;

import java.util.Set;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * When requesting a syso to print, one must specify what tags that syso
 * contains. Please document any syso tags added below. It is to be expected
 * for this list to grow with time, so please keep it as organized as possible.
 * 
 * <p> MISC: Miscellaneous tag for syso's that really do not fit anywhere
 * <p> FLOW: Syso's relating to code flow
 * <p> PERFORMANCE: Syso's relating to measured performance
 * <p> TRANSFORM: Syso's relating to transforming code
 * <p> INDENT: Syso's relating to indenting
 * <p> CREATE_ACTION: Syso's relating to creating actions
 * <p> APPLY_ACTION: Syso's relating to actually applying those actions to the code
 * <p> VALIGN: Syso's relating to vertical aligning
 */
public class CFSyso {
	@SuppressWarnings("hiding")
	public static final String
		MISC = "MISC",
		FLOW = "FLOW",
		PERFORMANCE = "PERFORMANCE",
		TRANSFORM = "TRANSFORM",
		INDENT = "INDENT",
		CREATE_ACTION = "CREATE_ACTION",
		APPLY_ACTION = "APPLY_ACTION",
		VALIGN = "VALIGN",
		POSITIONS = "POSITIONS",
		POSITIONS_AFFECTED = "POSITIONS_AFFECTED";
	
	/**
	 * A null set turns off every tag, and so does a tag missing from the set.
	 */
	private static Set<String> fTags;
	private static int fIndent;
	
	public static void setTags(Set<String> tags) {
		fTags = tags;
	}

	// General tags syso's
	public static void println(String tag, StringBuilder x) {
		if (fTags == null || !fTags.contains(tag)) {
			return;
		}
		DVTLogger.INSTANCE.logDebug(x.toString());
	}
	
	public static void println(String tag, String x) {
		if (fTags == null || !fTags.contains(tag)) {
			return;
		}

		DVTLogger.INSTANCE.logDebug(x);
	}
	
	/**
	 * With reset, nesting depth goes back to zero before printing, but only when the tag is
	 * enabled.
	 */
	public static void printlnIn(String tag, String x, boolean reset) {
		if (fTags == null || !fTags.contains(tag)) {
			return;
		}
		if (reset) {
			fIndent = 0;
		}
		printlnIn(tag, x);
	}
	
	public static void printlnIn(String tag, String x) {
		if (fTags == null || !fTags.contains(tag)) {
			return;
		}
		
		// Depth rises before printing, so a START line sits one level deeper than its caller.
		// printlnOut prints at that depth and then lowers it. Unpaired calls shift every later
		// line.
		fIndent++;
		
		printlnIndent(tag, x + " -> START");
	}
	
	public static void printlnOut(String tag, String x) {
		if (fTags == null || !fTags.contains(tag)) {
			return;
		}
		
		printlnIndent(tag, x + " <- END");
		
		fIndent--;
	}
	
	public static void printlnIndent(String tag, String x) {
		if (fTags == null || !fTags.contains(tag)) {
			return;
		}
		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fIndent; i++) {
			sb.append("  ");
		}
		sb.append(x);
		
		println(tag, sb);
	}
	
}
