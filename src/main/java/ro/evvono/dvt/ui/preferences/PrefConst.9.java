package ro.evvono.dvt.ui.preferences;
import java.util.HashMap;
import java.util.Map;
import org.eclipse.swt.graphics.Color;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.waveviewer.WaveformViewerThemes;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Static accessors over the plugin preference store. Each getter and setter pair must use the same
 * key string, and keys must stay exactly as written because values already stored are found only
 * by that literal.
 */
public class PrefConst {

    public static final String LOGVIEWER_PREVIEW_MESSAGE_AS_FIRST_LINE = "logViewer.display.previewMessageAttributeAsFirstLine";
    public static final boolean LOGVIEWER_PREVIEW_MESSAGE_AS_FIRST_LINE_VAL = true;

    public static final String LOGVIEWER_AUTO_DETECT_SIMULATOR_ENABLE = "logViewer.auto-DetectSimulator";
    public static final boolean LOGVIEWER_AUTO_DETECT_SIMULATOR_ENABLE_VAL = true;

    public static final String LOGVIEWER_AUTO_DETECT_SIMULATOR_TIMEOUT = "logViewer.auto-DetectSimulatorTimeout";
    public static final int LOGVIEWER_AUTO_DETECT_SIMULATOR_TIMEOUT_VAL = 1;

    public static final String LOGVIEWER_INDEXING_LOCATION_STRATEGY_VAL = "Custom";

    public static final String LOGVIEWER_CUSTOM_INDEXING_LOCATION = "logViewer.indexing.location.custom";
    public static final String LOGVIEWER_CUSTOM_INDEXING_LOCATION_VAL = DVTFileUtils.TMP_PATH;

    public static final String WAVEFORM_VIEWER_EXTENSIONS = "waveformViewerExtensions";
    public static final String WAVEFORM_VIEWER_VCD_CONVERSION = "waveformViewerPathsToVcdConversions";
    public static final String WAVEFORM_VIEWER_CONVERSION_TYPE = "waveformViewerConversionType";

    public static String getIconColorAppliedFilters() {
        return DVTPlugin.getDefault().getPreferenceStore().getString("icon.color.applied.filters");
    }
    public static void setIconColorAppliedFilters(String value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("icon.color.applied.filters", value);
    }
    
    public static String getIconColorCustomFilters() {
        return DVTPlugin.getDefault().getPreferenceStore().getString("icon.color.custom.filters");
    }
    public static void setIconColorCustomFilters(String value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("icon.color.custom.filters", value);
    }
    
    /**
     * Get all custom colors for all projects
     * @return a map <project name, colors>
     */
    public static Map<String, Color[]> getAllCustomColorsForProjects() {
        String mapSer = DVTPlugin.getDefault().getPreferenceStore().getString("custom.colors.for.projects");
        
        // A new mutable map is returned on each call, so callers may edit it and then serialize it
        // back. Only the setters below write it to the store.
        Map<String, Color[]> colors = new HashMap<>();
        
        // The ",@" separator also follows the last number, so a project name that itself contains
        // ",@" would shift every later field out of position.
        String strings[] = mapSer.split(",@");
        
        // Each record takes seven tokens: the project name, then red, green and blue for the first
        // color, then the same for the second. The bound idx + 6 < length makes sure all seven
        // exist before reading. For example, "p,@1,@2,@3,@4,@5,@6,@" splits into 7 tokens, because
        // split drops the trailing empty one, so idx = 0 passes (6 < 7) and the next idx, 7, stops
        // the loop. An empty preference splits into one empty token, so the map comes back empty.
        for (int idx = 0; idx + 6 <= strings.length; idx += 7) {
            String projectName = strings[idx];
            // Integer.parseInt throws NumberFormatException if a stored token is not a number, and
            // then the whole map read fails, not just this record.
            Color c1 = getColor(idx + 1, strings);
            Color c2 = getColor(idx + 4, strings);
            colors.put(projectName, new Color[] {c1, c2});
        }
        
        return colors;
    }
    
    /**
     * Return the list of custom colors of a project
     * @param projectName a project name
     * @return an array of 2 colors
     */
    public static Color[] getCustomColorForProject(String projectName) {
        // Returns null when the project has no stored colors.
        return getAllCustomColorsForProjects().get(projectName);
    }
    
