package ro.evvono.dvt.ui.editor.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Delegate class that gets and provides access to the active text editor.
 */
public class DVTEditorActionDelegate implements IWorkbenchWindowActionDelegate {

	/**
	 * window reference
	 */
	private IWorkbenchWindow fWindow;

	/**
	 * refernce to the active text editor
	 */
	private ITextEditor fTextEditor;

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	@Override
	public void dispose() {
		fWindow = null;
		fTextEditor = null;
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	@Override
	public void init(IWorkbenchWindow window) {
		fWindow = window;

		// Throws if the window has no active page, for example when init is called through
		// getActiveTextEditor with a null window.
		IEditorPart editor = fWindow.getActivePage().getActiveEditor();

		if (editor instanceof ITextEditor)
			fTextEditor = (ITextEditor) editor;
	}


	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof TextSelection) {
			IWorkbenchPage activePage = fWindow.getActivePage();

			if (activePage == null)
				return;

			IEditorPart editor = activePage.getActiveEditor();
			if (editor instanceof ITextEditor)
				fTextEditor = (ITextEditor) editor;
		} else {
			// Any non-text selection clears the cached editor; the next getActiveTextEditor call
			// fetches it again.
			fTextEditor = null;
		}
	}


	protected ITextEditor getActiveTextEditor() {
		// Ensure the editor is updated if selection change triggered
		// action instead of the pull-down menu itself
		if (fTextEditor == null) {
			init(fWindow);
		}
		return fTextEditor;
	}


	@Override
	public void run(IAction action) {
	}

	/**
	 * gets the reference to the workspace's window.
	 *
	 * @return the window reference
	 */
	public IWorkbenchWindow getWindow() {
		return fWindow;
	}

	public IResource getResource() {
		if (this.getActiveTextEditor() == null)
			return null;
		
		IEditorInput editorInput = this.getActiveTextEditor().getEditorInput();
		if (editorInput == null)
			return null;
		
		// Returns null when the input does not adapt to a file, such as an external file.
		return (IFile) editorInput.getAdapter(IFile.class);
	}
}
