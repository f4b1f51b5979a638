/*
 * Base for highlighters that walk a model tree depth-first from a file element. Subclasses supply
 * the children and the per-element work. process records the offset range and empties the
 * document's SEMANTIC_HIGHLIGHT position category. It then runs the walk and logs failures, with
 * cancellation logged apart from other errors. After clean, process returns immediately because
 * the document is null.
 */
package ro.evvono.dvt.ui.editor.highlight;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.model.reflection.IRfBaseElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.startup.core.DVTLogger;

public abstract class DVTSemanticHighlighter<T extends IRfBaseElement> {

	private IDocument fDocument;
	/**
	 * Offset-keyed map that the subclasses fill; it is null after clean.
	 */
	private Map<Integer, Position> fPositions;
	private int fStartOffset;
	private int fEndOffset;

	public DVTSemanticHighlighter(IDocument document) {

		fDocument = document;
		fPositions = new HashMap<Integer, Position>();
	}

	public IDocument getDocument() {

		return fDocument;
	}

	public Map<Integer, Position> getPositions() {

		return fPositions;
	}

	/**
	 * Visits elements in preorder, checking for cancellation before each one, so a cancel stops
	 * the walk at the next element.
	 */
	protected IStatus doHighlightRecursive(final T root, Set<T> visited, SemanticHighlightJob job) throws BadLocationException, BadPositionCategoryException, Exception {

		if (job.isCanceled()) {

			throw new Exception("Semantic Highlight canceled");
		}

		doHighlight(root);

		// The visited set keeps shared or cyclic children from being highlighted twice.
		visited.add(root);

		final Collection<T> children = getChildren(root);

		if (children == null) {

			return Status.OK_STATUS;
		}

		for (T child : children) {
			if (visited.contains(child)) {
				continue;
			}

			doHighlightRecursive(child, visited, job);
		}

		return Status.OK_STATUS;
	}

	public void process(final IRfFileDef file, final SemanticHighlightJob job, final int startOffset, final int endOffset) {

		if (fDocument == null) {

			return;
		}

		fStartOffset = startOffset;
		fEndOffset = endOffset;

		// Removing and re-adding the category discards every position left from the previous run.
		if (!fDocument.containsPositionCategory("SEMANTIC_HIGHLIGHT")) {

			fDocument.addPositionCategory("SEMANTIC_HIGHLIGHT");

		} else {

			try {

				fDocument.removePositionCategory("SEMANTIC_HIGHLIGHT");
				fDocument.addPositionCategory("SEMANTIC_HIGHLIGHT");

			} catch (BadPositionCategoryException e) {

				DVTLogger.INSTANCE.logError(e);
				return;
			}
		}

		try {

			// The file is cast to T without a check, so subclasses must accept the file element as
			// a root.
			doHighlightRecursive((T) file, new HashSet<T>(), job);
		} catch (ConcurrentModificationException e) {
			//ignore this exception
		} catch (Exception e) {

			String fileName;

			if (file != null && file.getParserPath() != null) {

				fileName = file.getParserPath().path;

			} else {

				fileName = "Could not determine the file path.";
			}

			// Cancellation is recognized only by this exact message, which doHighlightRecursive
			// throws.
			if ("Semantic Highlight canceled".equals(e.getMessage())) {

				DVTLogger.INSTANCE.logError("Semantic Highlight canceled for file:\n" + fileName);

			} else {

				DVTLogger.INSTANCE.logError("Exception during Semantic Highlight in file:\n" + fileName, e);
			}
		}
	}

	/**
	 * Releases the document and map; getPositions returns null afterward.
	 */
	public void clean() {

		fDocument = null;
		fPositions = null;
	}

	protected abstract Collection<T> getChildren(T root);

	protected abstract void doHighlight(T root) throws BadLocationException, BadPositionCategoryException;

	public int getStartOffset() {

		return fStartOffset;
	}

	public int getEndOffset() {

		return fEndOffset;
	}
}
