/*
 * Base for editor actions that collect context at the cursor and then hand off to a subclass. run
 * checks, in order, that the editor is a DVTEditor, that it adapts to a resource, that it has a
 * document provider and a document, and that the cursor offset is non-negative. Any failed check
 * returns silently. On success it stores the editor, resource, document, offset and text viewer in
 * fields before calling showInstancesInDH, which may read them. The two pop methods show
 * information dialogs titled with dialogTitle and are skipped in test mode.
 */
package ro.evvono.dvt.ui.search.ui;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;

public abstract class BaseShowInstancesInDesignHierarchyViewAction extends TextEditorAction {

	/**
	 * Used as the title of both dialogs; nothing in this class assigns it.
	 */
	protected String dialogTitle;
	protected ITextEditor textEditor;
	protected IDocument document;
	protected ITextViewer viewer;
	private int offset;
	protected IResource resouce;

	protected BaseShowInstancesInDesignHierarchyViewAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	public void run() {
		textEditor = getTextEditor();
		if (textEditor == null || !(textEditor instanceof DVTEditor)) {
			return;
		}
		resouce = textEditor.getAdapter(IResource.class);
		if (resouce == null) {
			return;
		}
		IDocumentProvider documentProvider = textEditor.getDocumentProvider();
		if (documentProvider == null) {
			return;
		}
		document = documentProvider.getDocument(textEditor.getEditorInput());
		if (document == null) {
			return;
		}
		offset = ((DVTEditor) textEditor).getCursor();
		if (offset < 0) {
			return;
		}
		viewer = ((DVTEditor) textEditor).getTextViewer();
		// Called only after every field above has been filled for this run.
		showInstancesInDH();
	}

	protected abstract void showInstancesInDH();

	protected void popUnsupportedElement(final IRfNamedElement elementAtCursor) {
		if (TestHelper.isTestMode()) {
			return;
		}
		// Queues the dialog on the UI thread, so the caller does not block and may run off that
		// thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				// A null element gives "current element ." and a named one gives "current element
				// : 'name'.", each followed by the module/entity hint.
				MessageDialog dialog = new MessageDialog(shell, dialogTitle, null,
						"The operation is unavailable on the current element " + (elementAtCursor == null ? "."
								: new StringBuilder(": '").append(elementAtCursor.getName()).append("'.").toString())
								+ "\nPlease select a module/entity .",
						MessageDialog.INFORMATION, new String[] { "OK" }, 0);
				dialog.open();
			}
		});
	}

	protected void popEmptySelection() {
		if (TestHelper.isTestMode()) {
			return;
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				MessageDialog dialog = new MessageDialog(shell, dialogTitle, null,
						"The operation is unavailable on empty selection.\n", MessageDialog.INFORMATION, new String[] { "OK" },
						0);
				dialog.open();
			}
		});
	}
}
