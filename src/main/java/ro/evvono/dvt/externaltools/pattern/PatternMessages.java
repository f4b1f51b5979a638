package ro.evvono.dvt.externaltools.pattern;

import org.eclipse.osgi.util.NLS;

public final class PatternMessages extends NLS {
	/**
	 * The bundle is located from this class's qualified name, so the properties file sits in this
	 * package under the class's name.
	 */
	private static final String BUNDLE_NAME= PatternMessages.class.getName();

	private PatternMessages() {
		// Do not instantiate
	}

	/**
	 * Keys for resources used within this package. Fields are initialized by {@link #initializeMessages(String, Class)}.
	 */

	public static String PatternVariableProposal_error_title;

	/**
	 * NLS fills each field, when the class loads, from the bundle key with the same name.
	 */
	public static String RulePropertyPage_line_description;
	public static String RulePropertyPage_file_description;
	public static String RulePropertyPage_message_description;

	public static String Pattern_error_message;
	public static String PatternCompile_error_message;
	public static String Pattern_Unknown_variable_error_message;
	public static String PatternLparen_error_message;

	static {
		NLS.initializeMessages(BUNDLE_NAME, PatternMessages.class);
	}
}
