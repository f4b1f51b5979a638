/*
 * Defines, in one place, the string keys of the program's settings, plus a few plain labels and
 * two int values, so other classes can name a constant instead of repeating a literal. Every
 * member is static, and the single enum value carries no state, so the constants are read through
 * the type name. Most keys are dotted paths under one common root segment. A handful of short
 * editor-level keys and some flat names sit outside that root, and three formatting groups build
 * their keys by appending a suffix to a per-language prefix constant. Each String here is a
 * compile-time constant, so Java copies its value into every class that uses it, and a changed
 * value only reaches callers that are recompiled.
 */
package ro.evvono.dvt.ui.preferences;

public enum LSPrefConst {
	/**
	 * Sole enum constant. Nothing here reads it and it holds no fields, so the constants below are
	 * reached as LSPrefConst.NAME. Being an enum, the type cannot be created with new anywhere
	 * else.
	 */
	INSTANCE;

	// VSCode preference
	public static final String VSCODE_FILES_ENCODING = "files.encoding";
	/**
	 * Keys in this group have no common root segment, unlike most keys further down; they are
	 * short dotted names that must be used verbatim, because Java string equality is exact down to
	 * case and punctuation.
	 */
	public static final String VSCODE_SPACES_FOR_TABS = "editor.insertSpaces";
	/**
	 * Same editor-level form as the key above: two segments, with no root prefix.
	 */
	public static final String VSCODE_TAB_WIDTH = "editor.tabSize";
	public static final String VSCODE_END_OF_LINE_SEQUENCE = "files.eol";
	/**
	 * Editor-level folding key; the per-language folding keys near the end of the file are
	 * separate strings, each under its own text editor path.
	 */
	public static final String VSCODE_EDITOR_CODE_FOLDING = "editor.folding";

	/**
	 * Editor-level key for the theme name, kept next to the flat dark-theme key below.
	 */
	public static final String VSCODE_COLOR_THEME_NAME = "workbench.colorTheme";
	/**
	 * One of the few values in this type with no dot at all, so it cannot be split into path
	 * segments the way the neighbouring keys can.
	 */
	public static final String VSCODE_IS_DARK_THEME = "isDarkTheme";

	/**
	 * Despite its refactoring meaning, this value follows the short editor-level form rather than
	 * the refactoring keys under the common root further down.
	 */
	public static final String VSCODE_REFACTORING_AUTO_SAVE = "files.refactoring.autoSave";

	// DVT preferences
	public static final String DVT_VSCODE_TRIGGER_AUTOBUILD_ENABLE = "DVT.buildAutomatically.enable";
	/**
	 * Companion of the enable key just above; the two are independent strings, so code that reads
	 * one does not get the other.
	 */
	public static final String DVT_VSCODE_TRIGGER_AUTOBUILD_VALUE = "DVT.buildAutomatically.timeInterval";
	/**
	 * Key string only; the int constant on the next line is a separate member that its name pairs
	 * with this key.
	 */
	public static final String DVT_VSCODE_MAX_NOF_DIAGNOSTICS = "DVT.problems.maximumNumberOfDiagnostics";
	/**
	 * One of only two int members in this type, the other being
	 * MAXIMUM_NUMBER_OF_SYMBOLS_DEFAULT_VALUE. It is a number, not a key, and as a compile-time
	 * constant it is copied into callers just as the strings are.
	 */
	public static final int DVT_VSCODE_MAX_NOF_DIAGNOSTICS_VALUE = 1000;
	/**
	 * Sits under a "build" segment, while the automatic-build keys above use "buildAutomatically";
	 * the two paths do not share a parent segment.
	 */
	public static final String DVT_VSCODE_CANCEL_ONGOING_INCREMENTAL = "DVT.build.cancelOngoingIncrementalBuild";
	/**
	 * These three constant names start with TEST_ rather than the pattern of their neighbours, yet
	 * their values still sit under the common root, in a "tests" segment.
	 */
	public static final String TEST_DVT_VSCODE_MAX_SEMANTIC_ISSUES_PER_FILE = "DVT.tests.useMaxIntSemanticIssuesPerFile";
	public static final String TEST_COMPUTE_ELABORATION_CONTEXT = "DVT.tests.computeElaborationContext";
	public static final String TEST_PARALLEL_PARSE = "DVT.tests.testParallelParse";

	// general library content filters
	public static final String DVT_VSCODE_ENABLE_CONTENT_FILTERS = "DVT.contentFilters.enable";
	/**
	 * Dotted key for the predefined filters. The phrase constants that follow are plain values,
	 * not keys under this path.
	 */
	public static final String DVT_VSCODE_PREDEFINED_CONTENT_FILTERS = "DVT.contentFilters.predefined";
	/**
	 * From here to PRECOMPILED_CONTENT_FILTERS the values are phrases containing spaces, not
	 * dotted keys. "final static" is the same as "static final" in Java; only the modifier order
	 * differs.
	 */
	public final static String  OVM_CONTENT_FILTERS = "OVM Library";
	public final static String  UVM_CONTENT_FILTERS = "UVM Library";
	public final static String  VMM_CONTENT_FILTERS = "VMM Library";
	public final static String  XILINX_CONTENT_FILTERS = "Xilinx Libraries";
	/**
	 * Last of the five plain phrase values in this group. Any code that compares against them must
	 * match the exact spacing and capitals.
	 */
	public final static String PRECOMPILED_CONTENT_FILTERS = "Precompiled Databases";

	/**
	 * Stands apart from the filter group, under a "tooltips" segment shared with the two keys
	 * below.
	 */
	public static final String DVT_VSCODE_MAX_TOOLTIP_COMMENT_SIZE = "DVT.tooltips.maximumTooltipCommentSize";

	// verilog preferences
	public static final String DVT_VSCODE_PARAM_ACTUAL_VALUE = "DVT.tooltips.parameterValuesRadix";
	public static final String DVT_VSCODE_TOOLTIP_MARKUP_LANGUAGE_NAME = "DVT.tooltips.markupLanguage";

	// Diagram preferences
	public static final String DVT_VSCODE_DIAGRAM_GENERATION_TIMEOUT = "DVT.diagrams.generation.timeout";
	/**
	 * Shares the "diagrams.generation" path with the timeout key above. The constant says RETRIES
	 * while the key says layoutAttempts, and the key string is what counts.
	 */
	public static final String DVT_VSCODE_DIAGRAM_LAYOUT_RETRIES = "DVT.diagrams.generation.layoutAttempts";
	/**
	 * This key and the next sit under "search" and "controls" segments, both below "diagrams".
	 */
	public static final String DVT_VSCODE_DIAGRAM_JUMP_TO_FIRST_MATCH = "DVT.diagrams.search.jumpToFirstMatch";
	public static final String DVT_VSCODE_DIAGRAM_REVERSE_ARROW_KEYS = "DVT.diagrams.controls.reverseArrowKeys";

