package ro.evvono.dvt.ui.search;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Opens the file of a search match in its editor, in the active page of the workbench.
 */
public class EditorOpener {

	/**
	 * @param activate
	 *            whether the editor gets the focus
	 * @return the editor of the file; null when no workbench page is active
	 */
	public IEditorPart open(IFile file, boolean activate) throws PartInitException {
		// Without an active window, e.g. when not on the UI thread, this gives null instead of
		// throwing a NullPointerException.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null ? null
				: PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (page == null) {
			return null;
		}
		return IDE.openEditor(page, file, activate);
	}
}
