package ro.evvono.dvt.ui.editor.floatingwidgets;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

/**
 * {@link IFWidget} is the {@link StyledText} widget interface for the Floating Editor Notifications.<br><br>
 * The {@link StyledText} is used as a base for providing customized icons, colored text and different fonts all within
 * the Editor.
 */
public interface IFWidget {

	/**
	 * Paints the widget on the Editor. The force parameter helps it figure out if it needs to re-paint or not.
	 *
	 * @param force - whether to force re-painting the widget
	 */
	public void paint(boolean force);

	/**
	 * Actions to be taken on click event.
	 *
	 * @param event
	 */
	public void onMouseClick(Event event);

	/**
	 * Setter method for the index param. The index is used when different types of widgets will be stacked on top of each other.
	 *
	 * @param index
	 */
	public void setIndex(int index);

	/**
	 * Returns the type of the Fw-Notification
	 *
	 * @return
	 */
	public FWidgetType getType();

	/**
	 * The text control backing this widget on the editor.
	 */
	public StyledText getStyledText();

	/**
	 * Area the notification occupies, shifted by the given offset.
	 */
	public Rectangle getNotificationArea(int offset);

	public boolean isVisible();

	/**
	 * Closes only the expanded details, leaving the widget itself in place.
	 */
	public void disposeDetails();

	/**
	 * Releases the widget completely; the factory recreates a widget rather than reusing a
	 * disposed one.
	 */
	public void dispose();

	/**
	 * The test methods drive the widget from automated tests without real mouse input.
	 */
	public void testOpenNotification();

	public String testGetNotificationText();

	public void testFixButtonClick();

}