    /**
     * Set a custom color for a project
     * @param projectName a project name
     * @param colors an array of 2 colors
     */
    public static void setCustomColorForProject(String projectName, Color[] colors) {
        // This rewrites the whole preference. It reads every project, changes one entry, then
        // stores all of them again, so an existing entry for the same name is replaced.
        Map<String, Color[]> colorsForProjects = getAllCustomColorsForProjects();
        colorsForProjects.put(projectName, colors);
        
        String prefString = serializeMap(colorsForProjects);
        DVTPlugin.getDefault().getPreferenceStore().setValue("custom.colors.for.projects", prefString);
    }
    
    /**
     * Remove the custom colors for a project
     * @param projectName a project name
     */
    public static void removeCustomColorForProject(String projectName) {
        // Removing a name that is not present still rewrites the preference with the same content.
        Map<String, Color[]> colorsForProjects = getAllCustomColorsForProjects();
        colorsForProjects.remove(projectName);
        
        String prefString = serializeMap(colorsForProjects);
        DVTPlugin.getDefault().getPreferenceStore().setValue("custom.colors.for.projects", prefString);
    }
    
    /**
     * Create a color from three consecutive red, green, blue entries of a string list
     */
    private static Color getColor(int idx, String[] strings) {
        int red = Integer.parseInt(strings[idx]);
        int green = Integer.parseInt(strings[idx + 1]);
        int blue = Integer.parseInt(strings[idx + 2]);
        return DVTColorUtil.INSTANCE.getColor(red, green, blue);
    }
    
    private static String serializeMap(Map<String, Color[]> colors) {
        StringBuilder sb = new StringBuilder();
        
        colors.entrySet().forEach(entry -> {
            String projectName = entry.getKey();
            Color[] cols = entry.getValue();
            
            sb.append(projectName);
            sb.append(",@");
            
            append(cols[0], sb);
            append(cols[1], sb);
        });
        
        return sb.toString();
    }
    
    /**
     * Every component ends with ",@", including the last one, so records can be joined directly
     * with no extra separator between them.
     */
    private static void append(Color c, StringBuilder sb) {
        sb.append(c.getRed());
        sb.append(",@");
        sb.append(c.getGreen());
        sb.append(",@");
        sb.append(c.getBlue());
        sb.append(",@");
    }

