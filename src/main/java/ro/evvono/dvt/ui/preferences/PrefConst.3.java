package ro.evvono.dvt.ui.preferences;

/**
 * Preference keys and their default values for the outline, macros, checks,
 * search, layers, colors, saving, and code formatting options.
 */
public class PrefConst {

	// Outline display options
	public static final String OUTLINE_PREF_SHOW_COMPONENTS = "outline.show_components";
	/**
	 * Every outline show flag defaults to true, so all element kinds appear in the outline until a
	 * user hides them.
	 */
	public static final boolean OUTLINE_PREF_SHOW_COMPONENTS_VAL = true;
	public static final String OUTLINE_PREF_SHOW_FUNCTIONS = "outline.show_functions";
	public static final boolean OUTLINE_PREF_SHOW_FUNCTIONS_VAL = true;
	public static final String OUTLINE_PREF_SHOW_TASKS = "outline.show_tasks";
	public static final boolean OUTLINE_PREF_SHOW_TASKS_VAL = true;
	public static final String OUTLINE_PREF_SHOW_INSTANCES = "outline.show_instances";
	public static final boolean OUTLINE_PREF_SHOW_INSTANCES_VAL = true;
	public static final String OUTLINE_PREF_SHOW_ARCHITECTURES = "outline.show_architectures";
	public static final boolean OUTLINE_PREF_SHOW_ARCHITECTURES_VAL = true;
	public static final String OUTLINE_PREF_SHOW_PORTS = "outline.show_ports";
	public static final boolean OUTLINE_PREF_SHOW_PORTS_VAL = true;
	public static final String OUTLINE_PREF_SHOW_PROCESSES = "outline.show_processes";
	public static final boolean OUTLINE_PREF_SHOW_PROCESSES_VAL = true;
	public static final String OUTLINE_PREF_SHOW_PACKAGES = "outline.show_packages";
	public static final boolean OUTLINE_PREF_SHOW_PACKAGES_VAL = true;
	public static final String OUTLINE_PREF_SHOW_PACKAGE_BODIES = "outline.show_package_bodies";
	public static final boolean OUTLINE_PREF_SHOW_PACKAGE_BODIES_VAL = true;
	public static final String OUTLINE_PREF_SHOW_BLOCKS = "outline.show_blocks";
	public static final boolean OUTLINE_PREF_SHOW_BLOCKS_VAL = true;
	public static final String OUTLINE_PREF_SHOW_CONFIGURATIONS = "outline.show_configurations";
	public static final boolean OUTLINE_PREF_SHOW_CONFIGURATIONS_VAL = true;
	public static final String OUTLINE_PREF_SHOW_ENTITIES = "outline.show_entities";
	public static final boolean OUTLINE_PREF_SHOW_ENTITIES_VAL = true;
	public static final String OUTLINE_PREF_SHOW_VARIABLES = "outline.show_variables";
	public static final boolean OUTLINE_PREF_SHOW_VARIABLES_VAL = true;
	public static final String OUTLINE_PREF_SHOW_VUNITS = "outline.show_vunits";
	public static final boolean OUTLINE_PREF_SHOW_VUNITS_VAL = true;
	public static final String OUTLINE_PREF_SHOW_ALIASES = "outline.show_aliases";
	public static final boolean OUTLINE_PREF_SHOW_ALIASES_VAL = true;
	public static final String OUTLINE_PREF_SHOW_PACKAGE_INSTANCES = "outline.show_package_instances";
	public static final boolean OUTLINE_PREF_SHOW_PACKAGE_INSTANCES_VAL = true;
	public static final String OUTLINE_PREF_SHOW_SUBPROGRAM_INSTANCES = "outline.show_subprogram_instances";
	public static final boolean OUTLINE_PREF_SHOW_SUBPROGRAM_INSTANCES_VAL = true;
	public static final String OUTLINE_PREF_SHOW_ACTIONS = "outline.show_actions";
	public static final boolean OUTLINE_PREF_SHOW_ACTIONS_VAL = true;
	public static final String OUTLINE_PREF_SHOW_ACTIVITIES = "outline.show_activities";
	public static final boolean OUTLINE_PREF_SHOW_ACTIVITIES_VAL = true;
	public static final String OUTLINE_PREF_SHOW_TOKENS = "outline.show_tokens";
	public static final boolean OUTLINE_PREF_SHOW_TOKENS_VAL = true;
	/**
	 * Unlike the show flags, this one defaults to false. It is kept under the same outline prefix
	 * as the outline display options.
	 */
	public static final String OUTLINE_PREF_CHANGED = "outline.prefs_changed";
	public static final boolean OUTLINE_PREF_CHANGED_VAL = false;

