package ro.evvono.dvt.ui.preferences;

import ro.evvono.dvt.DVTPlugin;

/** 
 * A placeholder class for static members. All values are defined and accessible
 * statically.
 */
public class PrefConst {
	
	// Preference methods

	public static boolean getLayersViewShowESubtypeLayers() {			return DVTPlugin.getDefault().getPreferenceStore().getBoolean("layersview.e.showSubTypeLayers"); };
	/**
	 * Each accessor fetches the preference store on every call and never caches the value, so a
	 * change made through any setter or the preference page is visible the next time it is read.
	 */
	public static boolean getLayersViewShowESubtypeSupertypeLayers() { return DVTPlugin.getDefault().getPreferenceStore().getBoolean("layersview.e.showSubAndSuperTypeLayers"); };
	public static boolean getLayersViewShowETypeLayers() { 			return DVTPlugin.getDefault().getPreferenceStore().getBoolean("layersview.e.showTypeLayers"); };

	/**
	 * This writes the "layersview.e.showSuperTypeLayers" key, which none of the getters above
	 * read. Callers that need the value back have to read the store directly with the same key.
	 */
	public static void setLayersViewShowESupertypeLayers(boolean show) {DVTPlugin.getDefault().getPreferenceStore().setValue("layersview.e.showSuperTypeLayers", show); };
	public static void setLayersViewShowESubtypeLayers(boolean show) { DVTPlugin.getDefault().getPreferenceStore().setValue("layersview.e.showSubTypeLayers", show); };
	public static void setLayersViewShowESubtypeSupertypeLayers(boolean show) { DVTPlugin.getDefault().getPreferenceStore().setValue("layersview.e.showSubAndSuperTypeLayers", show); };
	public static void setLayersViewShowETypeLayers(boolean show) { DVTPlugin.getDefault().getPreferenceStore().setValue("layersview.e.showTypeLayers", show); };
	
	
	// Editor
	public static final String[] CF_AUTOFORMAT_ON_PASTE_OPTIONS = new String[]{"Disabled", "Only indent", "Full formatting"};
	public static final String CF_AUTOFORMAT_ON_PASTE = "format.format_on_paste";
	public static final String CF_AUTOFORMAT_ON_PASTE_LABEL = "Automatically format the code pasted from clipboard";
	// last new file dialog
	public static final String LAST_NEW_FILE_TEMPLATE = "last.new.file.template";
	/**
	 * Companion default for LAST_NEW_FILE_TEMPLATE. It only applies if something registers it as
	 * the store default for that key.
	 */
	public static final String LAST_NEW_FILE_TEMPLATE_VALUE = "default"; 
	// Design Hierarchy
	public static final String DESIGN_HIERARCHY_SHOW_PORTS = "designhierarchyview.showPorts";
	public static final String DESIGN_HIERARCHY_SHOW_PORTS_BELOW = "designhierarchyview.showPortsBelow";
	public static final String DESIGN_HIERARCHY_VIEW_SORT_ALPHABETICALLY = "designhierarchyview.sortalphabetically";
	public static final String DESIGN_HIERARCHY_VIEW_PREPEND_LIBRARY = "designhierarchyview.prependLibrary";
	public static final String DESIGN_HIERARCHY_VIEW_HIDE_GENERATES = "designhierarchyview.hideGenerates";
	public static final String DESIGN_HIERARCHY_SHOW_UPF = "designhierarchyview.showUPF";
	public static final String DESIGN_HIERARCHY_SHOW_PD_COLOR = "designhierarchyview.showPDColor";
	/**
	 * The stored key reads "UPFColorBackground", not the constant's "SHOW_PD_COLOR" wording.
	 * Renaming the constant is harmless, but changing the string orphans values users already
	 * saved under the old key.
	 */
	public static final String DESIGN_HIERARCHY_SHOW_PD_COLOR_BACKGROUND = "designhierarchyview.UPFColorBackground";
	/**
	 * As with the background key, the stored string reads "UPFColorText". Keep it unchanged so
	 * saved settings still resolve.
	 */
	public static final String DESIGN_HIERARCHY_SHOW_PD_COLOR_TEXT = "designhierarchyview.UPFColorText";
	/**
	 * The _VAL constants are the intended defaults for the keys of the same name without the
	 * suffix. If no default is registered for a boolean key, the store's getBoolean returns false,
	 * so a true _VAL only takes effect once it is registered.
	 */
	public static final boolean DESIGN_HIERARCHY_SHOW_PORTS_VAL = true;
	public static final boolean DESIGN_HIERARCHY_SHOW_PORTS_BELOW_VAL = false;
	public static final boolean DESIGN_HIERARCHY_VIEW_SORT_ALPHABETICALLY_VAL = false;
	public static final boolean DESIGN_HIERARCHY_VIEW_PREPEND_LIBRARY_VAL = false;
	public static final boolean DESIGN_HIERARCHY_VIEW_HIDE_GENERATES_VAL = true;
	public static final boolean DESIGN_HIERARCHY_SHOW_UPF_VAL = true;
	public static final boolean DESIGN_HIERARCHY_SHOW_PD_COLOR_VAL = true;
	public static final boolean DESIGN_HIERARCHY_SHOW_PD_COLOR_BACKGROUND_VAL = false;
	public static final boolean DESIGN_HIERARCHY_SHOW_PD_COLOR_TEXT_VAL = true;
	
