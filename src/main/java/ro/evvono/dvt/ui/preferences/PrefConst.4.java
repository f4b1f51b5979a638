package ro.evvono.dvt.ui.preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Preference keys, default values and accessors for the plugin's preference store: formatting options, task tags
 * and the visibility settings of several views.
 */
public class PrefConst {

	// CSOFF: VisibilityModifier

	/** First delimiter in a list of strings separated with ';'. */
	public static final Pattern FIRST_DELIMITER = Pattern.compile("^;"); //$NON-NLS-1$

	/**
	 * The position in this array is the value getTaskTagPriorityIndex returns: "Low" is 0,
	 * "Normal" is 1, "High" is 2. Reordering it changes those indexes.
	 */
	public static final String[] TASK_PRIORITIES = {"Low", "Normal", "High"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	public static final String CF_INDENT_OPEN_SCOPE_MACROS_DEFAULT_VALUE = ""; //$NON-NLS-1$

	public static final String CF_INDENT_CLOSE_SCOPE_MACROS = "format.indent.close_scope_macros"; //$NON-NLS-1$

	public static final String CF_INDENT_CLOSE_SCOPE_MACROS_DEFAULT_VALUE = ""; //$NON-NLS-1$

	public static final String CF_INDENT_ASSUME_IMPLICIT_SEMI_MACROS = "format.indent.assume_implicit_semi_macros"; //$NON-NLS-1$

	public static final boolean CF_INDENT_ASSUME_IMPLICIT_SEMI_MACROS_DEFAULT_VALUE = false;

	public static final String CF_VERTICAL_ALIGN = "format.vertical_align"; //$NON-NLS-1$

	public static final boolean CF_VERTICAL_ALIGN_DEFAULT_VALUE = false;

	public static final String CF_VERTICAL_ALIGN_INDEPENDENT_IFDEFS = "format.vertical_align.independent_ifdefs"; //$NON-NLS-1$

	public static final boolean CF_VERTICAL_ALIGN_INDEPENDENT_IFDEFS_DEFAULT_VALUE = false;

	public static final String CF_VERTICAL_ALIGN_TOKENS = "format.vertical_align.tokens"; //$NON-NLS-1$

	/**
	 * Each token list is separated with ",". The Verilog, VHDL and e defaults all share the single
	 * key CF_VERTICAL_ALIGN_TOKENS.
	 */
	public static final String CF_VERTICAL_ALIGN_TOKENS_DEFAULT_VLOG_VALUE = "=,<=";

	public static final String CF_VERTICAL_ALIGN_TOKENS_DEFAULT_VHDL_VALUE = ":=,<=,=>"; //$NON-NLS-1$

	public static final String CF_VERTICAL_ALIGN_TOKENS_DEFAULT_E_VALUE = "=,=="; //$NON-NLS-1$

	public static final String CF_VERTICAL_ALIGN_CONSECUTIVE_LINES = "format.vertical_align.consecutive_lines"; //$NON-NLS-1$

	public static final boolean CF_VERTICAL_ALIGN_CONSECUTIVE_LINES_DEFAULT_VALUE = false;

	public static final String CF_VERTICAL_ALIGN_SL_COMMENTS = "format.vertical_align.sl_comments"; //$NON-NLS-1$

	public static final boolean VERTICAL_ALIGN_SL_COMMENTS_DEFAULT_VALUE = false;

	public static final String CF_VERTICAL_ALIGN_PAREN = "format.vertical_align.paren"; //$NON-NLS-1$

	public static final boolean VERTICAL_ALIGN_PAREN_DEFAULT_VALUE = false;

	public static final String CF_VERTICAL_ALIGN_CURLY = "format.vertical_align.curly"; //$NON-NLS-1$

	public static final boolean VERTICAL_ALIGN_CURLY_DEFAULT_VALUE = false;

	public static final String CF_VERTICAL_ALIGN_VREGEX = "format.vertical_align.vregex"; //$NON-NLS-1$

	public static final String VERTICAL_ALIGN_VREGEX_DEFAULT_VALUE = "";

	public static final String CF_VERTICAL_ALIGN_VREGEX_COMPACT_WS = "format.vertical.align.vregex.compact.whitespace"; //$NON-NLS-1$

	public static final boolean CF_VERTICAL_ALIGN_VREGEX_COMPACT_WS_DEFAULT_VALUE = false;

	public static final String CF_LINE_WRAP = "format.line_wrap"; //$NON-NLS-1$

	public static final boolean CF_LINE_WRAP_DEFAULT_VALUE = false;

	public static final String CF_LINE_WRAP_THRESHOLD = "format.line_wrap.threshold"; //$NON-NLS-1$

	/**
	 * The threshold is a column count; the preview page uses its own default of 50 instead.
	 */
	public static final int CF_LINE_WRAP_THRESHOLD_DEFAULT_VALUE = 80;

	public static final String CF_LINE_WRAP_SL_COMMENTS = "format.line_wrap.sl_comments"; //$NON-NLS-1$

	public static final boolean CF_LINE_WRAP_SL_COMMENTS_DEFAULT_VALUE = false;

	public static final String CF_LINE_WRAP_ML_COMMENTS = "format.line_wrap.ml_comments"; //$NON-NLS-1$

	public static final boolean CF_LINE_WRAP_ML_COMMENTS_DEFAULT_VALUE = false;

	public static final String CF_EXTERNAL = "format.external"; //$NON-NLS-1$

	public static final boolean CF_EXTERNAL_DEFAULT_VALUE = false;

	public static final String CF_EXTERNAL_COMMAND = "format.external.command"; //$NON-NLS-1$

	/** Format a code using the external formatter. */
	public static final String CF_EXTERNAL_COMMAND_DEFAULT_VALUE = "format_code %f"; //$NON-NLS-1$

	public static final String CF_PRE_EXTERNAL = "format.pre_external"; //$NON-NLS-1$

	public static final boolean CF_PRE_EXTERNAL_DEFAULT_VALUE = false;

	public static final String CF_PRE_EXTERNAL_COMMAND = "format.pre_external.command"; //$NON-NLS-1$

	public static final String CF_PRE_EXTERNAL_COMMAND_DEFAULT_VALUE = "pre_format_code %f"; //$NON-NLS-1$

	public static final String CF_POST_EXTERNAL = "format.post_external"; //$NON-NLS-1$

	public static final boolean CF_POST_EXTERNAL_DEFAULT_VALUE = false;

	public static final String CF_POST_EXTERNAL_COMMAND = "format.post_external.command"; //$NON-NLS-1$

	public static final String CF_POST_EXTERNAL_COMMAND_DEFAULT_VALUE = "post_format_code %f"; //$NON-NLS-1$

	public static final String CF_PREVIEW_SHOW_INVISIBLE_CHARACTERS = "format.preview.show_invisible_characters"; //$NON-NLS-1$

	public static final boolean CF_PREVIEW_SHOW_INVISIBLE_CHARACTERS_DEFAULT_VALUE = false;

	public static final String CF_PREVIEW_LINE_WRAP_THRESHOLD = "format.preview.line_wrap_threshold"; //$NON-NLS-1$

	public static final int CF_PREVIEW_LINE_WRAP_THRESHOLD_DEFAULT_VALUE = 50;

	/**
	 * These three strings are choice values, not preference keys, so they must match the stored
	 * text exactly, case included.
	 */
	public static final String CF_AUTOFORMAT_ON_PASTE_DISABLED = "Disabled"; //$NON-NLS-1$

	public static final String CF_AUTOFORMAT_ON_PASTE_ONLY_INDENT = "Only indent"; //$NON-NLS-1$

	public static final String CF_AUTOFORMAT_ON_PASTE_FULL_FORMAT = "Full formatting"; //$NON-NLS-1$


	/**
	 * Moves the task tag settings from the old per-language preference nodes into the plugin's preference store.
	 */
	public static void migrateTaskTags(){

		List<String> taskTagsNames = new ArrayList<String>();
		List<String> taskTagsPriorities = new ArrayList<String>();
		boolean caseSensitive = true;

		// Only these three nodes are migrated; any other node keeps its own task tag keys.
		final List<String> ids = Arrays.asList(new String[]{"ro.evvono.edt", "ro.evvono.vlogdt", "ro.evvono.vhdldt"});

		for (final String id : ids) {
			IEclipsePreferences store = DVTPlugin.getDefault().getPreferences(id);

			if (store == null){
				continue;
			}

			String oldTags = store.get("taskTags", null); //$NON-NLS-1$

			if ((oldTags == null) || oldTags.isEmpty()){
				continue;
			}

			final String[] oldTagsList = oldTags.split(";");

			String oldPriorities = store.get("taskTagsPriorities", null); //$NON-NLS-1$

			if ((oldPriorities == null) || oldPriorities.isEmpty()){
				continue;
			}

			final String[] oldPrioritiesList = oldPriorities.split(";");

			if (oldPrioritiesList.length != oldTagsList.length){
				continue;
			}

			// The merged flag is true only if every migrated node was case sensitive; a single
			// node set to false turns the result insensitive. A node without the key counts as
			// true.
			caseSensitive = caseSensitive && store.getBoolean("taskTagsCase", true);

			// Names and priorities are appended together, and only after the length check above,
			// so the two lists stay the same length and pair up by index.
			taskTagsNames.addAll(Arrays.asList(oldTagsList));
			taskTagsPriorities.addAll(Arrays.asList(oldPrioritiesList));

			// Delete previous old settings.
			store.remove("taskTags");
			store.remove("taskTagsPriorities");
			store.remove("taskTagsCase");

			// A failed flush is ignored, so the removal may not be saved and the node can be
			// migrated again on a later run. Tags already in the plugin store would then get a
			// second copy.
			try {
				store.flush();
			} catch (final BackingStoreException e) {
			}
		}

		// When nothing was collected the plugin store is left alone, including the "taskTagsCase"
		// key.
		if (taskTagsNames.isEmpty()){
			return;
		}

		// Prepare the general pairing as a map.
		final Map<String, String> uniqueMap = new TreeMap<String, String>();

		// Both lists always have the same size here; the minimum only guards the index.
		for (int i = 0; i < Math.min(taskTagsNames.size(), taskTagsPriorities.size()); i++) {
			uniqueMap.put(taskTagsNames.get(i), taskTagsPriorities.get(i));
		}

		// Add the old Values at the end of other values, to not modify any
		// possible existing values.

		String taskTagsString = DVTPlugin.getDefault().getPreferenceStore().getString("taskTags");

		if (taskTagsString == null){
			taskTagsString = ""; //$NON-NLS-1$
		}

		final StringBuilder tagsStringBuilder = new StringBuilder(taskTagsString);

		String taskTagsPrioritiesString = DVTPlugin.getDefault().getPreferenceStore().getString(
				"taskTagsPriorities");

		if (taskTagsPrioritiesString == null){
			taskTagsPrioritiesString = ""; //$NON-NLS-1$
		}

		final StringBuilder priorityStringBuilder = new StringBuilder(taskTagsPrioritiesString);

		for (final Map.Entry<String, String> entry : uniqueMap.entrySet()) {
			tagsStringBuilder.append(";").append(entry.getKey());
			priorityStringBuilder.append(";").append(entry.getValue());
		}

		// Remove the leading delimiter.
		taskTagsString = DVTStringUtil.replaceFirst(FIRST_DELIMITER, tagsStringBuilder.toString(), ""); //$NON-NLS-1$

		// Priorities are trimmed the same way, so the two strings still match index by index.
		taskTagsPrioritiesString = DVTStringUtil.replaceFirst(FIRST_DELIMITER, priorityStringBuilder.toString(), ""); //$NON-NLS-1$

		// These values go to the plugin store, not the per-language nodes read above.
		DVTPlugin.getDefault().getPreferenceStore().setValue("taskTags", taskTagsString);
		DVTPlugin.getDefault().getPreferenceStore().setValue("taskTagsPriorities",
				taskTagsPrioritiesString);
		DVTPlugin.getDefault().getPreferenceStore().setValue("taskTagsCase", caseSensitive);
	}

	/**
	 * @return the set of task tags
	 */
	public static String[] getTaskTagsNames(){
		final String taskTags = DVTPlugin.getDefault().getPreferenceStore().getString("taskTags"); //$NON-NLS-1$

		// An empty string would split into one empty tag, so an empty array is returned for it
		// instead.
		if ((taskTags == null) || taskTags.isEmpty()){
			return new String[0];
		}

		// Split a string into multiple task tags.
		return taskTags.split(";");
	}

	/**
	 * @return the set of task tag priorities
	 */
	public static String[] getTaskTagsPriorities(){
		final String taskTagsPriorities = DVTPlugin.getDefault().getPreferenceStore().getString("taskTagsPriorities"); //$NON-NLS-1$

		// The same empty-value rule as for the names; an empty string returns an empty array.
		if ((taskTagsPriorities == null) || taskTagsPriorities.isEmpty()){
			return new String[0];
		}

		return taskTagsPriorities.split(";");
	}

	public static String[] getDefaultTaskTags(){
		// With no empty check, an empty default gives a one-element array holding "".
		return DVTPlugin.getDefault().getPreferenceStore().getDefaultString("taskTags").split(";"); //$NON-NLS-1$
	}

	public static String[] getDefaultTaskTagsPriorities(){
		// Like the tag defaults, an empty default gives {""} rather than an empty array.
		return DVTPlugin.getDefault().getPreferenceStore().getDefaultString("taskTagsPriorities").split(";"); //$NON-NLS-1$
	}

	public static void setDefaultTaskTags(){
		// The two defaults must have the same number of ";" separated entries, four here, so each
		// tag has a priority. Each priority must be one of TASK_PRIORITIES.
		DVTPlugin.getDefault().getPreferenceStore().setDefault("taskTags", "TODO;FIXME;XXX;HINT");
		DVTPlugin.getDefault().getPreferenceStore().setDefault("taskTagsPriorities", "Normal;High;Low;Low");
		DVTPlugin.getDefault().getPreferenceStore().setDefault("taskTagsCase", false);
		DVTPlugin.getDefault().getPreferenceStore().setDefault("taskTagsHide", false);
	}

	/**
	 * Get the index of a specified priority.
	 *
	 * @param priority
	 *            a String representing the priority.
	 * @return the index, or -1 if the priority was not found.
	 */
	public static int getTaskTagPriorityIndex(final String priority){

		// The match is exact and case sensitive: "high" is not found and gives -1. A null priority
		// gives -1 too, since equals on a null argument returns false.
		for (int i = 0; i < TASK_PRIORITIES.length; i++) {
			if (TASK_PRIORITIES[i].equals(priority)){
				return i;
			}
		}

		return -1;
	}

	/**
	 * @param taskTag
	 *            a task tag to be checked if it is present in the preferences
	 * @return the task tag priority if the task tag is in the preferences, <code>null</code> otherwise
	 */
	public static String getTaskTagPriority(final String taskTag){

		final String[] taskTags = getTaskTagsNames();
		final String[] taskTagsPriorities = getTaskTagsPriorities();

		// Only indexes present in both arrays are checked, so a tag with no priority entry returns
		// null, just like an unknown tag.
		for (int i = 0; i < Math.min(taskTags.length, taskTagsPriorities.length); i++) {
			// The case flag is read from the store again for each tag checked, so a change during
			// the loop takes effect for the remaining tags.
			if (PrefConst.getTaskTagsCaseSensitive()){
				if (taskTags[i].equals(taskTag)){
					return taskTagsPriorities[i];
				}
			} else {
				// This is the branch taken with the default settings, since "taskTagsCase"
				// defaults to false.
				if (taskTags[i].equalsIgnoreCase(taskTag)){
					return taskTagsPriorities[i];
				}
			}
		}

		// When a tag appears twice, the first entry wins because the loop returns on the first
		// match.
		return null;
	}

	/**
	 * @return true if the task tag search is case sensitive
	 */
	public static boolean getTaskTagsCaseSensitive(){
		// A key with no stored value and no default reads as false, the preference store's usual
		// boolean default.
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("taskTagsCase"); //$NON-NLS-1$
	}

	/**
	 * @return true if the task tags should not be visible in the source code
	 */
	public static boolean getHideTaskTags(){
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("taskTagsHide"); //$NON-NLS-1$
	}

    public static boolean getTypesViewSortByType() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typesViewSortByType"); //$NON-NLS-1$
    }

