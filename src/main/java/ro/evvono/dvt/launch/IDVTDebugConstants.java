/*
 * Holds the string keys for debug launch attributes and the integer choices for where breakpoints
 * come from: the target, Eclipse, or a merge of both.
 */
package ro.evvono.dvt.launch;

public interface IDVTDebugConstants {

	//attribute keys
	
	public static final String ID_UI_DEBUG_TARGET_USE = "debug target use";
	public static final String ID_UI_DEBUG_BREAKPOINT_USE = "breakpoint use";
	public static final String ID_UI_DEBUG_PORT = "debug port";
	public static final String ID_UI_DEBUG_HOST = "debug host";
	public static final String ID_UI_TIMEOUT = "debug timeout";
	public static final String ID_UI_TIMEOUT_DELTA = "debug timeout delta";
	
	//attribute values
	
	public static final int USE_TARGET_BREAKPOINTS  = 0;
	public static final int USE_ECLIPSE_BREAKPOINTS = 1;
	public static final int MERGE_BREAKPOINTS = 2;
}
