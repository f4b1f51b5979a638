/*
 * Builds the built-in content filters (GUIFilter objects) that hide elements in the IDE views.
 * Each filter combines a ViewSet (the views it applies to) with a PathSet, an ElementTypeSet
 * and/or an ElementTextSet. Outline filters are made from per-language preference stores and
 * cached in a static EnumMap by putOutlinePredefinedGUIFilter. getPreferenceFilters later returns
 * the cached entries along with the type hierarchy and UVM browser filters. getPredefinedFilters
 * first moves old Types view preference keys over to the newer content filter keys. It then reads
 * those keys to decide which library, header, vendor-home and precompiled filters to create for a
 * project. The static methods keep no state except the outline cache.
 */
package ro.evvono.dvt.ui.guifilters;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.ui.guifilters.ElementType.ElementTypeLanguage;
import ro.evvono.dvt.ui.guifilters.ElementType.ElementTypeName;
import ro.evvono.dvt.ui.guifilters.GUIFilter.FilterKind;
import ro.evvono.dvt.ui.guifilters.GUIFilter.FilterType;
import ro.evvono.dvt.ui.guifilters.ViewSet.ViewName;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.GCCUtils;

/**
 * Class that builds the predefined GUI Filters.
 * 
 */
public class DVTPredefinedGUIFilters {

    private static final String UVM_E_TOP_FILE_PATTERN = "*" + File.separator + "uvm_e_top.e";
    private static final String UVM_SV_TOP_FILE_PATTERN_PKG = "*" + File.separator + "uvm_pkg.sv";
    private static final String ML_UVM_SV_TOP_FILE_PATTERN_PKG = "*" + File.separator + "ml_uvm_pkg.sv";
    private static final String UVM_SV_TOP_FILE_PATTERN = "*" + File.separator + "uvm.svh";
    private static final String QUESTA_UVM_SV_TOP_FILE_PATTERN_PKG = "*" + File.separator + "questa_uvm_pkg.sv";
    private static final String IUS_UVM_SV_TOP_FILE_PATTERN_PKG = "*" + File.separator + "cdns_uvm_pkg.sv";

    /**
     * OVM top-file patterns. The SV pair ("ovm.svh" and "ovm_pkg.sv") is always added together.
     * The e pattern goes into its own path set, and that set has the through-macro flag turned
     * off.
     */
    private static final String OVM_E_TOP_FILE_PATTERN = "*" + File.separator + "ovm_e_top.e";
    private static final String OVM_SV_TOP_FILE_PATTERN_PKG = "*" + File.separator + "ovm_pkg.sv";
    private static final String OVM_SV_TOP_FILE_PATTERN = "*" + File.separator + "ovm.svh";

    /**
     * The single VMM top-file pattern. It is used both by getXVMFilter and by the VMM branch of
     * getPredefinedFilters.
     */
    private static final String VMM_TOP_FILE_PATTERN = "*" + File.separator + "vmm.sv";

    /**
     * Two more e top files. They appear only in the UVM browser members-mode filter, next to the
     * UVM e top file.
     */
    private static final String VR_AD_E_TOP_FILE_PATTERN = "*" + File.separator + "vr_ad_top.e";
    private static final String SCBD_E_TOP_FILE_PATTERN = "*" + File.separator + "uvm_scbd_top.e";

    private static final String PSS_C_PATTERN = "*" + File.separator + "include/pss/*";

    /**
     * SystemC source and library directory patterns. Like the PSS pattern, they mix File.separator
     * with literal forward slashes. Both are added to the same path set in the SystemC header
     * branch of getPredefinedFilters.
     */
    private static final String SYSTEMC_PATTERN1 = "*" + File.separator + "src/sysc/*";
    private static final String SYSTEMC_PATTERN2 = "*" + File.separator + "libs/systemc*";

    /**
     * Preference keys from the older Types view settings. getPredefinedFilters only checks them
     * with contains, copies their negated value onto the matching guiFiltersHide* key, and then
     * sets the old key to false.
     */
    private static final String TYPES_VIEW_SHOW_OVM_TYPES = "showOVMTypesView";
    private static final String TYPES_VIEW_SHOW_UVM_TYPES = "showUVMTypesView";
    private static final String TYPES_VIEW_SHOW_VMM_TYPES = "showVMMTypesView";
    private static final String TYPES_VIEW_SHOW_C_SYSTEM_TYPES = "showCSystemTypesView";
    private static final String TYPES_VIEW_SHOW_PSS_C_TYPES = "showPSSCTypesView";
    private static final String TYPES_VIEW_SHOW_SYSTEMC_TYPES = "showSystemCTypesView";
    private static final String TYPES_VIEW_SHOW_PRECOMPILED_TYPES = "showPrecompiledTypesView";

    /**
     * Public marker strings, one for filtered content and one for the quick view. This class does
     * not read them itself.
     */
    public static final String GUI_FILTERED_INDICATION = "Content Filters matched!";
    public static final String GUI_FILTERS_QUICK_VIEW_INDICATION = "*";

    /**
     * Cache of outline filters, one per language. An EnumMap keeps a single entry per key, so
     * putting the same language again replaces the earlier filter. getPreferenceFilters returns
     * every value held here, so only languages already registered through
     * putOutlinePredefinedGUIFilter contribute an outline filter.
     */
    private static Map<LanguageKind, GUIFilter> fOutlinePredefinedGUIFilters = new EnumMap<LanguageKind, GUIFilter>(LanguageKind.class);

    /**
     * 
     * @param language
     * @param store a <code>IPreferenceStore</code> pointer to the store value for that language
     */
    public static void putOutlinePredefinedGUIFilter(LanguageKind language, IPreferenceStore store) {
        // The filter is rebuilt from the store on each call. Call this again after the language's
        // outline preferences change, or the cached filter keeps the old element types.
        fOutlinePredefinedGUIFilters.put(language, getPredefinedOutlineFilter(language, store));
    }

