package ro.evvono.dvt.ui.properties;

import org.eclipse.osgi.util.NLS;

public final class CustomPragmasEditorMessages extends NLS {

	/**
	 * The bundle base name is this class's fully qualified name, so the properties file must sit
	 * in the same package with the same simple name.
	 */
	private static final String BUNDLE_NAME = CustomPragmasEditorMessages.class.getName();

	/**
	 * Never instantiated; the class serves only its static fields.
	 */
	private CustomPragmasEditorMessages() {
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, CustomPragmasEditorMessages.class);
	}

	/**
	 * Each field name must match a bundle key exactly, or NLS puts its missing-message placeholder
	 * in that field instead of the text.
	 */
	public static String RulePreferencePage_error_write_title;

	public static String PragmaPreferencePage_message;

	public static String PragmaPreferencePage_title_prj;

	public static String RulePreferencePage_new;

	public static String RulePreferencePage_duplicate;

	public static String RulePreferencePage_edit;

	public static String RulePreferencePage_remove;

	public static String RulePreferencePage_column_start;

	public static String RulePreferencePage_column_end;

	public static String RulePreferencePage_column_read_only;

	public static String RulePreferencePage_column_color;

	public static String RulePreferencePage_error_write_message;

	public static String RulePreferencePage_question_create_new_title;

	public static String RulePreferencePage_question_create_new_message;

	public static String RulePreferencePage_preview;

	public static String EditRuleDialog_error_noname;

	public static String EditRuleDialog_error_duplicatetoken;

	public static String EditRuleDialog_title_new;

	public static String EditRuleDialog_title_edit;

	public static String RulePreferencePage_font_description_note;

}