	// Macros view options
	public static final String MACROS_VIEW_VLOGDT_HIDE_IFNDEF_GUARDS_LAZY = "macrosViewVlogdtHideIfndefGuardsLazy";
	/**
	 * This default constant is named HIDE_IFNDEF_GUARDS_VAL_LAZY, which does not follow the key
	 * name's pattern. Rely on the constant name as written.
	 */
	public static final boolean MACROS_VIEW_VLOGDT_HIDE_IFNDEF_GUARDS_VAL_LAZY = true;
	/**
	 * Unlike the two macros view options beside it, this key has no default constant here.
	 */
	public static final String MACROS_VIEW_VLOGDT_HIDE_REPLACEMENT_LAZY = "macrosViewVlogdtHideReplacementLazy";
	public static final String MACROS_VIEW_VLOGDT_HIDE_CONFIG_UN_DEFINED_LAZY = "macrosViewVlogdtHideConfigUnDefinedLazy";
	public static final boolean MACROS_VIEW_VLOGDT_HIDE_CONFIG_UN_DEFINED_VAL_LAZY = true;

	// Checks view options
	public static final String CHECKS_VIEW_EDT_HIDE_EXPECTS = "checksViewEdtHideExpects";
	/**
	 * None of the checks view hide keys in this group has a default constant declared here.
	 */
	public static final String CHECKS_VIEW_EDT_HIDE_CHECKS = "checksViewEdtHideChecks";
	public static final String CHECKS_VIEW_EDT_HIDE_ASSUMPTIONS = "checksViewEdtHideAssumptions";
	public static final String CHECKS_VIEW_EDT_HIDE_ASSERTIONS = "checksViewEdtHideAssertions";
	public static final String CHECKS_VIEW_VLOGDT_HIDE_IMMEDIATE_ASSUMPTIONS = "checksViewVlogdtHideImmediateAssumptions";
	public static final String CHECKS_VIEW_VLOGDT_HIDE_CONCURRENT_ASSUMPTIONS = "checksViewVlogdtHideConcurrentAssumptions";
	public static final String CHECKS_VIEW_VLOGDT_HIDE_CONCURRENT_ASSERTIONS = "checksViewVlogdtHideConcurrentAssertions";
	public static final String CHECKS_VIEW_VLOGDT_HIDE_IMMEDIATE_ASSERTIONS = "checksViewVlogdtHideImmediateAssertions";
	public static final String CHECKS_VIEW_VLOGDT_HIDE_EXPECTS = "checksViewVlogdtHideExpects";

	// Search view options
	public static final String SEARCH_VIEW_VLOGDT_HIDE_CONSTRAINT_MODES = "searchViewVlogdtHideConstraintModes";
	/**
	 * All search view hide flags default to false, so every result kind is shown at first.
	 */
	public static final boolean SEARCH_VIEW_VLOGDT_HIDE_CONSTRAINT_MODES_VAL = false;
	public static final String SEARCH_VIEW_VLOGDT_HIDE_RAND_MODES = "searchViewVlogdtHideRandModes";
	public static final boolean SEARCH_VIEW_VLOGDT_HIDE_RAND_MODES_VAL = false;
	public static final String SEARCH_VIEW_EDT_HIDE_NEW_WITH = "searchViewEdtHideNewWith";
	public static final boolean SEARCH_VIEW_EDT_HIDE_NEW_WITH_VAL = false;
	public static final String SEARCH_VIEW_EDT_HIDE_NEW = "searchViewEdtHideNew";
	public static final boolean SEARCH_VIEW_EDT_HIDE_NEW_VAL = false;
	public static final String SEARCH_VIEW_EDT_HIDE_GEN = "searchViewEdtHideGen";
	public static final boolean SEARCH_VIEW_EDT_HIDE_GEN_VAL = false;
	public static final String SEARCH_VIEW_EDT_HIDE_DO = "searchViewEdtHideDo";
	public static final boolean SEARCH_VIEW_EDT_HIDE_DO_VAL = false;

