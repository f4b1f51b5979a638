package ro.evvono.dvt.ui.preferences;

import de.cau.cs.kieler.kiml.options.Direction;
import de.cau.cs.kieler.klay.layered.p4nodes.NodePlacementStrategy;
import de.cau.cs.kieler.klay.layered.properties.LayerConstraint;
import java.util.Map;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ai.ChatSendKeyPref;
import ro.evvono.dvt.diagrams.BitfieldViewMode;
import ro.evvono.dvt.diagrams.DConstants;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.editor.actions.TransitionLabelType;
import ro.evvono.dvt.diagrams.klay.KLayDiagramKind;
import ro.evvono.dvt.diagrams.tables.TableExportFormat;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;

public class PrefConst {
	public static int getQuickQueryMaxElementsPerCategory() {
		return DVTPlugin.getDefault().getPreferenceStore().getInt("quickQuery.maxElementsPerCategory");
	}

	//#region AI General
		public static final String AIA_SEND_KEY_PREFERENCE = "ai.sendKeyPreference";
		/**
		 * The stored form is ChatSendKeyPref's value string; getAIASendKeyPreference maps it back
		 * with ChatSendKeyPref.of.
		 */
		public static final String AIA_SEND_KEY_PREFERENCE_VAL = ChatSendKeyPref.ENTER.getValue();
		public static final String AIA_BASH_TOOL_UNRESTRICTED_COMMANDS = "ai.bashToolUnrestrictedCommands";
		public static final String AIA_BASH_TOOL_UNRESTRICTED_COMMANDS_VAL = "";

		/**
		 * Splits the stored list on ';' and returns an empty array for null or an empty string, so
		 * callers never see a single empty command. For example, "ls;pwd" gives {"ls", "pwd"}.
		 * Entries are not trimmed, and a command that itself contains ';' cannot round-trip.
		 */
		public static String[] getAIABashToolUnrestrictedCommands(final String bashToolUnrestrictedCommandsString) {
			if ((bashToolUnrestrictedCommandsString == null) || bashToolUnrestrictedCommandsString.isEmpty())
				return new String[0];
			else
				return bashToolUnrestrictedCommandsString.split(";");
		}
	
		public static boolean getAIAAccessProposalsInDefaultPage() {
			return DVTPlugin.getDefault().getPreferenceStore().getBoolean("ai.insertShowCodeCompletionsInDefaultListEnable");
		}

		public static boolean getAIAClipboardPromptSnippet() {
			return DVTPlugin.getDefault().getPreferenceStore().getBoolean("ai.clipboardPromptSnippetEnable");
		}

		public static ChatSendKeyPref getAIASendKeyPreference() {
			return ChatSendKeyPref.of(DVTPlugin.getDefault().getPreferenceStore().getString(AIA_SEND_KEY_PREFERENCE));
		}

		public static String[] getAIABashToolUnrestrictedCommandsPreference() {
			final String bashToolUnrestrictedCommandsString = DVTPlugin.getDefault().getPreferenceStore().getString(AIA_BASH_TOOL_UNRESTRICTED_COMMANDS);
			return getAIABashToolUnrestrictedCommands(bashToolUnrestrictedCommandsString);
		}

		public static void setAIAAccessProposalsInDefaultPage(final boolean val) {
			DVTPlugin.getDefault().getPreferenceStore().setValue("ai.insertShowCodeCompletionsInDefaultListEnable", val);
		}

		public static void setAIAClipboardPromptSnippet(final boolean val) {
			DVTPlugin.getDefault().getPreferenceStore().setValue("ai.clipboardPromptSnippetEnable", val);
		}

		public static void setAIASendKeyPreference(final ChatSendKeyPref val) {
			DVTPlugin.getDefault().getPreferenceStore().setValue(AIA_SEND_KEY_PREFERENCE, val.getValue());
		}

		/**
		 * Joins with the same ';' that getAIABashToolUnrestrictedCommands splits on; the two
		 * separators must stay identical. An empty array stores "", which reads back as an empty
		 * array.
		 */
		public static void setAIABashToolUnrestrictedCommandsPreference(final String[] val) {
			DVTPlugin.getDefault().getPreferenceStore().setValue(AIA_BASH_TOOL_UNRESTRICTED_COMMANDS, String.join(";", val));
		}
		//#endregion AI General

