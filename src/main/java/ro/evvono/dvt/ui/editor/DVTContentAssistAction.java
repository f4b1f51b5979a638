/*
 * Editor action that opens content assist proposals through the editor's ITextOperationTarget,
 * which update adapts lazily from the editor and caches until setEditor clears it. update disables
 * the action for unmodifiable input, and run checks the editor, the target and the input state
 * again before showing the proposals under a busy cursor.
 */
package ro.evvono.dvt.ui.editor;

import java.util.ResourceBundle;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorExtension2;
import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * Opens the content assist proposals of a text editor; enabled while the editor can be changed.
 */
public class DVTContentAssistAction extends TextEditorAction {

	private ITextOperationTarget fOperationTarget;

	public DVTContentAssistAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		update();
	}

	@Override
	public void run() {
		ITextEditor editor = getTextEditor();
		if (editor == null || fOperationTarget == null || !validateEditorInputState()) {
			return;
		}
		Display display = editor.getSite().getShell().getDisplay();
		BusyIndicator.showWhile(display, () -> fOperationTarget.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS));
	}

	@Override
	public void update() {
		ITextEditor editor = getTextEditor();
		// Checked before the target, so a read-only input keeps the action disabled even when the
		// viewer could show proposals.
		if (editor instanceof ITextEditorExtension2 && !((ITextEditorExtension2) editor).isEditorInputModifiable()) {
			setEnabled(false);
			return;
		}
		if (fOperationTarget == null && editor != null) {
			fOperationTarget = editor.getAdapter(ITextOperationTarget.class);
		}
		setEnabled(fOperationTarget != null && fOperationTarget.canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS));
	}

	@Override
	public void setEditor(ITextEditor editor) {
		super.setEditor(editor);
		// Cleared so the next update adapts the new editor instead of keeping the previous
		// editor's target.
		fOperationTarget = null;
	}
}
