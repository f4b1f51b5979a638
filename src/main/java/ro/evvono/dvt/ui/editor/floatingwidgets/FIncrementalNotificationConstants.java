/*
 * Tooltip texts for this notification's fix button, added to the shared message texts.
 */
package ro.evvono.dvt.ui.editor.floatingwidgets;

public class FIncrementalNotificationConstants extends FIncrementalNotificationConstantsCommon {

	public static final String FIX_TOOLTIP_TEXT = "Update Database Now";
	public static final String TURN_ON_AUTO_BUILD_TOOLTIP_TEXT = "Turn on Automatic Build";
}