	/**
	 * These getters read the stored boolean, falling back to the registered default. They do not
	 * consult the _VAL constants themselves.
	 */
	public static boolean getDHViewShowPorts() {return DVTPlugin.getDefault().getPreferenceStore().getBoolean(DESIGN_HIERARCHY_SHOW_PORTS); };
	public static boolean getDHViewShowPortsBelow() {return DVTPlugin.getDefault().getPreferenceStore().getBoolean(DESIGN_HIERARCHY_SHOW_PORTS_BELOW); };
	public static boolean getDHViewSortAlphabetically() {return DVTPlugin.getDefault().getPreferenceStore().getBoolean(DESIGN_HIERARCHY_VIEW_SORT_ALPHABETICALLY); };
	public static boolean getDHViewPrependLibrary() {	return DVTPlugin.getDefault().getPreferenceStore().getBoolean(DESIGN_HIERARCHY_VIEW_PREPEND_LIBRARY); };
	public static boolean getDHViewHideGenerates() {	return DVTPlugin.getDefault().getPreferenceStore().getBoolean(DESIGN_HIERARCHY_VIEW_HIDE_GENERATES); };
	public static boolean getDHViewShowUPF() {	return DVTPlugin.getDefault().getPreferenceStore().getBoolean(DESIGN_HIERARCHY_SHOW_UPF); };
	public static boolean getDHViewShowPDColor() {	return DVTPlugin.getDefault().getPreferenceStore().getBoolean(DESIGN_HIERARCHY_SHOW_PD_COLOR); };
	/**
	 * These two flags are read here but written only through the store directly, since no matching
	 * setter exists in this class.
	 */
	public static boolean getDHViewShowPDColorBackground() {	return DVTPlugin.getDefault().getPreferenceStore().getBoolean(DESIGN_HIERARCHY_SHOW_PD_COLOR_BACKGROUND); };
	public static boolean getDHViewShowPDColorText() {	return DVTPlugin.getDefault().getPreferenceStore().getBoolean(DESIGN_HIERARCHY_SHOW_PD_COLOR_TEXT); };

