/*
 * Lists the four ConfigDB view hide filters, each with a display label, and string constants that
 * spell three of the constant names.
 */
package ro.evvono.dvt.ui.views.config.db;

/**
 * Filters options enum for ConfigDB View
 */
public enum ConfigDBViewFilters {

	SETTERS_AND_GETTERS("Setters and Getters"), SETTERS_WITHOUT_GETTERS(
			"Setters without Getters"), GETTERS_WITHOUT_SETTERS(
			"Getters without Setters"), HIDE_READ_ONLY_SETTERS(
			"Hide read only setters");

	/**
	 * Text shown for the filter, read through getLabel.
	 */
	private final String label;
	public static final String SETTERS_AND_GETTERS_STR = "SETTERS_AND_GETTERS";
	public static final String SETTERS_WITHOUT_GETTERS_STR = "SETTERS_WITHOUT_GETTERS";
	public static final String GETTERS_WITHOUT_SETTERS_STR = "GETTERS_WITHOUT_SETTERS";

	private ConfigDBViewFilters(String label) {
		this.label = label;
	}

	/**
	 * @return the label for this enumeration
	 */
	public String getLabel() {
		return label;
	}

}