	// uml preferences
	public static final String DVT_VSCODE_UML_PARENTS = "DVT.diagrams.uML.parents";
	/**
	 * The "uML" segment uses a lower-case first letter; every key in this group repeats that exact
	 * spelling, so a new key here must copy it character for character.
	 */
	public static final String DVT_VSCODE_UML_PARENTS_DEPTH = "DVT.diagrams.uML.parentsDepth";
	/**
	 * Parents, children and associations each come as a pair: a base key and a matching key ending
	 * in "Depth".
	 */
	public static final String DVT_VSCODE_UML_CHILDREN = "DVT.diagrams.uML.children";
	public static final String DVT_VSCODE_UML_CHILDREN_DEPTH = "DVT.diagrams.uML.childrenDepth";
	public static final String DVT_VSCODE_UML_ASSOCIATIONS = "DVT.diagrams.uML.associations";
	public static final String DVT_VSCODE_UML_ASSOCIATIONS_DEPTH = "DVT.diagrams.uML.associationsDepth";
	/**
	 * Single key for graph direction. The FSM group below has its own direction key in a different
	 * form.
	 */
	public static final String DVT_VSCODE_UML_DIRECTION = "DVT.diagrams.uML.graphDirection";
	public static final String DVT_VSCODE_UML_MEMBERS = "DVT.diagrams.uML.showMembers";
	public static final String DVT_VSCODE_UML_FULL_SIGNATURE = "DVT.diagrams.uML.showFullMethodSignature";
	/**
	 * "final static" order again, with the same meaning as the "static final" around it.
	 */
	public final static String DVT_VSCODE_UML_ASSOCIATION_LABELS = "DVT.diagrams.uML.showAssociationLabels";
	public final static String DVT_VSCODE_UML_ORTHOGONAL_ROUTING = "DVT.diagrams.uML.orthogonalEdgeRouting";
	public static final String DVT_VSCODE_UML_PACKAGE_INFORMATION = "DVT.diagrams.uML.showPackageInformation";
	public static final String DVT_VSCODE_UML_GROUP_BY_PACKAGE = "DVT.diagrams.uML.groupByPackage";
	/**
	 * Dotted key whose neighbours below are plain one-word labels, not further keys.
	 */
	public static final String DVT_VSCODE_UML_MEMBER_TYPES = "DVT.diagrams.uML.memberTypes";
	/**
	 * The three values from here are bare words with no dots, so they are labels rather than
	 * paths.
	 */
	public static final String SHOW_EVENTS = "Events";
	public static final String SHOW_METHODS = "Methods";
	public static final String SHOW_FIELDS = "Fields";

	// schematic preferences
	public static final String DESIGN_DIAGRAM_TYPE ="DVT.diagrams.design.type";
	/**
	 * Uses a "schematic" segment, while the other keys in this group sit under "design".
	 */
	public static final String SCHEMATIC_DIAGRAM_DEPTH = "DVT.diagrams.schematic.depth";
	/**
	 * Key under "design" that ends in "showDetailsOfProcessLogic"; the constant name mentions
	 * always blocks, but the key string is what is used.
	 */
	public static final String DVT_VSCODE_SCHEMATIC_SHOW_DETAILS_IN_ALWAYS_BLOCKS = "DVT.diagrams.design.showDetailsOfProcessLogic";
	public static final String DVT_VSCODE_FLOW_SHOW_BOUNDARY_CONNECTIONS = "DVT.diagrams.design.showBoundaryConnections";
	public static final String DVT_VSCODE_SCHEMATIC_SHOW_CONSTANTS = "DVT.diagrams.design.showConstants";
	public static final String DVT_VSCODE_SCHEMATIC_SHOW_WAVEFORM_INFO = "DVT.diagrams.design.showWaveformInfo";
	public static final String DVT_VSCODE_DIAGRAM_SHOW_PORT_WIDTH = "DVT.diagrams.design.showPortWidth";
	/**
	 * Last dotted key of the group; the next value has no root and no dots.
	 */
	public static final String DVT_VSCODE_DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE = "DVT.diagrams.design.showPortFullyQualifiedType";
	/**
	 * Flat camel-case name with no dot, unlike the dotted design keys above it.
	 */
	public static final String ALL_DESIGN_DIAGRAMS_FILTERS = "allDesignDiagramsFilters";

	// FSM preferences
	public static final String DVT_VSCODE_FSM_TRANSITION_TABLE_DISABLED = "DVT.diagrams.fSM.hideTransitionTable";
	/**
	 * Uses the "fSM" segment spelling, with a lower-case first letter, under the common root.
	 */
	public static final String DVT_VSCODE_FSM_HIGHLIGHT_PREV_AND_NEXT_STATES = "DVT.diagrams.fSM.highlightPreviousAndNextStates";
	/**
	 * From here to the end of the group the keys switch to a bare "fsm." root with
	 * underscore-separated words, a different form from the two "fSM" keys above.
	 */
	public static final String DVT_VSCODE_FSM_DIRECTION = "fsm.direction";
	public static final String DVT_VSCODE_FSM_NODE_PLACEMENT_STRATEGY = "fsm.node_placement_strategy";
	public static final String DVT_VSCODE_FSM_ENFORCE_TRANSITION_PORTS = "fsm.enforce_transition_ports";
	public static final String DVT_VSCODE_FSM_ENFORCE_INITIAL_STATE_LAYER = "fsm.enforce_initial_state_layer";
	public static final String DVT_VSCODE_FSM_SHOW_DEFAULT_STATE = "fsm.show_default_state";
	public static final String DVT_VSCODE_FSM_REMOVE_LOOPBACK_TRANSITIONS = "fsm.remove_loopback_transitions";
	public static final String DVT_VSCODE_FSM_FILTER_COMMON_EXPRESSIONS_IN_CONDITIONS = "fsm.filter_common_expressions_in_conditions";
	public static final String DVT_VSCODE_FSM_SHOW_EDGE_TRANSITION_LABELS = "fsm.show_edge_transition_labels";
	/**
	 * Last of the "fsm." keys. A key added to this group must choose between the two forms, since
	 * each form resolves to a different string.
	 */
	public static final String DVT_VSCODE_FSM_FILTER_NAMES_IN_CONDITIONS = "fsm.filter_names_in_conditions";