	/**
	 * The JFace preference stores drop a stored entry whose value equals the registered default.
	 * Setting a flag back to its default therefore reverts to default tracking instead of pinning
	 * the value.
	 */
	public static void setDHViewShowPorts(boolean val) {DVTPlugin.getDefault().getPreferenceStore().setValue(DESIGN_HIERARCHY_SHOW_PORTS, val); };
	public static void setDHViewShowPortsBelow(boolean val) {DVTPlugin.getDefault().getPreferenceStore().setValue(DESIGN_HIERARCHY_SHOW_PORTS_BELOW, val); };
	public static void setDHViewSortAlphabetically(boolean val) {DVTPlugin.getDefault().getPreferenceStore().setValue(DESIGN_HIERARCHY_VIEW_SORT_ALPHABETICALLY, val); };
	public static void setDHViewPrependLibrary(boolean val) {	DVTPlugin.getDefault().getPreferenceStore().setValue(DESIGN_HIERARCHY_VIEW_PREPEND_LIBRARY, val); };
	public static void setDHViewHideGenerates(boolean val) {	DVTPlugin.getDefault().getPreferenceStore().setValue(DESIGN_HIERARCHY_VIEW_HIDE_GENERATES, val); };
	public static void setDHViewShowUPF(boolean val) {	DVTPlugin.getDefault().getPreferenceStore().setValue(DESIGN_HIERARCHY_SHOW_UPF, val); };
	public static void setDHViewShowPDColor(boolean val) {	DVTPlugin.getDefault().getPreferenceStore().setValue(DESIGN_HIERARCHY_SHOW_PD_COLOR, val); };

	
  /**
   * Returns the template name saved by setLastNewFileTemplate. The result is just a string from
   * the store, so callers must handle a name that no longer matches an available template.
   */
  public static String getLastNewFileTemplate() {
    return DVTPlugin.getDefault ().getPreferenceStore().getString (LAST_NEW_FILE_TEMPLATE);
  }
  
  /**
   * The string is stored as given. Whatever is passed here is exactly what getLastNewFileTemplate
   * returns later.
   */
  public static void setLastNewFileTemplate(String lastUsedTemplate) {
    DVTPlugin.getDefault ().getPreferenceStore().setValue(LAST_NEW_FILE_TEMPLATE, lastUsedTemplate);
  }
  
