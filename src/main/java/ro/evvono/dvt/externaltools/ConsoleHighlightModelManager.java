package ro.evvono.dvt.externaltools;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.console.TextConsolePage;
import org.eclipse.ui.console.TextConsoleViewer;
import org.eclipse.ui.part.PageBookView;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * This is a singleton holding the Map that relates each Console to the scan Job which applies the
 * relevant highlight model.
 */
public class ConsoleHighlightModelManager {
	/**
	 * The delay set for scheduling the {@link ScanConsoleRegionJob}.
	 */
	public static final int CONSOLE_HIGHLIGHT_DELAY = 100;

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static ConsoleHighlightModelManager fInstance;

	/**
	 * @return a synchronized instance of the ConsoleHighlightModelManager
	 */
	public synchronized static ConsoleHighlightModelManager getInstance() {
		if (fInstance == null) {
			fInstance = new ConsoleHighlightModelManager();
		}
		return fInstance;
	}

	/**
	 * Concurrent maps because scan jobs and listeners may be touched from job threads and the UI
	 * thread.
	 */
	public final Map<IConsole, Queue<IConsoleScanListener>> fConsoleToListeners = new ConcurrentHashMap<>();
	public final Map<IConsole, ScanConsoleRegionJob> fConsoleToHighlightJob = new ConcurrentHashMap<>();
	/**
	 * Conflicts only with itself, so jobs using this rule run one at a time while other rules stay
	 * unaffected.
	 */
	public static final ISchedulingRule JOB_SCHED_RULE_CONSOLE_HIGHLIGHT = new ISchedulingRule() {
		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			if (rule == this) {
				return true;
			}
			return false;
		}

		@Override
		public boolean contains(ISchedulingRule rule) {
			if (rule == this) {
				return true;
			}
			return false;
		}
	};

	/**
	 * @param consoleToBeForcedInto
	 *            the console to be forced if possible in the Console view
	 * @return the console viewer associated to the console, if it could be forced into the Console
	 *         view
	 */
	public TextConsoleViewer getConsoleViewer(TextConsole consoleToBeForcedInto) {
		// One-element array so the lambda run on the UI thread can hand back the viewer.
		TextConsoleViewer[] consoleViewer = new TextConsoleViewer[1];
		Display.getDefault().syncExec(() -> {
			try {
				final IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.findView("org.eclipse.ui.console.ConsoleView");
				if (consoleToBeForcedInto != null && part instanceof IConsoleView) {
					final IConsoleView view = (IConsoleView) part;
					// Brings the requested console to front first, so the current page read below
					// belongs to it.
					view.display(consoleToBeForcedInto);
				}

				if (part instanceof PageBookView) {
					final PageBookView consolePageBookView = (PageBookView) part;
					if (consolePageBookView.getCurrentPage() instanceof TextConsolePage) {
						final TextConsolePage consolePage = (TextConsolePage) consolePageBookView.getCurrentPage();
						consoleViewer[0] = consolePage.getViewer();
					}
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		});
		// Null when the Console view is not open, shows a non-text page, or an error was logged.
		return consoleViewer[0];
	}

	/**
	 * @param console
	 *            the target {@link TextConsole}
	 * @param consoleViewer
	 *            the target {@link TextConsoleViewer}
	 * @param offset
	 *            the offset of the region to be scanned
	 * @param length
	 *            the length of the region to be scanned
	 */
	public void launchScanJob(TextConsole console, TextConsoleViewer consoleViewer, int offset, int length) {
		if (console == null || consoleViewer == null) {
			return;
		}
		IDocument document = console.getDocument();
		// Empty or missing documents have nothing to highlight, so no job is scheduled.
		if (document == null || document.getLength() == 0) {
			return;
		}
		ScanConsoleRegionJob highlightJob = fConsoleToHighlightJob.getOrDefault(console, null);
		if (highlightJob != null) {
			// Only the newest scan per console is kept: a pending one is cancelled before its
			// replacement is scheduled 100 ms later.
			highlightJob.cancel();
			highlightJob = null;
		}
		highlightJob = new ScanConsoleRegionJob(console, consoleViewer, offset, length);
		highlightJob.schedule(CONSOLE_HIGHLIGHT_DELAY);
		fConsoleToHighlightJob.put(console, highlightJob);
	}

}