	/**
	 * Sets the "Sort By Type" toggle value in the types view.
	 */
	public static void setTypesViewSortByType(final boolean b) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("typesViewSortByType", b);
    }

    /**
     * Set the value of sync with hierarchy action of the types view
     *
     * @param value
     *            the value
     */
    public static void setTypesViewSyncWithHierarchy(final boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("typesViewSyncWithHierarchy", value);
    }

    /**
     * @return the value of sync with hierarchy preference
     */
    public static boolean getTypesViewSyncWithHierarchy() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typesViewSyncWithHierarchy"); //$NON-NLS-1$
    }

	/**
	 * @return the types view show ports toggle action state.
	 */
	public static boolean getTypesViewShowPorts() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typesview.showPorts");
	}

	/**
	 * @return the types view show ports below toggle action state.
	 */
	public static boolean getTypesViewShowPortsBelow() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typesview.showPortsBelow");
	}

	/**
	 * Sets the value.
	 *
	 * @param value
	 *            the value
	 */
	public static void setTypesViewShowPorts(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typesview.showPorts", value);
	}

	/**
	 * Sets the value.
	 *
	 * @param value
	 *            the value
	 */
	public static void setTypesViewShowPortsBelow(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typesview.showPortsBelow", value);
	}

    /* MACROS VIEW */

	// VLOG

	/**
	 * @return Hide lazy evaluated if, ifndef, ifdef. virtual code guard macros toggle action state.
	 */
	public static boolean getMacrosViewVlogdtHideIfndefGuardsLazy() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("macrosViewVlogdtHideIfndefGuardsLazy");
	}

	/**
	 * Sets "Hide lazy evaluated if, ifndef, ifdef. virtual code guard macros" flag value.
	 */
	public static void setMacrosViewVlogdtHideIfndefGuardsLazy(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("macrosViewVlogdtHideIfndefGuardsLazy", value);
	}

	/**
	 * @return Hide lazy evaluated config undefined macros toggle action state.
	 */
	public static boolean getMacrosViewVlogdtHideConfigUnDefinedLazy() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("macrosViewVlogdtHideConfigUnDefinedLazy");
	}

	/**
	 * Sets "Hide lazy evaluated config undefined macros" flag value
	 */
	public static void setMacrosViewVlogdtHideConfigUnDefinedLazy(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("macrosViewVlogdtHideConfigUnDefinedLazy", value);
	}

	/**
	 * @return Hide lazy evaluated macros which have replacement toggle action state.
	 */
	public static boolean getMacrosViewVlogdtHideReplacementLazy() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("macrosViewVlogdtHideReplacementLazy");
	}

	/**
	 * Sets "Hide lazy evaluated macros which have replacement" flag value
	 */
	public static void setMacrosViewVlogdtHideHasReplacementLazy(final boolean value) {
		// The method name says "HasReplacement", but it writes the same key that
		// getMacrosViewVlogdtHideReplacementLazy reads.
		DVTPlugin.getDefault().getPreferenceStore().setValue("macrosViewVlogdtHideReplacementLazy", value);
	}

    public static boolean getSearchViewHideConstraintModes() {
        // This key contains "Vlogdt" although the accessor name has no language in it; a rename
        // must keep the stored key so saved settings still load.
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("searchViewVlogdtHideConstraintModes"); //$NON-NLS-1$
    }

	/**
	 * Sets "Hide the search constraint modes" flag value
	 */
	public static void setSearchViewHideConstraintModes(final boolean b) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("searchViewVlogdtHideConstraintModes", b);
    }

    public static boolean getSearchViewHideRandModes() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("searchViewVlogdtHideRandModes"); //$NON-NLS-1$
    }

	/**
	 * Sets "Hide the search random modes" flag value
	 */
	public static void setSearchViewHideRandModes(final boolean b) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("searchViewVlogdtHideRandModes", b);
    }

    public static boolean getChecksViewSortByType() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("checksViewSortByType"); //$NON-NLS-1$
    }

	/**
	 * Sets "Sort by type" flag value.
	 */
	public static void setChecksViewSortByType(final boolean b) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("checksViewSortByType", b); //$NON-NLS-1$
    }

	/**
	 * @return "Hide e expect" flag value
	 */
	public static boolean getChecksViewEdtHideExpects() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("checksViewEdtHideExpects");
	}

	/**
	 * Sets "Hide e expects".
	 */
	public static void setChecksViewEdtHideExpects(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("checksViewEdtHideExpects", value);
	}

	/**
	 * @return "Hide e assumptions" flag value
	 */
	public static boolean getChecksViewEdtHideAssumptions() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("checksViewEdtHideAssumptions");
	}

	/**
	 * Sets "Hide e assumptions".
	 */
	public static void setChecksViewEdtHideAssumptions(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("checksViewEdtHideAssumptions", value);
	}

	/**
	 * @return "Hide e checks" flag value
	 */
	public static boolean getChecksViewEdtHideChecks() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("checksViewEdtHideChecks");
	}

	/**
	 * Sets "Hide e checks".
	 */
	public static void setChecksViewEdtHideChecks(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("checksViewEdtHideChecks", value);
	}

	/**
	 * @return "Hide e assertions" flag value
	 */
	public static boolean getChecksViewEdtHideAssertions() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("checksViewEdtHideAssertions");
	}

	/**
	 * Sets "Hide e assertions".
	 */
	public static void setChecksViewEdtHideAssertions(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("checksViewEdtHideAssertions", value);
	}

	/**
	 * @return "Hide vlog concurrent assumptions" flag value
	 */
	public static boolean getChecksViewVlogdtHideConcurrentAssumptions() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("checksViewVlogdtHideConcurrentAssumptions");
	}

	/**
	 * Sets "Hide vlog concurrent assumptions".
	 */
	public static void setChecksViewVlogdtHideConcurrentAssumptions(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("checksViewVlogdtHideConcurrentAssumptions", value);
	}

	/**
	 * @return "Hide vlog immediate assumptions" flag value
	 */
	public static boolean getChecksViewVlogdtHideImmediateAssumptions() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("checksViewVlogdtHideImmediateAssumptions");
	}

	/**
	 * Sets "Hide vlog immediate assumptions".
	 */
	public static void setChecksViewVlogdtHideImmediateAssumptions(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("checksViewVlogdtHideImmediateAssumptions", value);
	}

	/**
	 * @return "Hide vlog concurrent assertions" flag value
	 */
	public static boolean getChecksViewVlogdtHideConcurrentAssertions() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("checksViewVlogdtHideConcurrentAssertions");
	}

	/**
	 * Sets "Hide vlog concurrent assertions".
	 */
	public static void setChecksViewVlogdtHideConcurrentAssertions(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("checksViewVlogdtHideConcurrentAssertions", value);
	}

	/**
	 * @return "Hide vlog immediate assertions" flag value
	 */
	public static boolean getChecksViewVlogdtHideImmediateAssertions() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("checksViewVlogdtHideImmediateAssertions");
	}

	/**
	 * Sets "Hide vlog immediate assertions".
	 */
	public static void setChecksViewVlogdtHideImmediateAssertions(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("checksViewVlogdtHideImmediateAssertions", value);
	}

	/**
	 * @return "Hide vlog expects" flag value
	 */
	public static boolean getChecksViewVlogdtHideExpects() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("checksViewVlogdtHideExpects");
	}

	/**
	 * Sets "Hide vlog expects".
	 */
	public static void setChecksViewVlogdtHideExpects(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("checksViewVlogdtHideExpects", value);
	}

	/**
	 * @return "Sort by type" flag of the coverage items
	 */
    public static boolean getCoverageViewSortByType() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("coverageViewSortByType"); //$NON-NLS-1$
    }

	/**
	 * Sets "Sort by type" flag value.
	 */
	public static void setCoverageViewSortByType(final boolean b) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("coverageViewSortByType", b); //$NON-NLS-1$
    }

	/**
	 * @return the layers view "Show supertypes layers" toggle state.
	 */
	public static boolean getLayersViewShowVlogSupertypeLayers() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("layersview.vlog.showSuperTypeLayers");
	}

	/**
	 * @return the layers view "Show subtypes layers" toggle state.
	 */
	public static boolean getLayersViewShowVlogSubtypeLayers() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("layersview.vlog.showSubTypeLayers");
	}

	/**
	 * @return the layers view "Show type layers" toggle state.
	 */
	public static boolean getLayersViewShowVlogTypeLayers() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("layersview.vlog.showTypeLayers");
	}

	/**
	 * Sets the value for layers view "show supertypes layers" toggle state.
	 *
	 * @param value
	 *            the value
	 */
	public static void setLayersViewShowVlogSupertypeLayers(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("layersview.vlog.showSuperTypeLayers", value);
	}

	/**
	 * Sets the value layers view "show subtypes layers" toggle state.
	 *
	 * @param value
	 *            the value
	 */
	public static void setLayersViewShowVlogSubtypeLayers(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("layersview.vlog.showSubTypeLayers", value);
	}

	/**
	 * Sets the value for layers view "show type layers" toggle state.
	 *
	 * @param value
	 *            the value
	 */
	public static void setLayersViewShowVlogTypeLayers(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("layersview.vlog.showTypeLayers", value);
	}

	/**
	 * @return true if supertype layers should be displayed
	 */
	public static boolean getLayersViewShowESupertypeLayers() {
		// Only the getter exists for the e supertype layers key; its value comes from the store's
		// default or from other code.
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("layersview.e.showSuperTypeLayers");
	}

}
