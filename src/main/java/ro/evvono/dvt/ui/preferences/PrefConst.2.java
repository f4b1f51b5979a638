package ro.evvono.dvt.ui.preferences;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorCommon;

/**
 * The Constants for the DVT preference module.
 */
public class PrefConst {

  public static final String EDITOR_MARK_OCCURRENCES = "markOccurrences";

  /**
   * Default XML for the PSS naming-convention rules. Every rule ships with enabled="false", so no
   * identifier is checked until a user turns one on. Each rule's regex is the element text. The
   * POOL_OF_FLOW and POOL_OF_RESOURCE rules share ".*_pool$", and ENUM_ITEM and CONSTANT share
   * "[A-Z][A-Z0-9_]*", so a name can satisfy two kinds at once. Quotes inside description
   * attributes must stay escaped as &quot; or the document stops being well-formed XML.
   */
  public static final String DEFAULT_PSS_GLB_NAMECHECK_CONVENTION_PREFERENCE =
          "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" +
                  "<!DOCTYPE conventions PUBLIC \"-//DVT//name_convention\" \"name_convention.dtd\">" +
                  "<conventions version=\"1\">" +
                  "<convention description=\"Matches any identifier ending in &quot;_a&quot;.\" enabled=\"false\" kind=\"ACTION\" language=\"PSS\"  match=\"POSITIVE\" name=\"ACTION_SUFFIX\">.*_a$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_i&quot;.\" enabled=\"false\" kind=\"ACTION_INPUT\" language=\"PSS\" match=\"POSITIVE\" name=\"ACTION_INPUT_SUFFIX\">.*_i$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_o&quot;.\" enabled=\"false\" kind=\"ACTION_OUTPUT\" language=\"PSS\" match=\"POSITIVE\" name=\"ACTION_OUTPUT_SUFFIX\">.*_o$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_buff&quot;.\" enabled=\"false\" kind=\"BUFFER\" language=\"PSS\" match=\"POSITIVE\" name=\"BUFFER_SUFFIX\">.*_buff$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_c&quot;.\" enabled=\"false\" kind=\"COMPONENT\" language=\"PSS\" match=\"POSITIVE\" name=\"COMPONENT_SUFFIX\">.*_c$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_ct&quot;.\" enabled=\"false\" kind=\"CONSTRAINT\" language=\"PSS\" match=\"POSITIVE\" name=\"CONSTRAINT_SUFFIX\">.*_ct$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_e&quot;.\" enabled=\"false\" kind=\"ENUM_TYPE\" language=\"PSS\" match=\"POSITIVE\" name=\"ENUM_TYPE_SUFFIX\">.*_e$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_lk&quot;.\" enabled=\"false\" kind=\"LOCK\" language=\"PSS\" match=\"POSITIVE\" name=\"LOCK_SUFFIX\">.*_lk$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_sh&quot;.\" enabled=\"false\" kind=\"SHARE\" language=\"PSS\" match=\"POSITIVE\" name=\"SHARE_SUFFIX\">.*_sh$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_st&quot;.\" enabled=\"false\" kind=\"STATE\" language=\"PSS\" match=\"POSITIVE\" name=\"STATE_SUFFIX\">.*_st$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_str&quot;.\" enabled=\"false\" kind=\"STREAM\" language=\"PSS\" match=\"POSITIVE\" name=\"STREAM_SUFFIX\">.*_str$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_pool&quot;.\" enabled=\"false\" kind=\"POOL_OF_FLOW\" language=\"PSS\" match=\"POSITIVE\" name=\"POOL_OF_FLOW_SUFFIX\">.*_pool$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_pool&quot;.\" enabled=\"false\" kind=\"POOL_OF_RESOURCE\" language=\"PSS\" match=\"POSITIVE\" name=\"POOL_OF_RESOURCE_SUFFIX\">.*_pool$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_sym&quot;.\" enabled=\"false\" kind=\"SYMBOL\" language=\"PSS\" match=\"POSITIVE\" name=\"SYMBOL_SUFFIX\">.*_sym$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_r&quot;.\" enabled=\"false\" kind=\"RESOURCE\" language=\"PSS\" match=\"POSITIVE\" name=\"RESOURCE_SUFFIX\">.*_r$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_s&quot;.\" enabled=\"false\" kind=\"STRUCT\" language=\"PSS\" match=\"POSITIVE\" name=\"STRUCT_SUFFIX\">.*_s$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_t&quot;.\" enabled=\"false\" kind=\"TYPEDEF\" language=\"PSS\" match=\"POSITIVE\" name=\"TYPEDEF_SUFFIX\">.*_t$</convention>" +
                  "<convention description=\"Matches any identifier that contains only uppercase characters.\" enabled=\"false\" kind=\"ENUM_ITEM\" language=\"PSS\" match=\"POSITIVE\" name=\"ENUM_ITEM_UPPERCASE\">[A-Z][A-Z0-9_]*</convention>" +
                  "<convention description=\"Matches any identifier that contains only uppercase characters.\" enabled=\"false\" kind=\"CONSTANT\" language=\"PSS\" match=\"POSITIVE\" name=\"CONSTANT_UPPERCASE\">[A-Z][A-Z0-9_]*</convention>" +
                  "</conventions>";

