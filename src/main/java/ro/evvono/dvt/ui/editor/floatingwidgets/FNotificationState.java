package ro.evvono.dvt.ui.editor.floatingwidgets;

/**
 * Enum that shows the states a notification can have.
 */
enum FNotificationState {
	/**
	 * Every state has an inline comment, so each value's meaning should stay clear from its
	 * comment.
	 */
	PAINTED, //is drawn on the screen
	HOVER_ARROW, //the mouse pointer is on the arrow
	HOVER_BUTTON, //the mouse pointer is on the button
	PAINTED_EFFECT //is drawn on the hover effect layer
	
}