		public static final String MCP_ENABLE_SKILLS_UPDATE_NOTIFICATION = "mcp.agentSkillsEnable";
		public static final boolean MCP_ENABLE_SKILLS_UPDATE_NOTIFICATION_VAL = true;

		public static boolean getMCPEnableSkillsUpdateNotification() {
			return DVTPlugin.getDefault().getPreferenceStore().getBoolean(MCP_ENABLE_SKILLS_UPDATE_NOTIFICATION);
		}

		public static void setMCPEnableSkillsUpdateNotification(final boolean val) {
			DVTPlugin.getDefault().getPreferenceStore().setValue(MCP_ENABLE_SKILLS_UPDATE_NOTIFICATION, val);
		}

		//#region Syntax Highliting
		public static final String DEFAULT = "highlight.default";
	public static final String COMMENT = "highlight.comment";
	public static final String KEYWORD = "highlight.keyword";
	public static final String INIT = "highlight.init";
	public static final String IRUN_COLLECTION_KEYWORDS = "highlight.irun_collection_keywords";
	public static final String NON_DVT = "highlight.non_dvt";
	public static final String NUMBER = "highlight.number";
	public static final String STRING = "highlight.string";
	public static final String COMMENT_HYPERLINK = "highlight.comment_hyperlink";

	public static final RGB DEFAULT_COLOR = new RGB(0, 0, 0);
	public static final RGB COMMENT_COLOR = new RGB(128, 128, 128);
	public static final RGB KEYWORD_COLOR = new RGB(139, 0, 0);
	public static final RGB INIT_COLOR = new RGB(0, 0, 255);
	public static final RGB IRUN_COLLECTION_COLOR = new RGB(0, 128, 0);
	public static final RGB NON_DVT_COLOR = new RGB(0, 0, 0);
	public static final RGB NUMBER_COLOR = new RGB(0, 0, 255);
	public static final RGB STRING_COLOR = new RGB(204, 0, 204);
	public static final RGB COMMENT_HYPERLINK_COLOR = new RGB(50, 50, 156);

	public static final boolean DEFAULT_BOLD = false;
	public static final boolean COMMENT_BOLD = false;
	public static final boolean KEYWORD_BOLD = true;
	public static final boolean INIT_BOLD = true;
	public static final boolean IRUN_COLLECTION_BOLD = true;
	public static final boolean NON_DVT_BOLD = true;
	public static final boolean NUMBER_BOLD = false;
	public static final boolean STRING_BOLD = false;
	public static final boolean COMMENT_HYPERLINK_BOLD = false;

	public static final boolean DEFAULT_ITALIC = false;
	public static final boolean COMMENT_ITALIC = true;
	public static final boolean KEYWORD_ITALIC = false;
	public static final boolean INIT_ITALIC = false;
	public static final boolean IRUN_COLLECTION_ITALIC = false;
	public static final boolean NON_DVT_ITALIC = false;
	public static final boolean NUMBER_ITALIC = false;
	public static final boolean STRING_ITALIC = false;
	public static final boolean COMMENT_HYPERLINK_ITALIC = true;

	//#endregion Syntax Highliting

	//#region Editor
	public static final String MAX_PATH_PROPOSALS = "max_path_proposals_number";
	public static final int MAX_PATH_PROPOSALS_NUMBER_DEFAULT = 10;
	
	public static final String MAX_CHARACTERS_PER_LINE = "max_characters_per_line";
	public static final String MAX_CONSECUTIVE_LINES = "max_consecutive_lines";
	/**
	 * These defaults are kept as strings rather than ints, unlike
	 * MAX_PATH_PROPOSALS_NUMBER_DEFAULT.
	 */
	public static final String MAX_CHARACTERS_PER_LINE_DEFAULT = "512";
	public static final String MAX_CONSECUTIVE_LINES_DEFAULT = "8";

	public static final String CLEAR_SELECTION_ON_FOCUS_LOST = "clear_selection_focus_lost";
	public static final boolean CLEAR_SELECTION_ON_FOCUS_LOST_VAL = false;

	public static final String SHOW_READ_ONLY_DECORATORS = "showReadOnlyDecorators";
	public static final boolean SHOW_READ_ONLY_DECORATORS_VAL = false;
	public static final String READ_ONLY_DECORATOR = "readOnlyDecorator";
	public static final String READ_ONLY_DECORATOR_VAL = "[RO]";

