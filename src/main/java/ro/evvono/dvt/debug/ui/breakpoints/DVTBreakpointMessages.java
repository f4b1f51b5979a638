package ro.evvono.dvt.debug.ui.breakpoints;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the breakpoint editors and of the breakpoint condition evaluation, read from
 * DVTBreakpointMessages.properties beside this class.
 */
public final class DVTBreakpointMessages extends NLS {

	/**
	 * The properties file is looked up by this class's qualified name, so it must keep this
	 * package and base name.
	 */
	private static final String BUNDLE_NAME = DVTBreakpointMessages.class.getName();

	public static String expression_error_incorrect_debug_target;
	public static String expression_error_missing_project_context;
	public static String expression_error_missing_project_configuration;
	public static String expression_error_condition_parsing_failed;
	public static String expression_error_condition_evaluation_failed;

	public static String triggerButtonText;
	public static String hitCountButtonText;

	static {
		// Sets each public String field below to the bundle value whose key equals the field's
		// name.
		NLS.initializeMessages(BUNDLE_NAME, DVTBreakpointMessages.class);
	}

	private DVTBreakpointMessages() {
	}
}
