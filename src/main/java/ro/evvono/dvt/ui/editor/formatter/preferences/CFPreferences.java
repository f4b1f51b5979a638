/*
 * Reads and writes formatter settings for one language through an Eclipse preference store.
 * Subclasses supply the plugin whose store is used and declare which option groups the language
 * supports. Most getters look up a key on every call, and many first check one of those
 * declarations. An unsupported option then reads as leave-as-is, false, an empty string or null.
 * Two name-keyed maps hold definitions whose enabled flags are reset from a comma-separated store
 * string and can be written back the same way. Other string settings are parsed into cached sets
 * and a list, which stay empty until the matching refresh method runs.
 */
package ro.evvono.dvt.ui.editor.formatter.preferences;

import de.cau.cs.kieler.core.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.editor.formatter.DVTContentFormatter;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExBaseDefinition;
import ro.evvono.dvt.ui.preferences.PrefConst;

public abstract class CFPreferences {
	/**
	 * Caches filled only by the refresh methods; each refresh clears and refills the same object,
	 * so a caller holding a returned set or list sees later refreshes.
	 */
	protected Set<String> addWSBeforePref;
	protected Set<String> addWSAfterPref;
	protected Set<String> ignoreLinesStartingWithPref;
	protected Set<String> noIndentKeywordsPref;
	protected List<String> verticalAlignTokensPref;

	/**
	 * Keyed by the name written in the store string. readNoIndentPref looks entries up by that
	 * key, while getNoIndentPrefString writes getName(), so the round trip needs each key to equal
	 * its definition's name. The insertion order of the LinkedHashMap fixes the order of the
	 * serialized string.
	 */
	protected LinkedHashMap<String, CFNoIndentDefinition> fAllNoIndentKeywordsPref;
	/**
	 * Same key and name rule as the no-indent map; iteration follows insertion order.
	 */
	protected LinkedHashMap<String, CFVRegExBaseDefinition> fAllVRegExPref;

	/**
	 * Each map is created before it is read, because the read methods iterate it; a subclass can
	 * override the init methods to fill the maps. readNoIndentPref returns at once on the empty
	 * map the base init creates. The cached sets and list are created after the reads, so the
	 * reads must not touch them.
	 */
	protected CFPreferences() {
		initAllNoIndentKeywordsPref();
		readNoIndentPref();
		initAllVRegExPref();
		readVRegExPref();

		addWSBeforePref = new HashSet<>();
		addWSAfterPref = new HashSet<>();
		ignoreLinesStartingWithPref = new HashSet<>();
		noIndentKeywordsPref = new HashSet<>();
		verticalAlignTokensPref = new ArrayList<>();
	}

	public abstract String getPreviewFileName();

	public abstract String getPreviewFileNameExtension();

	public boolean hasIndentOptions() {
		return true;
	}

	public boolean hasLineWrappingOptions() {
		return true;
	}

	public abstract boolean hasAddWhitespaceOptions();

	public abstract boolean hasRemoveNLOptions();

	public abstract boolean hasCapitalizationOptions();

	public abstract String getBeginKeywordText();

	public abstract boolean hasBeginPrefNewLineAndIndent();

	public abstract boolean hasElseOptions();

	public abstract boolean hasParametersOptions();

	public abstract boolean hasPreprocessingOptions();

	public abstract boolean hasIndentMLCommentsOptions();

	public abstract boolean hasIndentSkipAssignsOptions();

	public abstract boolean hasIndentSkipMLMacroDefsOptions();

	public abstract boolean hasIndentAssumeImplicitSemiMacrosOptions();

	public boolean hasNoIndentKeywordsOptions() {
		// With the base initAllNoIndentKeywordsPref the map is empty, so this is false unless a
		// subclass adds definitions.
		if (fAllNoIndentKeywordsPref != null && fAllNoIndentKeywordsPref.size() > 0) {
			return true;
		}
		return false;
	}

	public LinkedHashMap<String, CFNoIndentDefinition> getAllNoIndentKeywordsPref() {
		return fAllNoIndentKeywordsPref;
	}

	public abstract boolean hasImplicitSemiOptions();

	public abstract boolean hasScopeMacrosOptions();

	public abstract boolean hasAddNewLineAfterBeginAndBeforeEnd();

	public abstract boolean hasAddNewLineAfterEnd();

	public boolean hasVRegExOptions() {
		if (fAllVRegExPref != null && fAllVRegExPref.size() > 0) {
			return true;
		}
		return false;
	}

	public abstract boolean hasVIndependentIfdefs();

	public abstract boolean hasVParenOptions();

	public abstract boolean hasVCurlyOptions();

	public abstract boolean hasVRegExCompactWSOptions();

	public abstract boolean hasFixWhitespaceAfterCodeMarkerInExpansion();

