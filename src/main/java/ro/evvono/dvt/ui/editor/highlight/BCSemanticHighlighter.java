/*
 * Breadcrumb variant of the semantic highlighter that colors nothing. process still runs the base
 * setup, which resets the document's SEMANTIC_HIGHLIGHT category. The recursive walk then returns
 * OK at once, getChildren yields null and doHighlight is empty.
 */
package ro.evvono.dvt.ui.editor.highlight;

import java.util.Collection;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfBaseElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;

/**
 * Semantic highlighter class for breadcrumb
 */
public class BCSemanticHighlighter extends DVTSemanticHighlighter<IRfBaseElement> {

	public BCSemanticHighlighter(IDocument document) {
		super(document);
	}

	@Override
	public void process(IRfFileDef file, SemanticHighlightJob job, int startOffset, int endOffset) {
		// Runs the base position-category reset and offset bookkeeping unchanged.
		super.process(file, job, startOffset, endOffset);
	}

	@Override
	protected IStatus doHighlightRecursive(IRfBaseElement root, Set<IRfBaseElement> visited, SemanticHighlightJob job)
			throws BadLocationException, BadPositionCategoryException, Exception {

		// Returns without visiting any element, so doHighlight is never called.
		return Status.OK_STATUS;
	}

	@Override
	protected Collection<IRfBaseElement> getChildren(IRfBaseElement root) {

		return null;
	}

	@Override
	protected void doHighlight(IRfBaseElement root) throws BadLocationException {
	}
}