	// Trace Connection
	public static final String TRACE_CONNECTIONS_SHOW_PORTS = "traceconnectionsview.showPorts";
	public static final String TRACE_CONNECTIONS_SHOW_PORTS_BELOW = "traceconnectionsview.showPortsBelow";
	public static final String TRACE_CONNECTIONS_SHOW_CONTENT_AS_LIST = "traceconnectionsview.showContentAsList";
	public static final String TRACE_CONNECTIONS_SHOW_DECLARATIONS = "traceconnectionsview.showDeclarations";
	public static final String TRACE_CONNECTIONS_SHOW_PORT_CONNECTIONS = "traceconnectionsview.showPortConnections";
	public static final boolean TRACE_CONNECTIONS_SHOW_PORTS_VAL = true;
	public static final boolean TRACE_CONNECTIONS_SHOW_PORTS_BELOW_VAL = false;
	public static final boolean TRACE_CONNECTIONS_SHOW_CONTENT_AS_LIST_VAL = false;
	public static final boolean TRACE_CONNECTIONS_SHOW_DECLARATIONS_VAL = true;
	public static final boolean TRACE_CONNECTIONS_SHOW_PORT_CONNECTIONS_VAL = true;

	
	// UVM Browser
	public static final String UVM_BROWSER_VIEW_PREF_CHANGED = "uvmcomponentsview.prefs_changed";
	public static final boolean UVM_BROWSER_VIEW_PREF_CHANGED_VAL = false;
	public static final String UVM_BROWSER_VIEW_SHOW_UVM_MEMBERS = "uvmcomponentsview.show_uvm_members";
	public static final String UVM_BROWSER_VIEW_GROUP_BY_PACKAGE = "uvmcomponentsview.group_by_package";
	public static final String UVM_BROWSER_VIEW_PREPEND_PACKAGE = "uvmcomponentsview.prepend_package";
	public static final String UVM_BROWSER_VIEW_SORT_BY_CATEGORY = "uvmcomponentsview.sort_by_category";
	public static final String UVM_BROWSER_VIEW_SHOW_ONLY_PUBLIC = "uvmcomponentsview.show_only_public";
	public static final String UVM_BROWSER_VIEW_SHOW_ALL_INHERITED = "uvmcomponentsview.show_all_inherited";
	public static final String UVM_BROWSER_VIEW_SHOW_PREDEFINED = "uvmcomponentsview.show_predefined";
	public static final String UVM_BROWSER_VIEW_SHOW_FIELDS = "uvmcomponentsview.show_fields";
	public static final String UVM_BROWSER_VIEW_SHOW_FUNCTIONS = "uvmcomponentsview.show_functions";
	public static final String UVM_BROWSER_VIEW_SHOW_TASKS = "uvmcomponentsview.show_tasks";
	public static final String UVM_BROWSER_VIEW_SHOW_METHODS = "uvmcomponentsview.show_methods";
	/**
	 * The stored key is the singular "show_event". Keep it unchanged even though the constant says
	 * EVENTS, or saved choices are lost.
	 */
	public static final String UVM_BROWSER_VIEW_SHOW_EVENTS = "uvmcomponentsview.show_event";
	public static final String UVM_BROWSER_VIEW_SHOW_DEFINITION_LAYER = "uvmcomponentsview.show_definition_layer";
	public static final boolean UVM_BROWSER_VIEW_SHOW_UVM_MEMBERS_VAL = true;
	public static final boolean UVM_BROWSER_VIEW_GROUP_BY_PACKAGE_VAL = false;
	public static final boolean UVM_BROWSER_VIEW_PREPEND_PACKAGE_VAL = true;
	public static final boolean UVM_BROWSER_VIEW_SORT_BY_CATEGORY_VAL = false;
	public static final boolean UVM_BROWSER_VIEW_SHOW_ONLY_PUBLIC_VAL = false;
	public static final boolean UVM_BROWSER_VIEW_SHOW_ALL_INHERITED_VAL = false;
	public static final boolean UVM_BROWSER_VIEW_SHOW_PREDEFINED_VAL = false;
	public static final boolean UVM_BROWSER_VIEW_SHOW_FIELDS_VAL = true;
	public static final boolean UVM_BROWSER_VIEW_SHOW_FUNCTIONS_VAL = true;
	public static final boolean UVM_BROWSER_VIEW_SHOW_TASKS_VAL = true;
	public static final boolean UVM_BROWSER_VIEW_SHOW_METHODS_VAL = true;
	public static final boolean UVM_BROWSER_VIEW_SHOW_EVENTS_VAL = true;	
	public static final boolean UVM_BROWSER_VIEW_SHOW_DEFINITION_LAYER_VAL = true;
	// Verification Hierarchy
	public static final String VERIFICATION_HIERARCHY_SHOW_PORTS = "verificationhierarchyview.showPorts";
	public static final String VERIFICATION_HIERARCHY_SHOW_PORTS_BELOW = "verificationhierarchyview.showPortsBelow";
	public static final String VERIFICATION_HIERARCHY_PREPEND_PACKAGE = "verificationhierarchyview.prependPackage";
	public static final String VERIFICATION_HIERARCHY_SORT_ALPHABETICALLY = "verificationhierarchyview.sortAlphabetically";
	public static final String VERIFICATION_HIERARCHY_SHOW_COMPONENTS_ONLY = "verificationhierarchyview.showComponentsOnly";
	// Registers
	public static final String REGISTERS_SORT_BY_ADDRESS = "registersview.sortByAddress";
	public static final String REGISTERS_SHOW_INSPECT_VIEW_WAVE_DROM = "registersview.showInspectViewWaveDrom";
	// Factory Overrides
	public static final String FACTORY_OVERRIDES_HIDE_UNUSED_OVERRIDES = "factoryOverridesView.hideUnusedOverrides";
	public static final String FACTORY_OVERRIDES_HIDE_CHAIN_OVERRIDES  = "factoryOverridesView.hideChainOverrides";
	public static final String FACTORY_OVERRIDES_HIDE_DIRECT_OVERRIDES = "factoryOverridesView.hideDirectOverrides";
	public static final String FACTORY_OVERRIDES_SHOW_INSPECT_PANEL = "factoryOverridesView.showInspectPanel";