	protected abstract AbstractUIPlugin getDefaultPlugin();

	protected abstract IPreferenceStore getPluginCombinedPreferenceStore();

	protected IPreferenceStore getPreferenceStore() {
		return getDefaultPlugin().getPreferenceStore();
	}

	public boolean getBooleanProperty(final String propertyID) {
		return getPreferenceStore().getBoolean(propertyID);
	}

	public int getIntegerProperty(final String propertyID) {
		return getPreferenceStore().getInt(propertyID);
	}

	public String getStringProperty(final String propertyID) {
		return getPreferenceStore().getString(propertyID);
	}

	public boolean isCapitalizationKeyworsLeaveAsIs() {
		if (!hasCapitalizationOptions()) {
			return true;
		}
		// When the language has no capitalization options, the result falls back to leave as is.
		if (getIntegerProperty("format.capitalization.keywords") == PrefConst.CF_CAPITALIZATION_LEAVE_AS_IS) {
			return true;
		}
		return false;
	}

	public boolean isCapitalizationKeyworsUpper() {
		if (!hasCapitalizationOptions()) {
			return false;
		}
		if (getIntegerProperty("format.capitalization.keywords") == PrefConst.CF_CAPITALIZATION_UPPER) {
			return true;
		}
		return false;
	}

	public boolean isCapitalizationKeyworsLower() {
		if (!hasCapitalizationOptions()) {
			return false;
		}
		if (getIntegerProperty("format.capitalization.keywords") == PrefConst.CF_CAPITALIZATION_LOWER) {
			return true;
		}
		return false;
	}

	public boolean isCapitalizationDataTypesLeaveAsIs() {
		if (!hasCapitalizationOptions()) {
			return true;
		}
		// Same pattern as the keyword checks, on the data-type key.
		if (getIntegerProperty("format.capitalization.data_types") == PrefConst.CF_CAPITALIZATION_LEAVE_AS_IS) {
			return true;
		}
		return false;
	}

	public boolean isCapitalizationDataTypesUpper() {
		if (!hasCapitalizationOptions()) {
			return false;
		}
		if (getIntegerProperty("format.capitalization.data_types") == PrefConst.CF_CAPITALIZATION_UPPER) {
			return true;
		}
		return false;
	}

	public boolean isCapitalizationDataTypesLower() {
		if (!hasCapitalizationOptions()) {
			return false;
		}
		if (getIntegerProperty("format.capitalization.data_types") == PrefConst.CF_CAPITALIZATION_LOWER) {
			return true;
		}
		return false;
	}

	public boolean isCapitalizationAttributesLeaveAsIs() {
		if (!hasCapitalizationOptions()) {
			return true;
		}
		// Same pattern again, on the attribute key.
		if (getIntegerProperty("format.capitalization.attributes") == PrefConst.CF_CAPITALIZATION_LEAVE_AS_IS) {
			return true;
		}
		return false;
	}

	public boolean isCapitalizationAttributesUpper() {
		if (!hasCapitalizationOptions()) {
			return false;
		}
		if (getIntegerProperty("format.capitalization.attributes") == PrefConst.CF_CAPITALIZATION_UPPER) {
			return true;
		}
		return false;
	}

	public boolean isCapitalizationAttributesLower() {
		if (!hasCapitalizationOptions()) {
			return false;
		}
		if (getIntegerProperty("format.capitalization.attributes") == PrefConst.CF_CAPITALIZATION_LOWER) {
			return true;
		}
		return false;
	}

	/* General */
	public boolean isUseSpacesForTabsEnabled() {
		return TextUtils.getEditorSpacesForTabs(getPluginCombinedPreferenceStore());
	}

	public boolean isTrimEndOfLineWSEnabled() {
		return getBooleanProperty("format.whitespace.trim_end_of_line");
	}

	public boolean isTrimWhitespaceLineEnabled() {
		return getBooleanProperty("format.whitespace.trim_whitespace_line");
	}

	public boolean isCompactWSEnabled() {
		return getBooleanProperty("format.whitespace.compact");
	}

	public boolean isCompactConsecutiveEmptyLinesEnabled() {
		return getBooleanProperty("format.whitespace.compact_consecutive_empty_lines");
	}

	public int getMaximumNofConsecutiveEmptyLines() {
		return getIntegerProperty("format.whitespace.maximum_nof_consecutive_empty_lines");
	}

	public int getTabWidth() {
		return Utils.getTabWidth(getPluginCombinedPreferenceStore());
	}

	public String getAddWSBefore() {
		// Returns an empty string, not null, when unsupported, so refreshAddWSBefore then yields
		// an empty set.
		if (!hasAddWhitespaceOptions()) {
			return "";
		}
		return getStringProperty("format.whitespace.add_before");
	}