    /**
     * getBoolean returns false when the key has neither a stored value nor a default.
     */
    public static boolean renameInParentInstances() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("rename.rename_in_parent_instances");
    }
    
    public static void setRenameInParentInstancesValue(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("rename.rename_in_parent_instances", value);
    }

    public static boolean renameInSubInstances() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("rename.rename_in_sub_instances");
    }
    
    public static void setRenameInSubInstancesValue(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("rename.rename_in_sub_instances", value);
    }
    
    public static boolean getSearchViewVlogdtHideReferencesToOverridden() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("search.view.vlogdt.hide_references_to_overriden");
    }
    public static void setSearchViewVlogdtHideReferencesToOverridden(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("search.view.vlogdt.hide_references_to_overriden", value);
    }
    
    public static boolean getSearchViewVlogdtHideUnelaborated() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("search.view.vlogdt.hide_unelaborated");
    }
    public static void setSearchViewVlogdtHideUnelaborated(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("search.view.vlogdt.hide_unelaborated", value);
    }
    
    public static boolean getSearchViewDVTHidePostConfigMatches() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("search.view.dvt.hide_post_config");
    }
    public static void setSearchViewDVTHidePostConfigMatches(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("search.view.dvt.hide_post_config", value);
    }
    
    public static boolean getSearchViewVlogdtHideNonTypeMatchingSpecializations() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("search.view.vlogdt.hide_non_type_matching_specializations");
    }
    
    public static void setSearchViewVlogdtHideReferencesOutsideDesignContext(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("search.view.vlogdt.hide_references_ouside_instance_path", value);
    }
    public static boolean getSearchViewVlogdtHideReferencesOutsideDesignContext() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("search.view.vlogdt.hide_references_ouside_instance_path");
    }
    
    public static void setSearchViewVlogdtHideNonTypeMatchingSpecializations(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("search.view.vlogdt.hide_non_type_matching_specializations", value);
    }
    
    public static boolean getSearchViewVlogdtHideGetterSetterUsages() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("search.view.vlogdt.hide_references_to_getter_setter");
    }
    public static void setSearchViewVlogdtHideGetterSetterUsages(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("search.view.vlogdt.hide_references_to_getter_setter", value);
    }
    
    public static boolean internalIsDisableNewHyperlinkTooltipEngine() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("disable.new.hyperlink.tooltip.engine");
    }
    /**
     * Internal purposes.
     */
    public static void internalSetDisableNewHyperlinkTooltipEngine(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("disable.new.hyperlink.tooltip.engine", value);
    }
    
    /**
     * getInt returns 0 when nothing is stored and no default is set.
     */
    public static int getCodeFormattingMaxLines() {
        return DVTPlugin.getDefault().getPreferenceStore().getInt("disable.codeformatting");
    }
    
    public static boolean isDetectIndentationEnabled() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("format.indent.auto_detect");
    }
        
    public static boolean isDatabaseUpdateTimeoutEnabled() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("ro.evvono.dvt.DATABASE_UPDATE_ENABLE");
    }
    
    public static int getDatabaseUpdateTimeout() {
        return DVTPlugin.getDefault().getPreferenceStore().getInt("ro.evvono.dvt.DATABASE_UPDATE");
    }

    public static boolean isPreserveClipboardContentEnabled() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("ro.evvono.dvt.PRESERVE_CLIPBOARD_CONTENT");
    }
    
    public static boolean getRegistersViewSortByAddress() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("registersview.sortByAddress");
    }
    public static void setRegistersViewSortByAddress(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("registersview.sortByAddress", value);
    }
    
    
    public static void setFactoryOverridesViewVlogHideUnusedOverrides(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("factoryOverridesView.hideUnusedOverrides", value);
    }    
    public static boolean getFactoryOverridesViewVlogHideUnusedOverrides() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("factoryOverridesView.hideUnusedOverrides");
    }
        
    public static void setFactoryOverridesViewVlogHideChainOverrides(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("factoryOverridesView.hideChainOverrides", value);
    }
    public static boolean getFactoryOverridesViewVlogHideChainOverrides() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("factoryOverridesView.hideChainOverrides");
    }
        
    public static void setFactoryOverridesViewVlogHideDirectOverrides(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("factoryOverridesView.hideDirectOverrides", value);
    }
    public static boolean getFactoryOverridesViewVlogHideDirectOverrides() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("factoryOverridesView.hideDirectOverrides");
    }
           
    public static void setFactoryOverridesViewShowInspectPanel(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("factoryOverridesView.showInspectPanel", value);
    }
    public static boolean getFactoryOverridesShowInspectPanel() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("factoryOverridesView.showInspectPanel");
    }
    
      
    public static boolean getConfigDBViewVlogHideUnassociatedSetters() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("configDBView.hideUnassociatedSetters");
    }
    public static void setConfigDBViewVlogHideUnassociatedSetters(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("configDBView.hideUnassociatedSetters", value);
    }
    
    public static boolean getConfigDBViewVlogHideUnassociatedGetters() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("configDBView.hideUnassociatedGetters");
    }
    public static void setConfigDBViewVlogHideUnassociatedGetters(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("configDBView.hideUnassociatedGetters", value);
    }
    
    public static boolean getConfigDBViewVlogHideAssociatedSettersAndGetters() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("configDBView.hideAssociatedSettersAndGetters");
    }
    public static void setConfigDBViewVlogHideAssociatedSettersAndGetters(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("configDBView.hideAssociatedSettersAndGetters", value);
    }
    
    public static boolean getConfigDBViewVlogSortByExecution() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("configDBView.sortByExec");
    }
    public static void setConfigDBViewVlogSortByExecution(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("configDBView.sortByExec", value);
    }
    
    public static boolean getConfigDBViewVlogHideReadOnlySetters() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("configDBView.hideReadOnlySetters");
    }
    public static void setConfigDBViewVlogHideReadOnlySetters(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("configDBView.hideReadOnlySetters", value);
    }
    
    // *************************** PowerFormat **************************    
    public static void setPowerFormatViewShowInspectPanel(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("powerFormatView.showInspectPanel", value);
    }
    public static boolean getPowerFormatShowInspectPanel() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("powerFormatView.showInspectPanel");
    }
    
    
    public static String getLogViewerIndexingLocationStrategy() {
        return DVTPlugin.getDefault().getPreferenceStore().getString("logViewer.indexing.location.strategy");
    }

    public static void setLogViewerIndexingLocationStrategy(String val) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("logViewer.indexing.location.strategy", val);
    }

    public static String getLogViewerCustomIndexingLocation() {
        return DVTPlugin.getDefault().getPreferenceStore().getString(LOGVIEWER_CUSTOM_INDEXING_LOCATION);
    }
    
    public static void setLogViewerCustomIndexingLocation(String val) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(LOGVIEWER_CUSTOM_INDEXING_LOCATION, val);
    }
    
    /**
     * The primitive result is boxed into Boolean, so this never returns null.
     */
    public static Boolean getLogViewerPreviewMessageAsFirstLine() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean(LOGVIEWER_PREVIEW_MESSAGE_AS_FIRST_LINE);
    }
    
    public static void setLogViewerPreviewMessageAsFirstLine(boolean val) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(LOGVIEWER_PREVIEW_MESSAGE_AS_FIRST_LINE, val);
    }
    
    
    public static boolean isLogViewerAutoDetectSimulatorEnabled() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean(LOGVIEWER_AUTO_DETECT_SIMULATOR_ENABLE);
    }
    
    public static void setLogViewerAutoDetectSimulatorEnable(boolean val) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(LOGVIEWER_AUTO_DETECT_SIMULATOR_ENABLE, val);
    }
    
    public static int getLogViewerAutoDetectSimulatorTimeout() {
        return DVTPlugin.getDefault().getPreferenceStore().getInt(LOGVIEWER_AUTO_DETECT_SIMULATOR_TIMEOUT);
    }
    
    public static void setLogViewerAutoDetectSimulatorTimeout(int val) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(LOGVIEWER_AUTO_DETECT_SIMULATOR_TIMEOUT, val);
    }
    
    /**
     * These are the allowed conversion types. The predefined lists below use only "command".
     */
    public static final String[] WAVEFORM_VIEWER_CONVERSION_TYPE_VAL = new String[] { "command",
            "script" };
    
    /**
     * The three predefined lists are parallel and ';'-separated. The entry at index i of each one
     * belongs to the same extension, so adding or reordering one means editing all three in the
     * same order. Each list has four entries.
     */
    public static final String WAVEFORM_VIEWER_PREDEFINED_EXTENSION_ITEMS = "FSDB;TRN;VPD;WLF";    
    public static final String WAVEFORM_VIEWER_PREDEFINED_CONFIGURATION_TYPES = "command;command;command;command";
    /**
     * ${dump_file} is a placeholder in each command. None of these entries may contain ';',
     * because that character splits the list.
     */
    public static final String WAVEFORM_VIEWER_PREDEFINED_CONFIGURATIONS = "$VERDI_HOME/bin/fsdb2vcd ${dump_file} -o /dev/stdout;" + 
                                                                                    "$XCELIUM_HOME/tools/bin/simvisdbutil -VCD -64bit -overwrite -output /dev/stdout ${dump_file};" + 
                                                                                    "$VCS_HOME/bin/vpd2vcd ${dump_file};" + 
                                                                                    "$MTI_HOME/bin/wlf2vcd -o /dev/stdout ${dump_file}";
    
    public static String[] getWaveformViewerPredefinedExtensionItems() {
        return WAVEFORM_VIEWER_PREDEFINED_EXTENSION_ITEMS.split(";");
    }
    
    public static String[] getWaveformViewerPredefinedConfigurations() {
        return WAVEFORM_VIEWER_PREDEFINED_CONFIGURATIONS.split(";");
    }
    
    public static String[] getWaveformViewerPredefinedConfigurationTypes() {
        return WAVEFORM_VIEWER_PREDEFINED_CONFIGURATION_TYPES.split(";");
    }
    
    /**
     * An empty or missing preference gives an empty array rather than [""], which is what "".split
     * would return.
     */
    public static String[] getWaveformViewerExtensions() {
        
        String waveformViewerExtensions = DVTPlugin.getDefault().getPreferenceStore().getString(WAVEFORM_VIEWER_EXTENSIONS);
        
        if (waveformViewerExtensions == null || waveformViewerExtensions.isEmpty()) {
            return new String[] {};
        }
        
        return waveformViewerExtensions.split(";");
    }
    
    public static String[] getWaveformViewerVcdConversion() {
        
        String waveformViewerVcdConversion = DVTPlugin.getDefault().getPreferenceStore().getString(WAVEFORM_VIEWER_VCD_CONVERSION);
        
        if (waveformViewerVcdConversion == null || waveformViewerVcdConversion.isEmpty()) {
            return new String[] {};
        }
        
        return waveformViewerVcdConversion.split(";");
    }
    
    public static String[] getWaveformViewerConversionType() {
        
        String waveformViewerVcdConversion = DVTPlugin.getDefault().getPreferenceStore().getString(WAVEFORM_VIEWER_CONVERSION_TYPE);
        
        if (waveformViewerVcdConversion == null || waveformViewerVcdConversion.isEmpty()) {
            return new String[] {};
        }
        
        return waveformViewerVcdConversion.split(";");
    }
    
    /**
     * Extensions and commands are matched by position. The search covers only as many entries as
     * the shorter list has, matches case-insensitively, returns the first hit, and returns null
     * when nothing matches. A conversion type is not consulted here.
     */
    public static String getExtensionConversionCommand(String extension) {
        
        String[] waveformExtensions = getWaveformViewerExtensions();
        String[] waveformVcdConversion = getWaveformViewerVcdConversion();
        
        for (int i = 0; i < Math.min(waveformExtensions.length, waveformVcdConversion.length); i++) {
            if (waveformExtensions[i].equalsIgnoreCase(extension)) {
                return waveformVcdConversion[i];
            }
        }
        
        return null;
    }
    
    /**
     * Same lookup over the built-in lists, so for example "fsdb" matches "FSDB" and gets the first
     * command.
     */
    public static String getPredefinedExtensionConversionCommand(String extension) {
        
        String[] waveformExtensions = getWaveformViewerPredefinedExtensionItems();
        String[] waveformVcdConversion = getWaveformViewerPredefinedConfigurations();
        
        for (int i = 0; i < Math.min(waveformExtensions.length, waveformVcdConversion.length); i++) {
            if (waveformExtensions[i].equalsIgnoreCase(extension)) {
                return waveformVcdConversion[i];
            }
        }
        
        return null;
    }
    
    /**
     * Registers defaults only. A value the user has stored still takes precedence, and these
     * values are what the getters return when nothing is stored.
     */
    public static void setDefaultExternalConversion() {
        DVTPlugin.getDefault().getPreferenceStore().setDefault(WAVEFORM_VIEWER_EXTENSIONS, WAVEFORM_VIEWER_PREDEFINED_EXTENSION_ITEMS);
        DVTPlugin.getDefault().getPreferenceStore().setDefault(WAVEFORM_VIEWER_CONVERSION_TYPE, WAVEFORM_VIEWER_PREDEFINED_CONFIGURATION_TYPES);
        DVTPlugin.getDefault().getPreferenceStore().setDefault(WAVEFORM_VIEWER_VCD_CONVERSION, WAVEFORM_VIEWER_PREDEFINED_CONFIGURATIONS);
    }
    
    // *************************** Waveform Viewer ********************************************
    public static final String WAVEFORM_VIEWER_THEME = "waveformviewer.theme";
    /**
     * The default theme value comes from the SYNCED_WITH_THEME entry.
     */
    public static final String WAVEFORM_VIEWER_THEME_VAL = WaveformViewerThemes.SYNCED_WITH_THEME.getValue();
    
    public static void setWaveformViewerTheme(String theme) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(WAVEFORM_VIEWER_THEME, theme);
    }
    
    public static String getWaveformViewerTheme() {
        return DVTPlugin.getDefault().getPreferenceStore().getString(WAVEFORM_VIEWER_THEME);
    }
    
}
