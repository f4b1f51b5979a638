/*
 * Keeps one static list of highlight listeners, shared across all documents, and fans out position
 * and keyword updates to them. It also collects semantic highlight positions into a map keyed by
 * offset. It then adds them to the document's SEMANTIC_HIGHLIGHT category, in one batch call when
 * the document supports it.
 */
package ro.evvono.dvt.ui.editor.highlight;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.DVTSynchronizableDocument;
import ro.evvono.dvt.model.reflection.IRfFileDef;

public abstract class DVTHlUtilsCommon {
	protected static ListenerList fHighlightListeners = new ListenerList();

	public static void notifyListeners(IDocument document, IRfFileDef file) {

		Object[] list = fHighlightListeners.getListeners();
		// ListenerList.getListeners returns a snapshot array, so adding or removing listeners
		// during notification does not affect this loop.
		for (int i = 0; i < list.length; i++) {

			((IHighlightListener) list[i]).updateSHPositions(document, file);
		}
	}

	public static void removeListener(IHighlightListener listener) {

		fHighlightListeners.remove(listener);
	}

	public static void addListener(IHighlightListener listener) {

		fHighlightListeners.add(listener);
	}

	/**
	 *
	 * Add a semantic highlight position for given offset to the updatedPositions Map, unless a non-default position already exists there.
	 *
	 * @param document
	 * @param offset
	 * @param highlightKind
	 * @param updatedPositions
	 *
	 */
	public static void addPosition(final IDocument document, final int offset, final HighlightKind highlightKind, final Map<Integer, Position> updatedPositions) {

		if (document == null) {

			return;
		}

		// The offset must lie in [0, length); for a 10-character document, offset 10 is rejected.
		if (highlightKind == null || (offset < 0 || offset >= document.getLength())) {

			return;
		}

		if (updatedPositions == null) {
			return;
		}

		final Position currentPosition = updatedPositions.get(offset);

		// A position already present wins unless it is a SemanticHighlightPosition of DEFAULT
		// kind; for example, a DEFAULT entry at offset 5 is replaced, and a KEYWORD-like entry
		// stays.
		if (currentPosition == null || (currentPosition instanceof SemanticHighlightPosition && ((SemanticHighlightPosition) currentPosition).getHighlightKind() == HighlightKind.DEFAULT)) {

			final SemanticHighlightPosition semanticHighlightPosition = DVTHlUtils.computeSemanticHighlightPosition(document, offset, highlightKind);

			if (semanticHighlightPosition == null) {

				return;
			}

			updatedPositions.put(offset, semanticHighlightPosition);
		}
	}

	/**
	 *
	 * Refresh keywords.
	 *
	 */
	public static void notifyKeywordsListeners() {

		Object[] list = fHighlightListeners.getListeners();
		for (int i = 0; i < list.length; i++) {

			((IHighlightListener) list[i]).updateKeywords();
		}
	}

	/**
	 *
	 * Add given positions to the semantic highlight position category of the document.
	 *
	 * @param document
	 * @param positions
	 *
	 * @throws Exception
	 */
	public static void addPositionsToDocument(final IDocument document, final Collection<Position> positions) throws Exception {

		// An empty collection adds nothing.
		if (document == null || positions.isEmpty()) {

			return;
		}

		// A DVTSynchronizableDocument receives all positions in one addPositions call; other
		// documents get them one at a time.
		if (!(document instanceof DVTSynchronizableDocument)) {

			for (final Position position : positions) {

				document.addPosition("SEMANTIC_HIGHLIGHT", position);
			}

		} else {

			((DVTSynchronizableDocument) document).addPositions("SEMANTIC_HIGHLIGHT", positions);
		}
	}
}