	// ClassHierarchy preferences
	public static final String CH_DIAGRAM_DEPTH = "DVT.diagrams.CH.depth";
	/**
	 * Both keys here use an upper-case "CH" segment under "diagrams".
	 */
	public static final String CH_SHOW_EXPLICIT_VIF_CONNECTIONS = "DVT.diagrams.CH.showExplicitVifConnections";
	/**
	 * Flat name with no dot or root, the same form as allDesignDiagramsFilters.
	 */
	public static final String ALL_CH_DIAGRAM_FILTERS = "allCHDiagramFilters";

	// UVM Class Diagram preferences
	public static final String DVT_VSCODE_CHD_SHOW_TYPES = "DVT.diagrams.uvmComponents.showTypes";

	// bitfield preferences
	public static final String DVT_VSCODE_BITFIELD_VIEW_MODE = "DVT.diagrams.bitfield.layout";
	/**
	 * These two constant names leave out the VSCODE part of the naming pattern, but the keys share
	 * the "diagrams.bitfield" path with the layout key above.
	 */
	public static final String DVT_BITFIELD_SPLIT_MODE_LANE_WIDTH = "DVT.diagrams.bitfield.laneWidth";
	public static final String DVT_BITFIELD_SPLIT_MODE_PIXELS_PER_BIT = "DVT.diagrams.bitfield.pixelsPerBit";

	// call hierarchy preferences
	public static final String DVT_VSCODE_CALL_HIERARCHY_HIDE_OVERRIDES = "DVT.callHierarchy.hideOverrides";
	/**
	 * Each call hierarchy key is one boolean-style name under "callHierarchy"; the exact casing of
	 * each segment is part of the key.
	 */
	public static final String DVT_VSCODE_CALL_HIERARCHY_HIDE_CONDITIONALS = "DVT.callHierarchy.hideConditionals";
	public static final String DVT_VSCODE_CALL_HIERARCHY_HIDE_FORKS = "DVT.callHierarchy.hideForks";
	/**
	 * The key ends in "hideLabeledBlocks"; the constant name says NAMED, but the string is what is
	 * looked up.
	 */
	public static final String DVT_VSCODE_CALL_HIERARCHY_HIDE_NAMED_BLOCKS = "DVT.callHierarchy.hideLabeledBlocks";
	public static final String DVT_VSCODE_CALL_HIERARCHY_PREPEND_PACKAGE = "DVT.callHierarchy.prependPackage";
	/**
	 * The key contains a space after "XVM", so any lookup must keep that space; it is not under
	 * "callHierarchy" like its neighbours.
	 */
	public static final String DVT_VSCODE_XVM_SEQUENCE_TREE_PREPEND_PACKAGE = "DVT.XVM SequenceTree.prependPackage";

	// type hierarchy preferences
	public static final String DVT_VSCODE_TYPE_HIERARCHY_PREPEND_PACKAGE_NAME = "DVT.typeHierarchy.prependPackageName";

	// references preferences
	public static final String DVT_VSCODE_POTENTIAL_MATCHES = "DVT.references.ignorePotentialMatches";
	/**
	 * Each references key sits under "references"; the constant names and the key endings are
	 * worded differently, so search by the string value when tracing usage.
	 */
	public static final String DVT_VSCODE_HIDE_REFERENCES_TO_OVERRIDDEN = "DVT.references.hideReferencesToOverriddenFunction";
	public static final String DVT_VSCODE_HIDE_REFERENCES_TO_UNELABORATED = "DVT.references.hideUnelaboratedDesignReferences";
	public static final String DVT_VSCODE_HIDE_NON_TYPE_MATCHING_SPECIALIZATIONS = "DVT.references.hideTypeIncompatibleSpecializations";
	/**
	 * Ends in "hideReferencesOutsideInstancePath", while the constant name speaks of design
	 * context.
	 */
	public static final String DVT_VSCODE_HIDE_REFERENCES_OUTSIDE_CURRENT_DESIGN_CONTEXT = "DVT.references.hideReferencesOutsideInstancePath";

	// systemVerilog references preferences
	public static final String DVT_VSCODE_DISABLE_MACRO_CALL_ARGUMENT_DETECTION = "DVT.systemVerilog.references.disableMacroCallArgumentDetection";

	// refactoring preferences
	public static final String DVT_VSCODE_REFACTORING_IGNORE_COMMENTS = "DVT.systemVerilog.refactoring.ignoreComments";
	/**
	 * Sits under "systemVerilog.refactoring", like the ignore-comments key above.
	 */
	public static final String DVT_VSCODE_REFACTORING_AUTOMATICALLY_RENAME_FILE = "DVT.systemVerilog.refactoring.updateFileName";
	/**
	 * Unlike its neighbours, this key has no "systemVerilog" segment, so it sits directly under a
	 * "refactoring" segment off the common root.
	 */
	public static final String DVT_VSCODE_REFACTORING_RENAME_CONFLICTS_BEHAVIOUR = "DVT.refactoring.defaultBehaviourForRenameConflicts";

	// systemVerilog expand macro refactoring preferences
	public static final String DVT_VSCODE_REFACTORING_EXPAND_MACRO_ALL_LEVELS = "DVT.systemVerilog.refactoring.expandMacroAllLevels";
	/**
	 * Same "systemVerilog.refactoring" path as the rest of the macro expansion group.
	 */
	public static final String DVT_VSCODE_REFACTORING_EXPAND_MACRO_INLINE = "DVT.systemVerilog.refactoring.expandMacroInline";
	public static final String DVT_VSCODE_REFACTORING_ENFORCE_CONDITION_DATA_TYPE_TO_BIT = "DVT.systemVerilog.refactoring.enforceConditionDataTypeToBit";

	//code lens preferences 
	public static final String DVT_EXPAND_COLLAPSE_MACROS_CODE_LENS_ENABLED = "DVT.codeLens.expandCollapseMacros";
	/**
	 * The code lens keys share the "codeLens" segment, and each ends in a single camel-case name.
	 */
	public static final String DVT_SHOW_CONSTRAINTS_CODE_LENS_ENABLED = "DVT.codeLens.showConstraints";
	public static final String DVT_SHOW_BC_QUICK_REFERENCE_CODE_LENS_ENABLED = "DVT.codeLens.showBuildConfigurationQuickReference";
	/**
	 * "PVerilog" keeps an upper-case P inside this key, while the pverilog group further down uses
	 * "pVerilog"; the two spellings are different strings.
	 */
	public static final String DVT_SHOW_PVLOG_ASSOCIATED_SECTION_CODE_LENS_ENABLED = "DVT.codeLens.showPVerilogAssociatedSection";
	
	//workspace symbols preferences
	public static final String MAXIMUM_NUMBER_OF_SYMBOLS = "DVT.workspaceSymbols.maximumNumberOfSymbols";
	/**
	 * Second and last int member. Like DVT_VSCODE_MAX_NOF_DIAGNOSTICS_VALUE it is a number next to
	 * the key it is named after, and is inlined into callers at compile time.
	 */
	public static final int MAXIMUM_NUMBER_OF_SYMBOLS_DEFAULT_VALUE = 100;
	