	public static final String EDITOR_EMULATION_MODE = "editor_emulation_mode";

	public static final String BREADCRUMB_TYPE = "breadcrumb_type";
	/**
	 * A comma-separated list of breadcrumb kinds, in order.
	 */
	public static final String BREADCRUMB_TYPE_VAL = "DESIGN,VERIFICATION,SCOPE,FILESYSTEM";

	public static final String DIAGRAM_JUMP_TO_FIRST_MATCH = "diagram.search_jump_to_first_match";
	public static final boolean DIAGRAM_JUMP_TO_FIRST_MATCH_VAL = false;

	public static final String DIAGRAM_GENERATION_TIMEOUT = "diagram.diagram_generation_timeout";
	/**
	 * The preference is kept in seconds while DConstants.PHASE_TIMEOUT is divided by 1000, so the
	 * constant is in milliseconds. For example, 60000 ms gives 60 here. The integer cast drops any
	 * fractional second.
	 */
	public static final int DIAGRAM_GENERATION_TIMEOUT_VAL = (int) (DConstants.PHASE_TIMEOUT / 1000);

	public static final String DIAGRAM_LAYOUT_RETRIES = "diagram.diagram_layout_retries";
	public static final int DIAGRAM_LAYOUT_RETRIES_VAL = DConstants.LAYOUT_PHASE_RETRIES;

	public static final String DIAGRAM_REVERSE_ARROWS = "diagram.reverse_arrows";
	public static final boolean DIAGRAM_REVERSE_ARROWS_DEFAULT = false;

	public static final String DIAGRAM_INVERT_COLORS = "diagram.invert_colors";
	public static final boolean DIAGRAM_INVERT_COLORS_DEFAULT = false;

	/**
	 * These keys are spelled "daigram" while the other diagram keys use "diagram". Changing the
	 * spelling would create a different key, so values saved under the old name would no longer be
	 * found.
	 */
	public static final String DIAGRAM_MAGNIFIER_ZOOM = "daigram.magnifier.zoom";
	public static final String DIAGRAM_MAGNIFIER_SIZE_RATIO = "daigram.magnifier.size_ratio";

	//#endregion
	
	//#region DiagramFilters
	public static final String ALL_DESIGN_DIAGRAMS_FILTERS = "diagramfilters.all_design_diagrams_filters";
	/**
	 * Separator between sets: each set is a "Name (predefined)" header line followed by one filter
	 * rule per line. The last line of a set has no trailing newline, so "NEW_SET" follows it
	 * directly in the stored string. Keep that layout when adding a set, or the name and rules of
	 * the next set would run together.
	 */
	public static final String ALL_DESIGN_DIAGRAMS_FILTERS_VAL = 
			"Clock (predefined)\n" +
			"reduceGates\n" +
			"hide ports, signals matching .*\n" +
			"show ports, signals matching (?i).*clk.*\n" +
			"color ports, signals matching (?i).*clk.* using green\n" +
			"show ports, signals matching (?i).*clock.*\n" +
			"color ports, signals matching (?i).*clock.* using green" +
			"NEW_SET" + 
			"Reset (predefined)\n" +
			"reduceGates\n" +
			"hide ports, signals matching .*\n" +
			"show ports, signals matching (?i).*rst.*\n" +
			"color ports, signals matching (?i).*rst.* using blue\n" +
			"show ports, signals matching (?i).*reset.*\n" +
			"color ports, signals matching (?i).*reset.* using blue" +
			"NEW_SET" + 
			"Clock & Reset (predefined)\n" +
			"reduceGates\n" +
			"hide ports, signals matching .*\n" +
			"show ports, signals matching (?i).*clk.*\n" +
			"color ports, signals matching (?i).*clk.* using green\n" +
			"show ports, signals matching (?i).*clock.*\n" +
			"color ports, signals matching (?i).*clock.* using green\n" +
			"show ports, signals matching (?i).*rst.*\n" +
			"color ports, signals matching (?i).*rst.* using blue\n" +
			"show ports, signals matching (?i).*reset.*\n" +
			"color ports, signals matching (?i).*reset.* using blue";

