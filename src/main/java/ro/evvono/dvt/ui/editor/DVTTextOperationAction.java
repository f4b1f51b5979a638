/*
 * Editor action that runs one fixed text operation code on the editor's ITextOperationTarget,
 * which update adapts lazily and setEditor resets. It is enabled whenever the target can do the
 * operation, with no check that the input is modifiable.
 */
package ro.evvono.dvt.ui.editor;

import java.util.ResourceBundle;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * Runs a text operation of the editor's viewer (quick fix, context information); it also runs in
 * read-only editors, since these operations show information and change nothing by themselves.
 */
public class DVTTextOperationAction extends TextEditorAction {

	private final int fOperationCode;

	private ITextOperationTarget fOperationTarget;

	public DVTTextOperationAction(ResourceBundle bundle, String prefix, ITextEditor editor, int operationCode) {
		super(bundle, prefix, editor);
		fOperationCode = operationCode;
		update();
	}

	@Override
	public void run() {
		if (fOperationTarget == null) {
			return;
		}
		ITextEditor editor = getTextEditor();
		// Without an editor the calling thread's display is used; on a thread with no display the
		// operation runs directly, without the busy cursor.
		Display display = editor != null ? editor.getSite().getShell().getDisplay() : Display.getCurrent();
		if (display == null) {
			fOperationTarget.doOperation(fOperationCode);
			return;
		}
		BusyIndicator.showWhile(display, () -> fOperationTarget.doOperation(fOperationCode));
	}

	@Override
	public void update() {
		ITextEditor editor = getTextEditor();
		// With a code of -1 no target is ever adapted, so the action stays disabled.
		if (fOperationTarget == null && editor != null && fOperationCode != -1) {
			fOperationTarget = editor.getAdapter(ITextOperationTarget.class);
		}
		setEnabled(fOperationTarget != null && fOperationTarget.canDoOperation(fOperationCode));
	}

	@Override
	public void setEditor(ITextEditor editor) {
		super.setEditor(editor);
		fOperationTarget = null;
	}
}
