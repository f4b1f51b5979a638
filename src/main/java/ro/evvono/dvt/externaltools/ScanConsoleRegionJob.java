/*
 * Background system job that finds pattern matches in the visible part of a console and hands them
 * to the console's scan listeners as hyperlinks. run checks the console and cancel flag, then
 * scanRegion fetches the listeners registered for the console in ConsoleHighlightModelManager. It
 * discards and recreates the hyperlink position category, clears the applied patterns, and matches
 * each listener's whole pattern against the region text, reporting document offsets. The console
 * is refreshed after every scan, including early returns and failures.
 */
package ro.evvono.dvt.externaltools;

import java.util.Queue;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.console.TextConsoleViewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;

/**
 * The smart log job. Perform in background the check on errors to highlight them
 */
public class ScanConsoleRegionJob extends Job {
	private TextConsole console;
	private TextConsoleViewer consoleViewer;
	
	/**
	 * Offset and length of -1 mean no triggering match, so the overlap check is skipped and the
	 * region is always scanned.
	 */
	private int initialMatchOffset;
	private int initialMatchLength;
	
	/**
	 * flag indicating if the job is canceled
	 */
	private boolean isCanceled;
	
	public ScanConsoleRegionJob(TextConsole newConsole, TextConsoleViewer newConsoleViewer,
			int newOffset, int newLength) {
		super("Smart Log Scan Region Job"); //$NON-NLS-1$
		setPriority(Job.DECORATE);
		setRule(ConsoleHighlightModelManager.JOB_SCHED_RULE_CONSOLE_HIGHLIGHT);
		setSystem(true);

		this.console = newConsole;
		this.consoleViewer = newConsoleViewer;
		
		this.initialMatchOffset = newOffset;
		this.initialMatchLength = newLength;
	}

	/**
	 * Cancel the job.
	 */
	@Override
	protected void canceling() {
		// Read before the scan and before each listener, so a cancel takes effect at those points
		// only.
		isCanceled = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.internal.jobs.InternalJob#run(org.eclipse.core.runtime
	 * .IProgressMonitor)
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if (console == null) {
			return Status.OK_STATUS;
		}
		
		if (isCanceled) {
			return Status.OK_STATUS;
		}
		
		scanRegion();
		
		return Status.OK_STATUS;
	}
	
	public void scanRegion() {
		try {
			Queue<IConsoleScanListener> listeners = ConsoleHighlightModelManager.getInstance().fConsoleToListeners
					.get(console);
			if ((listeners == null) || listeners.isEmpty()) {
				return;
			}
			
			IDocument document = console.getDocument();
			if (document == null) {
				return;
			}
			
			if (isCanceled) {
				return;
			}
			
			// Only the region reported for the viewer is scanned; an empty region or offset -1
			// ends the scan.
			IRegion visibleConsoleRegion = Utils.getEditorVisibleLimits(consoleViewer);
			if ((visibleConsoleRegion == null) || (visibleConsoleRegion.getLength() == 0)
					|| (visibleConsoleRegion.getOffset() == -1)) {
				return;
			}

			int offset = visibleConsoleRegion.getOffset();
			int length = visibleConsoleRegion.getLength();

			// A region reaching past the document's end ends the scan, since document.get would
			// fail.
			if (document.getLength() < offset + length) {
				return;
			}
			
			// Skips the scan when the triggering match lies wholly outside the region, e.g. region
			// 100..150 with a match at 200, or a match at 40 of length 50 ending at 90; the check
			// applies outside test mode and in performance tests.
			if ((initialMatchOffset != -1) && (initialMatchLength != -1) && 
					(initialMatchOffset > offset + length
					|| initialMatchOffset + initialMatchLength < offset)) {
				if (!TestHelper.isTestMode() || TestHelper.isPerformanceTest()) {
					return;
				}
			}
			
			// Removing and re-adding the category drops every earlier hyperlink position, so each
			// scan rebuilds them from scratch.
			if (document.containsPositionCategory(ExternalToolsStyleListener.HYPER_LINK_CATEGORY)) {
				document.removePositionCategory(ExternalToolsStyleListener.HYPER_LINK_CATEGORY);
			}
			document.addPositionCategory(ExternalToolsStyleListener.HYPER_LINK_CATEGORY);
			
			ExternalToolsModelManager.fAppliedPatterns.clear();
			if (TestHelper.isTestMode() && !TestHelper.isPerformanceTest()) {
				// Non-performance tests scan the whole document instead of the visible region.
				offset = 0;
				length = document.getLength();
			}
			String text = document.get(offset, length);
			for (IConsoleScanListener listener : listeners) {
				if (isCanceled) {
					return;
				}

				Matcher matcher = listener.getWholePattern().matcher(text);
				if (matcher == null) {
					return;
				}
				while(matcher.find()) {
					// Matcher positions are relative to the extracted text; adding the region
					// offset gives document positions, e.g. region offset 100 and a match at 5
					// gives 105.
					int matchStart = matcher.start() + offset;
					int matchLength = matcher.end() - matcher.start();
					
					// The document may have shrunk since the text was read; the scan stops once a
					// match no longer fits.
					if (document.getLength() < matchStart + matchLength) {
						return;
					}

					listener.addHyperlink(matchStart, matchLength);
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// In finally so the console redraws even after an early return or an exception.
			ConsolePlugin.getDefault().getConsoleManager().refresh(console);
		}
	}
}