	// Debug Information
	public static final String DVT_VSCODE_AUTOMATIC_THREAD_DUMP_THRESHOLD_MILLIS = "DVT.collectThreadDumpsAutomatically.threshold";
	/**
	 * The units MILLIS and SECONDS appear only in the constant names; the key strings carry no
	 * unit, so callers cannot learn the unit from the key.
	 */
	public static final String DVT_VSCODE_AUTOMATIC_THREAD_DUMP_SAMPLING_RATE_MILLIS = "DVT.collectThreadDumpsAutomatically.samplingRate";
	public static final String DVT_VSCODE_AUTOMATIC_THREAD_DUMP_DURATION_MILLIS = "DVT.collectThreadDumpsAutomatically.duration";
	/**
	 * Named SECONDS, unlike the three MILLIS keys above; the key itself ends in "debounce".
	 */
	public static final String DVT_VSCODE_AUTOMATIC_THREAD_DUMP_DEBOUNCE_SECONDS = "DVT.collectThreadDumpsAutomatically.debounce";
	public static final String DVT_VSCODE_AUTOMATIC_THREAD_DUMP_GENERATED_NOTIFICATION = "DVT.collectThreadDumpsAutomatically.notifyWhenThreadDumpGenerated";
	/**
	 * The queue snapshot keys use a separate "collectTasksQueueSnapshotAutomatically" segment from
	 * the thread dump keys above.
	 */
	public static final String DVT_VSCODE_AUTOMATIC_QUEUE_SNAPSHOT_THRESHOLD = "DVT.collectTasksQueueSnapshotAutomatically.threshold";
	public static final String DVT_VSCODE_AUTOMATIC_QUEUE_SNAPSHOT_ENABLE = "DVT.collectTasksQueueSnapshotAutomatically.enable";
	
	// inspect source preferences
	public static final String DVT_VSCODE_INSPECT_CONTEXT_LINES = "DVT.inspect.contextLines";

	/**
	 * Sits under "inspect", not under "waveformViewer" like the two keys below.
	 */
	public static final String DVT_VSCODE_MAX_WAVEFORM_SIZE = "DVT.inspect.maximumWavedromSize";

	/**
	 * The waveform viewer keys nest an extra "appearance" segment for the theme key only.
	 */
	public static final String DVT_WAVEFORM_EXTERNAL_CONVERSION = "DVT.waveformViewer.externalConversion";
	public static final String DVT_WAVEFORM_VIEWER_THEME = "DVT.waveformViewer.appearance.theme";
	
	// views preferences
	public static final String DVT_VSCODE_PREF_COPY_HIERARCHY_PATH_SEGMENT_SEPARATOR = "DVT.views.copyHierarchyPathSegmentSeparator";
	
	/**
	 * These two keys sit under "languageServer" and "memoryMonitor" respectively, outside any
	 * group comment.
	 */
	public static final String DVT_VSCODE_TRACE_SERVER = "DVT.languageServer.trace";
	public static final String DVT_VSCODE_MEMORY_MONITOR_DISPLAY_WARNING = "DVT.memoryMonitor.displayMemoryWarning";

	// formatting preferences
	public static final String DVT_VSCODE_CF_MAXIMUM_NUMBER_OF_LINES_IN_FILE = "DVT.textEditor.formatting.maximumNumberOfLinesInFile";

	// simulation log preferences
	public static final String LOGVIEWER_INDEXING_LOCATION_STRATEGY = "DVT.logViewer.indexing.location.strategy";
	/**
	 * The indexing location keys nest "indexing.location" under "logViewer", and the strategy and
	 * custom keys differ only in their last segment.
	 */
	public static final String LOGVIEWER_CUSTOM_INDEXING_LOCATION = "DVT.logViewer.indexing.location.custom";
	public static final String LOGVIEWER_PREVIEW_MESSAGE_AS_FIRST_LINE = "DVT.logViewer.display.previewMessageAttributeAsFirstLine";
	/**
	 * "auto-DetectSimulator" contains a hyphen and an upper-case D; the timeout key below repeats
	 * that spelling with "Timeout" appended.
	 */
	public static final String LOGVIEWER_AUTO_DETECT_SIMULATOR_ENABLE = "DVT.logViewer.auto-DetectSimulator";
	public static final String LOGVIEWER_AUTO_DETECT_SIMULATOR_TIMEOUT = "DVT.logViewer.auto-DetectSimulatorTimeout";

	// systemVerilog preferences
	public static final String DVT_VSCODE_VLOG_INSERT_PREFIX = "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.instancePrefix";
	/**
	 * Auto-instantiation keys all share the path
	 * "textEditor.systemVerilog.contentAssist.auto-Instantiation", hyphen included.
	 */
	public static final String DVT_VSCODE_VLOG_DECLARE_WIRES_ABOVE = "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.declareWires";
	public static final String DVT_VSCODE_VLOG_USE_LOGIC = "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.useLogic";
	public static final String DVT_VSCODE_VLOG_INSERT_PARAMETER_ASSIGNMENTS = "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.insertParameterAssignments";
	public static final String DVT_VSCODE_VLOG_DECLARE_PARAMETERS = "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.declareParameters";
	public static final String DVT_VSCODE_VLOG_GROUP_PORTS_BY_DIRECTION = "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.groupPortsByDirection";
	public static final String DVT_VSCODE_VLOG_SORT_PORTS_ALPHABETICALY = "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.sortPortsAlphabetically";
	public static final String DVT_VSCODE_VLOG_PRESERVE_COMMENTS = "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.preservePortComments";
	/**
	 * The constant name says RANGE while the key ends in "insertBusSignalsRange".
	 */
	public static final String DVT_VSCODE_VLOG_RANGE = "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.insertBusSignalsRange";
	/**
	 * From here the keys drop the "auto-Instantiation" segment and sit directly under
	 * "contentAssist".
	 */
	public static final String DVT_VSCODE_VLOG_IGNORE_CASE = "DVT.textEditor.systemVerilog.contentAssist.ignoreCase";
	public static final String DVT_VSCODE_VLOG_CAMEL_CASE = "DVT.textEditor.systemVerilog.contentAssist.camelCase";
	public static final String DVT_VSCODE_VLOG_INSERT_NAMED_ARGUMENTS = "DVT.textEditor.systemVerilog.contentAssist.insertNamedArguments";
	public static final String DVT_VSCODE_VLOG_INSERT_OPTIONAL_ARGUMENTS = "DVT.textEditor.systemVerilog.contentAssist.insertOptionalArguments";
	public static final String DVT_VSCODE_VLOG_INSERT_NAMED_ARGUMENTS_MULTILINE = "DVT.textEditor.systemVerilog.contentAssist.insertNamedArgumentsAsMultiline";
	public static final String DVT_VSCODE_VLOG_INSERT_ORDERED_ARGUMENTS_MULTILINE = "DVT.textEditor.systemVerilog.contentAssist.insertOrderedArgumentsAsMultiline";
	public static final String DVT_VSCODE_VLOG_APPEND_END_BLOCK_CONTEXT_INFORMATION = "DVT.textEditor.systemVerilog.contentAssist.insertContextInformationAfterEndBlock";
	/**
	 * Ends in the singular "hidePredefinedMethod", though the constant name is plural.
	 */
	public static final String DVT_VSCODE_VLOG_HIDE_PREDEFINED_METHODS = "DVT.textEditor.systemVerilog.contentAssist.hidePredefinedMethod";
	public static final String DVT_VSCODE_VLOG_INSERT_STRUCT_ASSIGNMENT_MULTILINE = "DVT.textEditor.systemVerilog.contentAssist.insertStructAssignmentAsMultiline";
	public static final String DVT_VSCODE_VLOG_INSERT_MATCHING_VARIABLE_AS_ARGS = "DVT.textEditor.systemVerilog.contentAssist.insertMatchingVariablesAsArguments";
	/**
	 * Sits under "textEditor.highlight" with no language segment, unlike the systemVerilog keys
	 * above it.
	 */
	public static final String DVT_VSCODE_ENABLE_CODE_HIGHLIGHT = "DVT.textEditor.highlight.enableCodeHighlight";
	
