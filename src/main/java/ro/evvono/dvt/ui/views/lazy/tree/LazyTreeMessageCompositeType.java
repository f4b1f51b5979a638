/*
 * Lists the messages a lazy tree can show instead of content, such as no data, no matches, a
 * canceled search, a failed elaboration or everything hidden by one of several filter kinds, each
 * constant carrying its display text.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

public enum LazyTreeMessageCompositeType {
	NO_DATA("No data."),
	NO_MATCHES_FOUND("No matches found."), 
	GUI_FILTERED("All filtered by Content Filters."),
	MACROS_FILTERED("All filtered by Macros Filters."),
	OUTLINE_ELEMENT_FILTERED("All filtered by Outline Element Filters."),
	NO_DVT_PROJECT_SELECTED("[no DVT Project or file selected]"),
	SEARCH_CANCELED("Search canceled."),
	INTERPRETER_FAILED("UVM Elaboration failed!"),
	FACTORY_OVERRIDES_FILTERED("All filtered by Factory Overrides Filters."),
	CONFIG_DB_FILTERED("All filtered by Config DB Filters."),
	SELECTED_SIGNALS_WILL_BE_ADDED_HERE("Selected signals will be added here."), 
	NO_INSTANCES ("No instances."),
	;
	

	
	private String message;
	
	/**
	 * The no-argument constructor leaves message null; each constant declared here uses the string
	 * constructor instead.
	 */
	LazyTreeMessageCompositeType() {
		
	}
	
	LazyTreeMessageCompositeType(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
