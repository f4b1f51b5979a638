/*
 * Holds localized UI strings as public static String fields that NLS fills when the class is
 * initialized, so ExternalToolsMainTab reads its labels and error texts as plain field accesses.
 * The bundle is found by this class's own fully qualified name. Each field is matched to the
 * bundle key spelled exactly like it. Comments group the fields into sections for several dialogs,
 * tabs and helpers of the external tools UI.
 */
package ro.evvono.dvt.externaltools.ui;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("restriction")
public final class ExternalToolsMessages extends NLS {

	/**
	 * Because the bundle name is the class name, the base file is ExternalToolsMessages.properties
	 * in this package, with locale variants such as ExternalToolsMessages_de.properties beside it.
	 */
	private static final String BUNDLE_NAME = ExternalToolsMessages.class.getName();

	static {
		// Runs once, on first access to any field, before that field's value is read. NLS sets
		// each public static non-final String field from the key of the same name. A field with no
		// matching key is set to an NLS notice text rather than left null.
		NLS.initializeMessages(BUNDLE_NAME, ExternalToolsMessages.class);
	}

	/**
	 * Field names are the bundle keys. Renaming a field without renaming its key in the properties
	 * files shows the NLS notice text at runtime. The order and grouping of fields make no
	 * difference to NLS.
	 */
	public static String RulePropertyPage_error_write_title;
	public static String RulePropertyPage_message;
	public static String RulePropertyPage_title;
	public static String RulePropertyPage_new;
	public static String RulePropertyPage_edit;
	public static String RulePropertyPage_import;
	public static String RulePropertyPage_export;
	public static String RulePropertyPage_remove;
	public static String RulePropertyPage_editor;
	public static String RulePropertyPage_revert;
	public static String RulePropertyPage_restore;
	public static String RulePropertyPage_column_name;
	public static String RulePropertyPage_column_context;
	public static String RulePropertyPage_column_description;
	public static String RulePropertyPage_column_type;
	public static String RulePropertyPage_import_title;
	public static String RulePropertyPage_import_extension;
	public static String RulePropertyPage_export_title;
	public static String RulePropertyPage_export_filename;
	public static String RulePropertyPage_export_extension;
	public static String RulePropertyPage_export_exists_title;
	public static String RulePropertyPage_export_exists_message;
	public static String RulePropertyPage_export_error_title;
	public static String RulePropertyPage_export_error_hidden;
	public static String RulePropertyPage_export_error_canNotWrite;
	public static String RulePropertyPage_export_error_fileNotFound;
	public static String RulePropertyPage_error_parse_message;
	public static String RulePropertyPage_error_read_message;
	public static String RulePropertyPage_error_write_message;
	public static String RulePropertyPage_question_create_new_title;
	public static String RulePropertyPage_question_create_new_message;
	public static String RulePropertyPage_preview;

	/**
	 * A key absent from a locale-specific file falls back to the less specific files, ending with
	 * the base file.
	 */
	public static String EditRuleDialog_error_noname;
	public static String EditRuleDialog_title_new;
	public static String EditRuleDialog_title_edit;
	public static String EditRuleDialog_name;
	public static String EditRuleDialog_description;
	public static String EditRuleDialog_type;
	public static String EditRuleDialog_pattern;
	public static String EditRuleDialog_enabled;

	public static String EditRuleDialog_undo;
	public static String EditRuleDialog_cut;
	public static String EditRuleDialog_copy;
	public static String EditRuleDialog_paste;
	public static String EditRuleDialog_select_all;
	public static String EditRuleDialog_check;
	public static String EditRuleDialog_insert_variable;

	public static String Duplicate_Pattern_error_title;
	public static String Duplicate_Pattern_error_message;
	public static String Missing_Variables_in_filter__1;
	public static String Missing_Variables_in_filter__2;
	public static String Multiple_Variable_in_filter__1;

	// ******************************** ExternalToolsMainTab ***************************************
	public static String ExternalToolsMainTab__Location___2;
	public static String ExternalToolsMainTab__Browse_Workspace____3;
	public static String ExternalToolsMainTab_Brows_e_File_System____4;
	/**
	 * Title of the working directory group. Its '&'-stripped form also begins the accessible names
	 * of that group's field and three buttons.
	 */
	public static String ExternalToolsMainTab_Working__Directory__5;
	/**
	 * Labels of the workspace and file-system buttons in the working directory group; any '&' in
	 * the values is dropped from the accessible names.
	 */
	public static String ExternalToolsMainTab_Browse_Wor_kspace____6;
	public static String ExternalToolsMainTab_Browse_F_ile_System____7;
	public static String ExternalToolsMainTab_Error_reading_configuration_10;
	/**
	 * Returned by ExternalToolsMainTab.getName as the tab's name.
	 */
	public static String ExternalToolsMainTab__Main_17;
	public static String ExternalToolsMainTab_External_tool_location_cannot_be_empty_18;
	public static String ExternalToolsMainTab_External_tool_location_does_not_exist_19;
	public static String ExternalToolsMainTab_External_tool_location_specified_is_not_a_file_20;
	/**
	 * Error shown when the expanded working directory path does not exist.
	 */
	public static String ExternalToolsMainTab_External_tool_working_directory_does_not_exist_or_is_invalid_21;
	public static String ExternalToolsMainTab_Select_a_resource_22;
	/**
	 * Message text of both the workspace container dialog and the file-system directory dialog.
	 */
	public static String ExternalToolsMainTab_23;
	public static String ExternalToolsMainTab__Arguments___1;
	public static String ExternalToolsMainTab_Varia_bles____2;
	public static String ExternalToolsMainTab_3;
	public static String ExternalToolsMainTab_Error_reading_configuration_7;
	/**
	 * Error shown when the expanded working directory exists but is not a directory.
	 */
	public static String ExternalToolsMainTab_Not_a_directory;
	public static String ExternalToolsMainTab_30;
	public static String ExternalToolsMainTab_Run_As;
	public static String ExternalToolsMainTab_Launch_In_Same_Session;
	public static String ExternalToolsMainTab_Launch_In_New_Session;
	public static String ExternalToolsMainTab_Launch_In_Xterm_Session;
	public static String ExternalToolsMainTab_Redirect_Xterm_Output;
	public static String ExternalToolsMainTab_Leave_Xterm_Window_Open;
	public static String ExternalToolsMainTab_Terminate_On_Exit;
	/**
	 * One label shared by the full, auto and clean variables buttons, so editing it changes all
	 * three.
	 */
	public static String ExternalToolsMainTab_31;
	/**
	 * Label of the working directory group's variables button.
	 */
	public static String ExternalToolsMainTab_32;
	/**
	 * Titles of the full, auto and clean command groups, also used for the accessible names of
	 * their fields and buttons.
	 */
	public static String ExternalToolsMainTab_Full;
	public static String ExternalToolsMainTab_Auto;
	public static String ExternalToolsMainTab_Clean;

