/*
 * Holds string constants shared by the debug UI: a conditional-breakpoint menu label, three layout
 * identifiers and a breakpoint-properties action identifier.
 */
package ro.evvono.dvt.debug.ui.util;

public class DebugUIConstants {
	
	public static final String LB_TOGGLE_COND_BREAKPOINT = "Toggle Conditional Breakpoint";
	public static final String ID_LAYOUT_TOP = "layout bottom";
	public static final String ID_LAYOUT_RIGHT = "layout right";
	public static final String ID_LAYOUT_LEFT = "layout left";
	public static final String ID_BREAKPOINT_PROP_ACTION = "ro.evvono.dvt.debug.ui.actions.BreakpointPropertiesAction";

}
