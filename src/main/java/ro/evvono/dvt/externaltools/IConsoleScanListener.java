package ro.evvono.dvt.externaltools;

import java.util.regex.Pattern;

import org.eclipse.jface.text.IViewportListener;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.console.TextConsoleViewer;

/**
 * All console scan listeners are descendants of this interface.
 */
public interface IConsoleScanListener extends IViewportListener, IPatternMatchListener {
	/**
	 * Pattern applied to the visible console text when scanning for hyperlinks.
	 */
	public Pattern getWholePattern();
	
	public void addHyperlink(int offset, int length);
	
	public void setConsoleViewer(TextConsoleViewer textConsoleViewer);
	
	public TextConsole getConsole();
	
	public TextConsoleViewer getConsoleViewer();

	/**
	 * The view port is changed
	 */
	@Override
	public default void viewportChanged(final int verticalOffset) {
		// A scroll rescans the visible area; -1 for offset and length means there is no specific
		// match to limit the scan to.
		ConsoleHighlightModelManager.getInstance().launchScanJob(getConsole(), getConsoleViewer(), -1, -1);
	}

	/**
	 * An event will happen when a line is appended
	 */
	public default void matchFound(final PatternMatchEvent event) {
		// The viewer is looked up lazily on the first match, because the console may not be shown
		// yet; matches arriving before that are dropped.
		if (getConsoleViewer() == null) {
			// get the console viewer
			final TextConsoleViewer textConsoleViewer = ConsoleHighlightModelManager.getInstance()
					.getConsoleViewer(getConsole());
			if (textConsoleViewer == null) {
				return;
			}

			setConsoleViewer(textConsoleViewer);

			// add a listener to trigger events when the viewport changed, or
			// when the console is scrolled
			textConsoleViewer.addViewportListener(this);
		}

		// Subclasses record the match before the scan job runs.
		addErrorPosition(event.getOffset(), event.getLength());

		// start a new job to validate the new position
		ConsoleHighlightModelManager.getInstance().launchScanJob(getConsole(), getConsoleViewer(), event.getOffset(),
				event.getLength());
	}
	
	public default void addErrorPosition(int offset, int length) {
		// nothing to do by default
	}
}
