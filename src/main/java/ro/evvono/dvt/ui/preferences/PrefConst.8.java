package ro.evvono.dvt.ui.preferences;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.BitfieldViewMode;
import ro.evvono.dvt.diagrams.filters.DiagramFiltersUtils;
import ro.evvono.dvt.diagrams.uml.preferences.UMLFilterClass;

public class PrefConst {

    /**
     * Maps the labels stored for the lane-width preference to a number of bits. Map.of gives an
     * immutable map, so callers cannot add entries at run time.
     */
    public static final Map<String, Integer> LABEL_WIDTH_MAP = Map.of(
        "8-bit", 8, "16-bit", 16, "32-bit", 32, "64-bit", 64, "128-bit", 128, "256-bit", 256
    );

    public static final String FSM_TRANSITION_TABLE_DISABLED = "designdiagrams.fsm_transition_table_disabled"; //$NON-NLS-1$
    public static final boolean FSM_TRANSITION_TABLE_DISABLED_VAL = false;

    // preference used to pass the bitfield view mode
    public static BitfieldViewMode getBitfieldViewMode() {
        // valueOf throws IllegalArgumentException if the stored string is empty or does not match
        // a constant name exactly, including its case.
        return BitfieldViewMode.valueOf(DVTPlugin.getDefault().getPreferenceStore().getString("bitfield.view_mode"));
    }

    // lane width for bitfield view (in BITS)
    public static int getBitfieldLaneWidth() {
        String widthLabel = DVTPlugin.getDefault().getPreferenceStore().getString("bitfield.split_mode_lane_width");
        // A stored label missing from LABEL_WIDTH_MAP, an empty string included, falls back to a
        // 32-bit lane.
        return LABEL_WIDTH_MAP.getOrDefault(widthLabel, 32);
    }

    // horizontal size of a bit
    public static int getPixelsPerBit() {
        // getInt returns 0 if the key has no value, so callers that divide by this width or scale
        // by it should expect a possible 0.
        return DVTPlugin.getDefault().getPreferenceStore().getInt("bitfield.pixels_per_bit");
    }

    /**
     * Set by migrateCHDPrefFilters so that later calls in the same session return at once.
     */
    private static boolean areCHDPrefFiltersMigrated = false;

    /**
     * Migrates filters from "Class Hierarchy" diagram to diagram filters preferences.
     *
     */
    public static void migrateCHDPrefFilters() {
        // The guard is a plain static flag with no locking, so it makes the migration run at most
        // once per class load only when calls come from a single thread.
        if(areCHDPrefFiltersMigrated) return;
        // The flag is set before any store access, so if the migration throws partway it is not
        // retried until the class is loaded again.
        areCHDPrefFiltersMigrated = true;
        IPreferenceStore store = DVTPlugin.getDefault().getPreferenceStore();
        String namesVlog = store.getString(CHD_EXCLUDE_NAMES_VLOG);
        String typesVlog = store.getString(CHD_EXCLUDE_TYPES_VLOG);
        String namesE = store.getString(CHD_EXCLUDE_NAMES_EDT);
        String typesE = store.getString(CHD_EXCLUDE_TYPES_EDT);
        String namesSLN = store.getString(CHD_EXCLUDE_NAMES_SLNDT);
        String typesSLN = store.getString(CHD_EXCLUDE_TYPES_SLNDT);
        // The migration runs only if at least one of the six deprecated lists holds text. When all
        // are empty, nothing is reset, no filters are written and the preferences are not saved.
        if(    ((namesVlog != null && !namesVlog.isEmpty()) || (namesE != null && !namesE.isEmpty()) || (namesSLN != null && !namesSLN.isEmpty()))
            || ((typesVlog != null && !typesVlog.isEmpty()) || (typesE != null && !typesE.isEmpty()) || (typesSLN != null && !typesSLN.isEmpty()))) {

            // reset old preferences
            store.setToDefault(CHD_EXCLUDE_NAMES_VLOG);
            store.setToDefault(CHD_EXCLUDE_TYPES_VLOG);
            store.setToDefault(CHD_EXCLUDE_NAMES_EDT);
            store.setToDefault(CHD_EXCLUDE_TYPES_EDT);
            store.setToDefault(CHD_EXCLUDE_NAMES_SLNDT);
            store.setToDefault(CHD_EXCLUDE_TYPES_SLNDT);

            // Keys are "<language> User Filters", so the three calls below never overwrite each
            // other's entries.
            Map<String, DiagramFiltersUtils.FilterBundle> filters = new HashMap<String, DiagramFiltersUtils.FilterBundle>();
            addFilters(namesVlog, typesVlog, "VLOG", filters);
            addFilters(namesE, typesE, "e", filters);
            addFilters(namesSLN, typesSLN, "SLN", filters);

            // add generated filter to diagram filter's preferences
            DiagramFiltersUtils.saveFilters(filters, "diagramfilters.all_ch_diagram_filters", false);

            // Persists both the reset keys and the new filter entry, so the migration is not
            // repeated on the next start.
            DVTPlugin.getDefault().savePreferences();
        }
    }