	public String getAddWSAfter() {
		// Unlike getAddWSBefore, this reads the key without checking hasAddWhitespaceOptions.
		return getStringProperty("format.whitespace.add_after");
	}

	public String getRemoveNLAfter() {
		if (!hasRemoveNLOptions()) {
			return "";
		}
		return getStringProperty("format.whitespace.remove_nl_after");
	}

	public String getRemoveNLBefore() {
		if (!hasRemoveNLOptions()) {
			return "";
		}
		return getStringProperty("format.whitespace.remove_nl_before");
	}

	public boolean isAddNewLineAfterBeginAndBeforeEnd() {
		return getBooleanProperty("format.indent.add_new_line_after_begin_and_before_end");
	}

	public boolean isAddNewLineAfterEnd() {
		return getBooleanProperty("format.indent.add_new_line_after_end");
	}

	public boolean isBeginPrefLeaveAsIs() {
		// CF_INDENT_BEGIN_NEW_LINE_AND_INDENT only counts when hasBeginPrefNewLineAndIndent is true.
		if (getIntegerProperty("format.indent.begin") == PrefConst.CF_INDENT_BEGIN_LEAVE_AS_IS) {
			return true;
		}
		return false;
	}

	public boolean isBeginPrefNewLine() {
		// The same integer key drives all four begin checks, so at most one of the first three is
		// true for any stored value.
		if (getIntegerProperty("format.indent.begin") == PrefConst.CF_INDENT_BEGIN_NEW_LINE) {
			return true;
		}
		return false;
	}

	public boolean isBeginPrefSameLine() {
		if (getIntegerProperty("format.indent.begin") == PrefConst.CF_INDENT_BEGIN_SAME_LINE) {
			return true;
		}
		return false;
	}

	public boolean isBeginPrefNewLineAndIndent() {
		// Even if the store holds CF_INDENT_BEGIN_NEW_LINE_AND_INDENT, this is false for a
		// language that does not declare support, and then none of the four begin checks is true.
		if (!hasBeginPrefNewLineAndIndent()) {
			return false;
		}
		if (getIntegerProperty("format.indent.begin") == PrefConst.CF_INDENT_BEGIN_NEW_LINE_AND_INDENT) {
			return true;
		}
		return false;
	}

	/* Else preferences */
	public boolean isElsePrefLeaveAsIs() {
		if (getIntegerProperty("format.indent.else") == PrefConst.CF_INDENT_ELSE_LEAVE_AS_IS) {
			return true;
		}
		return false;
	}

	public boolean isElsePrefNewLine() {
		if (getIntegerProperty("format.indent.else") == PrefConst.CF_INDENT_ELSE_NEW_LINE) {
			return true;
		}
		return false;
	}

	public boolean isElsePrefSameLine() {
		if (getIntegerProperty("format.indent.else") == PrefConst.CF_INDENT_ELSE_SAME_LINE) {
			return true;
		}
		return false;
	}

	/* Parameter preferences */
	public boolean isParamsPrefLeaveAsIs() {
		// Without parameter options the leave-as-is check answers true and every other params
		// check answers false.
		if (!hasParametersOptions()) {
			return true;
		}
		if (getIntegerProperty("format.indent.params") == PrefConst.CF_INDENT_PARAMS_LEAVE_AS_IS) {
			return true;
		}
		return false;
	}

	public boolean isParamsPrefNewLineOpenParenNextLine() {
		if (!hasParametersOptions()) {
			return false;
		}
		if (getIntegerProperty("format.indent.params") == PrefConst.CF_INDENT_PARAMS_NEW_LINE_OPEN_PAREN_NEXT_LINE) {
			return true;
		}
		return false;
	}
	
	public boolean isParamsPrefNewLineOpenParenSameLine() {
		if (!hasParametersOptions()) {
			return false;
		}
		if (getIntegerProperty("format.indent.params") == PrefConst.CF_INDENT_PARAMS_NEW_LINE_OPEN_PAREN_SAME_LINE) {
			return true;
		}
		return false;
	}
	
	public boolean isParamsPrefNewLine() {
		// Combines both variants that put parameters on a new line, differing only in where the
		// open paren goes.
		if (isParamsPrefNewLineOpenParenNextLine() || isParamsPrefNewLineOpenParenSameLine()) {
			return true;
		}
		return false;
	}
	
	public boolean isParamsPrefSameLine() {
		if (!hasParametersOptions()) {
			return false;
		}
		if (getIntegerProperty("format.indent.params") == PrefConst.CF_INDENT_PARAMS_SAME_LINE) {
			return true;
		}
		return false;
	}
	
	public boolean isMorePerLineIfLessThan() {
		// The enable flag only counts in the two new-line parameter modes; any other mode reads as
		// disabled whatever the store holds.
		if (isParamsPrefNewLineOpenParenNextLine() || isParamsPrefNewLineOpenParenSameLine()) {
			return getBooleanProperty("format.indent.more_per_line_if_less_than_enable");
		}
		else {
			return false;
		}
	}