	// systemVerilog formatting
	public static final String DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX = "DVT.textEditor.systemVerilog.formatting";
	/**
	 * For example, prefix plus ".whitespace.trimEndOfLineWhitespace" gives
	 * "DVT.textEditor.systemVerilog.formatting.whitespace.trimEndOfLineWhitespace". Because both
	 * parts are constants, the joined string is itself a compile-time constant.
	 */
	public static final String DVT_VSCODE_VLOG_CF_WHITESPACE_TRIM_END_OF_LINE = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".whitespace.trimEndOfLineWhitespace";
	public static final String DVT_VSCODE_VLOG_CF_WHITESPACE_TRIM_WHITESPACE_LINES = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".whitespace.trimWhitespaceLines";
	public static final String DVT_VSCODE_VLOG_CF_WHITESPACE_COMPACT_WHITESPACE_GROUPS = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".whitespace.compactWhitespaceGroups";
	public static final String DVT_VSCODE_VLOG_CF_WHITESPACE_COMPACT_CONSECUTIVE_EMPTY_LINES = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".whitespace.compactConsecutiveEmptyLines";
	/**
	 * Ends in a maximum-count segment, paired by name with the compact-empty-lines key above it.
	 */
	public static final String DVT_VSCODE_VLOG_CF_WHITESPACE_MAXIMUM_NOF_CONSECUTIVE_EMPTY_LINES = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".whitespace.maximumNumberOfConsecutiveEmptyLines";
	public static final String DVT_VSCODE_VLOG_CF_WHITESPACE_ADD_WHITESPACE_BEFORE = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".whitespace.addWhitespaceBefore";
	public static final String DVT_VSCODE_VLOG_CF_WHITESPACE_ADD_WHITESPACE_AFTER = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".whitespace.addWhitespaceAfter";
	/**
	 * Remove-newline keys exist in this group but not in the VHDL or E formatting groups.
	 */
	public static final String DVT_VSCODE_VLOG_CF_WHITESPACE_REMOVE_NL_BEFORE = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".whitespace.removeNewLineBefore";
	public static final String DVT_VSCODE_VLOG_CF_WHITESPACE_REMOVE_NL_AFTER = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".whitespace.removeNewLineAfter";
	/**
	 * INDENT_BEGIN maps to ".indentation.optionalBegin" here, while the VHDL and E groups map
	 * constants of the same name to "then" and "curly", so suffixes do not line up across
	 * languages.
	 */
	public static final String DVT_VSCODE_VLOG_CF_INDENT_BEGIN = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".indentation.optionalBegin";
	public static final String DVT_VSCODE_VLOG_CF_INDENT_ELSE = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".indentation.else";
	public static final String DVT_VSCODE_VLOG_CF_INDENT_PARAMS = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".indentation.parameters";
	/**
	 * Enable key for the threshold key on the next line; the two differ only in the "enable" word
	 * at the start of their last segment.
	 */
	public static final String DVT_VSCODE_VLOG_CF_INDENT_MORE_PARAMETERS_PER_LINE_IF_LESS_THAN_ENABLE = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".indentation.enableMoreParametersPerLineIfLessThan";
	public static final String DVT_VSCODE_VLOG_CF_INDENT_MORE_PARAMETERS_PER_LINE_IF_LESS_THAN_THRESHOLD = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".indentation.moreParametersPerLineIfLessThan";
	public static final String DVT_VSCODE_VLOG_CF_INDENT_PREPROC = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".indentation.preprocessing";
	public static final String DVT_VSCODE_VLOG_CF_INDENT_PRESERVE_SL_COMMENT_COLUMN_ZERO = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".indentation.doNotIndentSingleLineCommentsAtBeginningOfLine";
	public static final String DVT_VSCODE_VLOG_CF_INDENT_ML_COMMENTS = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".indentation.indentMultiLineComments";
	/**
	 * The suffix contains "Multi-line" with a hyphen, as does the next key, so the exact spelling
	 * matters.
	 */
	public static final String DVT_VSCODE_VLOG_CF_INDENT_MULTI_LINE_ASSIGNS = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".indentation.indentMulti-lineAssigns";
	public static final String DVT_VSCODE_VLOG_CF_INDENT_SKIP_ML_MACRO_DEFS = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".indentation.doNotIndentMulti-lineMacroDefinitions";
	/**
	 * The assume key here and the implicit-semi macro list key below have different last segments,
	 * "assumeImplicitSemiMacros" and "implicitSemiMacros".
	 */
	public static final String DVT_VSCODE_VLOG_CF_INDENT_ASSUME_IMPLICIT_SEMI_MACROS = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".indentation.assumeImplicitSemiMacros";
	public static final String DVT_VSCODE_VLOG_CF_ADD_NEW_LINE_AFTER_BEGIN_AND_BEFORE_END = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".indentation.addNewLineAfterBeginAndBeforeEnd";
	public static final String DVT_VSCODE_VLOG_CF_ADD_NEW_LINE_AFTER_END = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".indentation.addNewLineAfterEnd";
	public static final String DVT_VSCODE_VLOG_CF_INDENT_IGNORE_LINES_STARTING_WITH = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".indentation.ignoreLinesStartingWith";
	public static final String DVT_VSCODE_VLOG_CF_NO_INDENT_KEYWORDS = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".indentation.noIndentKeywords";
	/**
	 * The implicit-semi, open-scope and close-scope macro keys all sit under "indentation".
	 */
	public static final String DVT_VSCODE_VLOG_CF_INDENT_IMPLICIT_SEMI_MACROS = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".indentation.implicitSemiMacros";
	public static final String DVT_VSCODE_VLOG_CF_INDENT_OPEN_SCOPE_MACROS = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".indentation.openScopeMacros";
	public static final String DVT_VSCODE_VLOG_CF_INDENT_CLOSE_SCOPE_MACROS = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".indentation.closeScopeMacros";
	/**
	 * The vertical alignment keys from here share the ".verticalAlignment" sub-path under the
	 * prefix.
	 */
	public static final String DVT_VSCODE_VLOG_CF_VERTICAL_ALIGN = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".verticalAlignment.enableVerticalAlignment";
	/**
	 * Constant name says IFDEFS while the key ends in "independentPreprocessingScopes".
	 */
	public static final String DVT_VSCODE_VLOG_CF_VERTICAL_ALIGN_INDEPENDENT_IFDEFS = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".verticalAlignment.independentPreprocessingScopes";
	public static final String DVT_VSCODE_VLOG_CF_VERTICAL_ALIGN_TOKENS = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".verticalAlignment.verticalAlignTokens";
	public static final String DVT_VSCODE_VLOG_CF_VERTICAL_ALIGN_CONSECUTIVE_LINES = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".verticalAlignment.onlyConsecutiveLines";
	public static final String DVT_VSCODE_VLOG_CF_VERTICAL_ALIGN_PAREN = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".verticalAlignment.verticalAlignToOpenParenthesis";
	public static final String DVT_VSCODE_VLOG_CF_VERTICAL_ALIGN_CURLY = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".verticalAlignment.verticalAlignToOpenCurly";
	public static final String DVT_VSCODE_VLOG_CF_VERTICAL_ALIGN_SL_COMMENTS = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".verticalAlignment.verticalAlignSingleLineComments";
	public static final String DVT_VSCODE_VLOG_CF_VERTICAL_ALIGN_VREGEX = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".verticalAlignment.verticalAlignPatterns";
	/**
	 * Only this systemVerilog group has a compact-whitespace key for alignment patterns; the VHDL
	 * group stops at the patterns key.
	 */
	public static final String DVT_VSCODE_VLOG_CF_VERTICAL_ALIGN_VREGEX_COMPACT_WS = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".verticalAlignment.compactWhitespaceForVerticalAlignPatterns";
	/**
	 * The line wrapping keys share ".lineWrapping"; the threshold constant maps to "lineWidth".
	 */
	public static final String DVT_VSCODE_VLOG_CF_LINE_WRAP = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".lineWrapping.enableLineWrapping";
	public static final String DVT_VSCODE_VLOG_CF_LINE_WRAP_THRESHOLD = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".lineWrapping.lineWidth";
	public static final String DVT_VSCODE_VLOG_CF_LINE_WRAP_SL_COMMENTS = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".lineWrapping.wrapSingleLineComments";
	public static final String DVT_VSCODE_VLOG_CF_LINE_WRAP_ML_COMMENTS = DVT_VSCODE_VLOG_CF_PREFERENCE_PREFIX + ".lineWrapping.wrapMultiLineComments";
	/**
	 * Not built from the formatting prefix: this key and the next are full literals under "typing"
	 * and "folding".
	 */
	public static final String DVT_VSCODE_VLOG_AUTOMATICALLY_TRANSFORM_TEXT = "DVT.textEditor.systemVerilog.typing.automaticallyTransformText";
	public static final String DVT_VSCODE_VLOG_EDITOR_CODE_FOLDING_NOF_LINES = "DVT.textEditor.systemVerilog.folding.maximumNumberOfLinesInFile";

