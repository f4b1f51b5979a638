/*
 * Registers default values for the plugin's preference keys in one shared preference store, so
 * each key has a fallback whenever no explicit value has been saved. The public entry point
 * fetches the store once, sets a few keys itself, then passes the same store through a fixed
 * sequence of private helpers, each filling one group of keys. Colors and booleans are sometimes
 * written as strings, through PreferenceConverter or StringConverter, and a few defaults come from
 * other sources such as the text editors' store or a separate UML initializer. An exception in any
 * step stops the rest of the sequence and is only logged.
 */
package ro.evvono.dvt.ui.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.ui.editors.text.EditorsUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.comment.formatter.DVTComment;
import ro.evvono.dvt.diagrams.uml.preferences.UMLPreferenceInitializer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.emulation.EditorEmulationMode;
import ro.evvono.dvt.ui.editor.spelling.SpellCheckEngine;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

  /**
   * Sets the defaults in a fixed order: a few loose keys first, then one helper per preference
   * group. Each call only changes the default layer of the store, so values the user has already
   * saved keep taking precedence over what is set here.
   */
  @Override
  public void initializeDefaultPreferences() {
    // One try block covers the whole sequence. If a helper throws, the defaults already set stay
    // in place but every helper after it in the list is skipped.
    try {
      // The plugin singleton's store is fetched once and the same instance is handed to every
      // helper below, so all defaults land in one store.
      IPreferenceStore store = DVTPlugin.getDefault().getPreferenceStore();
      store.setDefault("disable.new.hyperlink.tooltip.engine", false);

      // Search view filters
      store.setDefault("search.view.vlogdt.hide_references_to_overriden", false);
      store.setDefault("search.view.vlogdt.hide_references_to_getter_setter", false);
      store.setDefault("search.view.dvt.hide_post_config", false);
      store.setDefault("search.view.vlogdt.hide_non_type_matching_specializations", true);
      store.setDefault("search.view.vlogdt.hide_references_ouside_instance_path", true);
      store.setDefault("search.view.vlogdt.hide_only_reads", false);
      store.setDefault("search.view.vlogdt.hide_only_writes", false);
      store.setDefault("search.view.vlogdt.hide_only_read_writes", false);
      
      // rename
      store.setDefault("rename.rename_in_sub_instances", true);
      store.setDefault("rename.rename_in_parent_instances", true);

      // Plain integer defaults. The unit of each size is decided by whatever code reads these
      // keys, not here.
      store.setDefault("wavedrom.waveform.size", 5000);
      store.setDefault("tooltip.size", 30000);
      
      store.setDefault("semantic.show.alias.name", false);
      
      // Helpers run in this order. A helper that writes a key set earlier replaces that default,
      // since setDefault keeps only the last value per key.
      initializeSpellingPreferences(store);
      initializeMarkOccurences(store);
      initializeViewPreferences(store);
      initializeExternalProgramsPreferences(store);
      initializeOtherPreferences(store);
      initializeMiscPreferences(store);
      initializeSyntaxPreferences(store);
      initializeEditorPreferences(store);
      initializeInspectPreferences(store);
      initializeBitfieldDiagramsPreferences(store);
      initializeThemePreferences(store);
      initializePredefinedFilters(store);
      initializeTraceConnectionsPreferences(store);
      initializeDesignDiagramsPreferences(store);
      initializePerProjectColors(store);
      initializeUMLDiagramsPreferences(store);
      initializeUMLDiagramConfigPreferences(store);
      initializeBreadcrumbPreferences(store);
      initializeCopyHierarchyPathSegmentSeparatorPreferences(store);
      initializeGeneralEditorsPreferences(store);
      initializeQuickQueryPreferences(store);
      initializeAIAssistantPreferences(store);
      initializeMcpPreferences(store);
      initializeLogViewerPreferences(store);
      initializeWaveformViewerPreferences(store);
    } catch (Exception e) {
      // The error is logged and not rethrown, so startup continues with only the defaults set
      // before the failure.
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /*
   * Initialize bitfield diagram preferences
   */
  private void initializeBitfieldDiagramsPreferences(IPreferenceStore store) {
    // The view mode default comes from a shared constant, so the preference page and this
    // initializer agree on one value. The lane width is stored as display text and the pixel scale
    // as an int.
    store.setDefault("bitfield.view_mode", PrefConst.DEFAULT_BITFIELD_VIEW_MODE_VAL);
    store.setDefault("bitfield.split_mode_lane_width", "32-bit");
    store.setDefault("bitfield.pixels_per_bit", 28);
  }

  /*
   * Initialize preferences for editors
   */
  private void initializeGeneralEditorsPreferences(IPreferenceStore store) {
    // maximum size of a file to open
    store.setDefault("editor.maxiumSizeOfFile", 25.0f);

    // size above which code formatting is disabled
    store.setDefault("disable.codeformatting", 10000);

    // Turns automatic indentation detection on by default for formatting.
    store.setDefault("format.indent.auto_detect", true);
  }

  private void initializeBreadcrumbPreferences(IPreferenceStore store) {
    // One comma-separated string naming four breadcrumb kinds. A reader would have to split on
    // commas to get the list, and the order written here is the order stored.
    store.setDefault("breadcrumb_type", "DESIGN,VERIFICATION,SCOPE,FILESYSTEM");
  }

  private void initializePredefinedFilters(IPreferenceStore store) {
    // Predefined filters
    store.setDefault("guiFiltersHideOVMLibrary", true);
    store.setDefault("guiFiltersHideUVMLibrary", true);
    store.setDefault("guiFiltersHideVMMLibrary", true);
    store.setDefault("guiFiltersHideXilinxLibraries", true);
    store.setDefault("guiFiltersHidePerspecLibraries", true);
    store.setDefault("guiFiltersHideCSystemHeaders", true);
    store.setDefault("guiFiltersHidePSSCHeaders", true);
    store.setDefault("guiFiltersHideSystemCHeaders", true);
    store.setDefault("guiFiltersHidePrecompiledDatabases", false);
  }

  /*
   * Initialize general preferences here
   */
  private void initializeOtherPreferences(IPreferenceStore store) {

    // periodic auto save of dirty editors, disabled by default
    store.setDefault("saveDirtyEditors", false);
    // Interval paired with the auto-save switch above. It exists even while saving is off, so
    // enabling the switch alone gives a usable period.
    store.setDefault("saveDirtyEditorsInterval", 300);

    // allow the user to auto save every unsaved editor when a build of the
    // project is ran.
    store.setDefault("autoSaveBeforeRebuild", false);

    // Wait for other operations to finish before starting a save task
    store.setDefault("bufferSaveWhenOverlappingOperationInProgress", false);

    // check if there's minimum free space on the partition where workspace
    // is set
    store.setDefault("checkWorkspaceFreeSpaceInterval", 300);
    // The free-space check defaults to off, with 300 set above as its interval. Both keys are
    // independent defaults, so the interval is ready if the check is later enabled.
    store.setDefault("checkWorkspaceFreeSpace", false);
    store.setDefault("checkWorkspaceFreeSpaceOnSave", "checkWorkspaceFreeSpaceOnSave");
    store.setDefault("editor.disable_auto_complete", false);
    store.setDefault("ca.insert_named_arguments", false);
    // Content assist delay as an int, alongside a switch that leaves auto-complete enabled and
    // named-argument insertion off.
    store.setDefault("ca.delay_trigger", 200);

    // One string holds several filter sets separated by the marker NEW_SET. Each set starts with
    // its name line and then newline-separated rules. The first set, "Clock (predefined)", applies
    // reduceGates, hides every port and signal with .*, then shows and colors green those matching
    // clk or clock case-insensitively. The third set combines the rules of the first two.
    store.setDefault("diagramfilters.all_design_diagrams_filters",
        "Clock (predefined)\nreduceGates\nhide ports, signals matching .*\nshow ports, signals matching (?i).*clk.*\ncolor ports, signals matching (?i).*clk.* using green\nshow ports, signals matching (?i).*clock.*\ncolor ports, signals matching (?i).*clock.* using greenNEW_SETReset (predefined)\nreduceGates\nhide ports, signals matching .*\nshow ports, signals matching (?i).*rst.*\ncolor ports, signals matching (?i).*rst.* using blue\nshow ports, signals matching (?i).*reset.*\ncolor ports, signals matching (?i).*reset.* using blueNEW_SETClock & Reset (predefined)\nreduceGates\nhide ports, signals matching .*\nshow ports, signals matching (?i).*clk.*\ncolor ports, signals matching (?i).*clk.* using green\nshow ports, signals matching (?i).*clock.*\ncolor ports, signals matching (?i).*clock.* using green\nshow ports, signals matching (?i).*rst.*\ncolor ports, signals matching (?i).*rst.* using blue\nshow ports, signals matching (?i).*reset.*\ncolor ports, signals matching (?i).*reset.* using blue");
    // Holds a single set, so no NEW_SET marker appears. It applies reducePorts and colors
    // instances whose type matches driver or drv light green and monitor or mon light sky blue.
    store.setDefault("diagramfilters.all_ch_diagram_filters",
        "Driver & Monitor (predefined)\nreducePorts\ncolor instances, types matching .*(driver|drv).* using lightgreen\ncolor instances, types matching .*(monitor|mon).* using lightskyblue");

    store.setDefault("diagram.search_jump_to_first_match", false);
    // Timeout and retry counts come from PrefConst constants, so changing them there changes both
    // the default here and any other user of those constants.
    store.setDefault("diagram.diagram_generation_timeout", PrefConst.DIAGRAM_GENERATION_TIMEOUT_VAL);
    store.setDefault("diagram.diagram_layout_retries", PrefConst.DIAGRAM_LAYOUT_RETRIES_VAL);
    store.setDefault("diagram.reverse_arrows", false);
    
    // preferences for automate building
    store.setDefault("ro.evvono.dvt.PERFORM_AUTOBUILD_DISABLED_CHECK", true);
    // Numeric trigger value stored next to its enable switch. Both default to on, so the trigger
    // is active unless the user turns it off.
    store.setDefault("ro.evvono.dvt.TRIGGER_AUTOBUILD_VALUE", 5);
    store.setDefault("ro.evvono.dvt.TRIGGER_AUTOBUILD_ENABLE", true);
    store.setDefault("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE", true);

    // preferences for database updates
    store.setDefault("ro.evvono.dvt.DATABASE_UPDATE_ENABLE", true);
    // Update period as an int, used together with the enable switch on the line above.
    store.setDefault("ro.evvono.dvt.DATABASE_UPDATE", 60);

    store.setDefault("ro.evvono.dvt.DISABLE_SWITCH_PERSPECTIVE", true);
    
    // preferences for resource monitor
    // general settings
    store.setDefault("ro.evvono.dvt.RESOURCE_MONITOR_ENABLE", true);
    // The monitor and its timeout both default on, with a timeout of 6 and a threshold of 500 set
    // just below. The units come from the code that reads them.
    store.setDefault("ro.evvono.dvt.RESOURCE_MONITOR_TIMEOUT_ENABLE", true);
    // timeout setting
    store.setDefault("ro.evvono.dvt.RESOURCE_MONITOR_TIMEOUT", 6);    
    // memory threshold
    store.setDefault("ro.evvono.dvt.RESOURCE_MONITOR_THRESHOLD", 500);

    // preference for Report an issue notification
    store.setDefault("ro.evvono.dvt.REPORT_AN_ISSUE_NOTIFICATION_ENABLED", true);
    
    // preference for External Plugin integration notification
    store.setDefault("ro.evvono.dvt.EXTERNAL_PLUGIN_NOTIFICATION_ENABLED", true);
    
    // preference for memory monitor warning display
    store.setDefault("ro.evvono.dvt.MEMORY_MONITOR_DISPLAY_WARNING_POPUP", true);
    
    // common settings
    store.setDefault("common.settings.paths.check", true);
    
    //MDiagram related settings
    store.setDefault("mdiagram.propagateportcolor", StringConverter.asString(true));
    // StringConverter.asString(true) yields the text "true", so these string defaults still read
    // as true through getBoolean. The thickness is stored as the text "2.5", so a reader has to
    // parse it as a number.
    store.setDefault("mdiagram.highlightNodesWithSubinstances", StringConverter.asString(true));
    store.setDefault("mdiagram.highlightNodesWithSubinstancesThickness", "2.5");

    // Every diagram color default is converted to its string form before storing. A reader must
    // convert back with the matching StringConverter or PreferenceConverter call to get a color
    // object.
    store.setDefault("mdiagram.bgcolor", StringConverter.asString(DiagramPrefConst.MDIAGRAM_BG_COLOR_DEFAULT));
    store.setDefault("mdiagram.graphlabelcolor", StringConverter.asString(DiagramPrefConst.MDIAGRAM_GRAPH_LABEL_COLOR_DEFAULT));
    store.setDefault("mdiagram.inportbgcolor", StringConverter.asString(DiagramPrefConst.MDIAGRAM_IN_PORT_BG_COLOR_DEFAULT));
    store.setDefault("mdiagram.inportfgcolor", StringConverter.asString(DiagramPrefConst.MDIAGRAM_IN_PORT_FG_COLOR_DEFAULT));
    store.setDefault("mdiagram.outportbgcolor", StringConverter.asString(DiagramPrefConst.MDIAGRAM_OUT_PORT_BG_COLOR_DEFAULT));
    store.setDefault("mdiagram.outportfgcolor", StringConverter.asString(DiagramPrefConst.MDIAGRAM_OUT_PORT_FG_COLOR_DEFAULT));
    store.setDefault("mdiagram.inoutportbgcolor", StringConverter.asString(DiagramPrefConst.MDIAGRAM_INOUT_PORT_BG_COLOR_DEFAULT));
    store.setDefault("mdiagram.inoutportfgcolor", StringConverter.asString(DiagramPrefConst.MDIAGRAM_INOUT_PORT_FG_COLOR_DEFAULT));
    store.setDefault("mdiagram.interfaceportbgcolor", StringConverter.asString(DiagramPrefConst.MDIAGRAM_INTERFACE_PORT_BG_COLOR_DEFAULT));
    store.setDefault("mdiagram.interfaceportfgcolor", StringConverter.asString(DiagramPrefConst.MDIAGRAM_INTERFACE_PORT_FG_COLOR_DEFAULT));
    store.setDefault("mdiagram.otherportbgcolor", StringConverter.asString(DiagramPrefConst.MDIAGRAM_OTHER_PORT_BG_COLOR_DEFAULT));
    store.setDefault("mdiagram.otherportfgcolor", StringConverter.asString(DiagramPrefConst.MDIAGRAM_OTHER_PORT_FG_COLOR_DEFAULT));
    store.setDefault("mdiagram.instbgcolor", StringConverter.asString(DiagramPrefConst.MDIAGRAM_INST_BG_COLOR_DEFAULT));
    store.setDefault("mdiagram.instfgcolor", StringConverter.asString(DiagramPrefConst.MDIAGRAM_INST_FG_COLOR_DEFAULT));
    store.setDefault("mdiagram.interfaceinstancebgcolor", StringConverter.asString(DiagramPrefConst.MDIAGRAM_INTERFACE_INSTANCE_BG_COLOR_DEFAULT));
    store.setDefault("mdiagram.interfaceinstancefgcolor", StringConverter.asString(DiagramPrefConst.MDIAGRAM_INTERFACE_INSTANCE_FG_COLOR_DEFAULT));
    
    // Edge colors follow the same string conversion as the node and port colors above.
    store.setDefault("mdiagram.unidiredgecolor", StringConverter.asString(DiagramPrefConst.MDIAGRAM_UNIDIR_EDGE_COLOR_DEFAULT));
    store.setDefault("mdiagram.bidiredgecolor", StringConverter.asString(DiagramPrefConst.MDIAGRAM_BIDIR_EDGE_COLOR_DEFAULT));
    store.setDefault("mdiagram.interfaceedgecolor", StringConverter.asString(DiagramPrefConst.MDIAGRAM_INTERFACE_EDGE_COLOR_DEFAULT));
    
    //GraphViz Specific
    store.setDefault("graphviz.umlAutoUpdateDiagram", true);
    
    // preferences for connectivity hierarchy diagrams
    store.setDefault("chdiagrams.decreasing_font", false);
    // Font size as an int. The decreasing-font switch defaults off, so all levels start at this
    // size.
    store.setDefault("chdiagrams.font_size", 18);
    store.setDefault("chdiagrams.show_types", true);
    
    // preferences for filters on hierarchy diagrams
    store.setDefault("chdiagrams.exclude_names_vlog", "");
    // Empty strings mean no names or types are excluded by default, set once for each of vlog, edt
    // and slndt.
    store.setDefault("chdiagrams.exclude_types_vlog", "");
    
    store.setDefault("chdiagrams.exclude_names_edt", "");
    store.setDefault("chdiagrams.exclude_types_edt", "");
    
    store.setDefault("chdiagrams.exclude_names_slndt", "");
    store.setDefault("chdiagrams.exclude_types_slndt", "");
    
    // preferences for design hierarchy view
    store.setDefault("designhierarchyview.showPorts", true);
    // Ports are shown by default but not placed below, and sorting and library prefixes default
    // off.
    store.setDefault("designhierarchyview.showPortsBelow", false);
    store.setDefault("designhierarchyview.sortalphabetically", false);
    store.setDefault("designhierarchyview.prependLibrary", false);
    store.setDefault("designhierarchyview.hideGenerates", true);
    store.setDefault("designhierarchyview.showUPF", true);
    store.setDefault("designhierarchyview.showPDColor", true);
    store.setDefault("designhierarchyview.UPFColorBackground", false);
    // Power-domain colors default to the text rather than the background.
    store.setDefault("designhierarchyview.UPFColorText", true);
    
    // preferences for macros view
    store.setDefault("macrosViewVlogdtHideIfndefGuardsLazy", true);
    // Both macro-view hiding options default to on.
    store.setDefault("macrosViewVlogdtHideConfigUnDefinedLazy", true);
    
    // preferences for trace connections view
    store.setDefault("traceconnectionsview.showPorts", true);
    // The trace connections view shows ports, declarations and port connections by default, as a
    // tree rather than a flat list.
    store.setDefault("traceconnectionsview.showPortsBelow", false);
    store.setDefault("traceconnectionsview.showContentAsList", false);
    store.setDefault("traceconnectionsview.showDeclarations", true);
    store.setDefault("traceconnectionsview.showPortConnections", true);
    
    // preferences for verification hierarchy view
    store.setDefault("verificationhierarchyview.showPorts", true);
    store.setDefault("verificationhierarchyview.showPortsBelow", false);
    // The verification hierarchy starts with only components shown, unsorted and without package
    // prefixes.
    store.setDefault("verificationhierarchyview.showComponentsOnly", true);
    store.setDefault("verificationhierarchyview.prependPackage", false);
    store.setDefault("verificationhierarchyview.sortAlphabetically", false);
  
    // preferences for layers view
    store.setDefault("layersview.vlog.showSuperTypeLayers", false);
    store.setDefault("layersview.vlog.showSubTypeLayers", false);
    // Only the type layer is on by default for vlog. The e set below adds a combined sub- and
    // super-type option that vlog lacks.
    store.setDefault("layersview.vlog.showTypeLayers", true);
    //e
    store.setDefault("layersview.e.showSuperTypeLayers", false);
    store.setDefault("layersview.e.showSubTypeLayers", false);
    store.setDefault("layersview.e.showSubAndSuperTypeLayers", false);
    store.setDefault("layersview.e.showTypeLayers", true);
    
    // preferences for uvm components view
    store.setDefault("uvmcomponentsview.show_uvm_members", true);
    // Every member category defaults to visible, while grouping, filtering and predefined items
    // start off. Only the package prefix is on among the layout options.
    store.setDefault("uvmcomponentsview.group_by_package", false);
    store.setDefault("uvmcomponentsview.prepend_package", true);
    store.setDefault("uvmcomponentsview.sort_by_category", false);
    store.setDefault("uvmcomponentsview.show_only_public", false);
    store.setDefault("uvmcomponentsview.show_all_inherited", false);
    store.setDefault("uvmcomponentsview.show_predefined", false);
    store.setDefault("uvmcomponentsview.show_fields", true);
    store.setDefault("uvmcomponentsview.show_functions", true);
    store.setDefault("uvmcomponentsview.show_tasks", true);
    store.setDefault("uvmcomponentsview.show_methods", true);
    store.setDefault("uvmcomponentsview.show_event", true);
    store.setDefault("uvmcomponentsview.show_definition_layer", true);
   
    // preferences for type hierarchy view
    store.setDefault("typehierarchyview.show_subtype_hierarchy", false);
    store.setDefault("typehierarchyview.show_supertype_hierarchy", false);
    // Of the three hierarchy modes only the plain type hierarchy defaults on, with public-only
    // filtering enabled.
    store.setDefault("typehierarchyview.show_type_hierarchy", true);
    store.setDefault("typehierarchyview.show_only_public", true);
    store.setDefault("typehierarchyview.show_all_inherited", false);
    store.setDefault("typehierarchyview.show_predefined", false);
    
    // sections
    store.setDefault("typehierarchyview.show_fields", true);
    store.setDefault("typehierarchyview.show_methods", true);
    store.setDefault("typehierarchyview.show_functions", true);
    store.setDefault("typehierarchyview.show_tasks", true);
    store.setDefault("typehierarchyview.show_tcms", true);
    store.setDefault("typehierarchyview.show_event", true);
    // Section switches: most member kinds are shown, while on-event, constraint and cover
    // definition sections start hidden.
    store.setDefault("typehierarchyview.show_onevent", false);
    store.setDefault("typehierarchyview.show_constraints", false);
    store.setDefault("typehierarchyview.show_cover_definitions", false);
    store.setDefault("typehierarchyview.show_definition_layer", true);
    store.setDefault("typehierarchyview.prepend_package", false);
    
    // preferences for call hierarchy view
    store.setDefault("callHierarchyView.strategy", PrefConst.CALL_HIERARCHY_BASE_STRATEGY_VAL.toString());
    store.setDefault("callhierarchyview.prependPackage", false);
    
    // Overrides and named begin/end blocks are hidden and the inspect panel shown, while editor
    // linking stays off.
    store.setDefault("callHierarchyView.hideOverrides", true);
    store.setDefault("callHierarchyView.hideConditionals", false);
    store.setDefault("callHierarchyView.hideForks", false);
    store.setDefault("callHierarchyView.hideNamedBeginEnds", true);
    store.setDefault("callHierarchyView.linkWithEditor", false);
    store.setDefault("callHierarchyView.showInspectPanel", true);
    store.setDefault("callHierarchyView.showAllSimilarLayers", false);
    
    // Both icon color filter lists start empty, and the favorite searches come from a shared
    // constant.
    store.setDefault("icon.color.applied.filters", "");
    store.setDefault("icon.color.custom.filters", "");
    store.setDefault("favorite.searches", PrefConst.ALL_FAVORITE_SEARCHES_VAL);
  }

  private void initializeExternalProgramsPreferences(IPreferenceStore store) {
    // The default is a bare command name, which the operating system must resolve through its
    // search path when the command is run.
    store.setDefault("emacs.command", "emacs");
  }

  private void initializeViewPreferences(IPreferenceStore store) {
    // The three views default to sorting by type, and the components view starts with its changed
    // flag false.
    store.setDefault("typesViewSortByType", true);
    store.setDefault("checksViewSortByType", true);
    store.setDefault("coverageViewSortByType", true);
    store.setDefault("uvmcomponentsview.prefs_changed", false);

    // None of the search result kinds are hidden by default.
    store.setDefault("searchViewVlogdtHideConstraintModes", false);
    store.setDefault("searchViewVlogdtHideRandModes", false);
    store.setDefault("searchViewEdtHideNewWith", false);
    store.setDefault("searchViewEdtHideNew", false);
    store.setDefault("searchViewEdtHideGen", false);
    store.setDefault("searchViewEdtHideDo", false);
  }

  /**
   * Default spell-check settings: digit, mixed-case, sentence-start and upper-case words are
   * skipped, proposals use a threshold of 10, reporting stops at 100 errors, and no user
   * dictionary is set.
   */
  private void initializeSpellingPreferences(IPreferenceStore store) {
    // by default use the spell check engine's default locale
    store.setDefault("spelling_locale", SpellCheckEngine.getDefaultLocale().toString());
    // do not check digits
    store.setDefault("spelling_ignore_digits", true);
    // do not check mixed
    store.setDefault("spelling_ignore_mixed", true);
    // do not check sentence
    store.setDefault("spelling_ignore_sentence", true);
    // do not check upper
    store.setDefault("spelling_ignore_upper", true);
    // default threshold for spelling proposals
    store.setDefault("spelling_proposal_threshold", 10);
    // by default user dictionary is not set
    store.setDefault("spelling_user_dictionary", "");
    // maximum number of reported errors
    store.setDefault("spelling_max_reported_errors", 100);
  }

  /**
   * Marking is on, limited to files up to 10000 lines, 1500 matches in total and 100 matches per
   * line, with partial-word matches off.
   */
  private void initializeMarkOccurences(IPreferenceStore store) {
   
    // mark occurrences enabled by default
    store.setDefault("markOccurrences", true);
    // default limit for the number of lines
    store.setDefault("editor.markOccurencesNumberOfLines", 10000);
    // default limit for the number of matches
    store.setDefault("editor.markOccurencesNumberOfMatches", 1500);
    store.setDefault("editor.markOccurencesNumberOfMatchesPerLine", 100);
    store.setDefault("editor.markOccurencesMatchPartialWords", false);
  }

  private void initializeMiscPreferences(IPreferenceStore store) {
    // set templateUsed for the New File wizard
    store.setDefault("last.new.file.template", "default");
    
    // The decorator text "[RO]" is prepared even though decorators default off, so turning them on
    // needs no further setup.
    store.setDefault("clear_selection_focus_lost", false);
    store.setDefault("showReadOnlyDecorators", false); //hide read-only decorators by default
    store.setDefault("readOnlyDecorator", "[RO]"); //default decorator text
    
    // The emulation mode is stored by the enum constant's getName value, so a reader has to look
    // it up by that name to get the mode back.
    store.setDefault("editor_emulation_mode", EditorEmulationMode.ECLIPSE.getName());

    // Each notification kind has its own switch, all defaulting on.
    store.setDefault("show.notifications", true);
    store.setDefault("show.inspect.notifications", true);
    store.setDefault("show.breadcrumb.notifications", true);
    store.setDefault("show.automatic.build.notifications", true);
    store.setDefault("show.content.assist.notifications", true);
  }

  private void initializeSyntaxPreferences(IPreferenceStore store) {
    // Each token class gets a color plus bold and italic flags. PreferenceConverter stores the
    // color in its string form under the color key, while the flags are plain booleans.
    PreferenceConverter.setDefault(store,
        "highlight.default.color", PrefConst.DEFAULT_COLOR);
    store.setDefault("highlight.default.bold", false);
    store.setDefault("highlight.default.italic", false);

    PreferenceConverter.setDefault(store,
        "highlight.comment.color", PrefConst.COMMENT_COLOR);
    store.setDefault("highlight.comment.bold", false);
    // Comments and comment hyperlinks default to italic, and keywords, init, collection and
    // non-DVT tokens to bold.
    store.setDefault("highlight.comment.italic", true);

    PreferenceConverter.setDefault(store,
        "highlight.keyword.color", PrefConst.KEYWORD_COLOR);
    store.setDefault("highlight.keyword.bold", true);
    store.setDefault("highlight.keyword.italic", false);
    
    PreferenceConverter.setDefault(store,
        "highlight.init.color", PrefConst.INIT_COLOR);
    store.setDefault("highlight.init.bold", true);
    store.setDefault("highlight.init.italic", false);
    
    PreferenceConverter.setDefault(store,
        "highlight.irun_collection_keywords.color", PrefConst.IRUN_COLLECTION_COLOR);
    store.setDefault("highlight.irun_collection_keywords.bold", true);
    store.setDefault("highlight.irun_collection_keywords.italic", false);

    PreferenceConverter.setDefault(store,
        "highlight.non_dvt.color", PrefConst.NON_DVT_COLOR);
    store.setDefault("highlight.non_dvt.bold", true);
    store.setDefault("highlight.non_dvt.italic", false);

    PreferenceConverter.setDefault(store,
        "highlight.number.color", PrefConst.NUMBER_COLOR);
    store.setDefault("highlight.number.bold", false);
    store.setDefault("highlight.number.italic", false);

    PreferenceConverter.setDefault(store,
        "highlight.string.color", PrefConst.STRING_COLOR);
    store.setDefault("highlight.string.bold", false);
    store.setDefault("highlight.string.italic", false);
    
    PreferenceConverter.setDefault(store,
        "highlight.comment_hyperlink.color", PrefConst.COMMENT_HYPERLINK_COLOR);
    store.setDefault("highlight.comment_hyperlink.bold", false);
    store.setDefault("highlight.comment_hyperlink.italic", true);
  }

  /**
   * Sets the default task tags before migrating tags, so the migration runs after the defaults are
   * in place. Neither call is given the store.
   */
  private void initializeEditorPreferences(IPreferenceStore store) {
    // set the specified default tags
    PrefConst.setDefaultTaskTags();
    
    // migrate tags
    PrefConst.migrateTaskTags();
    
    // Tooltip markup defaults to the preference name of the AUTO comment format, which is the text
    // a reader has to match.
    store.setDefault("tooltipMarkupLanguage", DVTComment.CommentFormat.AUTO.getPreferenceName());
    
    // These keys are full English phrases containing spaces, so any lookup must use the identical
    // string. The radix default is the text "Base 16".
    store.setDefault("Display parameter default value alongside actual value", false);
    store.setDefault("Choose radix for parameter actual value", "Base 16");
    
    // clipboard keep content
    store.setDefault("ro.evvono.dvt.PRESERVE_CLIPBOARD_CONTENT", false);
  }

  /**
   * Most inspect defaults come from PrefConst. The file-info color instead comes from the text
   * editors' store.
   */
  private void initializeInspectPreferences(IPreferenceStore store) {
    // use the editors' default current line color
    String lineBackgroundPrefKey = "currentLineColor";
    // getDefaultString reads the editors' default for the current-line color, not any value the
    // user saved, so later changes to the editor color leave this default unchanged.
    String lineBackgroundPrefString = EditorsUI.getPreferenceStore().getDefaultString(lineBackgroundPrefKey);

    // The editors' string is stored as is, without parsing, so it keeps whatever color format that
    // store uses.
    store.setDefault("inspect.file_info_color", lineBackgroundPrefString);
    store.setDefault("inspect.file_info_enable", true);

    PreferenceConverter.setDefault(store,
        "inspect.context_color", PrefConst.INSPECT_INTEREST_HIGHLIGHT_COLOR_VALUE);
    store.setDefault("inspect.context_enable", true);

    store.setDefault("inspect.diagram_editor_layout", PrefConst.INSPECT_DIAGRAM_EDITOR_LAYOUT_VALUE);
    store.setDefault("inspect.context.lines", PrefConst.INSPECT_CONTEXT_LINES_VALUE);

    // The limit 104857600 equals 100 × 1024 × 1024.
    store.setDefault("inspect.max.file.size", 104857600);
  }

  /**
   * A single switch, on by default, ties the editor theme to the UI theme.
   */
  private void initializeThemePreferences(IPreferenceStore store) {
    // by default we synchronize DVT Editor theme with UI theme
    store.setDefault("syncEditorAndUI", true);
  }

  private void initializeTraceConnectionsPreferences(IPreferenceStore store) {
    // Only non-blocking assignments are ignored by default. Linking with the trace diagram starts
    // off.
    store.setDefault("traceconnections.ignoreAlwaysBlocks", false);
    store.setDefault("traceconnections.ignoreNonBlockingAssignments", true);
    store.setDefault("traceconnections.ignoreConcurrentAssignments", false);
    store.setDefault("traceconnections.ignoreProcesses", false);
    store.setDefault("traceconnections.linkWithTraceDiagram", false);
  }

  /*
   * Initialize copy hierarchy preferences here
   */
  private void initializeCopyHierarchyPathSegmentSeparatorPreferences(IPreferenceStore store) {
    // The path separator defaults to a single dot.
    store.setDefault("copyHierarchyPathSegmentSeparator", ".");
  }

  /*
   * Initialize design hierarchy diagram preferences here
   */
  private void initializeDesignDiagramsPreferences(IPreferenceStore store) {
    // Several FSM layout defaults come from PrefConst, while simple switches are set inline. The
    // names hidden in conditions default to the single word "reset".
    store.setDefault("designdiagrams.schematic_show_details_in_always_blocks", false);
    store.setDefault("designdiagrams.fsm_highlight_prev_and_next_states", true);
    store.setDefault("designdiagrams.fsm_direction", PrefConst.FSM_DIAGRAM_DIRECTION_DEFAULT);
    store.setDefault("designdiagrams.fsm_node_placement_strategy", PrefConst.FSM_NODE_PLACEMENT_STRATEGY_DEFAULT);
    store.setDefault("designdiagrams.fsm_enforce_transition_ports", PrefConst.FSM_ENFORCE_TRANSITION_PORTS_DEFAULT);
    store.setDefault("designdiagrams.fsm_enforce_initial_state_layer", PrefConst.FSM_ENFORCE_INITIAL_STATE_LAYER_DEFAULT);
    store.setDefault("designdiagrams.fsm_show_default_state", true);
    store.setDefault("designdiagrams.fsm_loopback_transitions", false);
    store.setDefault("designdiagrams.fms_filter_common_expressions_in_conditions", false);
    store.setDefault("designdiagrams.fsm_show_edge_transition_labels", PrefConst.FSM_SHOW_TRANSITION_LABELS_DEFAULT);
    store.setDefault("designdiagrams.fsm_hide_names_in_conditions", "reset");
    store.setDefault("designdiagrams.fsm_transition_table_disabled", false);
    store.setDefault("designdiagrams.fsm_export_table_format", PrefConst.FSM_EXPORT_TABLE_FORMAT_DEFAULT);
    // UPF
    store.setDefault("designdiagrams.show_power_domain_info", false);
    // Power domain, waveform info and logic-gate hiding default off, while constants and port
    // label info default on.
    store.setDefault("designdiagrams.schematic_show_waveform_info", false);
    store.setDefault("designdiagrams.schematic_hide_logic_gates", false);
    store.setDefault("designdiagrams.schematic_show_constants", true);
    store.setDefault("designdiagrams.diagram_port_label_infos", true);
    store.setDefault("designdiagrams.diagram_show_fully_qualified_type", false);
    // The starting diagram type comes from a shared constant, and boundary connections in flow
    // diagrams default to shown.
    store.setDefault("designdiagrams.starting_type", PrefConst.DEFAULT_DESIGN_DIAGRAM_VAL);
    
    store.setDefault("designdiagrams.flow_show_boundary_connections", true);

    //FSM
    store.setDefault("designdiagrams.fsm_show_notifications", true);
  }

  /**
   * Per-project coloring starts off, set to color the background, with an empty list of custom
   * project colors.
   */
  private void initializePerProjectColors(IPreferenceStore store) {
    store.setDefault("perProjectColors", false);
    store.setDefault("perProjectColorsFgBg", "background");
    store.setDefault("custom.colors.for.projects", "");
  }

  private void initializeUMLDiagramsPreferences(IPreferenceStore store) {
    // Delegates to a fresh UMLPreferenceInitializer with the same store, so its defaults share
    // this store and this failure handling.
    new UMLPreferenceInitializer().init(store);
  }
  
  /*
   * Initialize design UML diagram configuration preferences here
   */
  private void initializeUMLDiagramConfigPreferences(IPreferenceStore store) {

    // diagram starting point options
    store.setDefault("umldiagrams.uml_parents", 1);
    store.setDefault("umldiagrams.uml_children", 1);
    store.setDefault("umldiagrams.uml_associations", 1);
    store.setDefault("umldiagrams.uml_direction", "up");

    // diagram content options
    store.setDefault("umldiagrams.uml_members", "none");
    store.setDefault("umldiagrams.uml_show_fields", true);
    store.setDefault("umldiagrams.uml_show_events", true);
    store.setDefault("umldiagrams.uml_show_methods", true);
    store.setDefault("umldiagrams.uml_package_information", false);
    store.setDefault("umldiagrams.uml_full_signature", false);
    store.setDefault("umldiagrams.uml_association_labels", true);

    // diagram layout options
    store.setDefault("umldiagrams.uml_group_by_package", false);
    // Grouping by package and orthogonal routing both default off.
    store.setDefault("umldiagrams.uml_orthogonal_routing", false);
    
    // Architecture Diagram Schema includes/excludes
    store.setDefault("umldiagrams.architecture_includes", PrefConst.UML_ARCH_INCLUDES_VAL);
    store.setDefault("umldiagrams.architecture_excludes", PrefConst.UML_ARCH_EXCLUDES_VAL);
    
    // Sequence Diagram Schema includes/excludes
    store.setDefault("umldiagrams.sequences_includes", PrefConst.UML_SEQ_INCLUDES_VAL);
    store.setDefault("umldiagrams.sequences_excludes", PrefConst.UML_SEQ_EXCLUDES_VAL);
  }
  
  private void initializeQuickQueryPreferences(IPreferenceStore store) {
    // intValue turns the constant into an int, so the int overload of setDefault is used and the
    // value reads back through getInt.
    store.setDefault("quickQuery.maxElementsPerCategory", PrefConst.QUICK_QUERY_MAX_ELEMENTS_PER_CATEGORY_VAL.intValue());
  }
  
  private void initializeAIAssistantPreferences(IPreferenceStore store) {
    // Both AI features default on. The send key comes from a constant and the unrestricted command
    // list starts empty.
    store.setDefault("ai.insertShowCodeCompletionsInDefaultListEnable", true);
    store.setDefault("ai.clipboardPromptSnippetEnable", true);
    store.setDefault("ai.sendKeyPreference", PrefConst.AIA_SEND_KEY_PREFERENCE_VAL);
    store.setDefault("ai.bashToolUnrestrictedCommands", "");
  }
  
  private void initializeMcpPreferences(IPreferenceStore store) {
    // A single switch, on by default, enables agent skills.
    store.setDefault("mcp.agentSkillsEnable", true);
  }
  
  private void initializeLogViewerPreferences(IPreferenceStore store) {
    // The strategy defaults to "Custom", so the custom indexing location set next is the one that
    // applies by default.
    store.setDefault("logViewer.indexing.location.strategy", "Custom");
    store.setDefault("logViewer.indexing.location.custom", 
        PrefConst.LOGVIEWER_CUSTOM_INDEXING_LOCATION_VAL);

    // Simulator auto-detection defaults on with a timeout of 1, and the preview attribute is shown
    // as the first line.
    store.setDefault("logViewer.display.previewMessageAttributeAsFirstLine", true);

    store.setDefault("logViewer.auto-DetectSimulator", true);
    store.setDefault("logViewer.auto-DetectSimulatorTimeout", 1);
  }
  
  private void initializeWaveformViewerPreferences(IPreferenceStore store) {
    // The three values are parallel semicolon-separated lists of four entries each. The n-th
    // extension goes with the n-th conversion type and the n-th command, for example FSDB with
    // "command" and the first command line. Editing one list means keeping the other two in step.
    store.setDefault("waveformViewerExtensions",
        "FSDB;TRN;VPD;WLF");
    store.setDefault("waveformViewerConversionType",
        "command;command;command;command");
    // Each command reads its install path from an environment variable and takes the file through
    // the ${dump_file} placeholder. Three of the four write their output to /dev/stdout.
    store.setDefault("waveformViewerPathsToVcdConversions",
        "$VERDI_HOME/bin/fsdb2vcd ${dump_file} -o /dev/stdout;$XCELIUM_HOME/tools/bin/simvisdbutil -VCD -64bit -overwrite -output /dev/stdout ${dump_file};$VCS_HOME/bin/vpd2vcd ${dump_file};$MTI_HOME/bin/wlf2vcd -o /dev/stdout ${dump_file}");
    // The viewer theme default comes from a PrefConst constant rather than a literal.
    store.setDefault("waveformviewer.theme",
        PrefConst.WAVEFORM_VIEWER_THEME_VAL);
  }

}
