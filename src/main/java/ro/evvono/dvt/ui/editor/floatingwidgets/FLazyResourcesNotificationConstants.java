/*
 * Texts and a line index for the lazy-resources notification. The notification trims the leading
 * spaces before it searches for or matches the link texts. BULLET_START_LINE is the StyledText
 * line index where the bullet list begins.
 */
package ro.evvono.dvt.ui.editor.floatingwidgets;

/**
 * Constants used in Lazy Resources Notification
 * 
 */
public class FLazyResourcesNotificationConstants {

	public static final String EXTENDED_MESSAGE = " Resources added on top of the include first_level filtering for ";

	public static final String OPEN_FILE_LINK_KEYWORD = " Check";
	public static final String CHECK_FILTERS_MESSAGE = " Check include first_level related filters.";
	public static final String DISMISS_NOTIFICATION = " Dismiss notification.";
	public static final String BUTTON_TOOLTIP = "Open config file";

	public static final int BULLET_START_LINE = 2;

}