	public int getMorePerLineIfLessThanThreshold() {
		if (isParamsPrefNewLineOpenParenNextLine() || isParamsPrefNewLineOpenParenSameLine()) {
			// Returns -1 outside the two new-line parameter modes, so callers must treat a
			// negative threshold as no threshold.
			return getIntegerProperty("format.indent.more_per_line_if_less_than_threshold");
		}
		else {
			return -1;
		}
	}

	/* Preprocessor Options */
	public boolean isPreprocPrefLeaveAsIs() {
		// Without preprocessing options, leave-as-is is true and the four other preprocessor
		// checks are false.
		if (!hasPreprocessingOptions()) {
			return true;
		}
		if (getIntegerProperty("format.indent.preproc") == PrefConst.CF_INDENT_PREPROC_LEAVE_AS_IS) {
			return true;
		}
		return false;
	}

	public boolean isPreprocPrefResetIndent() {
		if (!hasPreprocessingOptions()) {
			return false;
		}
		if (getIntegerProperty("format.indent.preproc") == PrefConst.CF_INDENT_PREPROC_RESET_INDENT) {
			return true;
		}
		return false;
	}

	public boolean isPreprocPrefIndent() {
		if (!hasPreprocessingOptions()) {
			return false;
		}
		if (getIntegerProperty("format.indent.preproc") == PrefConst.CF_INDENT_PREPROC_INDENT) {
			return true;
		}
		return false;
	}

	public boolean isPreprocPrefIndentContent() {
		if (!hasPreprocessingOptions()) {
			return false;
		}
		if (getIntegerProperty("format.indent.preproc") == PrefConst.CF_INDENT_PREPROC_INDENT_CONTENT) {
			return true;
		}
		return false;
	}

	public boolean isPreprocPrefIndentContentExceptFirst() {
		if (!hasPreprocessingOptions()) {
			return false;
		}
		if (getIntegerProperty("format.indent.preproc") == PrefConst.CF_INDENT_PREPROC_INDENT_CONTENT_EXCEPT_FIRST) {
			return true;
		}
		return false;
	}

	public boolean isPreserveSLCommentAtColumnZeroEnabled() {
		return getBooleanProperty("format.indent.preserve_sl_comment_column_zero");
	}

	public boolean isIndentMLCommentsEnabled() {
		// Each of these flags needs both language support and the stored boolean to be true.
		if (hasIndentMLCommentsOptions() && getBooleanProperty("format.indent.multiline_comments")) {
			return true;
		}
		return false;
	}

	public boolean isIndentSkipAssignsEnabled() {
		if (hasIndentSkipAssignsOptions() && getBooleanProperty("format.indent.skip_assigns")) {
			return true;
		}
		return false;
	}

	public boolean isIndentSkipMLMacroDefsEnabled() {
		if (hasIndentSkipMLMacroDefsOptions() && getBooleanProperty("format.indent.skip.ml.macro.definitions")) {
			return true;
		}
		return false;
	}

	public boolean isIndentAssumeImplicitSemiMacrosEnabled() {
		if (hasIndentAssumeImplicitSemiMacrosOptions() && getBooleanProperty("format.indent.assume_implicit_semi_macros")) {
			return true;
		}
		return false;
	}

	public String getIgnoreLinesStartingWith() {
		return getStringProperty("format.indent.ignore_lines");
	}

	/* No indent keywords preferences */
	protected void initAllNoIndentKeywordsPref() {
		fAllNoIndentKeywordsPref = new LinkedHashMap<>();
	}

	protected void readNoIndentPref() {
		// Every definition is cleared first, so a name missing from the stored string ends up
		// disabled rather than keeping an earlier state.
		if (fAllNoIndentKeywordsPref == null || fAllNoIndentKeywordsPref.isEmpty()) {
			return;
		}
		for (CFNoIndentDefinition def : fAllNoIndentKeywordsPref.values()) {
			if (def == null) {
				continue;
			}
			def.setEnabled(false);
		}

		String rawPrefs = getStringProperty("format.indent.no_indent_keywords");
		if (rawPrefs == null) {
			return;
		}

		String[] prefs = rawPrefs.split(",");
		if (prefs == null) {
			return;
		}

		// Entries are trimmed before lookup, and unknown names are ignored. For example, "a, b"
		// enables the definitions keyed "a" and "b".
		for (String pref : prefs) {
			if (pref == null) {
				continue;
			}
			pref = pref.trim();
			CFNoIndentDefinition def = fAllNoIndentKeywordsPref.get(pref);
			if (def != null) {
				def.setEnabled(true);
			}
		}
	}