	// Additional view options
	public static final String CHECKS_VIEW_SORT_BY_TYPE = "checksViewSortByType";
	/**
	 * Both the checks view and the coverage view sort by type by default.
	 */
	public static final boolean CHECKS_VIEW_SORT_BY_TYPE_VAL = true;

	public static final String COVERAGE_VIEW_SORT_BY_TYPE = "coverageViewSortByType";
	public static final boolean COVERAGE_VIEW_SORT_BY_TYPE_VAL = true;

	// Layers view options
	public static final String LAYERS_VIEW_SHOW_VLOG_SUPERTYPE_LAYERS = "layersview.vlog.showSuperTypeLayers";
	public static final String LAYERS_VIEW_SHOW_VLOG_SUBTYPE_LAYERS = "layersview.vlog.showSubTypeLayers";
	public static final String LAYERS_VIEW_SHOW_VLOG_TYPE_LAYERS = "layersview.vlog.showTypeLayers";
	/**
	 * By default only the type's own layers are shown; supertype and subtype layers start hidden.
	 */
	public static final boolean LAYERS_VIEW_SHOW_VLOG_SUPERTYPE_LAYERS_VAL = false;
	public static final boolean LAYERS_VIEW_SHOW_VLOG_SUBTYPE_LAYERS_VAL = false;
	public static final boolean LAYERS_VIEW_SHOW_VLOG_TYPE_LAYERS_VAL = true;

	public static final String LAYERS_VIEW_SHOW_E_SUPERTYPE_LAYERS = "layersview.e.showSuperTypeLayers";
	public static final String LAYERS_VIEW_SHOW_E_SUBTYPE_LAYERS = "layersview.e.showSubTypeLayers";
	/**
	 * The e layers have a combined sub-and-super option that the vlog layers do not; it also
	 * defaults to false.
	 */
	public static final String LAYERS_VIEW_SHOW_E_SUBTYPE_SUPERTYPE_LAYERS = "layersview.e.showSubAndSuperTypeLayers";
	public static final String LAYERS_VIEW_SHOW_E_TYPE_LAYERS = "layersview.e.showTypeLayers";
	public static final boolean LAYERS_VIEW_SHOW_E_SUPERTYPE_LAYERS_VAL = false;
	public static final boolean LAYERS_VIEW_SHOW_E_SUBTYPE_LAYERS_VAL = false;
	public static final boolean LAYERS_VIEW_SHOW_E_SUBTYPE_SUPERTYPE_LAYERS_VAL = false;
	public static final boolean LAYERS_VIEW_SHOW_E_TYPE_LAYERS_VAL = true;

	// Per-project colors
	public static final String PER_PROJECT_COLORS = "perProjectColors";
	/**
	 * Per-project coloring defaults to off; the option above governs the setting stored under
	 * perProjectColorsFgBg.
	 */
	public static final boolean PER_PROJECT_COLORS_VAL = false;
	public static final String PER_PROJECT_COLORS_OPS = "perProjectColorsFgBg";
	/**
	 * The default is the plain string "background". The key string ends in FgBg, so whatever reads
	 * this option must compare against this same spelling.
	 */
	public static final String PER_PROJECT_COLORS_OPS_VAL = "background";

	// Save/check workspace options
	public static final String SAVE_DIRTY_EDITORS = "saveDirtyEditors";
	/**
	 * Every save and free-space option in this group defaults to false, so nothing runs until a
	 * user enables it.
	 */
	public static final boolean SAVE_DIRTY_EDITORS_VAL = false;
	public static final String SAVE_DIRTY_EDITORS_INTERVAL = "saveDirtyEditorsInterval";
	/**
	 * The dirty-editor save interval and the free-space check interval both default to 300. Their
	 * unit is set by the code that reads them.
	 */
	public static final int SAVE_DIRTY_EDITORS_INTERVAL_VAL = 300;
	public static final String AUTO_SAVE_BEFORE_REBUILD = "autoSaveBeforeRebuild";
	public static final boolean AUTO_SAVE_BEFORE_REBUILD_VAL = false;
	public static final String BUFFERED_SAVE = "bufferSaveWhenOverlappingOperationInProgress";
	public static final boolean BUFFERED_SAVE_VAL = false;
	public static final String CHECK_WORKSPACE_FREE_SPACE = "checkWorkspaceFreeSpace";
	public static final boolean CHECK_WORKSPACE_FREE_SPACE_VAL = false;
	public static final String CHECK_WORKSPACE_FREE_SPACE_ON_SAVE = "checkWorkspaceFreeSpaceOnSave";
	public static final boolean CHECK_WORKSPACE_FREE_SPACE_ON_SAVE_VAL = false;
	public static final String CHECK_WORKSPACE_FREE_SPACE_INTERVAL = "checkWorkspaceFreeSpaceInterval";
	/**
	 * This interval goes with the free-space check flags, which both default to false.
	 */
	public static final int CHECK_WORKSPACE_FREE_SPACE_INTERVAL_VAL = 300;