  /**
   * Fixed set of severity names; each is an uppercase token.
   */
  public static final String[] EXTERNAL_BUILDER_NOTIFICATION_TYPE = new String[]{"ERROR", "WARNING", "NOTE"};

  /**
   * Code inspect layout types.
   */
  public static final String INSPECT_DIAGRAM_EDITOR_LAYOUT = "inspect.diagram_editor_layout"; //$NON-NLS-N$
  /**
   * Evaluated when this class initializes, which forces DDiagramEditorCommon.InspectLayout to load
   * as well. The stored value is the enum constant's toString() text, so renaming the constant
   * changes the persisted value.
   */
  public static final String INSPECT_DIAGRAM_EDITOR_LAYOUT_VALUE =
          DDiagramEditorCommon.InspectLayout.HIDDEN.toString(); //$NON-NLS-N$

  public static final String INSPECT_CONTEXT_LINES = "inspect.context.lines"; //$NON-NLS-N$
  /**
   * Default number of context lines shown around each inspected location.
   */
  public static final int INSPECT_CONTEXT_LINES_VALUE = 3;

  public static final String INSPECT_MAX_FILE_SIZE = "inspect.max.file.size"; //$NON-NLS-N$
  /**
   * Default size limit in bytes: 1024 * 1024 * 100 = 104,857,600, which is 100 MiB.
   */
  public static final int INSPECT_MAX_FILE_SIZE_VALUE = 1024 * 1024 * 100; // 100MB

  /**
   * Show name of PSS alias elements
   */
  public static final String SEMANTIC_SHOW_ALIAS_NAME = "semantic.show.alias.name";
  /**
   * Alias names are hidden unless this is turned on.
   */
  public static final boolean SEMANTIC_SHOW_ALIAS_NAME_VALUE = false;


  /**
   * Automatically highlight information related to current file.
   */
  public static final String INSPECT_FILE_INFO_HIGHLIGHT_ENABLE = "inspect.file_info_enable"; //$NON-NLS-N$
  /**
   * On by default. The matching color key has no default in this class.
   */
  public static final boolean INSPECT_FILE_INFO_HIGHLIGHT_ENABLE_VALUE = true;
  public static final String INSPECT_FILE_INFO_HIGHLIGHT_COLOR = "inspect.file_info_color"; //$NON-NLS-N$

  /**
   * Highlight the information of interest around the current caret position.
   */
  public static final String INSPECT_INTEREST_HIGHLIGHT_ENABLE = "inspect.context_enable"; //$NON-NLS-N$
  /**
   * On by default, paired with INSPECT_INTEREST_HIGHLIGHT_COLOR_VALUE.
   */
  public static final boolean INSPECT_INTEREST_HIGHLIGHT_ENABLE_VALUE = true;
  public static final String INSPECT_INTEREST_HIGHLIGHT_COLOR = "inspect.context_color"; //$NON-NLS-N$
  /**
   * Pale yellow default, with red 255, green 255, blue 216.
   */
  public static final RGB INSPECT_INTEREST_HIGHLIGHT_COLOR_VALUE = new RGB(255, 255, 216);

  /**
   * Synchronization between the editor and the UI.
   */
  public static final String SYNC_UI_AND_EDITOR = "syncEditorAndUI";
  /**
   * Default for SYNC_UI_AND_EDITOR, even though its name does not follow the KEY/KEY_VALUE
   * pattern.
   */
  public static final boolean PREF_FORCE_BACKGROUND_SYNC_ENABLE_VALUE = true;

  public static final String COLOR_THEME = "colorTheme";

  public static final String INACTIVE_CODE_HIGHLIGHT_ENABLE = "inactiveCodeHighlightEnable";
  public static final String INACTIVE_CODE_HIGHLIGHT_COLOR = "inactiveCodeHighlightColor";

  public static final String PROTECTED_CODE_HIGHLIGHT_ENABLE = "protectedCodeHighlightEnable";
  public static final String PROTECTED_CODE_HIGHLIGHT_COLOR = "protectedCodeHighlightColor";