	// pverilog preferences
	public static final String DVT_VSCODE_VLOG_PVLOG_TREAT_G_EDITOR_AS_READONLY = "DVT.textEditor.systemVerilog.pVerilog.treatGEditorAsReadOnly";
	/**
	 * Uses the "pVerilog" spelling, which differs in case from "PVerilog" in the code lens key.
	 */
	public static final String DVT_VSCODE_VLOG_PVLOG_NAVIGATE_TO_ELEMENTS = "DVT.textEditor.systemVerilog.pVerilog.navigateToElements";

	//UVM field preferences
	public static final String DVT_VSCODE_VLOG_UVM_FIELD_EDITOR_RADIX = "DVT.XVM FieldEditor.systemVerilog.UVM PrintRadix";
	/**
	 * Key contains spaces ("XVM FieldEditor", "UVM FieldOperations"), the same form as the OVM
	 * keys below.
	 */
	public static final String DVT_VSCODE_VLOG_UVM_FIELD_OPERATIONS = "DVT.XVM FieldEditor.systemVerilog.UVM FieldOperations";
	
	//OVM field preferences
	public static final String DVT_VSCODE_VLOG_OVM_FIELD_EDITOR_RADIX = "DVT.XVM FieldEditor.systemVerilog.OVM PrintRadix";
	/**
	 * Differs from the UVM key only in "OVM" versus "UVM" inside the last segment.
	 */
	public static final String DVT_VSCODE_VLOG_OVM_FIELD_OPERATIONS = "DVT.XVM FieldEditor.systemVerilog.OVM FieldOperations";

	// VHDL preferences
	public static final String DVT_VSCODE_VHDL_INSERT_PREFIX = "DVT.textEditor.vHDL.contentAssist.auto-Instantiation.instancePrefix";
	/**
	 * The VHDL keys use a "vHDL" segment with a lower-case first letter, which every key in this
	 * group repeats.
	 */
	public static final String DVT_VSCODE_VHDL_GENERATE_SIGNALS = "DVT.textEditor.vHDL.contentAssist.auto-Instantiation.declareSignals";
	/**
	 * Ends in "preservePortOrderAndComments", whereas the systemVerilog counterpart ends in
	 * "preservePortComments".
	 */
	public static final String DVT_VSCODE_VHDL_PRESERVE_COMMENTS = "DVT.textEditor.vHDL.contentAssist.auto-Instantiation.preservePortOrderAndComments";
	public static final String DVT_VSCODE_VHDL_IGNORE_CASE = "DVT.textEditor.vHDL.contentAssist.ignoreCase";
	public static final String DVT_VSCODE_VHDL_CAMEL_CASE = "DVT.textEditor.vHDL.contentAssist.camelCase";
	/**
	 * The VHDL content assist has no matching-variables or struct keys like the systemVerilog set;
	 * only the argument and case keys are mirrored.
	 */
	public static final String DVT_VSCODE_VHDL_INSERT_NAMED_ARGUMENTS = "DVT.textEditor.vHDL.contentAssist.insertNamedArguments";
	public static final String DVT_VSCODE_VHDL_INSERT_OPTIONAL_ARGUMENTS = "DVT.textEditor.vHDL.contentAssist.insertOptionalArguments";
	public static final String DVT_VSCODE_VHDL_INSERT_NAMED_ARGUMENTS_MULTILINE = "DVT.textEditor.vHDL.contentAssist.insertNamedArgumentsAsMultiline";
	public static final String DVT_VSCODE_VHDL_INSERT_ORDERED_ARGUMENTS_MULTILINE = "DVT.textEditor.vHDL.contentAssist.insertOrderedArgumentsAsMultiline";
	
