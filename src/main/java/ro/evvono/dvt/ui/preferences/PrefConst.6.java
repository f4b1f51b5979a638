package ro.evvono.dvt.ui.preferences;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.views.callhierarchy.CallHierarchyComputeStrategy;

/**
 * Static accessors over the plugin's JFace preference store. Each getter and its setter repeat the
 * same literal key, and a mismatch in spelling or case splits one option into two unrelated
 * entries. getBoolean returns false for a key that has neither a stored value nor a default.
 * setValue notifies the store's property change listeners only when the value actually changes.
 */
public class PrefConst {

	/**
	 * Only setters exist in this class for the two design hierarchy keys. Note that their keys say
	 * "UPFColor" while the method names say "PD".
	 */
	public static void setDHViewShowPDColorBackground(boolean b) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("designhierarchyview.UPFColorBackground", b);
	}

	public static void setDHViewShowPDColorText(boolean b) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("designhierarchyview.UPFColorText", b);
	}
	
	/**
	 * Trace connections view options, all stored under the "traceconnectionsview." prefix.
	 */
	public static boolean getTCViewShowPorts() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("traceconnectionsview.showPorts");
	}
	
	public static boolean getTCViewShowPortsBelow() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("traceconnectionsview.showPortsBelow");
	}
	
	public static boolean getTCViewShowContentAsList() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("traceconnectionsview.showContentAsList");
	}
	
	public static boolean getTCViewShowDeclarations () {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("traceconnectionsview.showDeclarations");
	}
	
	public static boolean getTCViewShowPortConnections () {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("traceconnectionsview.showPortConnections");
	}
	
	public static void setTCViewShowPorts(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("traceconnectionsview.showPorts", val);
	}
	
	public static void setTCViewShowPortsBelow(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("traceconnectionsview.showPortsBelow", val);
	}

	public static void setTCViewShowContentAsList(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("traceconnectionsview.showContentAsList", val);
	}
	
	public static void setTCViewShowDeclarations (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("traceconnectionsview.showDeclarations", val);
	}
	
	public static void setTCViewShowPortConnections (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("traceconnectionsview.showPortConnections", val);
	}
	
	/**
	 * UVM browser options. The keys use the "uvmcomponentsview." prefix and snake_case, unlike the
	 * camelCase keys of the other views.
	 */
	public static boolean getUVMBrowserViewShowUVMMembers() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.show_uvm_members");
	}
	
	public static boolean getUVMBrowserViewPrependPackage() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.prepend_package");
	}
	
	public static boolean getUVMBrowserViewGroupByPackage() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.group_by_package");
	}
	
	public static boolean getUVMBrowserViewSortByCategory() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.sort_by_category");
	}	
	
	public static boolean getUVMBrowserViewShowOnlyPublic() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.show_only_public");
	}
	
	public static boolean getUVMBrowserViewShowAllInherited() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.show_all_inherited");
	}
	
	public static boolean getUVMBrowserViewShowPredefined() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.show_predefined");
	}
	
	public static boolean getUVMBrowserViewShowFields() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.show_fields");
	}	
	
	public static boolean getUVMBrowserViewShowFunctions() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.show_functions");
	}	
	
	public static boolean getUVMBrowserViewShowTasks() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.show_tasks");
	}	
	
	/**
	 * The key is singular ("show_event") even though the method says Events.
	 * setUVMBrowserViewShowEvents writes the same key, and both must stay identical.
	 */
	public static boolean getUVMBrowserViewShowEvents() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.show_event");
	}	
	
	public static boolean getUVMBrowserViewShowMethods() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.show_methods");
	}	
	
	public static boolean getUVMBrowserViewShowDefinitionLayer() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.show_definition_layer");
	}	

	public static void setUVMBrowserViewShowUVMMembers(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.show_uvm_members", val);
	}
	
	public static void setUVMBrowserViewGroupByPackage (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.group_by_package", val);
	}
	
	public static void setUVMBrowserViewPrependPackage (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.prepend_package", val);
	}	
	
	public static void setUVMBrowserViewSortByCategory (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.sort_by_category", val);
	}	
	
	public static void setUVMBrowserViewShowOnlyPublic (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.show_only_public", val);
	}	
	
	public static void setUVMBrowserViewShowAllInherited (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.show_all_inherited", val);
	}	

	public static void setUVMBrowserViewShowPredefined (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.show_predefined", val);
	}	

	public static void setUVMBrowserViewShowFields (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.show_fields", val);
	}	

	public static void setUVMBrowserViewShowFunctions (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.show_functions", val);
	}	

	public static void setUVMBrowserViewShowMethods (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.show_methods", val);
	}	

	public static void setUVMBrowserViewShowTasks (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.show_tasks", val);
	}
	
	public static void setUVMBrowserViewShowEvents (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.show_event", val);
	}
	
	public static void setUVMBrowserViewShowDefinitionLayer (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.show_definition_layer", val);
	}
	

	/**
	 * Verification hierarchy view options, with camelCase keys under "verificationhierarchyview.".
	 */
	public static boolean getVHViewShowPorts() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("verificationhierarchyview.showPorts");
	}
	
	public static boolean getVHViewShowPortsBelow() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("verificationhierarchyview.showPortsBelow");
	}
	
	public static boolean getVHViewShowComponentsOnly() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("verificationhierarchyview.showComponentsOnly");
	}
	
	public static boolean getVHViewPrependPackage() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("verificationhierarchyview.prependPackage");
	}
	
	public static boolean getVHViewSortAlphabetically() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("verificationhierarchyview.sortAlphabetically");
	}
	
	public static void setVHViewShowPorts(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("verificationhierarchyview.showPorts", val);
	}
	
	public static void setVHViewShowPortsBelow(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("verificationhierarchyview.showPortsBelow", val);
	}
	
	public static void setVHViewShowComponentsOnly(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("verificationhierarchyview.showComponentsOnly", val);
	}
	
	public static void setVHViewPrependPackage (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("verificationhierarchyview.prependPackage", val);
	}
	
	public static void setVHViewSortAlphabetically(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("verificationhierarchyview.sortAlphabetically", val);
	}
	
	/**
	 * Type hierarchy view options. Several suffixes mirror the UVM browser keys but live under
	 * their own prefix, so the two views keep separate settings.
	 */
	public static boolean getTHViewShowOnlyPublic() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_only_public");
	}
	
	public static boolean getTHViewSortByCategory() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.sort_by_category");
	}	
	
	public static void setTHViewSortByCategory (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.sort_by_category", val);
	}	
	
	public static boolean getTHViewShowAllInherited() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_all_inherited");
	}
	
	public static boolean getTHViewShowPredefined() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_predefined");
	}
	
	public static boolean getTHViewShowSubtype() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_subtype_hierarchy");
	}
	
	public static boolean getTHViewShowSupertype() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_supertype_hierarchy");
	}
	
	public static boolean getTHViewShowType() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_type_hierarchy");
	}
	
	public static boolean getTHViewShowDefinitionLayer() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_definition_layer");
	}
	
	public static boolean getTHViewPrependPackage() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.prepend_package");
	}	
	
	public static boolean getTHViewShowFields() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_fields");
	}	
	
	public static boolean getTHViewShowMethods() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_methods");
	}	
	
	public static boolean getTHViewShowFunctions() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_functions");
	}	
	
	public static boolean getTHViewShowTasks() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_tasks");
	}	
	
	public static boolean getTHViewShowTCMs() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_tcms");
	}	
	
	/**
	 * Like the UVM browser, the type hierarchy uses the singular key "show_event".
	 * setTHViewShowEvents must write exactly this key.
	 */
	public static boolean getTHViewShowEvents() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_event");
	}	

	public static boolean getTHViewShowOnevent() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_onevent");
	}
	
	public static boolean getTHViewShowConstraints() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_constraints");
	}
	
	public static boolean getTHViewShowCoverDefinitions() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_cover_definitions");
	}
	
	public static void setTHViewShowOnlyPublic(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_only_public", val);
	}
	
	public static void setTHViewShowAllInherited(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_all_inherited", val);
	}

	public static void setTHViewShowPredefined(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_predefined", val);
	}

	public static void setTHViewShowSubtype(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_subtype_hierarchy", val);
	}

	public static void setTHViewShowSupertype(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_supertype_hierarchy", val);
	}

	public static void setTHViewShowType(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_type_hierarchy", val);
	}

	public static void setTHViewShowFields(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_fields", val);
	}

	public static void setTHViewShowMethods(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_methods", val);
	}

	public static void setTHViewShowFunctions(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_functions", val);
	}

	public static void setTHViewShowTasks(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_tasks", val);
	}

	public static void setTHViewShowTCMs(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_tcms", val);
	}

	public static void setTHViewShowEvents(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_event", val);
	}

	public static void setTHViewShowOnevent(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_onevent", val);
	}
	
	public static void setTHViewShowConstraints(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_constraints", val);
	}
	
	public static void setTHViewShowCoverDefinitions (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_cover_definitions", val);
	}
	
	public static void setTHViewShowDefinitionLayer (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_definition_layer", val);
	}
	
	public static void setTHViewPrependPackage(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.prepend_package", val);
	}
	
	/**
	 * Sequence tree view has a single option, its prepend-package flag.
	 */
	public static boolean getUVMSTViewPrependPackage() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("sequencetreeview.prependPackage");
	}
	
	public static void setUVMSTViewPrependPackage(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("sequencetreeview.prependPackage", val);
	}
	
	/**
	 * The CALLEE default here matches the fallback in getCallHierarchyViewStrategy(). Keep the two
	 * in step so an unset value and the declared default mean the same thing.
	 */
	public static final CallHierarchyComputeStrategy CALL_HIERARCHY_BASE_STRATEGY_VAL = CallHierarchyComputeStrategy.CALLEE;

	/**
	 * This key starts with all-lowercase "callhierarchyview", while the other call hierarchy keys
	 * below use "callHierarchyView". Preference keys are case-sensitive, so changing either
	 * spelling would orphan values users have already saved.
	 */
	public static boolean getCallHierarchyViewPrependPackage() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("callhierarchyview.prependPackage");
	}
	
	public static boolean getCallHierarchyViewHideOverrides() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("callHierarchyView.hideOverrides");
	}
	
	public static boolean getCallHierarchyViewHideConditionals() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("callHierarchyView.hideConditionals");
	}
	
	public static boolean getCallHierarchyViewHideForks() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("callHierarchyView.hideForks");
	}
	
	/**
	 * The method says NamedBlocks, but the stored key is "hideNamedBeginEnds". The getter and the
	 * setter must keep using this exact key.
	 */
	public static boolean getCallHierarchyViewHideNamedBlocks() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("callHierarchyView.hideNamedBeginEnds");
	}
	
	public static boolean getCallHierarchyViewLinkWithEditor() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("callHierarchyView.linkWithEditor");
	}
	
	public static boolean getCallHierarchyViewAllSimilarLayers() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("callHierarchyView.showAllSimilarLayers");
	}
	
	/**
	 * Reads the strategy stored as a string. Only an exact match with CALLER's toString() form
	 * selects CALLER. Any other stored text, including an unset key, falls back to CALLEE, so a
	 * corrupted or old value can never produce an error here.
	 */
	public static CallHierarchyComputeStrategy getCallHierarchyViewStrategy() {
		String checkStrategy = DVTPlugin.getDefault().getPreferenceStore().getString("callHierarchyView.strategy");
		if (checkStrategy.equals(CallHierarchyComputeStrategy.CALLER.toString())) {
			return CallHierarchyComputeStrategy.CALLER;
		}
		return CallHierarchyComputeStrategy.CALLEE;
	}
	
	/**
	 * This key is kept as a constant so the getter and the setter cannot drift apart. The paired
	 * _VAL constant holds true as the value meant to be its default.
	 */
	public static final String CALL_HIERARCHY_SHOW_INSPECT_PANEL = "callHierarchyView.showInspectPanel";
	public static final boolean CALL_HIERARCHY_SHOW_INSPECT_PANEL_VAL = true;
	
	public static boolean getCallHierarchyShowInspectPanel() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean(CALL_HIERARCHY_SHOW_INSPECT_PANEL);
	}
	
	/**
	 * The getter is named Registers but the setter is named Register. Both use the same
	 * "registersview.showInspectViewWaveDrom" key.
	 */
	public static boolean getRegistersShowInspectViewWaveDrom() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("registersview.showInspectViewWaveDrom");
	}
	
	public static void setCallHierarchyViewPrependPackage(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("callhierarchyview.prependPackage", val);
	}
	
	public static void setCallHierarchyViewHideOverrides(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("callHierarchyView.hideOverrides", val);
	}
	
	public static void setCallHierarchyViewHideConditionals(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("callHierarchyView.hideConditionals", val);
	}
	
	public static void setCallHierarchyViewHideForks(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("callHierarchyView.hideForks", val);
	}
	
	public static void setCallHierarchyViewHideNamedBlocks(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("callHierarchyView.hideNamedBeginEnds", val);
	}
	
	public static void setCallHierarchyViewLinkWithEditor(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("callHierarchyView.linkWithEditor", val);
	}
	
	public static void setCallHierarchyViewAllSimilarLayers(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("callHierarchyView.showAllSimilarLayers", val);
	}
	
	/**
	 * Stores the enum through toString(), and the getter above compares against that same form. If
	 * the enum's toString() changes, both methods must still agree, or saved CALLER choices will
	 * silently read back as CALLEE. A null argument fails with a NullPointerException before
	 * anything is written.
	 */
	public static void setCallHierarchyViewStrategy(CallHierarchyComputeStrategy val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("callHierarchyView.strategy", val.toString());
	}
	
	public static void setCallHierarchyShowInspectPanel(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue(CALL_HIERARCHY_SHOW_INSPECT_PANEL, val);
	}
	
	public static void setRegisterShowInspectViewWaveDrom(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("registersview.showInspectViewWaveDrom", val);
	}
	
	/**
	 * Only the key and its value constant are declared here, with no accessor in this class. The
	 * value is a boxed Integer, so it unboxes to 100 when used as an int.
	 */
	public static final String QUICK_QUERY_MAX_ELEMENTS_PER_CATEGORY = "quickQuery.maxElementsPerCategory";
	public static final Integer QUICK_QUERY_MAX_ELEMENTS_PER_CATEGORY_VAL = 100; 
	
	/**
	 * Key and value pair only, with no accessor here. Note that the constant's name and the key
	 * text differ, so search by the key string when tracing where it is stored.
	 */
	public static final String AIA_ACCESS_PROPOSALS_IN_DEFAULT_PAGE_ENABLE = "ai.insertShowCodeCompletionsInDefaultListEnable";
	public static final boolean AIA_ACCESS_PROPOSALS_IN_DEFAULT_PAGE_ENABLE_VAL = true;
	
	/**
	 * Key and value pair only, with no accessor here, for the clipboard prompt snippet option.
	 */
	public static final String AIA_CLIPBOARD_PROMPT_SNIPPET_ENABLE = "ai.clipboardPromptSnippetEnable";
	public static final boolean AIA_CLIPBOARD_PROMPT_SNIPPET_ENABLE_VAL = true;
}
