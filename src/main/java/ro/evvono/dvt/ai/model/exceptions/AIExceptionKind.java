/*
 * Lists the AI error kinds, each pairing a numeric code with a message template.
 */
package ro.evvono.dvt.ai.model.exceptions;

public enum AIExceptionKind {
	
	
	/**
	 * The file name sits between single quotes, which is the form
	 * AIProtectExceptionData.getProtectedFileName splits on.
	 */
	PROTECTED_FILE_ACCESS(0, "File '%s' is protected and can not be accessed by AI Assistant!"),
	
	UNEXPECTED_BINARY_FILE(1, "File '%s' is binary and can not be included in the prompt!"),
	
	DH_NOT_AVAILABLE(2, "Design hierarchy is not available!"),
	
	VH_NOT_AVAILABLE(3, "Verification hierarchy is not available!"),
	
	NO_EDITOR_FOUND(4, "No editor found!"),
	
	NO_ELEMENT_SELECTED(5, "No element is selected!"),
	
	SYMBOL_EXPANSION_FAILURE(6, "Failed to expand symbol '#%s'. Expanding it to an empty value instead."),
	
	SNIPPET_EXPANSION_FAILURE(7, "Failed to expand snippet '@%s'. Expanding it to an empty value instead."),
	
	/**
	 * Templates containing %s take one argument; for example,
	 * String.format(REQUEST_CANCELED.MESSAGE, "Chat") gives "Chat request was canceled!".
	 */
	REQUEST_CANCELED(8, "%s request was canceled!"),
	
	INTERNAL_ERROR(9, "Internal error!"),
	
	CLIPBOARD_NOT_ENABLED(10, "Failed to expand snippet '@%s'. Reason: Disabled. Please enable it from the preference page."),
	
	UNABBLE_TO_CHANGE_SETTING_VALUE(11, "Failed to change value for setting with id '%s'.");
	
	
	
	
	/**
	 * Codes are assigned by hand and run 0 through 11 in declaration order; nothing checks them
	 * for uniqueness.
	 */
	public final int KIND;
	
	public final String MESSAGE;
	
	
	private AIExceptionKind(final int kind, final String message) {
		this.KIND = kind;
		this.MESSAGE = message;
	}
}