	// Code formatter: capitalization
	public static final String CF_CAPITALIZATION_KEYWORDS = "format.capitalization.keywords";

	/**
	 * Capitalization choices are stored as these ints, not as names. Keywords, data types and
	 * attributes all use this same 1..3 set, so renumbering one changes the meaning of values
	 * already saved under all three keys.
	 */
	public static final int CF_CAPITALIZATION_LEAVE_AS_IS = 1;

	public static final int CF_CAPITALIZATION_UPPER = 2;

	public static final int CF_CAPITALIZATION_LOWER = 3;

	/**
	 * The default points at the constant, not the literal 1, so the three capitalization defaults
	 * follow it if LEAVE_AS_IS is renumbered.
	 */
	public static final int CF_CAPITALIZATION_KEYWORDS_DEFAULT_VALUE = CF_CAPITALIZATION_LEAVE_AS_IS;

	public static final String CF_CAPITALIZATION_DATA_TYPES = "format.capitalization.data_types";

	public static final int CF_CAPITALIZATION_DATA_TYPES_DEFAULT_VALUE = CF_CAPITALIZATION_LEAVE_AS_IS;

	public static final String CF_CAPITALIZATION_ATTRIBUTES = "format.capitalization.attributes";

	public static final int CF_CAPITALIZATION_ATTRIBUTES_DEFAULT_VALUE = CF_CAPITALIZATION_LEAVE_AS_IS;

	// Code formatter: whitespace
	public static final String CF_WHITESPACE_COMPACT = "format.whitespace.compact";

	public static final boolean CF_WHITESPACE_COMPACT_DEFAULT_VALUE = false;

	public static final String CF_WHITESPACE_TRIM_END_OF_LINE = "format.whitespace.trim_end_of_line";

	public static final boolean CF_WHITESPACE_TRIM_END_OF_LINE_DEFAULT_VALUE = true;

	/**
	 * The stored key reads trim_whitespace_line even though the constant is named EMPTY_LINE.
	 * Renaming the constant is harmless, but changing the string stops existing saved values from
	 * being read through it.
	 */
	public static final String CF_WHITESPACE_TRIM_EMPTY_LINE = "format.whitespace.trim_whitespace_line";

	public static final boolean CF_WHITESPACE_TRIM_EMPTY_LINE_DEFAULT_VALUE = true;

	public static final String CF_WHITESPACE_COMPACT_CONSECUTIVE_EMPTY_LINES = "format.whitespace.compact_consecutive_empty_lines";

	public static final boolean CF_WHITESPACE_COMPACT_CONSECUTIVE_EMPTY_LINES_DEFAULT_VALUE = false;

	public static final String CF_WHITESPACE_MAXIMUM_NOF_CONSECUTIVE_EMPTY_LINES = "format.whitespace.maximum_nof_consecutive_empty_lines";

	/**
	 * This limit goes with the compact-consecutive-empty-lines flag, which defaults to false. The
	 * default of 1 therefore has no effect until compaction is turned on.
	 */
	public static final int CF_WHITESPACE_MAXIMUM_NOF_CONSECUTIVE_EMPTY_LINES_DEFAULT_VALUE = 1;

	public static final String CF_WHITESPACE_ADD_BEFORE = "format.whitespace.add_before";

	/**
	 * The add/remove whitespace and newline lists default to an empty string, and so do the
	 * ignore-lines and no-indent keyword lists further down.
	 */
	public static final String CF_WHITESPACE_ADD_BEFORE_DEFAULT_VALUE = "";

	public static final String CF_WHITESPACE_ADD_AFTER = "format.whitespace.add_after";

	public static final String CF_WHITESPACE_ADD_AFTER_DEFAULT_VALUE = "";

	public static final String CF_WHITESPACE_REMOVE_NL_AFTER = "format.whitespace.remove_nl_after";