	// VHDL formatting
	public static final String DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX = "DVT.textEditor.vHDL.formatting";
	/**
	 * Built like the systemVerilog formatting keys: the VHDL prefix plus
	 * ".whitespace.trimEndOfLineWhitespace".
	 */
	public static final String DVT_VSCODE_VHDL_CF_WHITESPACE_TRIM_END_OF_LINE = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".whitespace.trimEndOfLineWhitespace";
	public static final String DVT_VSCODE_VHDL_CF_WHITESPACE_TRIM_WHITESPACE_LINES = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".whitespace.trimWhitespaceLines";
	public static final String DVT_VSCODE_VHDL_CF_WHITESPACE_COMPACT_WHITESPACE_GROUPS = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".whitespace.compactWhitespaceGroups";
	public static final String DVT_VSCODE_VHDL_CF_WHITESPACE_COMPACT_CONSECUTIVE_EMPTY_LINES = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".whitespace.compactConsecutiveEmptyLines";
	public static final String DVT_VSCODE_VHDL_CF_WHITESPACE_MAXIMUM_NOF_CONSECUTIVE_EMPTY_LINES = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".whitespace.maximumNumberOfConsecutiveEmptyLines";
	public static final String DVT_VSCODE_VHDL_CF_WHITESPACE_ADD_WHITESPACE_BEFORE = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".whitespace.addWhitespaceBefore";
	public static final String DVT_VSCODE_VHDL_CF_WHITESPACE_ADD_WHITESPACE_AFTER = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".whitespace.addWhitespaceAfter";
	/**
	 * This group's INDENT_BEGIN resolves to ".indentation.then", not "optionalBegin".
	 */
	public static final String DVT_VSCODE_VHDL_CF_INDENT_BEGIN = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".indentation.then";
	public static final String DVT_VSCODE_VHDL_CF_INDENT_PARAMS = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".indentation.parameters";
	public static final String DVT_VSCODE_VHDL_CF_INDENT_MORE_PARAMETERS_PER_LINE_IF_LESS_THAN_ENABLE = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".indentation.enableMoreParametersPerLineIfLessThan";
	public static final String DVT_VSCODE_VHDL_CF_INDENT_MORE_PARAMETERS_PER_LINE_IF_LESS_THAN_THRESHOLD = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".indentation.moreParametersPerLineIfLessThan";
	public static final String DVT_VSCODE_VHDL_CF_INDENT_PRESERVE_SL_COMMENT_COLUMN_ZERO = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".indentation.doNotIndentSingleLineCommentsAtBeginningOfLine";
	public static final String DVT_VSCODE_VHDL_CF_INDENT_ML_COMMENTS = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".indentation.indentMultiLineComments";
	public static final String DVT_VSCODE_VHDL_CF_INDENT_IGNORE_LINES_STARTING_WITH = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".indentation.ignoreLinesStartingWith";
	public static final String DVT_VSCODE_VHDL_CF_NO_INDENT_KEYWORDS = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".indentation.noIndentKeywords";
	/**
	 * VHDL vertical alignment has no curly-brace key and no compact-whitespace key, unlike the
	 * systemVerilog group.
	 */
	public static final String DVT_VSCODE_VHDL_CF_VERTICAL_ALIGN = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".verticalAlignment.enableVerticalAlignment";
	public static final String DVT_VSCODE_VHDL_CF_VERTICAL_ALIGN_TOKENS = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".verticalAlignment.verticalAlignTokens";
	public static final String DVT_VSCODE_VHDL_CF_VERTICAL_ALIGN_CONSECUTIVE_LINES = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".verticalAlignment.onlyConsecutiveLines";
	public static final String DVT_VSCODE_VHDL_CF_VERTICAL_ALIGN_PAREN = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".verticalAlignment.verticalAlignToOpenParenthesis";
	public static final String DVT_VSCODE_VHDL_CF_VERTICAL_ALIGN_SL_COMMENTS = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".verticalAlignment.verticalAlignSingleLineComments";
	public static final String DVT_VSCODE_VHDL_CF_VERTICAL_ALIGN_VREGEX = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".verticalAlignment.verticalAlignPatterns";
	public static final String DVT_VSCODE_VHDL_CF_LINE_WRAP = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".lineWrapping.enableLineWrapping";
	public static final String DVT_VSCODE_VHDL_CF_LINE_WRAP_THRESHOLD = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".lineWrapping.lineWidth";
	public static final String DVT_VSCODE_VHDL_CF_LINE_WRAP_SL_COMMENTS = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".lineWrapping.wrapSingleLineComments";
	public static final String DVT_VSCODE_VHDL_CF_LINE_WRAP_ML_COMMENTS = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".lineWrapping.wrapMultiLineComments";
	/**
	 * The capitalization keys occur only in this VHDL group, with three entries under
	 * ".capitalization".
	 */
	public static final String DVT_VSCODE_VHDL_CF_CAPITALIZATION_KEYWORDS = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".capitalization.keywords";
	public static final String DVT_VSCODE_VHDL_CF_CAPITALIZATION_DATA_TYPES = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".capitalization.dataTypes";
	public static final String DVT_VSCODE_VHDL_CF_CAPITALIZATION_ATTRIBUTES = DVT_VSCODE_VHDL_CF_PREFERENCE_PREFIX + ".capitalization.attributes";
	/**
	 * Full literals, not built from the VHDL prefix, like the systemVerilog typing and folding
	 * keys.
	 */
	public static final String DVT_VSCODE_VHDL_AUTOMATICALLY_TRANSFORM_TEXT = "DVT.textEditor.vHDL.typing.automaticallyTransformText";
	public static final String DVT_VSCODE_VHDL_EDITOR_CODE_FOLDING_NOF_LINES = "DVT.textEditor.vHDL.folding.maximumNumberOfLinesInFile";