	public static final String ALL_CH_DIAGRAM_FILTERS = "diagramfilters.all_ch_diagram_filters";
	public static final String ALL_CH_DIAGRAM_FILTERS_VAL = 
			"Driver & Monitor (predefined)\n" +
			"reducePorts\n" +
			"color instances, types matching .*(driver|drv).* using lightgreen\n" +
			"color instances, types matching .*(monitor|mon).* using lightskyblue";
	//#endregion
	
	//#region Favorite searches
	public static final String ALL_FAVORITE_SEARCHES = "favorite.searches";
	/**
	 * Computed once, when the class is initialized.
	 */
	public static final String ALL_FAVORITE_SEARCHES_VAL =
			RfReferencesUtils.getDefaultSearches();
	//#endregion
	
	//#region Trace Connection
	public static final String TRACE_CONNECTIONS_IGNORE_ALWAYS_BLOCKS = "traceconnections.ignoreAlwaysBlocks";
	public static final boolean TRACE_CONNECTIONS_IGNORE_ALWAYS_BLOCKS_VAL = false;
	public static final String TRACE_CONNECTIONS_IGNORE_NON_BLOCKING_ASSIGNMENTS = "traceconnections.ignoreNonBlockingAssignments";
	public static final boolean TRACE_CONNECTIONS_IGNORE_NON_BLOCKING_ASSIGNMENTS_VAL = true;
	public static final String TRACE_CONNECTIONS_IGNORE_CONTINUOUS_ASSIGNMENTS = "traceconnections.ignoreConcurrentAssignments";
	public static final boolean TRACE_CONNECTIONS_IGNORE_CONCURRENT_ASSIGNMENTS_VAL = false;
	public static final String TRACE_CONNECTIONS_IGNORE_PROCESSES = "traceconnections.ignoreProcesses";
	public static final boolean TRACE_CONNECTIONS_IGNORE_PROCESSES_VAL = false;
	public static final String TRACE_CONNECTIONS_LINK_WITH_TRACE_DIAGRAM = "traceconnections.linkWithTraceDiagram";
	public static final boolean TRACE_CONNECTIONS_LINK_WITH_TRACE_DIAGRAM_VAL = false;
	//#endregion

	//#region Design Diagrams
	public static final String DEFAULT_DESIGN_DIAGRAM = "designdiagrams.starting_type";
	/**
	 * The stored form is the diagram kind's name, taken from KLayDiagramKind.
	 */
	public static final String DEFAULT_DESIGN_DIAGRAM_VAL = KLayDiagramKind.SCHEMATIC.getName();
	public static final String SCHEMATIC_SHOW_DETAILS_IN_ALWAYS_BLOCKS = "designdiagrams.schematic_show_details_in_always_blocks";
	public static final boolean SCHEMATIC_SHOW_DETAILS_IN_ALWAYS_BLOCKS_VAL = false;

	public static final String FSM_HIGHLIGHT_PREV_AND_NEXT_STATES = "designdiagrams.fsm_highlight_prev_and_next_states";
	public static final boolean FSM_HIGHLIGHT_PREV_AND_NEXT_STATES_VAL = true;

	public static final String FSM_SHOW_DIAGRAM_NOTIFICATIONS = "designdiagrams.fsm_show_notifications";
	public static final boolean FSM_SHOW_DIAGRAM_NOTIFICATIONS_VAL = true;

	public static final String FSM_DIAGRAM_DIRECTION = "designdiagrams.fsm_direction";
	public static final String FSM_DIAGRAM_DIRECTION_DEFAULT = Direction.DOWN.toString();
	/**
	 * Each entry is the enum's toString form, the same form used for the default, so a stored
	 * value can be matched against this list.
	 */
	public static final String[] FSM_DIAGRAM_DIRECTION_VALUES = {Direction.UP.toString(), Direction.DOWN.toString(), Direction.LEFT.toString(), Direction.RIGHT.toString()};

	public static final String FSM_NODE_PLACEMENT_STRATEGY = "designdiagrams.fsm_node_placement_strategy";
	public static final String FSM_NODE_PLACEMENT_STRATEGY_DEFAULT = NodePlacementStrategy.BRANDES_KOEPF.toString();
	/**
	 * Each pair holds a display label first and the stored enum string second. The default must
	 * equal one of the second elements.
	 */
	public static final String[][] FSM_NODE_PLACEMENT_STRATEGY_VALUES = {{"Brandes-Koepf", NodePlacementStrategy.BRANDES_KOEPF.toString()}, {"Network Simplex", NodePlacementStrategy.NETWORK_SIMPLEX.toString()}};