	public static final String CF_WHITESPACE_REMOVE_NL_AFTER_DEFAULT_VALUE = "";

	public static final String CF_WHITESPACE_REMOVE_NL_BEFORE = "format.whitespace.remove_nl_before";

	public static final String CF_WHITESPACE_REMOVE_NL_BEFORE_DEFAULT_VALUE = "";

	// Code formatter: indentation
	public static final String CF_INDENT_BEGIN = "format.indent.begin";

	/**
	 * Each indent option has its own numbering that starts at 1, so the same int means different
	 * things under different keys. For example, 2 is NEW_LINE for begin and else,
	 * NEW_LINE_OPEN_PAREN_SAME_LINE for params, and INDENT for preproc.
	 */
	public static final int CF_INDENT_BEGIN_LEAVE_AS_IS = 1;

	public static final int CF_INDENT_BEGIN_NEW_LINE = 2;

	public static final int CF_INDENT_BEGIN_SAME_LINE = 3;

	public static final int CF_INDENT_BEGIN_NEW_LINE_AND_INDENT = 4;

	/**
	 * Every formatter choice defaults to its LEAVE_AS_IS value, which is 1 in each set.
	 */
	public static final int CF_INDENT_BEGIN_DEFAULT_VALUE = CF_INDENT_BEGIN_LEAVE_AS_IS;

	public static final String CF_INDENT_ELSE = "format.indent.else";

	public static final int CF_INDENT_ELSE_LEAVE_AS_IS = 1;

	public static final int CF_INDENT_ELSE_NEW_LINE = 2;

	public static final int CF_INDENT_ELSE_SAME_LINE = 3;

	public static final int CF_INDENT_ELSE_DEFAULT_VALUE = CF_INDENT_ELSE_LEAVE_AS_IS;

	public static final String CF_INDENT_PARAMS = "format.indent.params";

	public static final int CF_INDENT_PARAMS_LEAVE_AS_IS = 1;

	/**
	 * Values 2 and 3 differ only in where the open parenthesis goes, same line or next line, so
	 * they must not be swapped.
	 */
	public static final int CF_INDENT_PARAMS_NEW_LINE_OPEN_PAREN_SAME_LINE = 2;

	public static final int CF_INDENT_PARAMS_NEW_LINE_OPEN_PAREN_NEXT_LINE = 3;

	public static final int CF_INDENT_PARAMS_SAME_LINE = 4;

	public static final int CF_INDENT_PARAMS_DEFAULT_VALUE = CF_INDENT_PARAMS_LEAVE_AS_IS;

	public static final String CF_INDENT_MORE_PER_LINE_IF_LESS_THAN_ENABLE = "format.indent.more_per_line_if_less_than_enable";

	public static final boolean CF_INDENT_MORE_PER_LINE_IF_LESS_THAN_ENABLE_DEFAULT_VALUE = false;

	public static final String CF_INDENT_MORE_PER_LINE_IF_LESS_THAN_THRESHOLD = "format.indent.more_per_line_if_less_than_threshold";

	/**
	 * The threshold only matters together with the enable key above, whose default is false. So
	 * the default 5 has no effect until that option is switched on.
	 */
	public static final int CF_INDENT_MORE_PER_LINE_IF_LESS_THAN_THRESHOLD_DEFAULT_VALUE = 5;

	public static final String CF_INDENT_PREPROC = "format.indent.preproc";

	public static final int CF_INDENT_PREPROC_LEAVE_AS_IS = 1;

	public static final int CF_INDENT_PREPROC_INDENT = 2;

	public static final int CF_INDENT_PREPROC_INDENT_CONTENT = 3;

	public static final int CF_INDENT_PREPROC_RESET_INDENT = 4;

	/**
	 * This is 5 and comes after RESET_INDENT (4), so it is the highest preproc code. New codes
	 * need a fresh number so saved values keep their meaning.
	 */
	public static final int CF_INDENT_PREPROC_INDENT_CONTENT_EXCEPT_FIRST = 5;

	public static final int CF_INDENT_PREPROC_DEFAULT_VALUE = CF_INDENT_PREPROC_LEAVE_AS_IS;

	public static final String CF_INDENT_PRESERVE_SL_COMMENT_COLUMN_ZERO = "format.indent.preserve_sl_comment_column_zero";

