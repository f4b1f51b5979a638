package ro.evvono.dvt.ui.editor;

import java.util.ResourceBundle;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.FindNextAction;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Find next (or previous) for the word at the caret: with an empty selection the identifier around
 * the caret is selected first, then its next (previous) occurrence is found.
 */
public class SelectAndFindNextAction extends FindNextAction {

	private final ITextEditor fEditor;

	public SelectAndFindNextAction(ITextEditor editor, ResourceBundle bundle, String prefix, IWorkbenchPart workbenchPart, boolean forward) {
		super(bundle, prefix, workbenchPart, forward);
		fEditor = editor;
	}

	@Override
	public void run() {
		// The word has to be selected before super.run, because find next searches for the
		// selected text.
		selectWordAtCaret();
		super.run();
	}

	private void selectWordAtCaret() {
		if (fEditor == null || fEditor.getSelectionProvider() == null) {
			return;
		}
		ISelection selection = fEditor.getSelectionProvider().getSelection();
		// A selection that is already non-empty is searched as it is.
		if (!(selection instanceof ITextSelection) || ((ITextSelection) selection).getLength() > 0) {
			return;
		}
		IDocument document = fEditor.getDocumentProvider().getDocument(fEditor.getEditorInput());
		if (document == null) {
			return;
		}
		int caret = ((ITextSelection) selection).getOffset();
		try {
			int start = caret;
			// The scan extends both ways over identifier characters. In "foo_bar", a caret at 3
			// gives start 0 and end 7, which selects the whole word.
			while (start > 0 && Character.isJavaIdentifierPart(document.getChar(start - 1))) {
				start--;
			}
			int end = caret;
			while (end < document.getLength() && Character.isJavaIdentifierPart(document.getChar(end))) {
				end++;
			}
			// A caret with no identifier character on either side selects nothing, and find next
			// runs on the empty selection.
			if (end > start) {
				fEditor.selectAndReveal(start, end - start);
			}
		} catch (BadLocationException e) {
			// the caret is outside the document: nothing to select
		}
	}
}