  /**
   * Inactive generate branches highlight
   */
  public static final String INACTIVE_GENERATE_BRANCH_HIGHLIGHT_ENABLE = "inactiveGenerateBranchHighlightEnable";
  public static final String INACTIVE_GENERATE_BRANCH_HIGHLIGHT_COLOR = "inactiveGenerateBranchHighlightColor";

  /**
   * Preprocessor code highlight
   */
  public static final String PREPROC_CODE_HIGHLIGHT_ENABLE = "pvlogPreprocCodeHighlightEnable";
  public static final String PREPROC_CODE_HIGHLIGHT_COLOR = "pvlogPreprocCodeHighlightColor";

  /**
   * Generated code highlight
   */
  public static final String GENERATED_CODE_HIGHLIGHT_ENABLE = "pvlogGeneratedCodeHighlightEnable";
  public static final String GENERATED_CODE_HIGHLIGHT_COLOR = "pvlogGeneratedCodeHighlightColor";

  /**
   * Keys keep the "Occurences" spelling. Stored preferences are found by this exact text, so
   * changing it would orphan saved values.
   */
  public static final String EDITOR_MARK_OCCURENCES_NOF_LINES = "editor.markOccurencesNumberOfLines";
  public static final String EDITOR_MARK_OCCURENCES_NOF_MATCHES = "editor.markOccurencesNumberOfMatches";
  /**
   * The misspelled key string is what gets persisted. Correcting it would leave existing stored
   * values under the old key.
   */
  public static final String EDITOR_MARK_OCCURENCES_NOF_MATHCES_PER_LINE = "editor.markOccurencesNumberOfMatchesPerLine";
  public static final String EDITOR_MARK_OCCURENCES_MATCH_PARTIAL_WORDS = "editor.markOccurencesMatchPartialWords";

  /**
   * Defaults for the mark-occurrences limits above, paired by name.
   */
  public static final int EDITOR_MARK_OCCURENCES_NOF_LINES_VAL = 10000;
  public static final int EDITOR_MARK_OCCURENCES_NOF_MATCHES_VAL = 1500;
  public static final int EDITOR_MARK_OCCURENCES_NOF_MATHCES_PER_LINE_VAL = 100;
  public static final boolean EDITOR_MARK_OCCURENCES_MATCH_PARTIAL_WORDS_VAL = false;
  /**
   * Returns the current store value for the line limit. If nothing is set and no default has been
   * registered for the key, the store's integer fallback is returned instead of
   * EDITOR_MARK_OCCURENCES_NOF_LINES_VAL.
   */
  public static int getMarkOccurencesNofLines(AbstractUIPlugin plugin) {
    return plugin.getPreferenceStore().getInt(EDITOR_MARK_OCCURENCES_NOF_LINES);
  }

  /**
   * Same lookup as the line limit, for the total match count, with the same fallback when the key
   * has no value or registered default.
   */
  public static int getMarkOccurencesNofMatches(AbstractUIPlugin plugin) {
    return plugin.getPreferenceStore().getInt(EDITOR_MARK_OCCURENCES_NOF_MATCHES);
  }

  /**
   * Editor
   */
  public static final String MAXIMUM_SIZE_OF_FILE = "editor.maxiumSizeOfFile";
  /**
   * Default stored as a float, unlike the integer byte count used for INSPECT_MAX_FILE_SIZE_VALUE,
   * so the two file-size settings are not in the same form.
   */
  public static final float MAXIMUM_SIZE_OF_FILE_VAL = 25.f;

  /**
   * Emacs
   */
  public static final String EMACS_COMMAND = "emacs.command";
  /**
   * Bare executable name, so it is resolved through the system path unless the user gives a full
   * path.
   */
  public static final String EMACS_COMMAND_DEFAULT = "emacs";


  /**
   * Allowed priority names for task tags, ordered from lowest to highest.
   */
  public static final String[] TASK_PRIORITIES = new String[]{"Low", "Normal", "High"};
  public static final String TASK_TAGS = "taskTags";
  /**
   * Semicolon-separated list whose order is paired index by index with TASK_TAGS_PRIORITIES_VAL.
   */
  public static final String TASK_TAGS_VAL = "TODO;FIXME;XXX;HINT";
  public static final String TASK_TAGS_PRIORITIES = "taskTagsPriorities";
  public static final String TASK_TAGS_PRIORITIES_VAL = "Normal;High;Low;Low";
  public static final String TASK_TAGS_CASE = "taskTagsCase";
  /**
   * false by default, so task tags are not case-sensitive unless enabled.
   */
  public static final boolean TASK_TAGS_CASE_VAL = false;
  
