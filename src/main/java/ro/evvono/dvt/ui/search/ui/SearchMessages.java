/*
 * Holds the user-facing strings of the search UI in public static fields that NLS fills from the
 * properties bundle named by BUNDLE_NAME. The static initializer runs once, when the class is
 * first loaded, and binds each field to the bundle key with the same name. Renaming a field
 * therefore needs the same rename of its key in the bundle, or the field gets no text from it.
 * Callers read the fields directly, with no lookup method.
 */
package ro.evvono.dvt.ui.search.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Helper class to get NLSed messages.
 */
public final class SearchMessages extends NLS {
    /**
     * NLS resolves this base name to a properties file beside the class, with locale-specific
     * variants taking precedence.
     */
    private static final String BUNDLE_NAME= "ro.evvono.dvt.ui.search.ui.SearchMessages";//$NON-NLS-1$

    /**
     * Only the static fields are used, so no instance is ever needed.
     */
    private SearchMessages() {
        // Do not instantiate
    }

    static {
        // Must run before any field is read; until it does, the fields are null.
        NLS.initializeMessages(BUNDLE_NAME, SearchMessages.class);
    }

    /**
     * Labels and tooltips for the filter-potential-matches and open-preferences actions.
     */
    public static String FilterPotentialMatchesAction_label;
    public static String FilterPotentialMatchesAction_tooltip;
    public static String OpenSearchPreferencesAction_label;
    public static String OpenSearchPreferencesAction_tooltip;

    public static String SearchPageRegistry_error_creating_extensionpoint;
    /**
     * Query labels, with per-language variants and singular, plural and file-extension patterns
     * for file and reference searches.
     */
    public static String FileSearchQuery_verilog_label;
    public static String FileSearchQuery_vhdl_label;
    public static String FileSearchQuery_e_label;
    public static String FileSearchQuery_pss_label;
    public static String FileSearchQuery_msdl_label;
    public static String FileSearchQuery_label;
    public static String FileSearchQuery_singularLabel;
    public static String FileSearchQuery_pluralPattern;
    public static String FileSearchQuery_singularPatternWithFileExt;
    public static String FileSearchQuery_pluralPatternWithFileExt;
    public static String ReferenceSearchQuery_singularLabel;
    public static String ReferenceSearchQuery_pluralPattern;
    public static String ReferenceSearchQuery_singularPatternWithFileExt;
    public static String ReferenceSearchQuery_pluralPatternWithFileExt;
    public static String ReferenceSearchQuery_readersWriters_singularLabel;
    public static String ReferenceSearchQuery_readersWriters_pluralPattern;

    /**
     * Row label formats for a file, covering different mixes of exact and possible match counts,
     * plus the label for a removed resource.
     */
    public static String FileLabelProvider_count_format;
    public static String FileLabelProvider_single_match_format;
    public static String FileLabelProvider_count_format_possible_match;
    public static String FileLabelProvider_count_format_only_possible_match;
    public static String FileLabelProvider_count_format_only_one_possible_match;
    public static String FileLabelProvider_count_format_one_possible_match;
    public static String FileLabelProvider_count_format_one_exact_possible_match;
    public static String FileLabelProvider_count_format_one_exact_one_possible_match;
    public static String FileLabelProvider_removed_resource_label;

    /**
     * Texts, tasks and error messages for the replace dialogs and the read-only file prompt.
     */
    public static String ReplaceDialog_replace_label;
    public static String ReplaceDialog_with_label;
    public static String ReplaceDialog_replace;
    public static String ReplaceDialog_replaceAllInFile;
    public static String ReplaceDialog_replaceAll;
    public static String ReplaceDialog_skip;
    public static String ReplaceDialog_skipFile;
    public static String ReplaceDialog_dialog_title;
    public static String ReplaceDialog_error_unable_to_open_text_editor;
    public static String ReplaceDialog_error_unable_to_replace;
    public static String ReplaceDialog_task_replace;
    public static String ReplaceDialog_task_replaceInFile;
    public static String ReplaceDialog_task_replace_replaceAll;

    public static String ReplaceDialog2_regexError_format;
    public static String ReplaceDialog2_error_disableAutobuild;
    public static String ReplaceDialog2_error_restoreAutobuild;
    public static String ReplaceDialog2_nomatches_error;


    public static String ReadOnlyDialog_skipFile;
    public static String ReadOnlyDialog_skipAll;
    public static String ReadOnlyDialog_message;

    /**
     * Replace action labels and its validation and status messages.
     */
    public static String ReplaceAction_label_all;
    public static String ReplaceAction_label_selected;
    public static String ReplaceAction_label;
    public static String ReplaceAction_research_error;
    public static String ReplaceAction2_error_validate_title;
    public static String ReplaceAction2_error_validate_message;
    public static String ReplaceAction2_statusMessage;
	public static String ReplaceDialog_isRegex_label;

	/**
	 * Label for the open-with menu.
	 */
	public static String OpenWithMenu_label;

	/**
	 * Title and message of the dialog about closing the search dialog.
	 */
	public static String SearchDialogClosingDialog_title;
	public static String SearchDialogClosingDialog_message;
}