	// Config DB
	public static final String CONFIG_DB_HIDE_UNASSOCIATED_SETTERS = "configDBView.hideUnassociatedSetters";
	public static final String CONFIG_DB_HIDE_UNASSOCIATED_GETTERS = "configDBView.hideUnassociatedGetters";
	public static final String CONFIG_DB_HIDE_ASSOCIATED_SETTERS_AND_GETTERS = "configDBView.hideAssociatedSettersAndGetters";
	public static final String CONFIG_DB_SORT_BY_EXEC = "configDBView.sortByExec";
	public static final String CONIFG_DB_HIDE_READ_ONLY_SETTERS = "configDBView.hideReadOnlySetters";
	
	// Power Format View
	public static final String POWER_FORMAT_SHOW_INSPECT_PANEL = "powerFormatView.showInspectPanel";
	
	/**
	 * These defaults pair by name with the Verification Hierarchy keys declared further up. They
	 * do not belong to the Registers, Factory Overrides, Config DB or Power Format keys placed in
	 * between.
	 */
	public static final boolean VERIFICATION_HIERARCHY_SHOW_PORTS_VAL = true;
	public static final boolean VERIFICATION_HIERARCHY_SHOW_PORTS_BELOW_VAL = false;
	public static final boolean VERIFICATION_HIERARCHY_PREPEND_PACKAGE_VAL = false;
	public static final boolean VERIFICATION_HIERARCHY_SORT_ALPHABETICALLY_VAL = false;
	public static final boolean VERIFICATION_HIERARCHY_SHOW_COMPONENTS_ONLY_VAL = true;
	// Type Hierarchy
	public static final String TYPE_HIERARCHY_VIEW_SHOW_SUBTYPE_HIERARCHY = "typehierarchyview.show_subtype_hierarchy";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_SUPERTYPE_HIERARCHY = "typehierarchyview.show_supertype_hierarchy";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_TYPE_HIERARCHY = "typehierarchyview.show_type_hierarchy";
	public static final String TYPE_HIERARCHY_VIEW_SORT_BY_CATEGORY = "typehierarchyview.sort_by_category";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_ONLY_PUBLIC = "typehierarchyview.show_only_public";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_ALL_INHERITED = "typehierarchyview.show_all_inherited";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_PREDEFINED = "typehierarchyview.show_predefined";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_FIELDS = "typehierarchyview.show_fields";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_METHODS = "typehierarchyview.show_methods";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_FUNCTIONS = "typehierarchyview.show_functions";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_TASKS = "typehierarchyview.show_tasks";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_TCMS = "typehierarchyview.show_tcms";
	/**
	 * As in the UVM browser, the stored key is the singular "show_event".
	 */
	public static final String TYPE_HIERARCHY_VIEW_SHOW_EVENTS = "typehierarchyview.show_event";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_ONEVENT = "typehierarchyview.show_onevent";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_CONSTRAINTS = "typehierarchyview.show_constraints";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_COVER_DEFINITIONS = "typehierarchyview.show_cover_definitions";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_DEFINITION_LAYER = "typehierarchyview.show_definition_layer";
	public static final String TYPE_HIERARCHY_VIEW_PREPEND_PACKAGE = "typehierarchyview.prepend_package";
	/**
	 * Type Hierarchy defaults. The subtype, supertype and type modes default to false, false and
	 * true, so the plain type hierarchy is the initial mode.
	 */
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_SUBTYPE_HIERARCHY_VAL = false;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_SUPERTYPE_HIERARCHY_VAL = false;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_TYPE_HIERARCHY_VAL = true;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_ONLY_PUBLIC_VAL = true;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_ALL_INHERITED_VAL = false;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_PREDEFINED_VAL = false;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_FIELDS_VAL = true;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_METHODS_VAL = true;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_FUNCTIONS_VAL = true;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_TASKS_VAL = true;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_TCMS_VAL = true;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_EVENTS_VAL = true;	
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_ONEVENT_VAL = false;	
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_CONSTRAINTS_VAL = false;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_COVER_DEFINITIONS_VAL = false;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_DEFINITION_LAYER_VAL = true;
	public static final boolean TYPE_HIERARCHY_VIEW_PREPEND_PACKAGE_VAL = false;
	
