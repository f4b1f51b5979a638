/*
 * Holds the localized texts for the naming-conventions preference page and the rule dialog. When
 * the class loads, NLS.initializeMessages in the static block fills each public static String
 * field from a properties bundle, matching keys to field names. The private constructor means the
 * class is only used through its static fields.
 */
package ro.evvono.dvt.ui.properties;

import org.eclipse.osgi.util.NLS;

public final class NamingConventionsEditorMessages extends NLS {
	/**
	 * The bundle's base name is this class's fully qualified name, so the properties file sits in
	 * the same package under the same simple name.
	 */
	private static final String BUNDLE_NAME = NamingConventionsEditorMessages.class.getName();

	private NamingConventionsEditorMessages(){ }

	public static String RulePreferencePage_error_read_title;
	public static String RulePreferencePage_error_write_title;
	public static String RulePreferencePage_message;
	public static String RulePreferencePage_title_prj;
	public static String RulePreferencePage_title_glb;
	public static String RulePreferencePage_new;
	public static String RulePreferencePage_duplicate;
	public static String RulePreferencePage_edit;
	public static String RulePreferencePage_remove;
	public static String RulePreferencePage_editor;
	public static String RulePreferencePage_revert;
	public static String RulePreferencePage_restore;
	public static String RulePreferencePage_column_language;
	public static String RulePreferencePage_column_name;
	public static String RulePreferencePage_column_context;
	public static String RulePreferencePage_column_description;
	public static String RulePreferencePage_column_match;
	public static String RulePreferencePage_column_location;
	public static String RulePreferencePage_positive;
	public static String RulePreferencePage_negative;
	public static String RulePreferencePage_error_parse_message;
	public static String RulePreferencePage_error_read_message;
	public static String RulePreferencePage_error_write_message;
	public static String RulePreferencePage_question_create_new_title;
	public static String RulePreferencePage_question_create_new_message;
	public static String RulePreferencePage_preview;

	public static String EditRuleDialog_error_noname;
	public static String EditRuleDialog_title_new;
	public static String EditRuleDialog_title_edit;
	public static String EditRuleDialog_language;
	public static String EditRuleDialog_name;
	public static String EditRuleDialog_description;
	public static String EditRuleDialog_context;
	public static String EditRuleDialog_priority;
	public static String EditRuleDialog_match;
	public static String EditRuleDialog_pattern;
	public static String EditRuleDialog_enabled;
	public static String EditRuleDialog_undo;
	public static String EditRuleDialog_cut;
	public static String EditRuleDialog_copy;
	public static String EditRuleDialog_paste;
	public static String EditRuleDialog_select_all;

	public static String RulePreferencePage_font_description_note;
	public static String RulePreferencePage_case_sensitivity_note;
	
	static {
		// Class loading runs this block before any field can be read, so callers always see the
		// filled-in values.
		NLS.initializeMessages(BUNDLE_NAME, NamingConventionsEditorMessages.class);
	}

}