	/**
	 * Hiding task tags is off by default.
	 */
	public static final String TASK_TAGS_HIDE = "taskTagsHide";
	public static final boolean TASK_TAGS_HIDE_VAL = false;

  public static String[] getCommentTask() {
    // Reads the default value, not the user's current value, of "dvt.compiler.taskTags", so user
    // edits to that key are not reflected here. String.split drops trailing empty strings, so
    // "A;B;" yields two entries. An empty default yields a single empty string, not an empty
    // array.
    return DVTPlugin.getDefault().getPreferenceStore().getDefaultString("dvt.compiler.taskTags").split(";");
  }

  /**
   * Types view
   */
  public static final String TYPES_VIEW_SORT_BY_TYPE = "typesViewSortByType";
  /**
   * Sorting by type is on by default.
   */
  public static final boolean TYPES_VIEW_SORT_BY_TYPE_VAL = true;
  public static final String TYPES_VIEW_SYNC_WITH_HIERARCHY = "typesViewSyncWithHierarchy";
  public static final String TYPES_SHOW_PORTS = "typesview.showPorts";
  public static final String TYPES_SHOW_PORTS_BELOW = "typesview.showPortsBelow";
  public static final boolean TYPES_SHOW_PORTS_VAL = true;
  public static final boolean TYPES_SHOW_PORTS_BELOW_VAL = false;

  /**
   * Filters
   */
  public static final boolean GUI_FILTERS_VAL = true;
  public static final String GUI_FILTERS = "guiFilters";

  /**
   * Order of names here is the order they are listed, so inserting in the middle shifts any
   * index-based use.
   */
  public static final String[] FILTER_TYPES = new String[]{"Questa", "VCS", "IUS", "Specman", "Quartus", "SpyGlass",
      "OVM", "UVM", "VMM", "UVVM", "OSVVM", "Xilinx", "GCC", "PowerArtist", "DVT"};

  /**
   * Library filters default to hiding the library, except precompiled databases, which stay
   * visible.
   */
  public static final boolean GUI_FILTERS_HIDE_OVM_LIBRARY_VAL = true;
  public static final String GUI_FILTERS_HIDE_OVM_LIBRARY = "guiFiltersHideOVMLibrary";

  public static final boolean GUI_FILTERS_HIDE_UVM_LIBRARY_VAL = true;
  public static final String GUI_FILTERS_HIDE_UVM_LIBRARY = "guiFiltersHideUVMLibrary";

  public static final boolean GUI_FILTERS_HIDE_VMM_LIBRARY_VAL = true;
  public static final String GUI_FILTERS_HIDE_VMM_LIBRARY = "guiFiltersHideVMMLibrary";

  public static final boolean GUI_FILTERS_HIDE_XILINX_LIBRARIES_VAL = true;
  public static final String GUI_FILTERS_HIDE_XILINX_LIBRARIES = "guiFiltersHideXilinxLibraries";

  public static final boolean GUI_FILTERS_HIDE_PERSPEC_LIBRARIES_VAL = true;
  public static final String GUI_FILTERS_HIDE_PERSPEC_LIBRARIES = "guiFiltersHidePerspecLibraries";

  public static final String GUI_FILTERS_HIDE_C_SYSTEM_HEADERS = "guiFiltersHideCSystemHeaders";
  public static final boolean GUI_FILTERS_HIDE_C_SYSTEM_HEADERS_VAL = true;

  public static final String GUI_FILTERS_HIDE_PSS_C_HEADERS = "guiFiltersHidePSSCHeaders";
  public static final boolean GUI_FILTERS_HIDE_PSS_C_HEADERS_VAL = true;

  public static final String GUI_FILTERS_HIDE_SYSTEMC_HEADERS = "guiFiltersHideSystemCHeaders";
  public static final boolean GUI_FILTERS_HIDE_SYSTEMC_HEADERS_VAL = true;

  public static final String GUI_FILTERS_HIDE_PRECOMPILED_DATABASES = "guiFiltersHidePrecompiledDatabases";
  /**
   * The only filter here that defaults to showing its content.
   */
  public static final boolean GUI_FILTERS_HIDE_PRECOMPILED_DATABASES_VAL = false;