    /**
     * Returns a predefined GUIFilter for preference Outline filters that hide some elements.
     * The filter uses preference specific for each language.
     * @param language for which the GUIFilter is returned
     * @param store a <code>IPreferenceStore</code> pointer
     * @return the GUIFilter
     */
    public static GUIFilter getPredefinedOutlineFilter(LanguageKind language, IPreferenceStore store) {
        // The filter targets only the OUTLINE view. Its element types are the ones whose
        // "outline.show_*" preference is false in the given store. For example, an E store with
        // only "outline.show_fields" false yields a set with the single entry FIELD/E. When every
        // preference is true, or the language has no case below, the filter is returned with no
        // element types added.
        ViewSet viewSet = new ViewSet();
        viewSet.setMatch(true);
        viewSet.addView(ViewName.OUTLINE);

        // The set starts empty. The switch below adds one ElementType per disabled preference, so
        // the number of entries equals the number of false keys checked for that language.
        ElementTypeSet elementTypeSet = new ElementTypeSet();
        elementTypeSet.setMatch(true);

        // Every outline filter is of PREFERENCE type and HIDE kind. Its name embeds the language's
        // DISPLAY_NAME, so each language's cached filter carries a distinct name.
        GUIFilter filter = new GUIFilter();
        filter.setType(FilterType.PREFERENCE);
        filter.setKind(FilterKind.HIDE);
        filter.setName("Predefined " + language.DISPLAY_NAME + " Outline Filter");
        filter.setViewSet(viewSet);
        filter.setElementTypeSet(elementTypeSet);

        // The key strings repeat across cases ("outline.show_fields", "outline.show_types" and
        // others). They give different answers only because each language passes its own store.
        // Adding a language means adding a case here; otherwise it falls to default and the filter
        // stays empty.
        switch (language) {
            // E checks ten keys, all tagged ElementTypeLanguage.E. Its cover element is driven by
            // "outline.show_coverdefs", while MSDL, PSS and VLOG read "outline.show_covergroups"
            // for the same COVER_GROUP type.
            case E:
                if (!store.getBoolean("outline.show_macros")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.MACRO, ElementTypeLanguage.E));
                }
                if (!store.getBoolean("outline.show_fields")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.FIELD, ElementTypeLanguage.E));
                }
                if (!store.getBoolean("outline.show_methods")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.METHOD, ElementTypeLanguage.E));
                }
                if (!store.getBoolean("outline.show_methodtypes")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.METHOD_TYPE, ElementTypeLanguage.E));
                }
                if (!store.getBoolean("outline.show_expects")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.EXPECT, ElementTypeLanguage.E));
                }
                if (!store.getBoolean("outline.show_onevent")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.ONEVENT, ElementTypeLanguage.E));
                }
                if (!store.getBoolean("outline.show_coverdefs")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.COVER_GROUP, ElementTypeLanguage.E));
                }
                if (!store.getBoolean("outline.show_events")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.EVENT, ElementTypeLanguage.E));
                }
                if (!store.getBoolean("outline.show_structs")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.STRUCT, ElementTypeLanguage.E));
                }
                if (!store.getBoolean("outline.show_types")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.TYPE, ElementTypeLanguage.E));
                }
                break;
            // SLN reads the same ten keys as E, in the same order, and adds actions, components
            // and tokens, for thirteen checks in all. Every entry is tagged
            // ElementTypeLanguage.SLN.
            case SLN:
                if (!store.getBoolean("outline.show_macros")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.MACRO, ElementTypeLanguage.SLN));
                }
                if (!store.getBoolean("outline.show_fields")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.FIELD, ElementTypeLanguage.SLN));
                }
                if (!store.getBoolean("outline.show_methods")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.METHOD, ElementTypeLanguage.SLN));
                }
                if (!store.getBoolean("outline.show_methodtypes")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.METHOD_TYPE, ElementTypeLanguage.SLN));
                }
                if (!store.getBoolean("outline.show_expects")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.EXPECT, ElementTypeLanguage.SLN));
                }
                if (!store.getBoolean("outline.show_onevent")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.ONEVENT, ElementTypeLanguage.SLN));
                }
                if (!store.getBoolean("outline.show_coverdefs")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.COVER_GROUP, ElementTypeLanguage.SLN));
                }
                if (!store.getBoolean("outline.show_events")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.EVENT, ElementTypeLanguage.SLN));
                }
                if (!store.getBoolean("outline.show_structs")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.STRUCT, ElementTypeLanguage.SLN));
                }
                if (!store.getBoolean("outline.show_types")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.TYPE, ElementTypeLanguage.SLN));
                }
                if (!store.getBoolean("outline.show_actions")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.ACTION, ElementTypeLanguage.SLN));
                }
                if (!store.getBoolean("outline.show_components")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.COMPONENT, ElementTypeLanguage.SLN));
                }
                if (!store.getBoolean("outline.show_tokens")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.TOKEN, ElementTypeLanguage.SLN));
                }
                break;
            // MSDL checks eleven keys, from packages through blocks, and then fields. The same
            // ElementTypeName can appear under several languages; the ElementTypeLanguage tag
            // keeps this entry specific to MSDL elements.
            case MSDL:
                if (!store.getBoolean("outline.show_packages")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.PACKAGE, ElementTypeLanguage.MSDL));
                }
                if (!store.getBoolean("outline.show_components")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.COMPONENT, ElementTypeLanguage.MSDL));
                }
                if (!store.getBoolean("outline.show_structs")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.STRUCT, ElementTypeLanguage.MSDL));
                }
                if (!store.getBoolean("outline.show_actions")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.ACTION, ElementTypeLanguage.MSDL));
                }
                if (!store.getBoolean("outline.show_covergroups")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.COVER_GROUP, ElementTypeLanguage.MSDL));
                }
                if (!store.getBoolean("outline.show_types")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.TYPE, ElementTypeLanguage.MSDL));
                }
                if (!store.getBoolean("outline.show_functions")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.FUNCTION, ElementTypeLanguage.MSDL));
                }
                if (!store.getBoolean("outline.show_activities")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.ACTIVITY, ElementTypeLanguage.MSDL));
                }
                if (!store.getBoolean("outline.show_exec_blocks")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.EXEC_BLOCK, ElementTypeLanguage.MSDL));
                }
                if (!store.getBoolean("outline.show_blocks")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.BLOCK, ElementTypeLanguage.MSDL));
                }

                // Fields come last here and in the PSS case. The order in which types are added
                // has no effect on which preferences are read.
                if (!store.getBoolean("outline.show_fields")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.FIELD, ElementTypeLanguage.MSDL));
                }
                break;
            // PSS checks the same keys as MSDL plus "outline.show_constraints", for twelve in all,
            // each tagged ElementTypeLanguage.PSS.
            case PSS:
                if (!store.getBoolean("outline.show_packages")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.PACKAGE, ElementTypeLanguage.PSS));
                }
                if (!store.getBoolean("outline.show_components")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.COMPONENT, ElementTypeLanguage.PSS));
                }
                if (!store.getBoolean("outline.show_constraints")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.CONSTRAINT, ElementTypeLanguage.PSS));
                }
                if (!store.getBoolean("outline.show_structs")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.STRUCT, ElementTypeLanguage.PSS));
                }
                if (!store.getBoolean("outline.show_actions")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.ACTION, ElementTypeLanguage.PSS));
                }
                if (!store.getBoolean("outline.show_covergroups")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.COVER_GROUP, ElementTypeLanguage.PSS));
                }
                if (!store.getBoolean("outline.show_types")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.TYPE, ElementTypeLanguage.PSS));
                }
                if (!store.getBoolean("outline.show_functions")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.FUNCTION, ElementTypeLanguage.PSS));
                }
                if (!store.getBoolean("outline.show_activities")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.ACTIVITY, ElementTypeLanguage.PSS));
                }
                if (!store.getBoolean("outline.show_exec_blocks")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.EXEC_BLOCK, ElementTypeLanguage.PSS));
                }
                if (!store.getBoolean("outline.show_blocks")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.BLOCK, ElementTypeLanguage.PSS));
                }

                if (!store.getBoolean("outline.show_fields")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.FIELD, ElementTypeLanguage.PSS));
                }
                break;
            // The VLOG case checks twenty-seven keys. It tags every entry ElementTypeLanguage.SV
            // rather than a VLOG value, so these outline entries are expressed in terms of SV
            // element types.
            case VLOG:
                if (!store.getBoolean("outline.show_asserts")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.ASSERT, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_blocks")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.BLOCK, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_checkers")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.CHECKER, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_checker_instantiations")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.CHECKER_INSTANCE, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_classes")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.CLASS, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_clocking_blocks")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.CLOCKING_BLOCK, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_constraints")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.CONSTRAINT, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_covergroups")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.COVER_GROUP, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_fields")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.FIELD, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_events")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.EVENT, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_expects")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.EXPECT, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_functions")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.FUNCTION, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_generate_blocks")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.GENERATE_BLOCK, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_interfaces")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.INTERFACE, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_interface_instantiations")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.INTERFACE_INSTANCE, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_modports")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.MODPORT, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_modules")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.MODULE, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_module_instantiations")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.MODULE_INSTANCE, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_packages")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.PACKAGE, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_parameters")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.PARAMETER, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_ports")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.PORT, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_primitives")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.PRIMITIVE, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_programs")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.PROGRAM, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_program_instantiations")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.PROGRAM_INSTANCE, ElementTypeLanguage.SV));
                }
                // The "outline.show_sequences" key maps to PROPERTY_SEQUENCE, not to a separate
                // sequence type. The VHDL case below uses the same mapping.
                if (!store.getBoolean("outline.show_sequences")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.PROPERTY_SEQUENCE, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_tasks")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.TASK, ElementTypeLanguage.SV));
                }
                if (!store.getBoolean("outline.show_types")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.TYPE, ElementTypeLanguage.SV));
                }
                break;
            // VHDL checks twenty keys, each tagged ElementTypeLanguage.VHDL. They include bodies,
            // instances and aliases that no other language case reads.
            case VHDL:
                if (!store.getBoolean("outline.show_architectures")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.ARCHITECTURE, ElementTypeLanguage.VHDL));
                }
                if (!store.getBoolean("outline.show_packages")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.PACKAGE, ElementTypeLanguage.VHDL));
                }
                if (!store.getBoolean("outline.show_package_bodies")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.PACKAGE_BODY, ElementTypeLanguage.VHDL));
                }
                if (!store.getBoolean("outline.show_blocks")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.BLOCK, ElementTypeLanguage.VHDL));
                }
                if (!store.getBoolean("outline.show_configurations")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.CONFIGURATION, ElementTypeLanguage.VHDL));
                }
                if (!store.getBoolean("outline.show_entities")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.ENTITY, ElementTypeLanguage.VHDL));
                }
                if (!store.getBoolean("outline.show_components")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.COMPONENT, ElementTypeLanguage.VHDL));
                }
                if (!store.getBoolean("outline.show_ports")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.PORT, ElementTypeLanguage.VHDL));
                }
                if (!store.getBoolean("outline.show_variables")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.VARIABLE, ElementTypeLanguage.VHDL));
                }
                if (!store.getBoolean("outline.show_signals")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.SIGNAL, ElementTypeLanguage.VHDL));
                }
                if (!store.getBoolean("outline.show_functions")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.FUNCTION, ElementTypeLanguage.VHDL));
                }
                if (!store.getBoolean("outline.show_instances")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.INSTANCE, ElementTypeLanguage.VHDL));
                }
                if (!store.getBoolean("outline.show_processes")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.PROCESS, ElementTypeLanguage.VHDL));
                }
                if (!store.getBoolean("outline.show_sequences")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.PROPERTY_SEQUENCE, ElementTypeLanguage.VHDL));
                }
                if (!store.getBoolean("outline.show_types")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.TYPE, ElementTypeLanguage.VHDL));
                }
                if (!store.getBoolean("outline.show_type_bodies")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.TYPE_BODY, ElementTypeLanguage.VHDL));
                }
                if (!store.getBoolean("outline.show_vunits")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.VUNIT, ElementTypeLanguage.VHDL));
                }
                if (!store.getBoolean("outline.show_aliases")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.ALIAS, ElementTypeLanguage.VHDL));
                }
                if (!store.getBoolean("outline.show_package_instances")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.PACKAGE_INSTANCE, ElementTypeLanguage.VHDL));
                }
                if (!store.getBoolean("outline.show_subprogram_instances")) {
                    elementTypeSet.addElementType(new ElementType(ElementTypeName.SUBPROGRAM_INSTANCE, ElementTypeLanguage.VHDL));
                }
                break;
            // Any other LanguageKind passes through with no element types, but still gets a named
            // HIDE filter on the OUTLINE view.
            default:
                break;
        }
        // The filter is returned even when its element type set is empty. Callers such as
        // putOutlinePredefinedGUIFilter store it as is.
        return filter;
    }

    /**
     * Returns the GUIFilter that checks if a macro occurence should be filtered out from the macros view
     * @return the filter.
     */
    public static GUIFilter getPredefinedOVMMacroFilter() {
        // The filter applies to the MACRO view only. It pairs a path match on the OVM SV top files
        // with a list of OVM macro names. getPredefinedFilters adds it whenever
        // "guiFiltersHideOVMLibrary" is true.
        ViewSet viewSet = new ViewSet();
        viewSet.setMatch(true);
        viewSet.addView(ViewSet.ViewName.MACRO);

        // The same two OVM SV top-file patterns are used by the OVM library filter, with the
        // through-macro flag set to true.
        PathSet ovmPathSet = new PathSet();
        ovmPathSet.setMatch(true);
        ovmPathSet.setMatchThroughMacro(true);
        ovmPathSet.addPathTopFilePattern(OVM_SV_TOP_FILE_PATTERN);
        ovmPathSet.addPathTopFilePattern(OVM_SV_TOP_FILE_PATTERN_PKG);

        // PREDEFINED type and HIDE kind, like the other library filters. The path set is attached
        // before the element text set is built.
        GUIFilter filter = new GUIFilter();
        filter.setType(FilterType.PREDEFINED);
        filter.setKind(FilterKind.HIDE);
        filter.setName("OVM Predefined Macros View Filter");
        filter.setViewSet(viewSet);
        filter.setPathSet(ovmPathSet);

        // The text set is attached to the filter first and filled afterwards, and setMatch(false)
        // is set before any pattern is added. How a false text match combines with the true path
        // match is decided inside GUIFilter, not here.
        ElementTextSet elementTextSet = new ElementTextSet();
        filter.setElementTextSet(elementTextSet);
        elementTextSet.setMatch(false);
        
        // Phase declaration macros: function and task variants, each with top-down and bottom-up
        // forms.
        elementTextSet.addElementTextPattern("ovm_phase_func_decl");
        elementTextSet.addElementTextPattern("ovm_phase_task_decl");
        elementTextSet.addElementTextPattern("ovm_phase_func_topdown_decl");
        elementTextSet.addElementTextPattern("ovm_phase_func_bottomup_decl");
        elementTextSet.addElementTextPattern("ovm_phase_task_topdown_decl");
        elementTextSet.addElementTextPattern("ovm_phase_task_bottomup_decl");

        // The four OVM reporting macros, one per severity.
        elementTextSet.addElementTextPattern("ovm_info");
        elementTextSet.addElementTextPattern("ovm_warning");
        elementTextSet.addElementTextPattern("ovm_error");
        elementTextSet.addElementTextPattern("ovm_fatal");
        
        // Field, object and component utility macros. The begin/end pairs and the param variants
        // are listed as separate names, so each spelling has its own entry.
        elementTextSet.addElementTextPattern("ovm_field_utils_begin");
        elementTextSet.addElementTextPattern("ovm_field_utils_end");
        elementTextSet.addElementTextPattern("ovm_object_utils");
        elementTextSet.addElementTextPattern("ovm_object_param_utils");
        elementTextSet.addElementTextPattern("ovm_object_utils_begin");
        elementTextSet.addElementTextPattern("ovm_object_param_utils_begin");
        elementTextSet.addElementTextPattern("ovm_object_utils_end");
        elementTextSet.addElementTextPattern("ovm_component_utils");
        elementTextSet.addElementTextPattern("ovm_component_param_utils");
        elementTextSet.addElementTextPattern("ovm_component_utils_begin");
        elementTextSet.addElementTextPattern("ovm_component_param_utils_begin");
        elementTextSet.addElementTextPattern("ovm_component_utils_end");

        // Scalar field automation macros, one per value kind.
        elementTextSet.addElementTextPattern("ovm_field_int");
        elementTextSet.addElementTextPattern("ovm_field_object");
        elementTextSet.addElementTextPattern("ovm_field_string");
        elementTextSet.addElementTextPattern("ovm_field_enum");
        elementTextSet.addElementTextPattern("ovm_field_real");
        elementTextSet.addElementTextPattern("ovm_field_event");

        // Static array ("sarray") and dynamic array field macros. Each takes the four kinds int,
        // object, string and enum.
        elementTextSet.addElementTextPattern("ovm_field_sarray_int");
        elementTextSet.addElementTextPattern("ovm_field_sarray_object");
        elementTextSet.addElementTextPattern("ovm_field_sarray_string");
        elementTextSet.addElementTextPattern("ovm_field_sarray_enum");
        elementTextSet.addElementTextPattern("ovm_field_array_int");
        elementTextSet.addElementTextPattern("ovm_field_array_object");
        elementTextSet.addElementTextPattern("ovm_field_array_string");
        elementTextSet.addElementTextPattern("ovm_field_array_enum");

        // Queue field macros for the same four kinds.
        elementTextSet.addElementTextPattern("ovm_field_queue_int");
        elementTextSet.addElementTextPattern("ovm_field_queue_object");
        elementTextSet.addElementTextPattern("ovm_field_queue_string");
        elementTextSet.addElementTextPattern("ovm_field_queue_enum");

        // Associative array field macros. The name encodes value and key types, for example int
        // values indexed by string, by int or by an enum key.
        elementTextSet.addElementTextPattern("ovm_field_aa_int_string");
        elementTextSet.addElementTextPattern("ovm_field_aa_object_string");
        elementTextSet.addElementTextPattern("ovm_field_aa_string_string");
        elementTextSet.addElementTextPattern("ovm_field_aa_object_int");
        elementTextSet.addElementTextPattern("ovm_field_aa_int_int");
        elementTextSet.addElementTextPattern("ovm_field_aa_int_int_unsigned");
        elementTextSet.addElementTextPattern("ovm_field_aa_int_integer");
        elementTextSet.addElementTextPattern("ovm_field_aa_int_integer_unsigned");
        elementTextSet.addElementTextPattern("ovm_field_aa_int_byte");
        elementTextSet.addElementTextPattern("ovm_field_aa_int_byte_unsigned");
        elementTextSet.addElementTextPattern("ovm_field_aa_int_shortint");
        elementTextSet.addElementTextPattern("ovm_field_aa_int_shortint_unsigned");
        elementTextSet.addElementTextPattern("ovm_field_aa_int_longint");
        elementTextSet.addElementTextPattern("ovm_field_aa_int_longint_unsigned");
        elementTextSet.addElementTextPattern("ovm_field_aa_int_key");
        elementTextSet.addElementTextPattern("ovm_field_aa_int_enumkey");

        // sequence utils macros
        elementTextSet.addElementTextPattern("ovm_declare_p_sequencer");
        // Sequence and sequencer utility macros, followed by the create/do/send family, including
        // the "_on" and priority variants.
        elementTextSet.addElementTextPattern("ovm_sequence_utils_begin");
        elementTextSet.addElementTextPattern("ovm_sequence_utils_end");
        elementTextSet.addElementTextPattern("ovm_sequence_utils");
        elementTextSet.addElementTextPattern("ovm_update_sequence_lib");
        elementTextSet.addElementTextPattern("ovm_update_sequence_lib_and_item");
        elementTextSet.addElementTextPattern("ovm_sequencer_utils");
        elementTextSet.addElementTextPattern("ovm_sequencer_utils_begin");
        elementTextSet.addElementTextPattern("ovm_sequencer_param_utils");
        elementTextSet.addElementTextPattern("ovm_sequencer_param_utils_begin");
        elementTextSet.addElementTextPattern("ovm_sequencer_utils_end");
        elementTextSet.addElementTextPattern("ovm_create");
        elementTextSet.addElementTextPattern("ovm_do");
        elementTextSet.addElementTextPattern("ovm_do_pri");
        elementTextSet.addElementTextPattern("ovm_do_with");
        elementTextSet.addElementTextPattern("ovm_do_pri_with");
        elementTextSet.addElementTextPattern("ovm_send");
        elementTextSet.addElementTextPattern("ovm_send_pri");
        elementTextSet.addElementTextPattern("ovm_rand_send");
        elementTextSet.addElementTextPattern("ovm_rand_send_pri");
        elementTextSet.addElementTextPattern("ovm_rand_send_with");
        elementTextSet.addElementTextPattern("ovm_rand_send_pri_with");
        elementTextSet.addElementTextPattern("ovm_create_on");
        elementTextSet.addElementTextPattern("ovm_do_on");
        elementTextSet.addElementTextPattern("ovm_do_on_pri");
        elementTextSet.addElementTextPattern("ovm_do_on_with");
        elementTextSet.addElementTextPattern("ovm_do_on_pri_with");

        // TLM imp declaration macros: blocking, nonblocking and combined forms of put, get, peek,
        // get_peek, master, slave and transport, plus analysis. After them come the callback
        // invocation macros.
        elementTextSet.addElementTextPattern("ovm_blocking_put_imp_decl");
        elementTextSet.addElementTextPattern("ovm_nonblocking_put_imp_decl");
        elementTextSet.addElementTextPattern("ovm_put_imp_decl");
        elementTextSet.addElementTextPattern("ovm_blocking_get_imp_decl");
        elementTextSet.addElementTextPattern("ovm_nonblocking_get_imp_decl");
        elementTextSet.addElementTextPattern("ovm_get_imp_decl");
        elementTextSet.addElementTextPattern("ovm_blocking_peek_imp_decl");
        elementTextSet.addElementTextPattern("ovm_nonblocking_peek_imp_decl");
        elementTextSet.addElementTextPattern("ovm_peek_imp_decl");
        elementTextSet.addElementTextPattern("ovm_blocking_get_peek_imp_decl");
        elementTextSet.addElementTextPattern("ovm_nonblocking_get_peek_imp_decl");
        elementTextSet.addElementTextPattern("ovm_get_peek_imp_decl");
        elementTextSet.addElementTextPattern("ovm_blocking_master_imp_decl");
        elementTextSet.addElementTextPattern("ovm_nonblocking_master_imp_decl");
        elementTextSet.addElementTextPattern("ovm_master_imp_decl");
        elementTextSet.addElementTextPattern("ovm_blocking_slave_imp_decl");
        elementTextSet.addElementTextPattern("ovm_nonblocking_slave_imp_decl");
        elementTextSet.addElementTextPattern("ovm_slave_imp_decl");
        elementTextSet.addElementTextPattern("ovm_blocking_transport_imp_decl");
        elementTextSet.addElementTextPattern("ovm_nonblocking_transport_imp_decl");
        elementTextSet.addElementTextPattern("ovm_transport_imp_decl");
        elementTextSet.addElementTextPattern("ovm_analysis_imp_decl");
        // Callback macros end the OVM list. Unlike the UVM list, there are no record, pack or
        // predefined-define entries.
        elementTextSet.addElementTextPattern("ovm_do_callbacks");
        elementTextSet.addElementTextPattern("ovm_do_obj_callbacks");
        elementTextSet.addElementTextPattern("ovm_do_callbacks_exit_on");
        elementTextSet.addElementTextPattern("ovm_do_obj_callbacks_exit_on");
        elementTextSet.addElementTextPattern("ovm_do_task_callbacks");
        elementTextSet.addElementTextPattern("ovm_do_ext_task_callbacks");

        return filter;
    }

    /**
     * @return GUIFilter that matches the UVM e library files in the UVM Browser members mode.
     */
    public static GUIFilter getPredefinedUVMBrowserMembersModeFilter() {
        // The filter targets only the UVM browser members view. It matches anything under the
        // three e top files (UVM e, register and scoreboard libraries). It sets no element types
        // or texts, so only the view and path sets constrain it.
        ViewSet viewSet = new ViewSet();
        viewSet.setMatch(true);
        viewSet.addView(ViewSet.ViewName.UVM_BROWSER_MEMBERS);

        PathSet uvmPathSet = new PathSet();
        uvmPathSet.setMatch(true);
        uvmPathSet.setMatchThroughMacro(true);
        uvmPathSet.addPathTopFilePattern(UVM_E_TOP_FILE_PATTERN);
        uvmPathSet.addPathTopFilePattern(VR_AD_E_TOP_FILE_PATTERN);
        uvmPathSet.addPathTopFilePattern(SCBD_E_TOP_FILE_PATTERN);

        GUIFilter filter = new GUIFilter();
        filter.setType(FilterType.PREDEFINED);
        filter.setName("UVM Browser View Members Mode Filter");
        filter.setViewSet(viewSet);
        filter.setPathSet(uvmPathSet);
        return filter;
    }

    /**
     * Returns the GUIFilter that checks if a macro occurence should be filtered out from the macros view
     * @return the filter.
     */
    public static GUIFilter getPredefinedUVMMacroFilter() {
        // This mirrors the OVM macro filter for UVM, on the MACRO view. It matches three UVM SV
        // top-file patterns, not the five used by the main UVM library filter in
        // getPredefinedFilters. The two vendor package patterns are left out of this one.
        ViewSet viewSet = new ViewSet();
        viewSet.setMatch(true);
        viewSet.addView(ViewSet.ViewName.MACRO);

        PathSet uvmPathSet = new PathSet();
        uvmPathSet.setMatch(true);
        uvmPathSet.setMatchThroughMacro(true);
        uvmPathSet.addPathTopFilePattern(UVM_SV_TOP_FILE_PATTERN);
        uvmPathSet.addPathTopFilePattern(UVM_SV_TOP_FILE_PATTERN_PKG);
        uvmPathSet.addPathTopFilePattern(ML_UVM_SV_TOP_FILE_PATTERN_PKG);

        GUIFilter filter = new GUIFilter();
        filter.setType(FilterType.PREDEFINED);
        filter.setKind(FilterKind.HIDE);
        filter.setName("UVM Predefined Macros View Filter");
        filter.setViewSet(viewSet);
        filter.setPathSet(uvmPathSet);

        // As with the OVM list, the text set is attached before it is filled, and its match flag
        // is set to false.
        ElementTextSet elementTextSet = new ElementTextSet();
        filter.setElementTextSet(elementTextSet);
        elementTextSet.setMatch(false);
        
        // UVM reporting macros, one per severity. The "_context" forms follow as separate entries.
        elementTextSet.addElementTextPattern("uvm_info");
        elementTextSet.addElementTextPattern("uvm_warning");
        elementTextSet.addElementTextPattern("uvm_error");
        elementTextSet.addElementTextPattern("uvm_fatal");

        elementTextSet.addElementTextPattern("uvm_info_context");
        elementTextSet.addElementTextPattern("uvm_warning_context");
        elementTextSet.addElementTextPattern("uvm_error_context");
        elementTextSet.addElementTextPattern("uvm_fatal_context");

        // Object and component utility macros, followed by the two registry macros, which the OVM
        // list does not contain.
        elementTextSet.addElementTextPattern("uvm_field_utils_begin");
        elementTextSet.addElementTextPattern("uvm_field_utils_end");
        elementTextSet.addElementTextPattern("uvm_object_utils");
        elementTextSet.addElementTextPattern("uvm_object_param_utils");
        elementTextSet.addElementTextPattern("uvm_object_utils_begin");
        elementTextSet.addElementTextPattern("uvm_object_param_utils_begin");
        elementTextSet.addElementTextPattern("uvm_object_utils_end");
        elementTextSet.addElementTextPattern("uvm_component_utils");
        elementTextSet.addElementTextPattern("uvm_component_param_utils");
        elementTextSet.addElementTextPattern("uvm_component_utils_begin");
        elementTextSet.addElementTextPattern("uvm_component_param_utils_begin");
        elementTextSet.addElementTextPattern("uvm_component_utils_end");
        elementTextSet.addElementTextPattern("uvm_object_registry");
        elementTextSet.addElementTextPattern("uvm_component_registry");
        

        // Scalar field macros, then static array, dynamic array, queue and associative array
        // variants. The spelling mirrors the OVM entries with a "uvm_" prefix.
        elementTextSet.addElementTextPattern("uvm_field_int");
        elementTextSet.addElementTextPattern("uvm_field_object");
        elementTextSet.addElementTextPattern("uvm_field_string");
        elementTextSet.addElementTextPattern("uvm_field_enum");
        elementTextSet.addElementTextPattern("uvm_field_real");
        elementTextSet.addElementTextPattern("uvm_field_event");

        elementTextSet.addElementTextPattern("uvm_field_sarray_int");
        elementTextSet.addElementTextPattern("uvm_field_sarray_object");
        elementTextSet.addElementTextPattern("uvm_field_sarray_string");
        elementTextSet.addElementTextPattern("uvm_field_sarray_enum");
        elementTextSet.addElementTextPattern("uvm_field_array_int");
        elementTextSet.addElementTextPattern("uvm_field_array_object");
        elementTextSet.addElementTextPattern("uvm_field_array_string");
        elementTextSet.addElementTextPattern("uvm_field_array_enum");

        elementTextSet.addElementTextPattern("uvm_field_queue_int");
        elementTextSet.addElementTextPattern("uvm_field_queue_object");
        elementTextSet.addElementTextPattern("uvm_field_queue_string");
        elementTextSet.addElementTextPattern("uvm_field_queue_enum");

        elementTextSet.addElementTextPattern("uvm_field_aa_int_string");
        elementTextSet.addElementTextPattern("uvm_field_aa_object_string");
        elementTextSet.addElementTextPattern("uvm_field_aa_string_string");
        elementTextSet.addElementTextPattern("uvm_field_aa_object_int");
        elementTextSet.addElementTextPattern("uvm_field_aa_int_int");
        elementTextSet.addElementTextPattern("uvm_field_aa_int_int_unsigned");
        elementTextSet.addElementTextPattern("uvm_field_aa_int_integer");
        elementTextSet.addElementTextPattern("uvm_field_aa_int_integer_unsigned");
        elementTextSet.addElementTextPattern("uvm_field_aa_int_byte");
        elementTextSet.addElementTextPattern("uvm_field_aa_int_byte_unsigned");
        elementTextSet.addElementTextPattern("uvm_field_aa_int_shortint");
        elementTextSet.addElementTextPattern("uvm_field_aa_int_shortint_unsigned");
        elementTextSet.addElementTextPattern("uvm_field_aa_int_longint");
        elementTextSet.addElementTextPattern("uvm_field_aa_int_longint_unsigned");
        elementTextSet.addElementTextPattern("uvm_field_aa_int_key");
        elementTextSet.addElementTextPattern("uvm_field_aa_int_enumkey");

        // record macros
        elementTextSet.addElementTextPattern("uvm_record_attribute");
        // Recording macros have no counterpart in the OVM list.
        elementTextSet.addElementTextPattern("uvm_record_field");

        // pack/unpack macros
        elementTextSet.addElementTextPattern("uvm_pack_intN");
        // Pack and unpack macros, each in a sized "N" form and an unsized form, for int, enum,
        // string, real, sarray, array and queue. Unpack repeats the pack list exactly.
        elementTextSet.addElementTextPattern("uvm_pack_enumN");
        elementTextSet.addElementTextPattern("uvm_pack_sarrayN");
        elementTextSet.addElementTextPattern("uvm_pack_arrayN");
        elementTextSet.addElementTextPattern("uvm_pack_queueN");
        elementTextSet.addElementTextPattern("uvm_pack_int");
        elementTextSet.addElementTextPattern("uvm_pack_enum");
        elementTextSet.addElementTextPattern("uvm_pack_string");
        elementTextSet.addElementTextPattern("uvm_pack_real");
        elementTextSet.addElementTextPattern("uvm_pack_sarray");
        elementTextSet.addElementTextPattern("uvm_pack_array");
        elementTextSet.addElementTextPattern("uvm_pack_queue");
        elementTextSet.addElementTextPattern("uvm_unpack_intN");
        elementTextSet.addElementTextPattern("uvm_unpack_enumN");
        elementTextSet.addElementTextPattern("uvm_unpack_sarrayN");
        elementTextSet.addElementTextPattern("uvm_unpack_arrayN");
        elementTextSet.addElementTextPattern("uvm_unpack_queueN");
        elementTextSet.addElementTextPattern("uvm_unpack_int");
        elementTextSet.addElementTextPattern("uvm_unpack_enum");
        elementTextSet.addElementTextPattern("uvm_unpack_string");
        elementTextSet.addElementTextPattern("uvm_unpack_real");
        elementTextSet.addElementTextPattern("uvm_unpack_sarray");
        elementTextSet.addElementTextPattern("uvm_unpack_array");
        elementTextSet.addElementTextPattern("uvm_unpack_queue");

        // sequences utils
        elementTextSet.addElementTextPattern("uvm_create");
        // Sequence item macros, then p_sequencer, callback registration and super-type macros. The
        // callback invocation macros sit here too, not after the imp declarations as in the OVM
        // list.
        elementTextSet.addElementTextPattern("uvm_do");
        elementTextSet.addElementTextPattern("uvm_do_pri");
        elementTextSet.addElementTextPattern("uvm_do_with");
        elementTextSet.addElementTextPattern("uvm_do_pri_with");
        elementTextSet.addElementTextPattern("uvm_create_on");
        elementTextSet.addElementTextPattern("uvm_do_on");
        elementTextSet.addElementTextPattern("uvm_do_on_pri");
        elementTextSet.addElementTextPattern("uvm_do_on_with");
        elementTextSet.addElementTextPattern("uvm_do_on_pri_with");
        elementTextSet.addElementTextPattern("uvm_send");
        elementTextSet.addElementTextPattern("uvm_send_pri");
        elementTextSet.addElementTextPattern("uvm_rand_send");
        elementTextSet.addElementTextPattern("uvm_rand_send_pri");
        elementTextSet.addElementTextPattern("uvm_rand_send_with");
        elementTextSet.addElementTextPattern("uvm_rand_send_pri_with");
        elementTextSet.addElementTextPattern("uvm_declare_p_sequencer");
        elementTextSet.addElementTextPattern("uvm_register_cb");
        elementTextSet.addElementTextPattern("uvm_set_super_type");
        elementTextSet.addElementTextPattern("uvm_do_callbacks");
        elementTextSet.addElementTextPattern("uvm_do_obj_callbacks");
        elementTextSet.addElementTextPattern("uvm_do_callbacks_exit_on");
        elementTextSet.addElementTextPattern("uvm_do_obj_callbacks_exit_on");
        
        // sequencer imp declares
        elementTextSet.addElementTextPattern("uvm_blocking_put_imp_decl");
        // TLM imp declaration macros for every port flavour, identical in shape to the OVM group.
        elementTextSet.addElementTextPattern("uvm_nonblocking_put_imp_decl");
        elementTextSet.addElementTextPattern("uvm_put_imp_decl");
        elementTextSet.addElementTextPattern("uvm_blocking_get_imp_decl");
        elementTextSet.addElementTextPattern("uvm_nonblocking_get_imp_decl");
        elementTextSet.addElementTextPattern("uvm_get_imp_decl");
        elementTextSet.addElementTextPattern("uvm_blocking_peek_imp_decl");
        elementTextSet.addElementTextPattern("uvm_nonblocking_peek_imp_decl");
        elementTextSet.addElementTextPattern("uvm_peek_imp_decl");
        elementTextSet.addElementTextPattern("uvm_blocking_get_peek_imp_decl");
        elementTextSet.addElementTextPattern("uvm_nonblocking_get_peek_imp_decl");
        elementTextSet.addElementTextPattern("uvm_get_peek_imp_decl");
        elementTextSet.addElementTextPattern("uvm_blocking_master_imp_decl");
        elementTextSet.addElementTextPattern("uvm_nonblocking_master_imp_decl");
        elementTextSet.addElementTextPattern("uvm_master_imp_decl");
        elementTextSet.addElementTextPattern("uvm_blocking_slave_imp_decl");
        elementTextSet.addElementTextPattern("uvm_nonblocking_slave_imp_decl");
        elementTextSet.addElementTextPattern("uvm_slave_imp_decl");
        elementTextSet.addElementTextPattern("uvm_blocking_transport_imp_decl");
        elementTextSet.addElementTextPattern("uvm_nonblocking_transport_imp_decl");
        elementTextSet.addElementTextPattern("uvm_transport_imp_decl");
        elementTextSet.addElementTextPattern("uvm_analysis_imp_decl");
        
        // predefined variables from uvm_macros
        elementTextSet.addElementTextPattern("UVM_REG_ADDR_WIDTH");
        // Names of predefined defines, not macros with arguments. They are hidden from the macro
        // view in the same way as the macros above.
        elementTextSet.addElementTextPattern("UVM_REG_DATA_WIDTH");
        elementTextSet.addElementTextPattern("UVM_REG_BYTENABLE_WIDTH");
        elementTextSet.addElementTextPattern("UVM_REG_CVR_WIDTH");
        elementTextSet.addElementTextPattern("UVM_DEFAULT_TIMEOUT");
        elementTextSet.addElementTextPattern("UVM_MAX_STREAMBITS");
        elementTextSet.addElementTextPattern("UVM_PACKER_MAX_BYTES");
        elementTextSet.addElementTextPattern("UVM_TLM_B_MASK");
        elementTextSet.addElementTextPattern("UVM_TLM_B_TRANSPORT_IMP");
        elementTextSet.addElementTextPattern("UVM_TLM_FUNCTION_ERROR");
        elementTextSet.addElementTextPattern("UVM_TLM_NB_BW_MASK");
        elementTextSet.addElementTextPattern("UVM_TLM_NB_FW_MASK");
        elementTextSet.addElementTextPattern("UVM_TLM_NB_TRANSPORT_BW_IMP");
        elementTextSet.addElementTextPattern("UVM_TLM_NB_TRANSPORT_FW_IMP");
        elementTextSet.addElementTextPattern("UVM_TLM_TASK_ERROR");

        return filter;
    }

    /**
     * Method that builds the predefined filters from preferences.
     * @return Set&lt;GUIFilter&gt; a set that contains all previously defined filters.
     */
    public static Set<GUIFilter> getPreferenceFilters() {
        // Collects up to two member filters built from global PrefConst settings, plus every
        // cached outline filter. Duplicate handling in this HashSet depends on how GUIFilter
        // defines equality.
        Set<GUIFilter> preferenceFilters = new HashSet<GUIFilter>();

        // Predefined fields & events, methods & function & tasks filters on type hierarchy view &
        // field & method & task & function filter on UVM Browser View data members
        if (!PrefConst.getTHViewShowFields() || !PrefConst.getTHViewShowEvents() || !PrefConst.getTHViewShowMethods()
                || !PrefConst.getTHViewShowFunctions() || !PrefConst.getTHViewShowTasks()) {

            // This filter is created only when at least one of the five type hierarchy member
            // preferences is false. When all five are true, the view gets no preference filter at
            // all.
            GUIFilter hierarchyViewFilter = new GUIFilter();
            hierarchyViewFilter.setType(FilterType.PREFERENCE);
            hierarchyViewFilter.setKind(FilterKind.HIDE);
            hierarchyViewFilter.setName("Predefined Type Hierarchy View Members Filter");

            ViewSet viewSet = new ViewSet();
            viewSet.setMatch(true);
            viewSet.addView(ViewSet.ViewName.TYPE_HIERARCHY_MEMBERS);

            // The set collects, per language, the member kinds the user turned off. Each
            // preference can add several entries because the same kind exists in several
            // languages.
            ElementTypeSet elementTypeSet = new ElementTypeSet();
            elementTypeSet.setMatch(true);

            hierarchyViewFilter.setElementTypeSet(elementTypeSet);
            hierarchyViewFilter.setViewSet(viewSet);

            // Turning off fields hides FIELD for E, SLN, SV and PSS. For example, with only fields
            // disabled, the filter ends up with exactly these four entries.
            if (!PrefConst.getTHViewShowFields()) {
                elementTypeSet.addElementType(new ElementType(ElementTypeName.FIELD, ElementTypeLanguage.E));
                elementTypeSet.addElementType(new ElementType(ElementTypeName.FIELD, ElementTypeLanguage.SLN));
                elementTypeSet.addElementType(new ElementType(ElementTypeName.FIELD, ElementTypeLanguage.SV));
                elementTypeSet.addElementType(new ElementType(ElementTypeName.FIELD, ElementTypeLanguage.PSS));
            }
            // Events are hidden for E, SLN and SV; methods only for E and SLN. SV members are
            // reached through the separate function and task preferences below.
            if (!PrefConst.getTHViewShowEvents()) {
                elementTypeSet.addElementType(new ElementType(ElementTypeName.EVENT, ElementTypeLanguage.E));
                elementTypeSet.addElementType(new ElementType(ElementTypeName.EVENT, ElementTypeLanguage.SLN));
                elementTypeSet.addElementType(new ElementType(ElementTypeName.EVENT, ElementTypeLanguage.SV));
            }
            if (!PrefConst.getTHViewShowMethods()) {
                elementTypeSet.addElementType(new ElementType(ElementTypeName.METHOD, ElementTypeLanguage.E));
                elementTypeSet.addElementType(new ElementType(ElementTypeName.METHOD, ElementTypeLanguage.SLN));
            }
            // Functions apply to SV and PSS; tasks apply to SV only. For instance, with functions
            // and tasks both disabled, three entries are added.
            if (!PrefConst.getTHViewShowFunctions()) {
                elementTypeSet.addElementType(new ElementType(ElementTypeName.FUNCTION, ElementTypeLanguage.SV));
                elementTypeSet.addElementType(new ElementType(ElementTypeName.FUNCTION, ElementTypeLanguage.PSS));
            }
            if (!PrefConst.getTHViewShowTasks()) {
                elementTypeSet.addElementType(new ElementType(ElementTypeName.TASK, ElementTypeLanguage.SV));
            }

            preferenceFilters.add(hierarchyViewFilter);
        }

        // Predefined of UVM Browser view
        if (!PrefConst.getUVMBrowserViewShowUVMMembers()
                && (!PrefConst.getUVMBrowserViewShowFields() || !PrefConst.getUVMBrowserViewShowEvents() || !PrefConst.getUVMBrowserViewShowFunctions()
                        || !PrefConst.getUVMBrowserViewShowTasks() || !PrefConst.getUVMBrowserViewShowMethods())) {
            // Built only when the UVM-members preference is false and at least one of the five
            // member preferences is false. Example: show UVM members true and fields false
            // produces no filter; show UVM members false and fields false produces one with three
            // FIELD entries.
            GUIFilter UVMBrowserViewFilter = new GUIFilter();
            UVMBrowserViewFilter.setType(FilterType.PREFERENCE);
            UVMBrowserViewFilter.setKind(FilterKind.HIDE);
            UVMBrowserViewFilter.setName("Predefined UVM Browser View Members Filter");

            ViewSet viewSet = new ViewSet();
            viewSet.setMatch(true);
            viewSet.addView(ViewSet.ViewName.UVM_BROWSER_MEMBERS);

            ElementTypeSet elementTypeSet = new ElementTypeSet();
            elementTypeSet.setMatch(true);

            UVMBrowserViewFilter.setElementTypeSet(elementTypeSet);
            UVMBrowserViewFilter.setViewSet(viewSet);

            // Unlike the hierarchy filter, fields here cover SV, E and SLN but not PSS. Functions
            // and tasks are SV only; methods cover E and SLN.
            if (!PrefConst.getUVMBrowserViewShowFields()) {
                elementTypeSet.addElementType(new ElementType(ElementTypeName.FIELD, ElementTypeLanguage.SV));
                elementTypeSet.addElementType(new ElementType(ElementTypeName.FIELD, ElementTypeLanguage.E));
                elementTypeSet.addElementType(new ElementType(ElementTypeName.FIELD, ElementTypeLanguage.SLN));
            }
            if (!PrefConst.getUVMBrowserViewShowEvents()) {
                elementTypeSet.addElementType(new ElementType(ElementTypeName.EVENT, ElementTypeLanguage.SV));
                elementTypeSet.addElementType(new ElementType(ElementTypeName.EVENT, ElementTypeLanguage.E));
                elementTypeSet.addElementType(new ElementType(ElementTypeName.EVENT, ElementTypeLanguage.SLN));
            }
            if (!PrefConst.getUVMBrowserViewShowFunctions()) {
                elementTypeSet.addElementType(new ElementType(ElementTypeName.FUNCTION, ElementTypeLanguage.SV));
            }
            if (!PrefConst.getUVMBrowserViewShowTasks()) {
                elementTypeSet.addElementType(new ElementType(ElementTypeName.TASK, ElementTypeLanguage.SV));
            }
            if (!PrefConst.getUVMBrowserViewShowMethods()) {
                elementTypeSet.addElementType(new ElementType(ElementTypeName.METHOD, ElementTypeLanguage.E));
                elementTypeSet.addElementType(new ElementType(ElementTypeName.METHOD, ElementTypeLanguage.SLN));
            }

            preferenceFilters.add(UVMBrowserViewFilter);
        }

        // Put the predefined Outline filters into the preference filters
        preferenceFilters.addAll(fOutlinePredefinedGUIFilters.values());
        return preferenceFilters;
    }

    /**
     * Creates a list with the predefined content filter for OVM/UVM/VMM/... .
     * 
     * @return The list of GUI filters to add. 
     */
    public static List<GUIFilter> getXVMFilter() {
        // Returns exactly five filters, in a fixed order: OVM SV, OVM e, UVM SV, UVM e, VMM. None
        // has a view set. Their names are the preference keys that getPredefinedFilters reads, so
        // the OVM pair and the UVM pair each share one name.
        List<GUIFilter> predefinedFilters = new ArrayList<GUIFilter>();

        GUIFilter ovmFilter = new GUIFilter();
        ovmFilter.setType(FilterType.PREDEFINED);
        ovmFilter.setKind(FilterKind.HIDE);
        ovmFilter.setName("guiFiltersHideOVMLibrary");

        PathSet ovmPathSet = new PathSet();
        ovmPathSet.setMatch(true);
        ovmPathSet.setMatchThroughMacro(true);
        ovmPathSet.addPathTopFilePattern(OVM_SV_TOP_FILE_PATTERN);
        ovmPathSet.addPathTopFilePattern(OVM_SV_TOP_FILE_PATTERN_PKG);

        ovmFilter.setPathSet(ovmPathSet);
        predefinedFilters.add(ovmFilter);

        // The e library filter has the through-macro flag off, while the SV path sets next to it
        // turn it on.
        GUIFilter ovmEFilter = new GUIFilter();
        ovmEFilter.setType(FilterType.PREDEFINED);
        ovmEFilter.setKind(FilterKind.HIDE);
        ovmEFilter.setName("guiFiltersHideOVMLibrary");

        PathSet ovmEPathSet = new PathSet();
        ovmEPathSet.setMatch(true);
        ovmEPathSet.setMatchThroughMacro(false);
        ovmEPathSet.addPathTopFilePattern(OVM_E_TOP_FILE_PATTERN);

        ovmEFilter.setPathSet(ovmEPathSet);
        predefinedFilters.add(ovmEFilter);

        GUIFilter uvmFilter = new GUIFilter();
        uvmFilter.setType(FilterType.PREDEFINED);
        uvmFilter.setKind(FilterKind.HIDE);
        uvmFilter.setName("guiFiltersHideUVMLibrary");

        // The UVM SV path set holds all five UVM SV patterns, including both vendor package files,
        // just like the UVM branch of getPredefinedFilters.
        PathSet uvmPathSet = new PathSet();
        uvmPathSet.setMatch(true);
        uvmPathSet.setMatchThroughMacro(true);
        uvmPathSet.addPathTopFilePattern(UVM_SV_TOP_FILE_PATTERN);
        uvmPathSet.addPathTopFilePattern(UVM_SV_TOP_FILE_PATTERN_PKG);
        uvmPathSet.addPathTopFilePattern(ML_UVM_SV_TOP_FILE_PATTERN_PKG);
        uvmPathSet.addPathTopFilePattern(IUS_UVM_SV_TOP_FILE_PATTERN_PKG);
        uvmPathSet.addPathTopFilePattern(QUESTA_UVM_SV_TOP_FILE_PATTERN_PKG);

        uvmFilter.setPathSet(uvmPathSet);
        predefinedFilters.add(uvmFilter);

        GUIFilter uvmEFilter = new GUIFilter();
        uvmEFilter.setType(FilterType.PREDEFINED);
        uvmEFilter.setKind(FilterKind.HIDE);
        uvmEFilter.setName("guiFiltersHideUVMLibrary");

        PathSet uvmEPathSet = new PathSet();
        uvmEPathSet.setMatch(true);
        uvmEPathSet.setMatchThroughMacro(false);
        uvmEPathSet.addPathTopFilePattern(UVM_E_TOP_FILE_PATTERN);

        uvmEFilter.setPathSet(uvmEPathSet);
        predefinedFilters.add(uvmEFilter);

        GUIFilter vmmFilter = new GUIFilter();
        vmmFilter.setType(FilterType.PREDEFINED);
        vmmFilter.setKind(FilterKind.HIDE);
        vmmFilter.setName("guiFiltersHideVMMLibrary");

        PathSet vmmPathSet = new PathSet();
        vmmPathSet.setMatch(true);
        vmmPathSet.setMatchThroughMacro(true);
        vmmPathSet.addPathTopFilePattern(VMM_TOP_FILE_PATTERN);

        vmmFilter.setPathSet(vmmPathSet);
        predefinedFilters.add(vmmFilter);
        return predefinedFilters;
    }
    
    /**
     * Produces the project's active library and header filters from the plugin's global preference
     * store. The old Types view keys are migrated first, so their values feed into the
     * guiFiltersHide* checks that follow. Each enabled key adds its own group of filters. For
     * example, with only "guiFiltersHideVMMLibrary" true, the result holds two filters, the VMM
     * filter and the VMM diagram filter. The project only matters for the C system header include
     * directories and for the build invocations read by the two vendor-home branches.
     */
    public static Set<GUIFilter> getPredefinedFilters(IProject project) {

        Set<GUIFilter> predefinedFilters = new HashSet<GUIFilter>();
        // This is one store for the whole plugin, not per project. Writes made here during
        // migration change the stored preferences themselves, not just this call's result.
        IPreferenceStore store = DVTPlugin.getDefault().getPreferenceStore();
        // Migrate the old Types view preferences into the content filter preferences
        if (store.contains(TYPES_VIEW_SHOW_OVM_TYPES)) {
            store.setValue("guiFiltersHideOVMLibrary", !store.getBoolean(TYPES_VIEW_SHOW_OVM_TYPES));
            store.setValue(TYPES_VIEW_SHOW_OVM_TYPES, false);
        }
        if (store.contains(TYPES_VIEW_SHOW_UVM_TYPES)) {
            store.setValue("guiFiltersHideUVMLibrary", !store.getBoolean(TYPES_VIEW_SHOW_UVM_TYPES));
            store.setValue(TYPES_VIEW_SHOW_UVM_TYPES, false);
        }
        if (store.contains(TYPES_VIEW_SHOW_VMM_TYPES)) {
            store.setValue("guiFiltersHideVMMLibrary", !store.getBoolean(TYPES_VIEW_SHOW_VMM_TYPES));
            store.setValue(TYPES_VIEW_SHOW_VMM_TYPES, false);
        }
        if (store.contains(TYPES_VIEW_SHOW_C_SYSTEM_TYPES)) {
            store.setValue("guiFiltersHideCSystemHeaders", !store.getBoolean(TYPES_VIEW_SHOW_C_SYSTEM_TYPES));
            store.setValue(TYPES_VIEW_SHOW_C_SYSTEM_TYPES, false);
        }
        if (store.contains(TYPES_VIEW_SHOW_PSS_C_TYPES)) {
            store.setValue("guiFiltersHidePSSCHeaders", !store.getBoolean(TYPES_VIEW_SHOW_PSS_C_TYPES));
            store.setValue(TYPES_VIEW_SHOW_PSS_C_TYPES, false);
        }
        if (store.contains(TYPES_VIEW_SHOW_SYSTEMC_TYPES)) {
            store.setValue("guiFiltersHideSystemCHeaders", !store.getBoolean(TYPES_VIEW_SHOW_SYSTEMC_TYPES));
            store.setValue(TYPES_VIEW_SHOW_SYSTEMC_TYPES, false);
        }
        if (store.contains(TYPES_VIEW_SHOW_PRECOMPILED_TYPES)) {
            store.setValue("guiFiltersHidePrecompiledDatabases", !store.getBoolean(TYPES_VIEW_SHOW_PRECOMPILED_TYPES));
            store.setValue(TYPES_VIEW_SHOW_PRECOMPILED_TYPES, false);
        }

        // One ViewSet instance is shared by all the main library filters and the precompiled
        // filter. It lists seventeen views but leaves out DIAGRAM and MACRO, which get their own
        // filters. Any later change to this object affects every filter that holds it.
        ViewSet viewSet = new ViewSet();
        viewSet.setMatch(true);
        viewSet.addView(ViewName.PROBLEMS);
        viewSet.addView(ViewName.TASKS);
        viewSet.addView(ViewName.TYPES);
        viewSet.addView(ViewName.COMPILE_ORDER);
        viewSet.addView(ViewName.TYPES_MEMBERS);
        viewSet.addView(ViewName.OUTLINE);
        viewSet.addView(ViewName.SEARCH);
        viewSet.addView(ViewName.TYPE_HIERARCHY_MEMBERS);
        viewSet.addView(ViewName.CALL_HIERARCHY);
        viewSet.addView(ViewName.UVM_SEQUENCE_TREE);
        viewSet.addView(ViewName.UVM_BROWSER_CLASSES);
        viewSet.addView(ViewName.UVM_BROWSER_MEMBERS);
        viewSet.addView(ViewName.VERIFICATION_HIERARCHY);
        viewSet.addView(ViewName.CHECKS);
        viewSet.addView(ViewName.COVERAGE);
        viewSet.addView(ViewName.SCOPE_BREADCRUMB);
        viewSet.addView(ViewName.FIELD_EDITOR);

        // When enabled, this branch adds five filters: SV main, SV diagram, e main, e diagram and
        // the OVM macro filter.
        if (store.getBoolean("guiFiltersHideOVMLibrary")) {
            GUIFilter ovmFilter = new GUIFilter();
            ovmFilter.setType(FilterType.PREDEFINED);
            ovmFilter.setKind(FilterKind.HIDE);
            ovmFilter.setName("OVM SystemVerilog Predefined Filter");

            PathSet ovmPathSet = new PathSet();
            ovmPathSet.setMatch(true);
            ovmPathSet.setMatchThroughMacro(true);
            ovmPathSet.addPathTopFilePattern(OVM_SV_TOP_FILE_PATTERN);
            ovmPathSet.addPathTopFilePattern(OVM_SV_TOP_FILE_PATTERN_PKG);

            ovmFilter.setPathSet(ovmPathSet);
            ovmFilter.setViewSet(viewSet);
            predefinedFilters.add(ovmFilter);

            // The diagram filter reuses the same PathSet instance as the SV main filter but uses
            // its own single-view ViewSet for DIAGRAM.
            GUIFilter ovmDiagramFilter = new GUIFilter();
            ovmDiagramFilter.setType(FilterType.PREDEFINED);
            ovmDiagramFilter.setKind(FilterKind.HIDE);
            ovmDiagramFilter.setName("OVM SystemVerilog Predefined Diagram Filter");
            ovmDiagramFilter.setPathSet(ovmPathSet);

            ViewSet diagramView = new ViewSet();
            diagramView.setMatch(true);
            diagramView.addView(ViewName.DIAGRAM);
            ovmDiagramFilter.setViewSet(diagramView);

            // Only the SV diagram filters get an element type set: CLASS/SV with its match flag
            // false. The e diagram filters below are attached to no element type set.
            ElementTypeSet diagramElementTypeSet = new ElementTypeSet();
            diagramElementTypeSet.setMatch(false);
            diagramElementTypeSet.addElementType(new ElementType(ElementTypeName.CLASS, ElementTypeLanguage.SV));
            ovmDiagramFilter.setElementTypeSet(diagramElementTypeSet);
            predefinedFilters.add(ovmDiagramFilter);

            // The e filter has its own path set with the through-macro flag off, and shares the
            // seventeen-view set with the SV filter.
            GUIFilter ovmEFilter = new GUIFilter();
            ovmEFilter.setType(FilterType.PREDEFINED);
            ovmEFilter.setKind(FilterKind.HIDE);
            ovmEFilter.setName("OVM E Language Predefined Filter");

            PathSet ovmEPathSet = new PathSet();
            ovmEPathSet.setMatch(true);
            ovmEPathSet.setMatchThroughMacro(false);
            ovmEPathSet.addPathTopFilePattern(OVM_E_TOP_FILE_PATTERN);

            ovmEFilter.setPathSet(ovmEPathSet);
            ovmEFilter.setViewSet(viewSet);
            predefinedFilters.add(ovmEFilter);

            GUIFilter ovmEDiagramFilter = new GUIFilter();
            ovmEDiagramFilter.setType(FilterType.PREDEFINED);
            ovmEDiagramFilter.setKind(FilterKind.HIDE);
            ovmEDiagramFilter.setName("OVM E Language Predefined Diagram Filter");
            ovmEDiagramFilter.setPathSet(ovmEPathSet);

            ViewSet diagramEView = new ViewSet();
            diagramEView.setMatch(true);
            diagramEView.addView(ViewName.DIAGRAM);
            ovmEDiagramFilter.setViewSet(diagramEView);
            predefinedFilters.add(ovmEDiagramFilter);
            
            // getPredefinedOVMMacroFilter builds a new filter on every call, so each call of this
            // method gets fresh instances.
            predefinedFilters.add(getPredefinedOVMMacroFilter());
        }

        // The UVM branch has the same five-filter shape as OVM, but its SV path set holds all five
        // UVM SV patterns.
        if (store.getBoolean("guiFiltersHideUVMLibrary")) {
            GUIFilter uvmFilter = new GUIFilter();
            uvmFilter.setType(FilterType.PREDEFINED);
            uvmFilter.setKind(FilterKind.HIDE);
            uvmFilter.setName("UVM SystemVerilog Predefined Filter");

            PathSet uvmPathSet = new PathSet();
            uvmPathSet.setMatch(true);
            uvmPathSet.setMatchThroughMacro(true);
            uvmPathSet.addPathTopFilePattern(UVM_SV_TOP_FILE_PATTERN);
            uvmPathSet.addPathTopFilePattern(UVM_SV_TOP_FILE_PATTERN_PKG);
            uvmPathSet.addPathTopFilePattern(ML_UVM_SV_TOP_FILE_PATTERN_PKG);
            uvmPathSet.addPathTopFilePattern(IUS_UVM_SV_TOP_FILE_PATTERN_PKG);
            uvmPathSet.addPathTopFilePattern(QUESTA_UVM_SV_TOP_FILE_PATTERN_PKG);
            
            uvmFilter.setPathSet(uvmPathSet);
            uvmFilter.setViewSet(viewSet);

            predefinedFilters.add(uvmFilter);

            GUIFilter uvmDiagramFilter = new GUIFilter();
            uvmDiagramFilter.setType(FilterType.PREDEFINED);
            uvmDiagramFilter.setKind(FilterKind.HIDE);
            uvmDiagramFilter.setName("UVM SystemVerilog Predefined Diagram Filter");
            uvmDiagramFilter.setPathSet(uvmPathSet);

            ViewSet diagramView = new ViewSet();
            diagramView.setMatch(true);
            diagramView.addView(ViewName.DIAGRAM);
            uvmDiagramFilter.setViewSet(diagramView);

            ElementTypeSet diagramElementTypeSet = new ElementTypeSet();
            diagramElementTypeSet.setMatch(false);
            diagramElementTypeSet.addElementType(new ElementType(ElementTypeName.CLASS, ElementTypeLanguage.SV));
            uvmDiagramFilter.setElementTypeSet(diagramElementTypeSet);

            predefinedFilters.add(uvmDiagramFilter);

            GUIFilter uvmEFilter = new GUIFilter();
            uvmEFilter.setType(FilterType.PREDEFINED);
            uvmEFilter.setKind(FilterKind.HIDE);
            uvmEFilter.setName("UVM E Language Predefined Filter");
            PathSet uvmEPathSet = new PathSet();
            uvmEPathSet.setMatch(true);
            uvmEPathSet.setMatchThroughMacro(false);
            uvmEPathSet.addPathTopFilePattern(UVM_E_TOP_FILE_PATTERN);
            uvmEFilter.setPathSet(uvmEPathSet);
            uvmEFilter.setViewSet(viewSet);
            predefinedFilters.add(uvmEFilter);

            GUIFilter uvmEDiagramFilter = new GUIFilter();
            uvmEDiagramFilter.setType(FilterType.PREDEFINED);
            uvmEDiagramFilter.setKind(FilterKind.HIDE);
            uvmEDiagramFilter.setName("UVM E Language Predefined Diagram Filter");
            uvmEDiagramFilter.setPathSet(uvmEPathSet);

            ViewSet diagramEView = new ViewSet();
            diagramEView.setMatch(true);
            diagramEView.addView(ViewName.DIAGRAM);
            uvmEDiagramFilter.setViewSet(diagramEView);
            predefinedFilters.add(uvmEDiagramFilter);

            predefinedFilters.add(getPredefinedUVMMacroFilter());
        }

        // VMM has no e library and no macro filter, so this branch adds only two filters.
        if (store.getBoolean("guiFiltersHideVMMLibrary")) {
            GUIFilter vmmFilter = new GUIFilter();
            vmmFilter.setType(FilterType.PREDEFINED);
            vmmFilter.setKind(FilterKind.HIDE);
            vmmFilter.setName("VMM SystemVerilog Predefined Filter");
            PathSet vmmPathSet = new PathSet();
            vmmPathSet.setMatch(true);
            vmmPathSet.setMatchThroughMacro(true);
            vmmPathSet.addPathTopFilePattern(VMM_TOP_FILE_PATTERN);
            vmmFilter.setPathSet(vmmPathSet);
            vmmFilter.setViewSet(viewSet);
            predefinedFilters.add(vmmFilter);

            GUIFilter vmmDiagramFilter = new GUIFilter();
            vmmDiagramFilter.setType(FilterType.PREDEFINED);
            vmmDiagramFilter.setKind(FilterKind.HIDE);
            vmmDiagramFilter.setName("VMM SystemVerilog Predefined Diagram Filter");
            vmmDiagramFilter.setPathSet(vmmPathSet);

            ViewSet diagramView = new ViewSet();
            diagramView.setMatch(true);
            diagramView.addView(ViewName.DIAGRAM);
            vmmDiagramFilter.setViewSet(diagramView);

            ElementTypeSet diagramElementTypeSet = new ElementTypeSet();
            diagramElementTypeSet.setMatch(false);
            diagramElementTypeSet.addElementType(new ElementType(ElementTypeName.CLASS, ElementTypeLanguage.SV));
            vmmDiagramFilter.setElementTypeSet(diagramElementTypeSet);

            predefinedFilters.add(vmmDiagramFilter);
        }

        if (store.getBoolean("guiFiltersHideCSystemHeaders")) {
            GUIFilter cppFilter = new GUIFilter();
            cppFilter.setType(FilterType.PREDEFINED);
            cppFilter.setKind(FilterKind.HIDE);
            cppFilter.setName("C/C++ System Headers Predefined Filter");
            PathSet cppPathSet = new PathSet();
            cppPathSet.setMatch(true);
            List<String> incdirs = GCCUtils.getCSystemHeadersIncdirs(project);
            for (String incdir : incdirs) {
                cppPathSet.addPathPattern("*" + incdir + "*");
            }
            
            // These four fixed SystemVerilog DPI/VPI header names use a literal forward slash, not
            // File.separator.
            cppPathSet.addPathPattern("*/svdpi.h");
            cppPathSet.addPathPattern("*/sv_vpi_user.h");
            cppPathSet.addPathPattern("*/vpi_compatibility.h");
            cppPathSet.addPathPattern("*/vpi_user.h");
            
            cppFilter.setPathSet(cppPathSet);
            // The header filters use a three-view set (TYPES, MACRO, PROBLEMS) of their own, not
            // the shared seventeen-view set.
            ViewSet cppViewSet = new ViewSet();
            cppViewSet.setMatch(true);
            cppViewSet.addView(ViewName.TYPES);
            cppViewSet.addView(ViewName.MACRO);
            cppViewSet.addView(ViewName.PROBLEMS);
            cppFilter.setViewSet(cppViewSet);
            predefinedFilters.add(cppFilter);
        }

        // The PSS C headers filter has a single path pattern and the same three views as the C
        // system header filter. The variable names are reused, but each branch builds new objects.
        if (store.getBoolean("guiFiltersHidePSSCHeaders")) {
            GUIFilter cppFilter = new GUIFilter();
            cppFilter.setType(FilterType.PREDEFINED);
            cppFilter.setKind(FilterKind.HIDE);
            cppFilter.setName("PSS C/C++ Headers Predefined Filter");
            PathSet cppPathSet = new PathSet();
            cppPathSet.setMatch(true);
            cppPathSet.addPathPattern(PSS_C_PATTERN);
            cppFilter.setPathSet(cppPathSet);
            ViewSet cppViewSet = new ViewSet();
            cppViewSet.setMatch(true);
            cppViewSet.addView(ViewName.TYPES);
            cppViewSet.addView(ViewName.MACRO);
            cppViewSet.addView(ViewName.PROBLEMS);
            cppFilter.setViewSet(cppViewSet);
            predefinedFilters.add(cppFilter);
        }
        if (store.getBoolean("guiFiltersHideSystemCHeaders")) {
            GUIFilter cppFilter = new GUIFilter();
            cppFilter.setType(FilterType.PREDEFINED);
            cppFilter.setKind(FilterKind.HIDE);
            cppFilter.setName("SystemC Headers Predefined Filter");
            PathSet cppPathSet = new PathSet();
            cppPathSet.setMatch(true);
            cppPathSet.addPathPattern(SYSTEMC_PATTERN1);
            cppPathSet.addPathPattern(SYSTEMC_PATTERN2);
            cppFilter.setPathSet(cppPathSet);
            ViewSet cppViewSet = new ViewSet();
            cppViewSet.setMatch(true);
            cppViewSet.addView(ViewName.TYPES);
            cppViewSet.addView(ViewName.MACRO);
            cppViewSet.addView(ViewName.PROBLEMS);
            cppFilter.setViewSet(cppViewSet);
            predefinedFilters.add(cppFilter);
        }
        // Walks the project's build invocations and stops at the first one whose environment
        // variable is non-null and non-empty. Only that home path is used, even if later
        // invocations define another. A null invocation list, or no invocation with the variable,
        // adds nothing.
        if (store.getBoolean("guiFiltersHideXilinxLibraries")) {
            List<Invocation> invocations = BuildConfigManager.getInvocations(project);
            if (invocations != null) {
                for (Invocation inv : invocations) {
                    String xilinxHome = BuildConfigManager.getenv(inv, "DVT_XILINX_HOME");
                    if(xilinxHome != null && !xilinxHome.isEmpty()) {
                        predefinedFilters.addAll(getPredefinedXilinxFilters(xilinxHome));
                        break;
                    }
                    
                }
            }
        }
        // Same first-match scan as above, except that invocations whose tool compatibility is not
        // SVR are skipped before the environment variable is read.
        if (store.getBoolean("guiFiltersHidePerspecLibraries")) {
            List<Invocation> invocations = BuildConfigManager.getInvocations(project);
            if (invocations != null) {
                for (Invocation inv : invocations) {
                    if (inv.getToolCompat() == IBuildConfigParserConstants.ToolCompat.SVR) {
                        String perspecHome = BuildConfigManager.getenv(inv, "PERSPEC_HOME");
                        if(perspecHome != null && !perspecHome.isEmpty()) {
                            predefinedFilters.addAll(getPredefinedPerspecFilters(perspecHome));
                            break;
                        }
                    }
                }
            }
        }
        // The precompiled databases filter uses a path set with the single path "*" and the
        // through-macro flag on. A PrecompiledFilter set to match is attached, and the filter
        // shares the seventeen-view set.
        if (store.getBoolean("guiFiltersHidePrecompiledDatabases")) {
            GUIFilter precompiledGUIFilter = new GUIFilter();
            precompiledGUIFilter.setKind(FilterKind.HIDE);
            precompiledGUIFilter.setType(FilterType.PREDEFINED);
            precompiledGUIFilter.setName("Precompiled Databases Predefined Filter");
            PathSet pathSet = new PathSet();
            pathSet.addPath("*");
            pathSet.setMatchThroughMacro(true);
            PrecompiledFilter precompiledFilter = new PrecompiledFilter();
            precompiledFilter.setMatch(true);
            precompiledGUIFilter.setPathSet(pathSet);
            precompiledGUIFilter.setViewSet(viewSet);
            precompiledGUIFilter.setPrecompiledFilter(precompiledFilter);
            predefinedFilters.add(precompiledGUIFilter);
        }
        // The result is a HashSet of filters built on this call. Nothing from the outline cache is
        // included here; that cache is returned by getPreferenceFilters.
        return predefinedFilters;
    }

    /**
     * Builds two HIDE filters over one eighteen-view set, which adds MACRO, DIAGRAM and
     * DESIGN_HIERARCHY_TOP_SELECTOR but has no COMPILE_ORDER or VERIFICATION_HIERARCHY. The first
     * hides everything under the given home path; the second hides LIBRARY elements whose text is
     * one of the known library names.
     */
    private static List<GUIFilter> getPredefinedXilinxFilters(String xilinxHome) {
        List<GUIFilter> result = new ArrayList<GUIFilter>();
        ViewSet viewSet = new ViewSet();
        viewSet.setMatch(true);
        viewSet.addView(ViewName.UVM_SEQUENCE_TREE);
        viewSet.addView(ViewName.MACRO);
        viewSet.addView(ViewName.DIAGRAM);
        viewSet.addView(ViewName.PROBLEMS);
        viewSet.addView(ViewName.TASKS);
        viewSet.addView(ViewName.TYPES);
        viewSet.addView(ViewName.TYPES_MEMBERS);
        viewSet.addView(ViewName.OUTLINE);
        viewSet.addView(ViewName.SEARCH);
        viewSet.addView(ViewName.TYPE_HIERARCHY_MEMBERS);
        viewSet.addView(ViewName.CALL_HIERARCHY);
        viewSet.addView(ViewName.UVM_BROWSER_CLASSES);
        viewSet.addView(ViewName.UVM_BROWSER_MEMBERS);
        viewSet.addView(ViewName.CHECKS);
        viewSet.addView(ViewName.COVERAGE);
        viewSet.addView(ViewName.SCOPE_BREADCRUMB);
        viewSet.addView(ViewName.FIELD_EDITOR);
        viewSet.addView(ViewName.DESIGN_HIERARCHY_TOP_SELECTOR);
        
        
        GUIFilter filter = new GUIFilter();
        filter.setKind(FilterKind.HIDE);
        filter.setType(FilterType.PREDEFINED);
        filter.setName("Xilinx Predefined Filter");
        PathSet pathSet = new PathSet();
        pathSet.setMatch(true);
        pathSet.setMatchThroughMacro(true);
        // The home string is used as the pattern prefix with no leading "*" and no separator.
        // Example: "/opt/tools" yields "/opt/tools*".
        pathSet.addPathPattern(xilinxHome + "*");
        filter.setPathSet(pathSet);
        filter.setViewSet(viewSet);
        result.add(filter);

        // add a GUI filter for Xilinx standard Libraries 
        GUIFilter libraryFilter = new GUIFilter();
        // The library filter reuses the same ViewSet instance as the path filter, so both always
        // cover the same views.
        libraryFilter.setKind(FilterKind.HIDE);
        libraryFilter.setType(FilterType.PREDEFINED);
        libraryFilter.setName("Xilinx Library Name Filter");
        libraryFilter.setViewSet(viewSet);
        ElementTextSet textSet = new ElementTextSet();
        textSet.setMatch(true);
        // Each XilinxLibName enum constant's name is lowercased before it is added. A constant
        // named ABC_LIB would become the pattern "abc_lib".
        for (IBuildConfigParserConstants.XilinxLibName xl : IBuildConfigParserConstants.XilinxLibName.values()) {
            textSet.addElementTextPattern(xl.name().toLowerCase());
        }
        ElementTypeSet typeSet = new ElementTypeSet();
        typeSet.setMatch(true);
        // LIBRARY is added for every language through addAllLanguagesElementType, so a library
        // name matches in whichever language declares it.
        typeSet.addAllLanguagesElementType(ElementTypeName.LIBRARY);
        libraryFilter.setElementTextSet(textSet);
        libraryFilter.setElementTypeSet(typeSet);
        result.add(libraryFilter);
        return result;
    }
    
    /**
     * Builds one HIDE filter over a twelve-view set that covers fewer views than the shared set in
     * getPredefinedFilters. It hides content under two subdirectories of the given home path.
     */
    private static List<GUIFilter> getPredefinedPerspecFilters(String perspecHome) {
        List<GUIFilter> result = new ArrayList<GUIFilter>();
        ViewSet viewSet = new ViewSet();
        viewSet.setMatch(true);
        viewSet.addView(ViewName.PROBLEMS);
        viewSet.addView(ViewName.TASKS);
        viewSet.addView(ViewName.TYPES);
        viewSet.addView(ViewName.MACRO);
        viewSet.addView(ViewName.OUTLINE);
        viewSet.addView(ViewName.DIAGRAM);
        viewSet.addView(ViewName.TYPE_HIERARCHY_MEMBERS);
        viewSet.addView(ViewName.TYPES_MEMBERS);
        viewSet.addView(ViewName.SEARCH);
        viewSet.addView(ViewName.CHECKS);
        viewSet.addView(ViewName.COVERAGE);
        viewSet.addView(ViewName.SCOPE_BREADCRUMB);
        
        GUIFilter filter = new GUIFilter();
        filter.setKind(FilterKind.HIDE);
        filter.setType(FilterType.PREDEFINED);
        filter.setName("Perspec Predefined Filter");
        PathSet pathSet = new PathSet();
        pathSet.setMatch(true);
        pathSet.setMatchThroughMacro(true);
        pathSet.addPathPattern(perspecHome + "/cdn_pslib/*");
        pathSet.addPathPattern(perspecHome + "/packages/*");
        filter.setPathSet(pathSet);
        filter.setViewSet(viewSet);
        result.add(filter);
        return result;
    }

}