	/**
	 * The option names come from FSMDiagramConfiguration.EnforceTransitionPortsOption, so renaming
	 * an enum constant changes the stored strings and leaves previously saved values unmatched.
	 */
	public static final String FSM_ENFORCE_TRANSITION_PORTS = "designdiagrams.fsm_enforce_transition_ports";
	public static final String FSM_ENFORCE_TRANSITION_PORTS_DEFAULT = FSMDiagramConfiguration.EnforceTransitionPortsOption.ALL_STATES_EXCEPT_INITIAL.toString();
	public static final String[] FSM_ENFORCE_TRANSITION_PORTS_VALUES = {FSMDiagramConfiguration.EnforceTransitionPortsOption.NONE.toString(), FSMDiagramConfiguration.EnforceTransitionPortsOption.ALL_STATES.toString(), FSMDiagramConfiguration.EnforceTransitionPortsOption.ALL_STATES_EXCEPT_INITIAL.toString()};

	public static final String FSM_ENFORCE_INITIAL_STATE_LAYER = "designdiagrams.fsm_enforce_initial_state_layer";
	public static final String FSM_ENFORCE_INITIAL_STATE_LAYER_DEFAULT = LayerConstraint.FIRST_SEPARATE.toString();
	/**
	 * The pairs follow the same label/value layout. "Free" stores LayerConstraint.NONE, and the
	 * default is the "First" entry.
	 */
	public static final String[][] FSM_ENFORCE_INITIAL_STATE_LAYER_VALUES = {{"Free", LayerConstraint.NONE.toString()}, {"First", LayerConstraint.FIRST_SEPARATE.toString()}, {"Last", LayerConstraint.LAST_SEPARATE.toString()}};

	public static final String FSM_SHOW_DEFAULT_STATE = "designdiagrams.fsm_show_default_state";
	public static final boolean FSM_SHOW_DEFAULT_STATE_VALUE = true;

	public static final String FSM_LOOPBACK_TRANSITIONS = "designdiagrams.fsm_loopback_transitions";
	public static final boolean FSM_LOOPBACK_TRANSITIONS_VALUE = false;

	/**
	 * This key is spelled "fms" rather than "fsm". It is the stored key as it stands, and renaming
	 * it would likewise lose saved values.
	 */
	public static final String FSM_FILTER_COMMON_EXPRESSIONS_IN_CONDITIONS = "designdiagrams.fms_filter_common_expressions_in_conditions";
	public static final boolean FSM_FILTER_COMMON_EXPRESSIONS_IN_CONDITIONS_VALUE = false;

	public static final String FSM_SHOW_TRANSITION_LABELS = "designdiagrams.fsm_show_edge_transition_labels";
	public static final String FSM_SHOW_TRANSITION_LABELS_DEFAULT = TransitionLabelType.INDEX.toString();
	public static final String[] FSM_SHOW_TRANSITION_LABELS_VALUES = {TransitionLabelType.NONE.toString(), TransitionLabelType.INDEX.toString(), TransitionLabelType.CONDITION.toString()};

	public static final String FSM_HIDE_NAMES_IN_CONDITIONS = "designdiagrams.fsm_hide_names_in_conditions";
	/**
	 * Holds the default value stored under FSM_HIDE_NAMES_IN_CONDITIONS.
	 */
	public static final String FSM_HIDE_NAMES_IN_CONDITIONS_VALUES = "reset";

	public static final String FSM_EXPORT_TABLE_FORMAT = "designdiagrams.fsm_export_table_format";
	public static final String FSM_EXPORT_TABLE_FORMAT_DEFAULT = TableExportFormat.CSV.toString();
	/**
	 * Display label first, stored value second. The default CSV must be one of the stored values.
	 */
	public static final String[][] FSM_EXPORT_TABLE_FORMAT_VALUES = {{"CSV", TableExportFormat.CSV.toString()}, {"MarkDown", TableExportFormat.MarkDown.toString()}, {"AsciiDoc", TableExportFormat.AsciiDoc.toString()}, {"rST", TableExportFormat.rST.toString()}};
	//#endregion

	//#region Wave diagrams
	public static final String MAX_WAVEFORM_SIZE = "wavedrom.waveform.size";
	public static final int MAX_WAVEFORM_SIZE_VALUE = 5000;