	// ******************************** ExternalToolsBuildTab ***********************************
	public static String ExternalToolsBuildTab_1;
	public static String ExternalToolsBuildTab_2;
	public static String ExternalToolsBuildTab_3;
	public static String ExternalToolsBuildTab_4;
	public static String ExternalToolsBuildTab_5;
	public static String ExternalToolsBuildTab_6;
	public static String ExternalToolsBuildTab_7;
	public static String ExternalToolsBuildTab_8;
	public static String ExternalToolsBuildTab_9;

	public static String ExternalToolsUtil_Location_not_specified_by__0__1;
	public static String ExternalToolsUtil_invalidLocation__0_;
	public static String ExternalToolsUtil_invalidDirectory__0_;

	// ******************************** ExternalToolsBuilderTab **************************************
	public static String ExternalToolsBuilderTab_Run_this_builder_for__1;
	public static String ExternalToolsBuilderTab__Full_builds_2;
	public static String ExternalToolsBuilderTab_Full;
	public static String ExternalToolsBuilderTab__Incremental_builds_4;
	public static String ExternalToolsBuilderTab_Inc;
	public static String ExternalToolsBuilderTab__Auto_builds__Not_recommended__6;
	public static String ExternalToolsBuilderTab_Auto;
	public static String ExternalToolsBuilderTab_Build_Options_9;
	public static String ExternalToolsBuilderTab_workingSet_label;
	public static String ExternalToolsBuilderTab_workingSet_tooltip;
	public static String ExternalToolsBuilderTab_buildKindError;
	public static String ExternalToolsBuilderTab_14;
	public static String ExternalToolsBuilderTab_13;
	public static String ExternalToolsBuilderTab_16;
	public static String ExternalToolsBuilderTab_15;
	public static String ExternalToolsBuilderTab_0;
	public static String ExternalToolsBuilderTab_1;
	public static String ExternalToolsBuilderTab_2;
	public static String ExternalToolsBuilderTab_17;
	public static String ExternalToolsBuilderTab_18;
	public static String ExternalToolsBuilderTab_19;
	public static String ExternalToolsBuilderTab_20;
	public static String ExternalToolsBuilderTab_21;
	public static String ExternalToolsBuilderTab_22;
	public static String ExternalToolsBuilderTab_23;
	public static String ExternalToolsBuilderTab_24;
	public static String ExternalToolsBuilderTab_25;
	public static String ExternalToolsBuilderTab_26;

	// *************************************BackgroundResourceRefresher**********************************
	public static String BackgroundResourceRefresher_0;

	// *********************************** ProgramMainTab ******************************************
	public static String ProgramMainTab_Select;

	// *********************************** ProgramLaunchDelegate ******************************************
	public static String ProgramLaunchDelegate_Workbench_Closing_1;
	public static String ProgramLaunchDelegate_The_workbench_is_exiting;
	public static String ProgramLaunchDelegate_3;
	public static String ProgramLaunchDelegate_4;

	// **************************************FileSelectionDialog**************************************
	public static String FileSelectionDialog_Choose_Location_1;
	public static String FileSelectionDialog_Ok_2;
	public static String FileSelectionDialog_Cancel_3;

	// *********************************** ExternalToolsFilterTab *******************************************
	public static String ExternalToolsFiterTabName;
	/**
	 * Three ExternalToolsMainTab_ keys sit in this section; NLS binds by name only, so their
	 * position here has no effect.
	 */
	public static String ExternalToolsFiterTabCategoryGroupName;
	public static String ExternalToolsMainTab_Project;
	public static String ExternalToolsMainTab_Project_Simple;
	public static String ExternalToolsMainTab_Launch_Mode;
	/**
	 * Each of the two read-only errors has separate title and message keys, so both entries must
	 * exist in the bundle.
	 */
	public static String ExternalToolFilterTabReadOnly_Disable_Error_Title;
	public static String ExternalToolFilterTabReadOnly_Disable_Error_Message;
	public static String ExternalToolFilterTabReadOnly_Edit_Error_Title;
	public static String ExternalToolFilterTabReadOnly_Edit_Error_Message;
}
