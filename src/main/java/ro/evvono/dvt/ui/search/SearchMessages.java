/*
 * Exposes the search UI's localized strings as public static fields that the Eclipse NLS class
 * fills in when this class is first initialized. Each field name is a key in the message bundle,
 * so renaming a field means renaming its key too. The fields must stay public, static, non-final
 * Strings for NLS to assign them by reflection.
 */
package ro.evvono.dvt.ui.search;

import org.eclipse.osgi.util.NLS;

public final class SearchMessages extends NLS {
	/**
	 * The fully qualified class name is the bundle base name, so NLS looks for a properties file
	 * named SearchMessages beside this class in the same package, along with its locale variants.
	 */
	private static final String BUNDLE_NAME= SearchMessages.class.getName();
	
	/**
	 * Only the static fields are used, so no instance is ever needed.
	 */
	private SearchMessages() {
		// Do not instantiate
	}

	/**
	 * NLS matches every field by exact name against the bundle; a key missing from the bundle
	 * leaves its field with a placeholder message rather than the intended text.
	 */
	public static String SearchPage_searchFor_label;
	public static String SearchPage_searchFor_entity;
	public static String SearchPage_searchFor_type;
	public static String SearchPage_searchFor_method;
	public static String SearchPage_searchFor_field;
	public static String SearchPage_searchFor_events;
	public static String SearchPage_searchFor_coverage;
	public static String SearchPage_searchFor_task;
	public static String SearchPage_searchFor_constraint;
	public static String SearchPage_searchFor_macro;
	public static String SearchPage_searchFor_message;
	
	public static String SearchPage_searchFor_dut_error;
	public static String SearchPage_searchFor_error;
	
	public static String SearchPage_searchFor_function;
	
	public static String SearchPage_searchFor_signal;
	public static String SearchPage_searchFor_component;
	public static String SearchPage_searchFor_port;
	public static String SearchPage_searchFor_procedure;
	public static String SearchPage_searchFor_constant;
	public static String SearchPage_searchFor_subtype;
	public static String SearchPage_searchFor_action_input;
	public static String SearchPage_searchFor_action_output;
	public static String SearchPage_searchFor_action_lock;
	public static String SearchPage_searchFor_action_share;
	public static String SearchPage_searchFor_pool;
	public static String SearchPage_searchFor_word;
	
	public static String SearchPage_limitTo_label;
	public static String SearchPage_limitTo_declarations;
	public static String SearchPage_limitTo_declarations_includeLayers;
	public static String SearchPage_limitTo_references_includeDeclarations;
	public static String SearchPage_limitTo_references;
	public static String SearchPage_limitTo_notInComment;
	public static String SearchPage_limitTo_allOccurrences;
	public static String SearchPage_limitTo_onlyCompiled;
	
	public static String FileSearchPage_limited_format;
	public static String FileSearchPage_error_marker;
	
	public static String FileSearchPage_sort_name_label;
	public static String FileSearchPage_sort_path_label;
	
	public static String FileSearchPage_sort_by_label;
	
	public static String TextSearchEngine_statusMessage;
	
	public static String TextSearchVisitor_progress_updating_job;
	public static String TextSearchVisitor_scanning;
	public static String TextSearchVisitor_filesearch_task_label;
	public static String TextSearchVisitor_textsearch_task_label;
	public static String TextSearchVisitor_hidssearch_task_label;
	public static String TextSearchVisitor_unsupportedcharset;
	public static String TextSearchVisitor_illegalcharset;
	public static String TextSearchVisitor_error;
	public static String TextSearchVisitor_patterntoocomplex0;
	public static String TextSearchVisitor_canceled;
	
	public static String SearchPage_containingText_hint;
	public static String SearchPage_regularExpression;
	public static String SearchPage_wholeWordExpression;
	public static String SearchPage_wholeWordIgnored_hint;
	public static String SearchPage_regularExpression_tip;

	public static String TextSearchPage_replace_searchproblems_title;
	public static String TextSearchPage_replace_querycreationproblem_message;
	public static String TextSearchPage_replace_runproblem_message;
	public static String TextSearchPage_replace_searchproblems_message;

	public static String SearchPage_containingText_text;
	public static String SearchPage_caseSensitive;
	
	static {
		// Runs once, when the class is initialized; since reading any of the fields triggers that
		// initialization, callers never see the fields before they are filled.
		NLS.initializeMessages(BUNDLE_NAME, SearchMessages.class);
	}
	
	
}