    /**
     * Builds one filter bundle per language from the old semicolon-separated name and type lists.
     * A language whose two lists are both empty adds no entry to the map.
     */
    private static void addFilters(String names, String types, String languageName, Map<String, DiagramFiltersUtils.FilterBundle> filters){
        if((names == null || names.isEmpty()) && (types == null || types.isEmpty())) return;
        StringBuilder sb = new StringBuilder();
        // Empty pieces from doubled or trailing separators are skipped; for example "a;;b;" gives
        // only "a" and "b". A piece of only spaces passes this check and trims to an empty pattern
        // in adjustExpression.
        if(names != null) for(String name: names.split(";")){
            if(name.isEmpty()) continue;
            sb.append("hide instances matching ");
            sb.append(adjustExpression(name));
            sb.append("\n");
        }
        // Type rules always follow the instance rules, and each rule ends with a newline.
        if(types != null) for(String type: types.split(";")){
            if(type.isEmpty()) continue;
            sb.append("hide types matching ");
            sb.append(adjustExpression(type));
            sb.append("\n");
        }
        // The flags after the rule text are passed as true, false, false, false; their meaning is
        // defined by FilterBundle.
        filters.put(languageName + " User Filters", new DiagramFiltersUtils.FilterBundle(sb.toString(), true, false, false, false));
    }

    /**
     * Turns one user entry from the old filter lists into the pattern written after "matching" in
     * a filter rule. Surrounding whitespace is trimmed first, so an entry of only spaces comes
     * back empty.
     */
    private static String adjustExpression(String expression){
        expression = expression.trim();
        if(expression.isEmpty()) return expression;
        // Only the part before the first "[]" survives, followed by an escaped "\[\]" so the
        // brackets match literally; any text after the brackets is dropped. For example "mem[]x"
        // becomes "mem\[\]".
        if(expression.contains("[]")){
            expression = expression.substring(0, expression.indexOf("[]")) + "\\[\\]";
        }
        // Glob-style stars become regex wildcards, so "uvm_*" becomes "uvm_.*". This runs after
        // the bracket step, so a star that followed "[]" has already been dropped and is not
        // converted.
        if(expression.contains("*")){
            expression = expression.replaceAll("\\*", ".*");
        }
        return expression;
    }



