/*
 * Helpers shared by the elaboration-highlight classes. They provide a scheduling rule that
 * conflicts only with itself, so jobs using it never run at the same time. They also convert a
 * 1-based line range into a document Position covering whole lines, and add a list of positions
 * under the inactive-generate-branch category.
 */
package ro.evvono.dvt.ui.editor.elaborationhighlight;

import java.util.List;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.DVTSynchronizableDocument;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.utils.DVTDocumentUtils;

public class ElaborationHighlightUtils {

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

	public static void addPosition(IDocument document, int startLine, int endLine, List<Position> positions) throws Exception {
		if (document == null) {
			return;
		}
		if (startLine == -1 || endLine == -1) {
			return;
		}
		int startOffset = DVTDocumentUtils.documentLineOffset(document, startLine - 1);
		int endOffset = DVTDocumentUtils.documentLineOffset(document, endLine - 1) + document.getLineLength(endLine - 1);
		positions.add(new DVTPosition(startOffset, endOffset - startOffset));
	}

	public static void addPositionsToDocument(IDocument document, List<Position> positions) throws Exception {
		if (document == null || positions.isEmpty()) {
			return;
		}
		// A DVTSynchronizableDocument takes the whole list in one call. Other documents get one
		// addPosition per entry, which needs the category to exist already.
		if (!(document instanceof DVTSynchronizableDocument)) {
			for (Position position : positions) {
				document.addPosition("__dvt_inactive_generate_branch_position", position);
			}
		} else {
			((DVTSynchronizableDocument) document).addPositions("__dvt_inactive_generate_branch_position", positions);
		}
	}
}
