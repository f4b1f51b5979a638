package ro.evvono.dvt.ui.editor.floatingwidgets;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Forces cursor hiding while it passes over a notification.
 * <p>
 * The mechanism is implemented differently for different Type of events (caret moved/text changed)
 * </p>
 * When a {@link IFWidget} is displayed, "ro.evvono.dvt.ui.editor.floatingwidgets.FCaretHandlerListener" (
 * {@link FCaretHandlerListener} INSTANCE ) attaches itself as a CaretListener or TextChangeListener
 * <p>
 * When a caret event occurs, it checks whether it is within the area of any (visible) notification.
 * If so the caret is hidden, otherwise it is made visible.
 * </p>
 */
public enum FCaretHandlerListener implements CaretListener, ITextListener {
	INSTANCE;

	/**
	 * These sets keep each widget registered once, so add and remove stay balanced and the
	 * listener never fires twice for one widget.
	 */
	private Set<StyledText> registeredStyledTexts = new HashSet<StyledText>();
	private Set<ITextViewer> registeredSourceViewers = new HashSet<ITextViewer>();

	public static void addAsCaretListener(StyledText styledText) {
		if (INSTANCE.registeredStyledTexts.contains(styledText)) {
			return;
		}
		styledText.addCaretListener(INSTANCE);
		INSTANCE.registeredStyledTexts.add(styledText);
	}

	public static void removeCaretListener(StyledText styledText) {
		if (!INSTANCE.registeredStyledTexts.contains(styledText)) {
			return;
		}
		styledText.removeCaretListener(INSTANCE);
		INSTANCE.registeredStyledTexts.remove(styledText);
	}

	public static void addAsTextChangeListener(ITextViewer sourceViewer) {
		if (INSTANCE.registeredSourceViewers.contains(sourceViewer)) {
			return;
		}
		sourceViewer.addTextListener(INSTANCE);
		INSTANCE.registeredSourceViewers.add(sourceViewer);
	}

	public static void removeTextChangeListener(ITextViewer sourceViewer) {
		if (!INSTANCE.registeredSourceViewers.contains(sourceViewer)) {
			return;
		}
		sourceViewer.removeTextListener(INSTANCE);
		INSTANCE.registeredSourceViewers.remove(sourceViewer);
	}

	@Override
	public void textChanged(TextEvent event) {

		// Only the active DVT editor is handled; the caret checked is the StyledText of that
		// editor's first widget.
		IWorkbenchPart part = DVTUiUtils.getActivePart();
		if (!(part instanceof DVTEditor)) {
			return;
		}

		Collection<IFWidget> widgets = FWidgetFactory.INSTANCE.getWidgets((DVTEditor) part);
		if (widgets == null || widgets.isEmpty()) {
			return;
		}

		IFWidget firstWidget = widgets.iterator().next();
		StyledText styledText = firstWidget.getStyledText();
		if (styledText == null) {
			return;
		}

		Rectangle clientArea = styledText.getClientArea();
		if (clientArea == null) {
			return;
		}

		Caret caret = styledText.getCaret();
		if (caret == null) {
			return;
		}

		Point caretLocation = caret.getLocation();
		if (caretLocation == null) {
			return;
		}

		// The caret is hidden while it lies strictly inside a visible notification and shown
		// otherwise.
		boolean insideAnyNotification = isInsideAnyNotification(caretLocation, widgets, clientArea.width);
		styledText.getCaret().setVisible(!insideAnyNotification);
	}

	@Override
	public void caretMoved(CaretEvent event) {
		Object source = event.getSource();

		if (!(source instanceof StyledText)) {
			return;
		}

		// The event source is matched against the StyledText of each visible DVT editor; a source
		// belonging to no such editor is ignored.
		List<IEditorPart> visibleEditors = Utils.computeVisibleEditors();

		if (visibleEditors == null || visibleEditors.isEmpty()) {
			return;
		}

		for (IEditorPart visibleEditor : visibleEditors) {
			if (!(visibleEditor instanceof DVTEditor)) {
				continue;
			}

			DVTEditor editor = (DVTEditor) visibleEditor;
			StyledText styledText = editor.getStyledText();
			if (styledText != source) {
				continue;
			}

			Rectangle clientArea = styledText.getClientArea();
			if (clientArea == null) {
				return;
			}

			// Sets the offset from the event so the caret location read next matches the new
			// position.
			styledText.setCaretOffset(event.caretOffset);

			Point caretLocation = styledText.getCaret().getLocation();

			Collection<IFWidget> widgets = FWidgetFactory.INSTANCE.getWidgets(styledText);
			boolean insideAnyNotification = isInsideAnyNotification(caretLocation, widgets, clientArea.width);

			/**
			 * Have to use Display delay because:
			 * 
			 * after styledText.getCaret().setVisible(false) the change takes place immediately but
			 * when we move the cursor (with mouse click) the default position takes places after
			 * callback, so our (false) value gets overwritten. We have to wait with the actual
			 * change until the default behaviour is finished
			 */
			Display.getCurrent().timerExec(200, () -> {
				// Within the 200 ms delay the widget may have been disposed, so it is checked
				// before the caret is touched.
				if (styledText == null || styledText.isDisposed()) {
					return;
				} else {
					styledText.getCaret().setVisible(!insideAnyNotification);
				}
			});

			return;
		}
	}

	/**
	 * Bounds are exclusive: a caret exactly on a notification's edge counts as outside. With area
	 * y=10 and height=20, y=10 and y=30 are outside and y=11 to 29 inside.
	 */
	boolean isInsideAnyNotification(Point caretLocation, Collection<IFWidget> widgets, int width) {

		for (IFWidget widget : widgets) {
			if (!widget.isVisible()) {
				continue;
			}

			Rectangle notificationArea = widget.getNotificationArea(width);

			boolean insideNotificationAreaY = caretLocation.y > notificationArea.y
					&& caretLocation.y < notificationArea.y + notificationArea.height;
			boolean insideNotificationAreaX = caretLocation.x > notificationArea.x
					&& caretLocation.x < notificationArea.x + notificationArea.width;

			if (insideNotificationAreaX && insideNotificationAreaY) {
				return true;
			}
		}

		return false;
	}

}