	/**
	 * Get all NoIndent preferences
	 * 
	 * @return
	 */
	public List<CFNoIndentDefinition> getNoIndentPref() {
		// Re-reads the store first, so flags set through enableNoIndentPref but not yet saved are
		// overwritten here.
		readNoIndentPref();
		List<CFNoIndentDefinition> result = new ArrayList<>();
		for (CFNoIndentDefinition def : fAllNoIndentKeywordsPref.values()) {
			result.add(def);
		}
		return result;
	}

	/**
	 * Set the enabled state for a single NoIndent preference
	 * 
	 * @param name
	 * @param enable
	 */
	public void enableNoIndentPref(String name, boolean enable) {
		// Changes only the in-memory flag; the store is untouched until a caller saves
		// getNoIndentPrefString. An unknown name is ignored.
		CFNoIndentDefinition def = fAllNoIndentKeywordsPref.get(name);
		if (def != null) {
			def.setEnabled(enable);
		}
	}

	/**
	 * Returns the formatter selected No Indent Preferences
	 * 
	 * @return
	 */
	public String getNoIndentPrefString() {
		// Does not re-read the store, so it serializes the current in-memory flags, including
		// those set by enableNoIndentPref. If "a" and "c" are enabled and "b" is not, it produces
		// "a,c"; with none enabled it produces "".
		StringBuilder result = new StringBuilder();
		boolean needComma = false;
		for (CFNoIndentDefinition def : fAllNoIndentKeywordsPref.values()) {
			if (def == null || !def.isEnabled()) {
				continue;
			}
			if (needComma) {
				result.append(",");
			}
			result.append(def.getName());
			needComma = true;
		}
		return result.toString();
	}

	public String getImplicitSemiMacros() {
		// These macro getters return null rather than an empty string when the option group is
		// unsupported.
		if (!hasImplicitSemiOptions()) {
			return null;
		}
		return getStringProperty("format.indent.implicit_semi_macros");
	}

	public String getOpenScopeMacros() {
		if (!hasScopeMacrosOptions()) {
			return null;
		}
		return getStringProperty("format.indent.open_scope_macros");
	}

	public String getCloseScopeMacros() {
		if (!hasScopeMacrosOptions()) {
			return null;
		}
		return getStringProperty("format.indent.close_scope_macros");
	}

	/* Line wrapping preferences */
	public boolean isLineWrapEnabled() {
		return getBooleanProperty("format.line_wrap");
	}

	public boolean isLineWrapSLCommentsEnabled() {
		return getBooleanProperty("format.line_wrap.sl_comments");
	}

	public boolean isLineWrapMLCommentsEnabled() {
		return getBooleanProperty("format.line_wrap.ml_comments");
	}

	public int getLineWrapThreshold(boolean isPreview) {

		// The preview uses its own threshold key, separate from the one used when formatting real
		// files.
		if (isPreview) {
			return getIntegerProperty("format.preview.line_wrap_threshold");
		}
		return getIntegerProperty("format.line_wrap.threshold");
	}

	/* Vertical align preferences */
	public boolean isVerticalAlignEnabled() {
		return getBooleanProperty("format.vertical_align");
	}

	public boolean isVerticalAlignIndependentIfdefs() {
		return getBooleanProperty("format.vertical_align.independent_ifdefs");
	}

	public boolean isVerticalAlignConsecutiveLines() {
		return getBooleanProperty("format.vertical_align.consecutive_lines");
	}

	public boolean isVerticalAlignSLCommentsEnabled() {
		return getBooleanProperty("format.vertical_align.sl_comments");
	}

	public boolean isVerticalAlignParenEnabled() {
		// Needs the master vertical-align switch, language support and this option's own key to
		// all be true.
		if (!isVerticalAlignEnabled()) {
			return false;
		}
		if (!hasVParenOptions()) {
			return false;
		}
		return getBooleanProperty("format.vertical_align.paren");
	}

	public boolean isVerticalAlignCurlyEnabled() {
		if (!isVerticalAlignEnabled()) {
			return false;
		}
		if (!hasVCurlyOptions()) {
			return false;
		}
		return getBooleanProperty("format.vertical_align.curly");
	}
	
	protected void initAllVRegExPref() {
		fAllVRegExPref = new LinkedHashMap<String, CFVRegExBaseDefinition>();
	}