	public static int getWaveformMaxLength() {
		return DVTPlugin.getDefault().getPreferenceStore().getInt(MAX_WAVEFORM_SIZE);
	}
	//#endregion

	//#region Bitfield Diagrams
	public static final String BIT_WIDTH_8_LABEL = "8-bit";
	public static final String BIT_WIDTH_16_LABEL = "16-bit";
	public static final String BIT_WIDTH_32_LABEL = "32-bit";
	public static final String BIT_WIDTH_64_LABEL = "64-bit";
	public static final String BIT_WIDTH_128_LABEL = "128-bit";
	public static final String BIT_WIDTH_256_LABEL = "256-bit";

	public static final int BIT_WIDTH_8_VALUE = 8;
	public static final int BIT_WIDTH_16_VALUE = 16;
	public static final int BIT_WIDTH_32_VALUE = 32;
	public static final int BIT_WIDTH_64_VALUE = 64;
	public static final int BIT_WIDTH_128_VALUE = 128;
	public static final int BIT_WIDTH_256_VALUE = 256;

	//Default pixels per bit for each bit width
	public static final int PIXELS_PER_BIT_RATIO_8 = 28;
	public static final int PIXELS_PER_BIT_RATIO_16 = 28;
	public static final int PIXELS_PER_BIT_RATIO_32 = 28;
	public static final int PIXELS_PER_BIT_RATIO_64 = 24;
	public static final int PIXELS_PER_BIT_RATIO_128 = 12;
	public static final int PIXELS_PER_BIT_RATIO_256 = 6;

	/**
	 * Map.of accepts at most ten key-value pairs; these six fit. Adding more widths beyond ten
	 * would need Map.ofEntries. Duplicate labels would throw at class initialization.
	 */
	public static final Map<String, Integer> LABEL_WIDTH_MAP = Map.of(BIT_WIDTH_8_LABEL, BIT_WIDTH_8_VALUE, BIT_WIDTH_16_LABEL, BIT_WIDTH_16_VALUE, BIT_WIDTH_32_LABEL, BIT_WIDTH_32_VALUE, BIT_WIDTH_64_LABEL, BIT_WIDTH_64_VALUE, BIT_WIDTH_128_LABEL, BIT_WIDTH_128_VALUE, BIT_WIDTH_256_LABEL, BIT_WIDTH_256_VALUE);

	/**
	 * Both maps must share the same label keys as LABEL_WIDTH_MAP, so that a label chosen for lane
	 * width also finds its pixel ratio. For example, "64-bit" maps to 64 bits at 24 px, giving a
	 * lane of 1536 px.
	 */
	public static final Map<String, Integer> LABEL_PIXELS_MAP = Map.of(BIT_WIDTH_8_LABEL, PIXELS_PER_BIT_RATIO_8, BIT_WIDTH_16_LABEL, PIXELS_PER_BIT_RATIO_16, BIT_WIDTH_32_LABEL, PIXELS_PER_BIT_RATIO_32, BIT_WIDTH_64_LABEL, PIXELS_PER_BIT_RATIO_64, BIT_WIDTH_128_LABEL, PIXELS_PER_BIT_RATIO_128, BIT_WIDTH_256_LABEL, PIXELS_PER_BIT_RATIO_256);

	public static final String BITFIELD_VIEW_MODE_PREF = "bitfield.view_mode";
	public static final String DEFAULT_BITFIELD_VIEW_MODE_VAL = BitfieldViewMode.SPLIT.toString();

	public static final String BITFIELD_SPLIT_MODE_LANE_WIDTH_PREF = "bitfield.split_mode_lane_width";
	public static final String DEFAULT_BITFIELD_SPLIT_MODE_LANE_WIDTH_VAL = BIT_WIDTH_32_LABEL;

	public static final String BITFIELD_SPLIT_MODE_PIXELS_PER_BIT_PREF = "bitfield.pixels_per_bit";
	/**
	 * Must match the ratio of DEFAULT_BITFIELD_SPLIT_MODE_LANE_WIDTH_VAL (32-bit), so the two
	 * defaults agree with LABEL_PIXELS_MAP.
	 */
	public static final int DEFAULT_BITFIELD_SPLIT_MODE_PIXELS_PER_BIT_VAL = PIXELS_PER_BIT_RATIO_32;
	//#endregion
}
