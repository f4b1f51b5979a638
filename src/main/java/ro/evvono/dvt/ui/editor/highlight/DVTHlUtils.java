package ro.evvono.dvt.ui.editor.highlight;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;

public class DVTHlUtils extends DVTHlUtilsCommon {

	/**
	 * Highest line count for invalidating only the visible text presentation.
	 */
	public static final int SEMANTIC_HIGHLIGHT_INVALIDATE_VISIBLE_LINE_LIMIT = 15000;

	/**
	 * Conflicts only with itself, so highlight jobs run one at a time but never block other jobs.
	 */
	public static final ISchedulingRule JOB_SCHED_RULE = new ISchedulingRule() {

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
	 *
	 * Start the semantic highlight job for given file in the given editor, telling it whether the user enabled Semantic Highlight.
	 *
	 * @param file
	 * @param editor
	 * @param semanticHighlighter
	 * @param plugin
	 * @param semanticHighlightID
	 *
	 *
	 */
	public static void startHighlight(final IRfFileDef file, final DVTEditor editor, final DVTSemanticHighlighter semanticHighlighter, final AbstractUIPlugin plugin, final String semanticHighlightID) {

		// Each early exit clears the SEMANTIC_HIGHLIGHT objection, so a test waiting on
		// highlighting is not left blocked.
		if (editor == null) {

			ObjectionManager.getInstance().clear(Objection.SEMANTIC_HIGHLIGHT);
			return;
		}

		final IDocument document = editor.getDocument();

		if (document == null) {

			ObjectionManager.getInstance().clear(Objection.SEMANTIC_HIGHLIGHT);
			return;
		}

		if (!editor.isVisible()) {

			ObjectionManager.getInstance().clear(Objection.SEMANTIC_HIGHLIGHT);
			return;
		}

		final IPreferenceStore store = plugin.getPreferenceStore();
		// The preference key is the ID plus ".value". With no ID, highlighting is treated as
		// disabled.
		final boolean isSemanticHighlightEnabled = (semanticHighlightID != null) ? store.getBoolean(semanticHighlightID + ".value") : false;

		editor.startHighlightJob(semanticHighlighter, file, isSemanticHighlightEnabled);
	}

	/**
	 *
	 * Create SemanticHighlightPosition object.
	 *
	 * @param document
	 * @param offset
	 * @param highlightKind
	 *
	 * @return SemanticHighlightPosition for given offset and highlightKind.
	 */
	protected static SemanticHighlightPosition computeSemanticHighlightPosition(final IDocument document, final int offset, final HighlightKind highlightKind) {

		return new SemanticHighlightPosition(offset, highlightKind);
	}

	/**
	 *
	 * Invalidate all presentation positions of visible text in given text viewer.
	 *
	 * @param textViewer
	 * @param startOffset
	 * @param length
	 *
	 */
	public static void invalidateVisibleTextPresentation(final ITextViewer textViewer, final int startOffset, final int length) {

		invalidateVisibleTextPresentation(textViewer, startOffset, length, false);
	}

	/**
	 *
	 * Invalidate all presentation positions of visible text in given text viewer.
	 *
	 * @param textViewer
	 * @param startOffset
	 * @param length
	 * @param clearObjection
	 *
	 */
	public static void invalidateVisibleTextPresentation(final ITextViewer textViewer, final int startOffset, final int length, final boolean clearObjection) {

		if (textViewer == null) {

			return;
		}

		final IDocument document = textViewer.getDocument();

		if (document == null) {

			return;
		}

		// In test mode the whole presentation is invalidated, so the result does not depend on the
		// visible range.
		if (textViewer instanceof TextViewer && !TestHelper.isTestMode()) {
			((TextViewer) textViewer).invalidateTextPresentation(startOffset, length);
		} else {
			textViewer.invalidateTextPresentation();
		}

		if (clearObjection) {

			ObjectionManager.getInstance().clear(Objection.SEMANTIC_HIGHLIGHT);
		}
	}
}
