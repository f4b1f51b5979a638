/*
 * Eclipse workbench implementation of the two abstract hooks of DVTQuickFixUtilCommon. One hook
 * shows a modal warning that offers to rebuild a project when a file that a fix would create
 * already exists. The other opens a file in an editor on the active page.
 */
package ro.evvono.dvt.ui.editor.quickfix.util;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.utils.DVTBuildUtils;

public class DVTQuickFixUtil extends DVTQuickFixUtilCommon {

	@Override
	public CompletableFuture<Boolean> doProposeRebuild(IProject project, Path filePath) throws CoreException {
		// The dialog blocks until it is closed, and open() returns the index of the pressed
		// button: 0 means "Build Now", and any other value, including closing the window, means no
		// build.
		int doBuild = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell(), null, null,
				"The error you are trying to fix might be obsolete. This file already exists:\n\n "
						+ filePath.toOSString() + "\n\nIt is recommended to rebuild the project.",
				MessageDialog.WARNING, new String[] { "Build Now", "Cancel" }, 0).open();
		if (doBuild == 0)
			DVTBuildUtils.buildWithProgressDialog(project);
		// The future is already complete when returned and holds whether a build was started.
		return CompletableFuture.completedFuture(doBuild == 0);
	}

	@Override
	public IEditorPart openEditor(IFile file) {
		try {
			// A PartInitException is logged and turned into a null result, so callers must check
			// for null.
			return IDE.openEditor(DVTUiUtils.getActivePage(), file, true);
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
}