	//registers view preferences
	public static final String VSCODE_REGISTERS_VALUE_RADIX = "DVT.registers.addressRadix";
	
	// E preferences
	public static final String DVT_VSCODE_E_CF_PREFERENCE_PREFIX = "DVT.textEditor.eLanguage.formatting";
	/**
	 * Built from the E prefix; for example, adding ".whitespace.trimEndOfLineWhitespace" gives
	 * "DVT.textEditor.eLanguage.formatting.whitespace.trimEndOfLineWhitespace".
	 */
	public static final String DVT_VSCODE_E_CF_WHITESPACE_TRIM_END_OF_LINE = DVT_VSCODE_E_CF_PREFERENCE_PREFIX + ".whitespace.trimEndOfLineWhitespace";
	public static final String DVT_VSCODE_E_CF_WHITESPACE_TRIM_WHITESPACE_LINES = DVT_VSCODE_E_CF_PREFERENCE_PREFIX + ".whitespace.trimWhitespaceLines";
	public static final String DVT_VSCODE_E_CF_WHITESPACE_COMPACT_WHITESPACE_GROUPS = DVT_VSCODE_E_CF_PREFERENCE_PREFIX + ".whitespace.compactWhitespaceGroups";
	public static final String DVT_VSCODE_E_CF_WHITESPACE_COMPACT_CONSECUTIVE_EMPTY_LINES = DVT_VSCODE_E_CF_PREFERENCE_PREFIX + ".whitespace.compactConsecutiveEmptyLines";
	public static final String DVT_VSCODE_E_CF_WHITESPACE_MAXIMUM_NOF_CONSECUTIVE_EMPTY_LINES = DVT_VSCODE_E_CF_PREFERENCE_PREFIX + ".whitespace.maximumNumberOfConsecutiveEmptyLines";
	public static final String DVT_VSCODE_E_CF_INDENT_PRESERVE_SL_COMMENT_COLUMN_ZERO = DVT_VSCODE_E_CF_PREFERENCE_PREFIX + ".indentation.doNotIndentSingleLineCommentsAtBeginningOfLine";
	public static final String DVT_VSCODE_E_CF_INDENT_IGNORE_LINES_STARTING_WITH = DVT_VSCODE_E_CF_PREFERENCE_PREFIX + ".indentation.ignoreLinesStartingWith";
	/**
	 * This group's INDENT_BEGIN resolves to ".indentation.curly".
	 */
	public static final String DVT_VSCODE_E_CF_INDENT_BEGIN = DVT_VSCODE_E_CF_PREFERENCE_PREFIX + ".indentation.curly";
	/**
	 * E vertical alignment has no parenthesis or pattern keys, unlike the systemVerilog and VHDL
	 * groups.
	 */
	public static final String DVT_VSCODE_E_CF_VERTICAL_ALIGN = DVT_VSCODE_E_CF_PREFERENCE_PREFIX + ".verticalAlignment.enableVerticalAlignment";
	public static final String DVT_VSCODE_E_CF_VERTICAL_ALIGN_TOKENS = DVT_VSCODE_E_CF_PREFERENCE_PREFIX + ".verticalAlignment.verticalAlignTokens";
	public static final String DVT_VSCODE_E_CF_VERTICAL_ALIGN_CONSECUTIVE_LINES = DVT_VSCODE_E_CF_PREFERENCE_PREFIX + ".verticalAlignment.onlyConsecutiveLines";
	public static final String DVT_VSCODE_E_CF_VERTICAL_ALIGN_SL_COMMENTS = DVT_VSCODE_E_CF_PREFERENCE_PREFIX + ".verticalAlignment.verticalAlignSingleLineComments";
	public static final String DVT_VSCODE_E_CF_LINE_WRAP = DVT_VSCODE_E_CF_PREFERENCE_PREFIX + ".lineWrapping.enableLineWrapping";
	public static final String DVT_VSCODE_E_CF_LINE_WRAP_THRESHOLD = DVT_VSCODE_E_CF_PREFERENCE_PREFIX + ".lineWrapping.lineWidth";
	public static final String DVT_VSCODE_E_CF_LINE_WRAP_SL_COMMENTS = DVT_VSCODE_E_CF_PREFERENCE_PREFIX + ".lineWrapping.wrapSingleLineComments";
	public static final String DVT_VSCODE_E_CF_LINE_WRAP_ML_COMMENTS = DVT_VSCODE_E_CF_PREFERENCE_PREFIX + ".lineWrapping.wrapMultiLineComments";
	/**
	 * From here the E keys are full literals under "eLanguage.contentAssist", "typing" or
	 * "folding", not built from the formatting prefix.
	 */
	public static final String DVT_VSCODE_E_IGNORE_CASE = "DVT.textEditor.eLanguage.contentAssist.ignoreCase";
	public static final String DVT_VSCODE_E_CAMEL_CASE = "DVT.textEditor.eLanguage.contentAssist.camelCase";
	public static final String DVT_VSCODE_E_INSERT_OPTIONAL_ARGUMENTS = "DVT.textEditor.eLanguage.contentAssist.insertOptionalArguments";
	public static final String DVT_VSCODE_E_AUTOMATICALLY_TRANSFORM_TEXT = "DVT.textEditor.eLanguage.typing.automaticallyTransformText";
	/**
	 * Sits directly under "textEditor.eLanguage", with no contentAssist or typing segment.
	 */
	public static final String DVT_VSCODE_E_JUMP_TO_DEFINED_METHOD_LAYER = "DVT.textEditor.eLanguage.jumpToDefinedMethodLayer";
	public static final String DVT_VSCODE_E_EDITOR_CODE_FOLDING_NOF_LINES = "DVT.textEditor.eLanguage.folding.maximumNumberOfLinesInFile";
	
	// E show constraints
	public static final String DVT_VSCODE_E_SHOW_CONSTRAINTS_HIDE_DO = "DVT.showConstraints.hideDoActions";
	/**
	 * The show constraints keys sit under a top-level "showConstraints" segment with no language
	 * segment, even though the constant names carry E.
	 */
	public static final String DVT_VSCODE_E_SHOW_CONSTRAINTS_HIDE_GEN = "DVT.showConstraints.hideGenActions";
	public static final String DVT_VSCODE_E_SHOW_CONSTRAINTS_HIDE_NEW = "DVT.showConstraints.hideNewActions";
	/**
	 * Differs from the hide-new key above only by the "With" in its last segment.
	 */
	public static final String DVT_VSCODE_E_SHOW_CONSTRAINTS_HIDE_NEW_WITH = "DVT.showConstraints.hideNewWithActions";
}