	/**
	 * Single-line comments in column zero are kept in place by default, and multiline comments are
	 * indented by default.
	 */
	public static final boolean CF_INDENT_PRESERVE_SL_COMMENT_COLUMN_ZERO_DEFAULT_VALUE = true;

	public static final String CF_INDENT_ML_COMMENTS = "format.indent.multiline_comments";

	public static final boolean CF_INDENT_ML_COMMENTS_DEFAULT_VALUE = true;

	/**
	 * Neither newline-adding option is on by default.
	 */
	public static final String CF_ADD_NEW_LINE_AFTER_BEGIN_AND_BEFORE_END = "format.indent.add_new_line_after_begin_and_before_end";

	public static final boolean CF_ADD_NEW_LINE_AFTER_BEGIN_AND_BEFORE_END_DEFAULT_VALUE = false;

	public static final String CF_ADD_NEW_LINE_AFTER_END = "format.indent.add_new_line_after_end";

	public static final boolean CF_ADD_NEW_LINE_AFTER_END_DEFAULT_VALUE = false;

	public static final String CF_INDENT_SKIP_ASSIGNS = "format.indent.skip_assigns";

	public static final boolean CF_INDENT_SKIP_ASSIGNS_DEFAULT_VALUE = false;

	/**
	 * The stored key here is written with dots (skip.ml.macro.definitions), while its neighbors
	 * use underscores. Keep this exact string, or existing saved values will not be found.
	 */
	public static final String CF_INDENT_SKIP_ML_MACRO_DEFS = "format.indent.skip.ml.macro.definitions";

	public static final boolean CF_INDENT_SKIP_ML_MACRO_DEFS_DEFAULT_VALUE = false;

	public static final String CF_INDENT_IGNORE_LINES_STARTING_WITH = "format.indent.ignore_lines";

	public static final String CF_INDENT_IGNORE_LINES_STARTING_WITH_DEFAULT_VALUE = "";

	public static final String CF_NO_INDENT_KEYWORDS = "format.indent.no_indent_keywords";

	public static final String CF_NO_INDENT_KEYWORDS_DEFAULT_VALUE = "";

	public static final String CF_INDENT_IMPLICIT_SEMI_MACROS = "format.indent.implicit_semi_macros";

	// Default OVM/UVM implicit semicolon macros, comma separated
	public static final String CF_INDENT_IMPLICIT_SEMI_MACROS_DEFAULT_VALUE = "ovm_info(), ovm_warning(), ovm_error(), ovm_fatal(), ovm_create(), ovm_create_on(), ovm_do(), ovm_do_pri(), ovm_do_with(), ovm_do_pri_with(), ovm_do_on(), "
			+ "ovm_do_on_pri(), ovm_do_on_with(), ovm_do_on_pri_with(), ovm_do_seq(), ovm_do_seq_with(), ovm_send(), ovm_send_pri(), ovm_rand_send(), ovm_rand_send_pri(), ovm_rand_send_with(), "
			+ "ovm_rand_send_pri_with(), ovm_do_callbacks(), ovm_do_obj_callbacks(), ovm_do_task_callbacks(), ovm_do_callbacks_exit_on(), ovm_do_obj_callbacks_exit_on(), ovm_cb_trace(), ovm_cb_trace_noobj(), "
			+ "uvm_info(), uvm_warning(), uvm_error(), uvm_fatal(), uvm_create(), uvm_create_on(), uvm_create_seq(), uvm_do(), uvm_do_pri(), uvm_do_with(), uvm_do_pri_with(), uvm_do_on(), uvm_do_on_pri(), "
			+ "uvm_do_on_with(), uvm_do_on_pri_with(), uvm_do_seq(), uvm_do_seq_with(), uvm_send(), uvm_send_pri(), uvm_rand_send(), uvm_rand_send_pri(), uvm_rand_send_with(), uvm_rand_send_pri_with(), "
			+ "uvm_register_cb(), uvm_set_super_type(), uvm_do_callbacks(), uvm_do_obj_callbacks(), uvm_do_callbacks_exit_on(), uvm_do_obj_callbacks_exit_on(), uvm_cb_trace(), uvm_cb_trace_noobj()";

	/**
	 * The open-scope macros key has no default constant here, unlike the implicit-semicolon macros
	 * key above it, which has a comma separated default list.
	 */
	public static final String CF_INDENT_OPEN_SCOPE_MACROS = "format.indent.open_scope_macros";

}
