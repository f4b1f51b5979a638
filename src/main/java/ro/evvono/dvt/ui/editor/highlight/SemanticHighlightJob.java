/*
 * Background Eclipse job that works out semantic highlight positions for part of an editor's
 * document and then has the UI thread repaint that part. `run` checks for a window, shell,
 * display, editor and viewer, then picks a range: the visible region normally, or the whole
 * document in test or Xpl mode. It calls the highlighter's `process` for that range, adds the
 * resulting positions to the document, and queues a UI step that notifies listeners and
 * invalidates the range's presentation. `canceling` may run at any time, nulling the shared
 * references, so later steps recheck them.
 */
package ro.evvono.dvt.ui.editor.highlight;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

import ro.evvono.dvt.model.reflection.IRfBaseElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;

public class SemanticHighlightJob extends Job {

	/**
	 * Reflection model of the highlighted file, handed both to `process` and to the listener
	 * notification.
	 */
	private IRfFileDef file;

	private DVTSemanticHighlighter<IRfBaseElement> semanticHighlighter;
	private DVTEditor editor;

	/**
	 * Set only by `canceling`; the job passes itself to `process`, so the highlighter can read it
	 * through `isCanceled`.
	 */
	private boolean cancel;

	/**
	 * Fixed at construction; when false, `process` is skipped but whatever positions the
	 * highlighter already holds are still added and repainted.
	 */
	private boolean isSemanticHighlightEnabled;

	public SemanticHighlightJob(DVTSemanticHighlighter<IRfBaseElement> semanticHighlighter, IRfFileDef file,
			DVTEditor editor, boolean isSemanticHighlightEnabled) {
		// The job name embeds the editor's tooltip, so the editor must be non-null when the job is
		// built.
		super("Semantic Highlight for '" + editor.getTitleToolTip() + "'");
		this.semanticHighlighter = semanticHighlighter;
		this.editor = editor;
		this.file = file;
		this.isSemanticHighlightEnabled = isSemanticHighlightEnabled;
	}

	/**
	 * Called by the jobs framework when cancellation is requested, possibly while `run` is working
	 * on another thread; cleaning the highlighter and dropping both references makes `run` and the
	 * queued UI step stop at their null checks.
	 */
	protected void canceling() {
		cancel = true;
		semanticHighlighter.clean();
		semanticHighlighter = null;
		editor = null;
	}

	public boolean isCanceled() {
		return cancel;
	}

	/**
	 * Every early exit returns OK, so a missing window, shell, display, viewer or region ends the
	 * job quietly instead of reporting an error.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		try {
			TestHelper.fStartSemanticHighlight = System.currentTimeMillis();
			if (semanticHighlighter == null) {
				return Status.OK_STATUS;
			}

			IWorkbenchWindow window = DVTUiUtils.getActiveWorkbenchWindow();
			if (window == null) {
				return Status.OK_STATUS;
			}

			Shell shell = window.getShell();
			if (shell == null) {
				return Status.OK_STATUS;
			}

			Display display = shell.getDisplay();
			if (display == null) {
				return Status.OK_STATUS;
			}

			if (editor == null) {
				return Status.OK_STATUS;
			}

			ITextViewer textViewer = editor.getTextViewer();
			if (textViewer == null) {
				return Status.OK_STATUS;
			}

			final int startOffset;
			final int endOffset;
			if (!TestHelper.isTestMode() && !TestHelper.isXplMode()) {

				// For a visible region at offset 120 with length 400, the range becomes 120 to
				// 520, and 400 characters are later invalidated.
				Region currentRegion = Utils.getEditorVisibleLimits(textViewer);
				if (currentRegion == null) {
					return Status.OK_STATUS;
				}

				startOffset = currentRegion.getOffset();
				endOffset = startOffset + currentRegion.getLength();
			} else {
				// In test or Xpl mode the whole document is covered, so results do not depend on
				// what happens to be scrolled into view.
				startOffset = 0;
				endOffset = editor.getDocument().getLength();
			}

			if (isSemanticHighlightEnabled) {
				semanticHighlighter.process(file, this, startOffset, endOffset);
			}

			// Checked again because `canceling` may have run while `process` was working.
			if (semanticHighlighter == null) {
				return Status.OK_STATUS;
			}

			Map<Integer, Position> highlightPositions = semanticHighlighter.getPositions();

			if (highlightPositions == null) {
				return Status.OK_STATUS;
			}

			// A failure while adding positions is logged, but the UI step is still queued.
			try {
				DVTHlUtils.addPositionsToDocument(editor.getDocument(), highlightPositions.values());
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}

			// Notification and repainting touch widgets, so they run later on the display thread,
			// using the final offsets captured above.
			display.asyncExec(() -> {
				try {
					// Cancellation may have dropped the editor between queuing and running this
					// step.
					if (editor == null) {
						return;
					}

					// notify the listeners that the document was updated
					DVTHlUtils.notifyListeners(editor.getDocument(), file);

					// invalidate the processed region so its presentation is recomputed from the new positions
					DVTHlUtils.invalidateVisibleTextPresentation(editor.getTextViewer(), startOffset,
							endOffset - startOffset, true);

					TestHelper.fStopSemanticHighlight = System.currentTimeMillis();
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			});
		} catch (Exception e) {
			// Any other failure is logged, and the job still returns OK.
			DVTLogger.INSTANCE.logError(e);
		}

		return Status.OK_STATUS;
	}
}
