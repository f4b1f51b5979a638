/*
 * Holds one fixed two-way table between Eclipse-side preference ids and VSCode-style preference
 * ids, filled once when the enum class is initialized. Keys are the Eclipse ids and values the
 * VSCode ids. getPreferencesMap hands out the table itself, and getEclipsePreference looks up a
 * VSCode id through the inverse view of the same map. Because both read the one static map, any
 * change a caller makes through the returned map is seen by later lookups.
 */
package ro.evvono.dvt.ui.preferences;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

/**
 * This is an enum that is used to defined the mapping between the VSCode extension
 * preference ids and the Eclipse preference ids
 */
public enum DVTPreferenceMapper {
    /**
     * The single constant only gives callers an instance on which to call the two accessors; the
     * table itself is static and shared rather than held per constant.
     */
    INSTANCE;

    /**
     * A BiMap requires its values to be unique as well as its keys, which is what lets
     * getEclipsePreference invert it; HashBiMap.put throws IllegalArgumentException when a value
     * is already bound to a different key.
     */
    private static BiMap<String, String> preferencesMapping = HashBiMap.create();

    /**
     * Defines the mapping in the preferences map
     */
    static {
        // Each put takes the Eclipse id first and the VSCode id second. A duplicated value among
        // these lines would make put throw during class initialization, so the enum would fail to
        // load; a duplicated key would replace the earlier entry and drop its old value from the
        // inverse.
        preferencesMapping.put("ro.evvono.dvt.TRIGGER_AUTOBUILD_ENABLE", "DVT.buildAutomatically.enable");
        preferencesMapping.put("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE", "DVT.build.cancelOngoingIncrementalBuild");
        preferencesMapping.put("ro.evvono.dvt.TRIGGER_AUTOBUILD_VALUE", "DVT.buildAutomatically.timeInterval");
        preferencesMapping.put("guiFilters", "DVT.contentFilters.enable");
        preferencesMapping.put("tooltip.size", "DVT.tooltips.maximumTooltipCommentSize");
        // Keys are compared as exact, case-sensitive strings, so an id made of a phrase with
        // spaces, like this one, must be reproduced character for character by whoever stores or
        // reads it.
        preferencesMapping.put("Choose radix for parameter actual value", "DVT.tooltips.parameterValuesRadix");
        preferencesMapping.put("tooltipMarkupLanguage", "DVT.tooltips.markupLanguage");
        preferencesMapping.put("diagram.diagram_generation_timeout", "DVT.diagrams.generation.timeout");
        preferencesMapping.put("diagram.diagram_layout_retries", "DVT.diagrams.generation.layoutAttempts");
        preferencesMapping.put("diagram.search_jump_to_first_match", "DVT.diagrams.search.jumpToFirstMatch");
        preferencesMapping.put("diagram.reverse_arrows", "DVT.diagrams.controls.reverseArrowKeys");
        preferencesMapping.put("umldiagrams.uml_parents", "DVT.diagrams.uML.parents");
        preferencesMapping.put("umldiagrams.uml_children", "DVT.diagrams.uML.children");
        preferencesMapping.put("umldiagrams.uml_associations", "DVT.diagrams.uML.associations");
        preferencesMapping.put("umldiagrams.uml_direction", "DVT.diagrams.uML.graphDirection");
        preferencesMapping.put("umldiagrams.uml_members", "DVT.diagrams.uML.showMembers");
        preferencesMapping.put("umldiagrams.uml_package_information", "DVT.diagrams.uML.showPackageInformation");
        preferencesMapping.put("umldiagrams.uml_full_signature", "DVT.diagrams.uML.showFullMethodSignature");
        preferencesMapping.put("umldiagrams.uml_association_labels", "DVT.diagrams.uML.showAssociationLabels");
        preferencesMapping.put("umldiagrams.uml_group_by_package", "DVT.diagrams.uML.groupByPackage");
        preferencesMapping.put("umldiagrams.uml_orthogonal_routing", "DVT.diagrams.uML.orthogonalEdgeRouting");
        preferencesMapping.put("chdiagrams.show_types", "DVT.diagrams.uvmComponents.showTypes");
        preferencesMapping.put("designdiagrams.schematic_show_details_in_always_blocks", "DVT.diagrams.design.showDetailsOfProcessLogic");
        preferencesMapping.put("designdiagrams.flow_show_boundary_connections", "DVT.diagrams.design.showBoundaryConnections");
        preferencesMapping.put("designdiagrams.schematic_show_constants", "DVT.diagrams.design.showConstants");
        preferencesMapping.put("designdiagrams.schematic_show_waveform_info", "DVT.diagrams.design.showWaveformInfo");
        preferencesMapping.put("designdiagrams.diagram_port_label_infos", "DVT.diagrams.design.showPortWidth");
        preferencesMapping.put("designdiagrams.diagram_show_fully_qualified_type", "DVT.diagrams.design.showPortFullyQualifiedType");
        preferencesMapping.put("designdiagrams.fsm_transition_table_disabled", "DVT.diagrams.fSM.hideTransitionTable");
        preferencesMapping.put("designdiagrams.fsm_highlight_prev_and_next_states", "DVT.diagrams.fSM.highlightPreviousAndNextStates");
        preferencesMapping.put("bitfield.view_mode", "DVT.diagrams.bitfield.layout");
        preferencesMapping.put("bitfield.split_mode_lane_width", "DVT.diagrams.bitfield.laneWidth");
        preferencesMapping.put("bitfield.pixels_per_bit", "DVT.diagrams.bitfield.pixelsPerBit");
        preferencesMapping.put("callHierarchyView.hideOverrides", "DVT.callHierarchy.hideOverrides");
        preferencesMapping.put("callHierarchyView.hideConditionals", "DVT.callHierarchy.hideConditionals");
        preferencesMapping.put("callHierarchyView.hideForks", "DVT.callHierarchy.hideForks");
        preferencesMapping.put("callHierarchyView.hideNamedBeginEnds", "DVT.callHierarchy.hideLabeledBlocks");
        // Case matters here: this key starts with lowercase "callhierarchyview" while the keys
        // above use "callHierarchyView", so they are separate entries.
        preferencesMapping.put("callhierarchyview.prependPackage", "DVT.callHierarchy.prependPackage");
        preferencesMapping.put("sequencetreeview.prependPackage", "DVT.XVM SequenceTree.prependPackage");
        preferencesMapping.put("search.view.vlogdt.hide_references_to_overriden", "DVT.references.hideReferencesToOverriddenFunction");
        preferencesMapping.put("search.view.vlogdt.hide_unelaborated", "DVT.references.hideUnelaboratedDesignReferences");
        preferencesMapping.put("org.eclipse.search.potentialMatch.ignore", "DVT.references.ignorePotentialMatches");
        preferencesMapping.put("search.view.vlogdt.hide_non_type_matching_specializations", "DVT.references.hideTypeIncompatibleSpecializations");
        preferencesMapping.put("search.view.vlogdt.hide_references_ouside_instance_path", "DVT.references.hideReferencesOutsideInstancePath");
        preferencesMapping.put("waveformViewerPathsToVcdConversions", "DVT.waveformViewer.externalConversion");
        preferencesMapping.put("waveformviewer.theme", "DVT.waveformViewer.appearance.theme");
        preferencesMapping.put("copyHierarchyPathSegmentSeparator", "DVT.views.copyHierarchyPathSegmentSeparator");
        // These three values are plain editor and workbench setting names rather than DVT-prefixed
        // ids, so a lookup by "editor.tabSize" also resolves, to "tabWidth".
        preferencesMapping.put("spacesForTabs", "editor.insertSpaces");
        preferencesMapping.put("tabWidth", "editor.tabSize");
        preferencesMapping.put("colorTheme", "workbench.colorTheme");
        preferencesMapping.put("ro.evvono.dvt.MEMORY_MONITOR_DISPLAY_WARNING_POPUP", "DVT.memoryMonitor.displayMemoryWarning");
        preferencesMapping.put("quickQuery.maxElementsPerCategory", "DVT.workspaceSymbols.maximumNumberOfSymbols");
        preferencesMapping.put("disable.codeformatting", "DVT.textEditor.formatting.maximumNumberOfLinesInFile");
        preferencesMapping.put("inspect.context.lines", "DVT.inspect.contextLines");
        preferencesMapping.put("wavedrom.waveform.size", "DVT.inspect.maximumWavedromSize");
        preferencesMapping.put("searchViewEdtHideDo", "DVT.showConstraints.hideDoActions");
        preferencesMapping.put("searchViewEdtHideGen", "DVT.showConstraints.hideGenActions");
        preferencesMapping.put("searchViewEdtHideNew", "DVT.showConstraints.hideNewActions");
        preferencesMapping.put("searchViewEdtHideNewWith", "DVT.showConstraints.hideNewWithActions");
        // The log viewer entries use the same suffix on both sides and differ only by the "DVT."
        // prefix on the value.
        preferencesMapping.put("logViewer.indexing.location.custom", "DVT.logViewer.indexing.location.custom");
        preferencesMapping.put("logViewer.indexing.location.strategy", "DVT.logViewer.indexing.location.strategy");
        preferencesMapping.put("logViewer.display.previewMessageAttributeAsFirstLine", "DVT.logViewer.display.previewMessageAttributeAsFirstLine");
        preferencesMapping.put("logViewer.auto-DetectSimulator", "DVT.logViewer.auto-DetectSimulator");
        preferencesMapping.put("logViewer.auto-DetectSimulatorTimeout", "DVT.logViewer.auto-DetectSimulatorTimeout");
        
    }

    /**
     * @return The preference mapping in the form "eclipsePrefId -> vscodePrefId"
     */
    public BiMap<String, String> getPreferencesMap() {
        // The live map is returned rather than a copy, so puts or removals by a caller change what
        // getEclipsePreference resolves for everyone; its inverse view reflects the same changes.
        return preferencesMapping;
    }

    /**
     * Gets the preference ID to be updated inside Eclipse
     * @param vscodePreferenceId
     * @return Eclipse preference ID
     */
    public String getEclipsePreference(String vscodePreferenceId) {
        // inverse() gives a view keyed by the values, so the VSCode id is looked up directly; for
        // example, "DVT.callHierarchy.hideForks" yields "callHierarchyView.hideForks", and an id
        // that is not in the table gives null.
        return preferencesMapping.inverse().get(vscodePreferenceId);
    }

}