  /**
   * Outline
   */
  public static final String OUTLINE_PREF_SHOW_METHODS = "outline.show_methods";
  public static final boolean OUTLINE_PREF_SHOW_METHODS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_FIELDS = "outline.show_fields";
  public static final boolean OUTLINE_PREF_SHOW_FIELDS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_EVENTS = "outline.show_events";
  public static final boolean OUTLINE_PREF_SHOW_EVENTS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_ONEVENT = "outline.show_onevent";
  public static final boolean OUTLINE_PREF_SHOW_ONEVENT_VAL = true;
  public static final String OUTLINE_PREF_SHOW_MACROS = "outline.show_macros";
  public static final boolean OUTLINE_PREF_SHOW_MACROS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_COVERDEFS = "outline.show_coverdefs";
  public static final boolean OUTLINE_PREF_SHOW_COVERDEFS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_ASSERTS = "outline.show_asserts";
  public static final boolean OUTLINE_PREF_SHOW_ASSERTS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_EXPECTS = "outline.show_expects";
  public static final boolean OUTLINE_PREF_SHOW_EXPECTS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_METHOD_TYPES = "outline.show_methodtypes";
  public static final boolean OUTLINE_PREF_SHOW_METHOD_TYPES_VAL = true;
  public static final String OUTLINE_PREF_SHOW_STRUCTS = "outline.show_structs";
  public static final boolean OUTLINE_PREF_SHOW_STRUCTS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_COVERGROUPS = "outline.show_covergroups";
  public static final boolean OUTLINE_PREF_SHOW_COVERGROUPS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_INTERFACE_DECLARATIONS = "outline.show_interfaces";
  public static final boolean OUTLINE_PREF_SHOW_INTERFACE_DECLARATIONS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_INTERFACE_INSTANTIATIONS = "outline.show_interface_instantiations";
  public static final boolean OUTLINE_PREF_SHOW_INTERFACE_INSTANTIATIONS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_PROGRAM_DECLARATIONS = "outline.show_programs";
  public static final boolean OUTLINE_PREF_SHOW_PROGRAM_DECLARATIONS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_PROGRAM_INSTANTIATIONS = "outline.show_program_instantiations";
  public static final boolean OUTLINE_PREF_SHOW_PROGRAM_INSTANTIATIONS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_CLOCKING_BLOCKS = "outline.show_clocking_blocks";
  public static final boolean OUTLINE_PREF_SHOW_CLOCKING_BLOCKS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_CHECKER_DECLARATIONS = "outline.show_checkers";
  public static final boolean OUTLINE_PREF_SHOW_CHECKER_DECLARATIONS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_CHECKER_INSTANTIATIONS = "outline.show_checker_instantiations";
  public static final boolean OUTLINE_PREF_SHOW_CHECKER_INSTANTIATIONS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_CLASSES = "outline.show_classes";
  public static final boolean OUTLINE_PREF_SHOW_CLASSES_VAL = true;
  public static final String OUTLINE_PREF_SHOW_CONSTRAINTS = "outline.show_constraints";
  public static final boolean OUTLINE_PREF_SHOW_CONSTRAINTS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_GENERATE_BLOCKS = "outline.show_generate_blocks";
  public static final boolean OUTLINE_PREF_SHOW_GENERATE_BLOCKS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_MODPORTS = "outline.show_modports";
  public static final boolean OUTLINE_PREF_SHOW_MODPORTS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_MODULE_DECLARATIONS = "outline.show_modules";
  public static final boolean OUTLINE_PREF_SHOW_MODULE_DECLARATIONS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_MODULE_INSTANTIATIONS = "outline.show_module_instantiations";
  public static final boolean OUTLINE_PREF_SHOW_MODULE_INSTANTIATIONS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_PRIMITIVES = "outline.show_primitives";
  public static final boolean OUTLINE_PREF_SHOW_PRIMITIVES_VAL = true;
  public static final String OUTLINE_PREF_SHOW_PROPERTY_SEQUENCES = "outline.show_sequences";
  public static final boolean OUTLINE_PREF_SHOW_PROPERTY_SEQUENCES_VAL = true;
  public static final String OUTLINE_PREF_SHOW_PARAMETERS = "outline.show_parameters";
  public static final boolean OUTLINE_PREF_SHOW_PARAMETERS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_EXEC_BLOCKS = "outline.show_exec_blocks";
  public static final boolean OUTLINE_PREF_SHOW_EXEC_BLOCKS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_TYPES = "outline.show_types";
  public static final boolean OUTLINE_PREF_SHOW_TYPES_VAL = true;
  public static final String OUTLINE_PREF_SHOW_TYPE_BODIES = "outline.show_type_bodies";
  public static final boolean OUTLINE_PREF_SHOW_TYPE_BODIES_VAL = true;
  public static final String OUTLINE_PREF_SHOW_SIGNALS = "outline.show_signals";
  public static final boolean OUTLINE_PREF_SHOW_SIGNALS_VAL = true;

}