	// Uvm Sequence Tree
	public static final String UVM_SEQUENCE_TREE_PREPEND_PACKAGE = "sequencetreeview.prependPackage";
	public static final boolean UVM_SEQUENCE_TREE_PREPEND_PACKAGE_VAL = false;
	
	// Call Hierarchy View
	public static final String CALL_HIERARCHY_VIEW_PREPEND_PACKAGE = "callhierarchyview.prependPackage";
	public static final boolean CALL_HIERARCHY_VIEW_PREPEND_PACKAGE_VAL = false;
	/**
	 * From here on the keys use the "callHierarchyView" prefix, while the prepend-package key
	 * above uses "callhierarchyview". Preference keys are case-sensitive, so these are distinct
	 * names and must be copied exactly.
	 */
	public static final String CALL_HIERARCHY_VIEW_HIDE_OVERRIDES = "callHierarchyView.hideOverrides";
	public static final boolean CALL_HIERARCHY_VIEW_HIDE_OVERRIDES_VAL = true;
	public static final String CALL_HIERARCHY_VIEW_HIDE_CONDITIONALS = "callHierarchyView.hideConditionals";
	public static final boolean CALL_HIERARCHY_VIEW_HIDE_CONDITIONALS_VAL = false;
	public static final String CALL_HIERARCHY_VIEW_HIDE_FORKS = "callHierarchyView.hideForks";
	public static final boolean CALL_HIERARCHY_VIEW_HIDE_FORKS_VAL = false;
	/**
	 * The stored key says "hideNamedBeginEnds" rather than "NamedBlocks". Keep the string as is
	 * for compatibility with saved values.
	 */
	public static final String CALL_HIERARCHY_VIEW_HIDE_NAMED_BLOCKS = "callHierarchyView.hideNamedBeginEnds";
	public static final boolean CALL_HIERARCHY_VIEW_HIDE_NAMED_BLOCKS_VAL = true;	
	public static final String CALL_HIERARCHY_VIEW_LINK_WITH_EDITOR = "callHierarchyView.linkWithEditor";
	public static final boolean CALL_HIERARCHY_VIEW_LINK_WITH_EDITOR_VAL = false;
	/**
	 * The E_ prefix appears only in the constant name. The stored key has no such prefix and lives
	 * in the same "callHierarchyView" namespace as the other call hierarchy keys.
	 */
	public static final String E_CALL_HIERARCHY_VIEW_SHOW_ALL_SIMILAR_LAYERS = "callHierarchyView.showAllSimilarLayers";
	public static final boolean E_CALL_HIERARCHY_VIEW_SHOW_ALL_SIMILAR_LAYERS_VAL = false;
	/**
	 * Unlike its neighbours, this key has no _VAL default in this class, so its initial value
	 * depends entirely on what is registered for it elsewhere in the store.
	 */
	public static final String CALL_HIERARCHY_VIEW_STRATEGY = "callHierarchyView.strategy";

}