	protected void readVRegExPref() {
		// Unlike readNoIndentPref, this does not return early on an empty map; it still reads the
		// store key.
		for (CFVRegExBaseDefinition def : fAllVRegExPref.values()) {
			if (def == null) {
				continue;
			}
			def.setEnabled(false);
		}

		String rawPrefs = getStringProperty("format.vertical_align.vregex");
		if (rawPrefs == null) {
			return;
		}

		String[] prefs = rawPrefs.split(",");
		if (prefs == null) {
			return;
		}

		for (String pref : prefs) {
			if (pref == null) {
				continue;
			}
			pref = pref.trim();
			CFVRegExBaseDefinition def = fAllVRegExPref.get(pref);
			if (def != null) {
				// A name ending in GroupDimensions is enabled only if its partner pattern is not
				// also listed. For example, if the pairs table holds (XGroupDimensions, Y) and the
				// string is "XGroupDimensions, Y", then Y is enabled and XGroupDimensions stays
				// off; with "XGroupDimensions" alone it is enabled.
				boolean isGroupDimensionsPattern =
							def.getName().endsWith("GroupDimensions");
				if (!isGroupDimensionsPattern || !isSplitDimensionsPatternEnabled(pref, prefs)) {
					def.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Returns true when the partner of patternName, taken from the first pair whose first or
	 * second entry equals it, appears among the trimmed entries. A name found in no pair has no
	 * partner and gives false.
	 */
	private boolean isSplitDimensionsPatternEnabled(String patternName, String[] prefs) {
		String pairPattern = null;
		for (Pair<String, String> verticalAlignPatternsPair : DVTContentFormatter.CFVREGEX_VLOG_PATTERNS_PAIRS) {
			if (verticalAlignPatternsPair == null) {
				continue;
			}
			String firstPattern = verticalAlignPatternsPair.getFirst();
			String secondPattern = verticalAlignPatternsPair.getSecond();
			if (firstPattern.equals(patternName)) {
				pairPattern = secondPattern;
				break;
			}
			if (secondPattern.equals(patternName)) {
				pairPattern = firstPattern;
				break;
			}
		}
		
		if (pairPattern == null) {
			return false;
		}
		
		for (String pref : prefs) {
			if (pref == null) {
				continue;
			}
			if (pairPattern.equals(pref.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get all vertical align regular expressions preferences(i.e definitions)
	 * 
	 * @return
	 */
	public List<CFVRegExBaseDefinition> getVRegExPref() {
		// Re-reads the store before copying, so unsaved enableVRegExPref changes are replaced by
		// the stored state.
		readVRegExPref();
		List<CFVRegExBaseDefinition> result = new ArrayList<CFVRegExBaseDefinition>();
		for (CFVRegExBaseDefinition def : fAllVRegExPref.values()) {
			result.add(def);
		}
		return result;
	}

	/**
	 * Set the enabled state for a single vertical align regular expression
	 * preference
	 * 
	 * @param vRegExName
	 * @param enable
	 */
	public void enableVRegExPref(String vRegExName, boolean enable) {
		// In-memory only, like enableNoIndentPref; an unknown name is ignored.
		CFVRegExBaseDefinition def = fAllVRegExPref.get(vRegExName);
		if (def != null) {
			def.setEnabled(enable);
		}

	}

	/**
	 * 
	 * @return true if vertical align by reg exp is enabled
	 */
	public boolean isVerticalAlignByRegExEnabled() {
		if (!isVerticalAlignEnabled()) {
			return false;
		}
		// Because getVRegExPref re-reads the store, this reflects saved settings only, not unsaved
		// enableVRegExPref changes.
		List<CFVRegExBaseDefinition> defs = getVRegExPref();
		if (defs == null) {
			return false;
		}
		for (CFVRegExBaseDefinition def : defs) {
			if (def.isEnabled()) {
				return true;
			}
		}
		return false;
	}

	public boolean isVRegExCompactWSEnabled() {
		if (!hasVRegExCompactWSOptions()) {
			return false;
		}
		return getBooleanProperty("format.vertical.align.vregex.compact.whitespace");
	}

	/**
	 * Returns the formatter selected vertical align by regular expressions
	 * preferences
	 * 
	 * @return
	 */
	public String getVRegExPrefString() {
		StringBuilder result = new StringBuilder();
		boolean needComma = false;
		// Serializes the current in-memory flags in map order without re-reading the store, so it
		// is the form to save after enableVRegExPref calls.
		for (CFVRegExBaseDefinition def : fAllVRegExPref.values()) {
			if (def == null || !def.isEnabled()) {
				continue;
			}
			if (needComma) {
				result.append(",");
			}
			result.append(def.getName());
			needComma = true;
		}
		return result.toString();
	}

	/* External handler preferences */
	public boolean isExternalPreFormatEnabled() {
		return getBooleanProperty("format.pre_external");
	}

	public String getExternalPreFormatCommand() {
		return getStringProperty("format.pre_external.command");
	}

	public boolean isExternalPostFormatEnabled() {
		return getBooleanProperty("format.post_external");
	}

	public String getExternalPostFormatCommand() {
		return getStringProperty("format.post_external.command");
	}

	/**
	 * Restore default value of the property identified by the given
	 * preferenceName
	 * 
	 * @param preferenceName
	 */
	public void restoreDefaultBoolean(final String preferenceName) {
		final IPreferenceStore store = getPreferenceStore();
		// Writes only when the value differs from the default, so an unchanged store gets no
		// setValue call.
		if (store.getBoolean(preferenceName) != store.getDefaultBoolean(preferenceName)) {
			store.setValue(preferenceName, store.getDefaultBoolean(preferenceName));
		}
	}

	/**
	 * Change the value of the given preference to the given booleanValue
	 * 
	 * @param preferenceName
	 * @param booleanValue
	 * @return true if the value changed successfully, false otherwise
	 */
	public boolean changePreference(final String preferenceName, final boolean booleanValue) {
		final IPreferenceStore store = getPreferenceStore();
		// Returns false and skips the write when the stored value already equals the new one; true
		// means a write happened.
		if (booleanValue == store.getBoolean(preferenceName)) {
			return false;
		}
		store.setValue(preferenceName, booleanValue);
		return true;
	}

	/**
	 * Restore default value of the property identified by the given
	 * preferenceName
	 * 
	 * @param preferenceName
	 */
	public void restoreDefaultInt(final String preferenceName) {
		final IPreferenceStore store = getPreferenceStore();
		if (store.getInt(preferenceName) != store.getDefaultInt(preferenceName)) {
			store.setValue(preferenceName, store.getDefaultInt(preferenceName));
		}
	}

	/**
	 * Change the value of the given preference to the given intValue
	 * 
	 * @param preferenceName
	 * @param intValue
	 * @return true if the preference has changed
	 */
	public boolean changePreference(final String preferenceName, final int intValue) {
		final IPreferenceStore store = getPreferenceStore();
		if (intValue == store.getInt(preferenceName)) {
			return false;
		}
		store.setValue(preferenceName, intValue);
		return true;
	}

	/**
	 * Restore default value of the property identified by the given
	 * preferenceName
	 * 
	 * @param preferenceName
	 */
	public void restoreDefaultString(final String preferenceName) {
		final IPreferenceStore store = getPreferenceStore();
		// String comparison uses equals, so a restore is skipped when the stored and default
		// strings have the same contents.
		if (!store.getString(preferenceName).equals(store.getDefaultString(preferenceName))) {
			store.setValue(preferenceName, store.getDefaultString(preferenceName));
		}
	}

	/**
	 * Change the value of the given preference to the given stringValue
	 * 
	 * @param preferenceName
	 * @param stringValue
	 * @return true if the preference has changed
	 */
	public boolean changePreference(final String preferenceName, final String stringValue) {
		final IPreferenceStore store = getPreferenceStore();
		// The new value's equals is called, so stringValue must not be null.
		if (stringValue.equals(store.getString(preferenceName))) {
			return false;
		}
		store.setValue(preferenceName, stringValue);
		return true;
	}

	/**
	 * Sorts the caller's array in place before joining. For example, {"b", "a"} becomes "a,b" and
	 * leaves the array as {"a", "b"}; an empty array gives "".
	 */
	public String createCommaSeparatedPropertyValue(String[] values) {
		Arrays.sort(values);

		StringBuilder result = new StringBuilder();
		boolean needComma = false;
		for (String value : values) {
			if (needComma) {
				result.append(",");
			}
			result.append(value);
			needComma = true;
		}

		return result.toString();
	}

	/**
	 * Parse a string separated by commas using the values and returns an
	 * ArrayList of Strings in alphabetical order
	 * 
	 * @param prefConst
	 * @return
	 */
	public ArrayList<String> getSortedCommaSeparatedProperty(final String prefConst, final boolean useDefaults) {
		final IPreferenceStore prefStore = getPreferenceStore();
		final String prefVal;
		// useDefaults reads the store default instead of the current value, for example to show
		// defaults in a preference page.
		if (useDefaults) {
			prefVal = prefStore.getDefaultString(prefConst);
		}
		else {
			prefVal = getStringProperty(prefConst);
		}
		ArrayList<String> result = new ArrayList<>();
		if (prefVal == null || prefVal.isEmpty()) {
			return result;
		}

		final String[] splittedPrefVal = prefVal.trim().split(",");
		if (splittedPrefVal == null) {
			return result;
		}

		// Blank entries are skipped after trimming. For example, " b, ,a " yields ["a", "b"] once
		// sorted.
		for (String aPrefVal : splittedPrefVal) {
			if (aPrefVal == null) {
				continue;
			}
			String trimmedVal = aPrefVal.trim();
			if (trimmedVal.isEmpty()) {
				continue;
			}
			result.add(trimmedVal);
		}
		Collections.sort(result);
		return result;
	}

	/* Get sorted Strings */
	public Set<String> getAddWSBeforePref() {
		return addWSBeforePref;
	}

	public Set<String> getAddWSAfterPref() {
		return addWSAfterPref;
	}

	public Set<String> getIgnoreLinesStartingWithPref() {
		return ignoreLinesStartingWithPref;
	}

	public Set<String> getNoIndentKeywordsPref() {
		return noIndentKeywordsPref;
	}

	public List<String> getVerticalAlignTokensPref() {
		return verticalAlignTokensPref;
	}

	/* Preferences Strings */
	public String getVerticalAlignTokens() {
		return getStringProperty("format.vertical_align.tokens");
	}

	/* Refresh sorted Strings */
	public void refreshAddWSBefore() {
		refreshWSSeparatedPref(addWSBeforePref, getAddWSBefore());
	}

	public void refreshAddWSAfter() {
		refreshWSSeparatedPref(addWSAfterPref, getAddWSAfter());
	}

	public void refreshIgnoreLinesPref() {
		refreshWSSeparatedPref(ignoreLinesStartingWithPref, getIgnoreLinesStartingWith());
	}

	/**
	 * Clears the target first, so a null or blank source leaves it empty. The split is on single
	 * spaces and empty pieces are dropped, so "  +  - +" gives {"+", "-"}; duplicates collapse in
	 * the set, and tabs are not separators.
	 */
	protected void refreshWSSeparatedPref(Set<String> into, String from) {
		into.clear();
		if (from == null) {
			return;
		}

		from = from.trim();
		String[] values = from.split(" ");
		if (values == null) {
			return;
		}

		for (String value : values) {
			if (value == null) {
				continue;
			}

			value = value.trim();
			if (value.isEmpty()) {
				continue;
			}

			into.add(value);
		}
	}

	public void refreshNoIndentKeywordsPref() {
		// Without any no-indent definitions the set is not even cleared, so it keeps whatever it
		// held.
		if (!hasNoIndentKeywordsOptions()) {
			return;
		}
		noIndentKeywordsPref.clear();
		// getNoIndentPref re-reads the store, so the set reflects saved settings.
		List<CFNoIndentDefinition> noIndentPref = getNoIndentPref();
		if (noIndentPref == null || noIndentPref.isEmpty()) {
			return;
		}
		for (CFNoIndentDefinition def : noIndentPref) {
			if (def == null) {
				continue;
			}
			if (def.isEnabled()) {
				noIndentKeywordsPref.add(def.getName());
			}
		}
	}

	public void refreshVAlignTokensPref() {
		verticalAlignTokensPref.clear();
		String tokensString = getVerticalAlignTokens();
		if (tokensString == null) {
			return;
		}

		// Splits the string on commas, where "\," keeps a literal comma in a token and whitespace
		// is dropped everywhere. For example, "<=, \,, =" gives the tokens "<=", "," and "=". An
		// unescaped comma that arrives while the token is still empty is kept as a character
		// rather than ending a token.
		StringBuilder tok = new StringBuilder();
		// A set, so repeated tokens collapse before validation.
		Set<String> result = new HashSet<>();
		boolean backSlash = false;
		for (int i = 0; i < tokensString.length(); i++) {
			char ch = tokensString.charAt(i);
			if (ch == ',' && backSlash) {
				tok.append(ch);
				backSlash = false;
				continue;
			}
			else {
				if (ch == '\\' && backSlash) {
					tok.append(ch);
					continue;
				}
			}
			if (ch == '\\') {
				backSlash = !backSlash;
				continue;
			}
			if (ch == ',' && tok.length() != 0) {
				result.add(tok.toString());
				tok.delete(0, tok.length());
				continue;
			}
			if (!Character.isWhitespace(ch)) {
				tok.append(ch);
			}
		}
		if (!tok.toString().isEmpty()) {
			result.add(tok.toString().trim());
		}

		for (String vTokenString : result) {
			boolean valid = true;
			if (vTokenString == null) {
				continue;
			}
			vTokenString = vTokenString.trim();
			if (vTokenString.isEmpty()) {
				continue;
			}
			// A token is rejected if any character can be part of a Java identifier (letters,
			// digits, underscore, dollar sign), so only punctuation-style tokens such as "<="
			// survive.
			for (int i = 0; i < vTokenString.length(); i++) {
				if (Character.isJavaIdentifierPart(vTokenString.charAt(i))) {
					valid = false;
					break;
				}
			}
			if (valid) {
				verticalAlignTokensPref.add(vTokenString);
			}
		}

		// Orders tokens by length and then lexically, so "<=", "=" and "," become [",", "=",
		// "<="]; two tokens of equal length follow String.compareTo.
		Collections.sort(verticalAlignTokensPref, (final String s, final String t) -> {
			if (s.length() != t.length()) {
				return s.length() - t.length();
			}
			return s.compareTo(t);
		});
	}
}