    public static boolean getDiagramsShowPDInfo() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean(SCHEMATIC_SHOW_POWER_DOMAIN_INFO);
    }

    /**
     * Writes the same key that getDiagramsShowPDInfo reads, even though the setter name mentions
     * colors.
     */
    public static void setDiagramsShowPDColors(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(SCHEMATIC_SHOW_POWER_DOMAIN_INFO, value);
    }

    public static boolean getSchematicShowWaveformInfo() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean(SCHEMATIC_SHOW_WAVEFORM_INFO);
    }

    public static void setSchematicShowWaveformInfo(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(SCHEMATIC_SHOW_WAVEFORM_INFO, value);
    }

    public static boolean getSchematicHideInternalLogicGates() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean(SCHEMATIC_HIDE_LOGIC_GATES);
    }

    public static void setSchematicHideInternalLogicGates(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(SCHEMATIC_HIDE_LOGIC_GATES, value);
    }

    public static boolean getSchematicShowConstants() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean(SCHEMATIC_SHOW_CONSTANTS);
    }

    public static void setSchematicShowConstants(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(SCHEMATIC_SHOW_CONSTANTS, value);
    }

    public static boolean getDiagramShowPortWidth() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean(DIAGRAM_SHOW_PORT_WIDTH);
    }

    public static void setDiagramShowPortWidth(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(DIAGRAM_SHOW_PORT_WIDTH, value);
    }

    public static boolean getDiagramShowFullyQualifiedType() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean(DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE);
    }

    public static void setDiagramShowFullyQualifiedType(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE, value);
    }
    public static boolean getFlowShowBoundaryConnections() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean(FLOW_SHOW_BOUNDARY_CONNECTIONS);
    }

    public static void setFlowShowBoundaryConnections(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(FLOW_SHOW_BOUNDARY_CONNECTIONS, value);
    }

    public static boolean getContentAssistInsertNamedArguments() {
        // Read with a literal key, not a named constant, so any other code that uses this setting
        // must spell the key the same way.
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("ca.insert_named_arguments");
    }

    public static final String CHD_DECREASING_FONT = "chdiagrams.decreasing_font"; //$NON-NLS-1$
    public static final boolean CHD_DECREASING_FONT_VAL = false;

    public static final String CHD_SHOW_TYPES = "chdiagrams.show_types"; //$NON-NLS-1$
    public static final boolean CHD_SHOW_TYPES_VAL = true;

    public static final String CHD_FONT_SIZE = "chdiagrams.font_size"; //$NON-NLS-1$
    public static final int CHD_FONT_SIZE_VAL = 18;

    // CHD exclude filters
    @Deprecated
    public static final String CHD_EXCLUDE_NAMES_VLOG = "chdiagrams.exclude_names_vlog"; //$NON-NLS-1$
    public static final String CHD_EXCLUDE_NAMES_VLOG_VAL = ""; //$NON-NLS-1$

    @Deprecated
    public static final String CHD_EXCLUDE_TYPES_VLOG = "chdiagrams.exclude_types_vlog"; //$NON-NLS-1$
    public static final String CHD_EXCLUDE_TYPES_VLOG_VAL = ""; //$NON-NLS-1$

    @Deprecated
    public static final String CHD_EXCLUDE_NAMES_EDT = "chdiagrams.exclude_names_edt"; //$NON-NLS-1$
    public static final String CHD_EXCLUDE_NAMES_EDT_VAL = ""; //$NON-NLS-1$

    @Deprecated
    public static final String CHD_EXCLUDE_TYPES_EDT = "chdiagrams.exclude_types_edt"; //$NON-NLS-1$
    public static final String CHD_EXCLUDE_TYPES_EDT_VAL = ""; //$NON-NLS-1$

    @Deprecated
    public static final String CHD_EXCLUDE_NAMES_SLNDT = "chdiagrams.exclude_names_slndt"; //$NON-NLS-1$
    public static final String CHD_EXCLUDE_NAMES_SLNDT_VAL = ""; //$NON-NLS-1$

    @Deprecated
    public static final String CHD_EXCLUDE_TYPES_SLNDT = "chdiagrams.exclude_types_slndt"; //$NON-NLS-1$
    public static final String CHD_EXCLUDE_TYPES_SLNDT_VAL = ""; //$NON-NLS-1$

    /**
     * Both the info getter and the colors setter use this key, and its default constant is named
     * for colors.
     */
    public static final String SCHEMATIC_SHOW_POWER_DOMAIN_INFO = "designdiagrams.show_power_domain_info"; // $NON-NLS-1$
    public static final boolean SCHEMATIC_SHOW_POWER_DOMAIN_COLORS_VAL = false;

    public static final String SCHEMATIC_SHOW_WAVEFORM_INFO = "designdiagrams.schematic_show_waveform_info"; // $NON-NLS-1$
    public static final boolean SCHEMATIC_SHOW_WAVEFORM_INFO_VAL = false;

    public static final String SCHEMATIC_HIDE_LOGIC_GATES = "designdiagrams.schematic_hide_logic_gates"; // $NON-NLS-1$
    public static final boolean SCHEMATIC_HIDE_LOGIC_GATES_VAL = false;

    public static final String SCHEMATIC_SHOW_CONSTANTS = "designdiagrams.schematic_show_constants"; // $NON-NLS-1$
    public static final boolean SCHEMATIC_SHOW_CONSTANTS_VALUE = true;

    /**
     * The stored key is named for port label information in general, not just the width.
     */
    public static final String DIAGRAM_SHOW_PORT_WIDTH = "designdiagrams.diagram_port_label_infos"; // $NON-NLS-1$
    public static final boolean DIAGRAM_SHOW_PORT_WIDTH_VALUE = true;

    public static final String DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE = "designdiagrams.diagram_show_fully_qualified_type"; // $NON-NLS-1$
    public static final boolean DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE_VALUE = false;

    public static final String FLOW_SHOW_BOUNDARY_CONNECTIONS = "designdiagrams.flow_show_boundary_connections"; // $NON-NLS-1$
    public static final boolean FLOW_SHOW_BOUNDARY_CONNECTIONS_VAL = true;

    /*
     * ########### UML Diagrams Preferences ###########
     */

    public static final String UML_PARENTS = "umldiagrams.uml_parents"; // $NON-NLS-1$
    public static final int UML_PARENTS_VAL = 1;

    public static final String UML_CHILDREN = "umldiagrams.uml_children"; // $NON-NLS-1$
    public static final int UML_CHILDREN_VAL = 1;

    public static final String UML_ASSOCIATIONS = "umldiagrams.uml_associations"; // $NON-NLS-1$
    public static final int UML_ASSOCIATIONS_VAL = 1;

    public static final String UML_DIRECTION = "umldiagrams.uml_direction"; // $NON-NLS-1$
    public static final String UML_DIRECTION_VAL = "up"; //$NON-NLS-1$

    public static final String UML_MEMBERS = "umldiagrams.uml_members"; // $NON-NLS-1$
    public static final String UML_MEMBERS_VAL = "none"; //$NON-NLS-1$

    public static final String UML_SHOW_FIELDS = "umldiagrams.uml_show_fields"; // $NON-NLS-1$
    public static final boolean UML_SHOW_FIELDS_VAL = true;

    public static final String UML_SHOW_EVENTS = "umldiagrams.uml_show_events"; // $NON-NLS-1$
    public static final boolean UML_SHOW_EVENTS_VAL = true;

    public static final String UML_SHOW_METHODS = "umldiagrams.uml_show_methods"; // $NON-NLS-1$
    public static final boolean UML_SHOW_METHODS_VAL = true;

    public static final String UML_PACKAGE_INFORMATION = "umldiagrams.uml_package_information"; // $NON-NLS-1$
    public static final boolean UML_PACKAGE_INFORMATION_VAL = false;

    public static final String UML_FULL_SIGNATURE = "umldiagrams.uml_full_signature"; // $NON-NLS-1$
    public static final boolean UML_FULL_SIGNATURE_VAL = false;

    public static final String UML_ASSOCIATION_LABELS = "umldiagrams.uml_association_labels"; // $NON-NLS-1$
    public static final boolean UML_ASSOCIATION_LABELS_VAL = true;

    public static final String UML_GROUP_BY_PACKAGE = "umldiagrams.uml_group_by_package"; // $NON-NLS-1$
    public static final boolean UML_GROUP_BY_PACKAGE_VAL = false;

    public static final String UML_ORTHOGONAL_ROUTING = "umldiagrams.uml_orthogonal_routing"; // $NON-NLS-1$
    public static final boolean UML_ORTHOGONAL_ROUTING_VAL = false;

    public static final String UML_ARCH_INCLUDES = "umldiagrams.architecture_includes"; // $NON-NLS-1$
    /**
     * Computed once when the class is initialized, so UMLFilterClass has to be loadable before any
     * of these constants is used.
     */
    public static final String UML_ARCH_INCLUDES_VAL = UMLFilterClass.toString(UMLFilterClass.getDefaultArchIncludes());

    public static final String UML_ARCH_EXCLUDES = "umldiagrams.architecture_excludes"; // $NON-NLS-1$
    public static final String UML_ARCH_EXCLUDES_VAL = UMLFilterClass.toString(UMLFilterClass.getDefaultArchExcludes());

    public static final String UML_SEQ_INCLUDES = "umldiagrams.sequences_includes"; // $NON-NLS-1$
    public static final String UML_SEQ_INCLUDES_VAL = UMLFilterClass.toString(UMLFilterClass.getDefaultSeqIncludes());

    public static final String UML_SEQ_EXCLUDES = "umldiagrams.sequences_excludes"; // $NON-NLS-1$
    public static final String UML_SEQ_EXCLUDES_VAL = UMLFilterClass.toString(UMLFilterClass.getDefaultSeqExcludes());



    public static final String ICON_COLOR_APPLIED_FILTERS = "icon.color.applied.filters";
    public static final String ICON_COLOR_APPLIED_FILTERS_VAL = "";

    public static final String ICON_COLOR_CUSTOM_FILTERS = "icon.color.custom.filters";
    public static final String ICON_COLOR_CUSTOM_FILTERS_VAL = "";

    public static final String CUSTOM_COLORS_FOR_PROJECTS = "custom.colors.for.projects";
    public static final String CUSTOM_COLORS_FOR_PROJECTS_VAL = "";

    public static final String COMMON_SETTINGS_PATHS_CHECK = "common.settings.paths.check"; //$NON-NLS-1$
    public static final boolean COMMON_SETTINGS_PATHS_CHECK_DEFAULT = true;

    public static final String SHOW_QUICK_VIEW_NOTIFICATIONS = "show.notifications"; //$NON-NLS-1$
    public static final boolean SHOW_QUICK_VIEW_NOTIFICATIONS_DEFAULT = true;

    public static final String SHOW_INSPECT_VIEW_NOTIFICATIONS = "show.inspect.notifications"; //$NON-NLS-1$
    public static final boolean SHOW_INSPECT_VIEW_NOTIFICATIONS_DEFAULT = true;

    public static final String SHOW_BC_NOTIFICATIONS = "show.breadcrumb.notifications"; //$NON-NLS-1$
    public static final boolean SHOW_BC_NOTIFICATIONS_DEFAULT = true;

    public static final String SHOW_AUTOMATIC_BUILD_TURNED_OFF = "show.automatic.build.notifications"; //$NON-NLS-1$
    public static final boolean SHOW_AUTOMATIC_BUILD_TURNED_OFF_DEFAULT = true;

    public static final String SHOW_CONTENT_ASSIST_NOTIFICATIONS = "show.content.assist.notifications"; //$NON-NLS-1$
    public static final boolean SHOW_CONTENT_ASSIST_NOTIFICATIONS_DEFAULT = true;

    public static final String INTERNAL_DISABLE_NEW_HYPERLINK_TOOLTIP_ENGINE = "disable.new.hyperlink.tooltip.engine";
    public static final boolean INTERNAL_DISABLE_NEW_HYPERLINK_TOOLTIP_ENGINE_DEFAULT = false;

    /**
     * Search view filtering options.
     */
    public static final String SEARCH_VIEW_DVT_HIDE_POST_CONFIG       = "search.view.dvt.hide_post_config"; //$NON-NLS-1$
    public static final boolean SEARCH_VIEW_DVT_HIDE_POST_CONFIG_VAL  = false;

    /**
     * The stored key is spelled "overriden", unlike the constant name. It has to stay as written
     * to match values already saved.
     */
    public static final String SEARCH_VIEW_VLOGDT_HIDE_REFERENCES_TO_OVERRIDDEN       = "search.view.vlogdt.hide_references_to_overriden"; //$NON-NLS-1$
    public static final boolean SEARCH_VIEW_VLOGDT_HIDE_REFERENCES_TO_OVERRIDDEN_VAL  = false;

    public static final String SEARCH_VIEW_VLOGDT_HIDE_REFERENCES_TO_UNELABORATED             = "search.view.vlogdt.hide_unelaborated"; //$NON-NLS-1$
    public static final boolean SEARCH_VIEW_VLOGDT_HIDE_REFERENCES_TO_UNELABORATED_VAL  = false;


    /**
     * Stored under an Eclipse search key, not a DVT-prefixed one.
     */
    public static final String SEARCH_VIEW_VLOGDT_POTENTIAL_MATCH_IGNORE             = "org.eclipse.search.potentialMatch.ignore"; //$NON-NLS-1$
    public static final boolean SEARCH_VIEW_VLOGDT_POTENTIAL_MATCH_IGNORE_VAL  = false;

    public static final String SEARCH_VIEW_VLOGDT_HIDE_REFERENCES_TO_GETTER_SETTER   =
                                    "search.view.vlogdt.hide_references_to_getter_setter"; //$NON-NLS-1$
    public static final boolean SEARCH_VIEW_VLOGDT_HIDE_REFERENCES_TO_GETTER_SETTER_VAL  = false;

    public static final String SEARCH_VIEW_VLOGDT_HIDE_REFERENCES_OUTSIDE_CURRENT_DESIGN_CONTEXT   =
                                    "search.view.vlogdt.hide_references_ouside_instance_path"; //$NON-NLS-1$
    public static final boolean SEARCH_VIEW_VLOGDT_HIDE_REFERENCES_OUTSIDE_CURRENT_DESIGN_CONTEXT_VAL  = true;


    public static final String SEARCH_VIEW_VLOGDT_HIDE_NON_TYPE_MATCHING_SPECIALIZATIONS   =
                                    "search.view.vlogdt.hide_non_type_matching_specializations"; //$NON-NLS-1$
    public static final boolean SEARCH_VIEW_VLOGDT_HIDE_NON_TYPE_MATCHING_SPECIALIZATIONS_VAL  = true;

    public static final String SEARCH_VIEW_VLOGDT_HIDE_WRITES       = "search.view.vlogdt.hide_only_writes"; //$NON-NLS-1$
    public static final boolean SEARCH_VIEW_VLOGDT_HIDE_WRITES_VAL  = false;

    public static final String SEARCH_VIEW_VLOGDT_HIDE_READS                       = "search.view.vlogdt.hide_only_reads"; //$NON-NLS-1$
    public static final boolean SEARCH_VIEW_VLOGDT_HIDE_READS_VAL    = false;

    public static final String SEARCH_VIEW_VLOGDT_HIDE_READ_WRITES                 = "search.view.vlogdt.hide_only_read_writes"; //$NON-NLS-1$
    public static final boolean SEARCH_VIEW_VLOGDT_HIDE_READ_WRITES_VAL    = false;


    public static final String RENAME_IN_PARENT_INSTANCES                = "rename.rename_in_parent_instances"; //$NON-NLS-1$
    public static final boolean RENAME_IN_PARENT_INSTANCES_VAL    = true;

    public static final String RENAME_IN_SUB_INSTANCES                = "rename.rename_in_sub_instances"; //$NON-NLS-1$
    public static final boolean RENAME_IN_SUB_INSTANCES_VAL   = true;

    // CodeFormatting line limit preferences
    public static final String CODE_FORMATTING_MAX_LINES = "disable.codeformatting";
    public static final int CODE_FORMATTING_MAX_LINES_VALUE = 10000;

    // Code formatting auto-detect indentation settings
    public static final String CF_AUTO_DETECT_INDENTATION = "format.indent.auto_detect";
    public static final boolean CF_AUTO_DETECT_INDENTATION_VAL = true;

    public static final String STOP_TIME_DISABLE = "ro.evvono.dvt.STOP_TIME_DISABLE"; //$NON-NLS-1$
    public static final boolean STOP_TIME_DISABLE_VAL = false;

    public static final String STOP_TIME_AUTOBUILD = "ro.evvono.dvt.STOP_TIME_AUTOBUILD"; //$NON-NLS-1$
    public static final int STOP_TIME_AUTOBUILD_VAL = 40;

    public static final String TRIGGER_AUTOBUILD_VALUE = "ro.evvono.dvt.TRIGGER_AUTOBUILD_VALUE"; //$NON-NLS-1$
    public static final int TRIGGER_AUTOBUILD_VALUE_VAL = 5;

    // copy and paste preference to preserve the content
    public static final String PRESERVE_CLIPBOARD_CONTENT = "ro.evvono.dvt.PRESERVE_CLIPBOARD_CONTENT"; //$NON-NLS-1$
    public static final boolean PRESERVE_CLIPBOARD_CONTENT_VAL = false;

    /**
     * No default constant is declared here, unlike the other keys, so an unset value reads as the
     * store's empty default.
     */
    public static final String LOGVIEWER_INDEXING_LOCATION_STRATEGY = "logViewer.indexing.location.strategy";


}
