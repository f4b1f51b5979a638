/*
 * Opens the quick variables view of the active DVT editor from a view action, but only while the
 * platform Variables view shows an interpreter stack frame that has variables. run walks from the
 * workbench window to its page, the Variables view, its tree viewer and that viewer's input. A
 * missing window, a non-frame input or a frame without variables ends it silently, while a missing
 * page, view or tree viewer throws IllegalStateException. openQuickLazyDVTVariablesView is static
 * and can also be called on its own.
 */
package ro.evvono.dvt.debug.ui.view;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.debug.core.intrp.model.IntrpStackFrame;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;

public class DVTQuickVariablesViewDelegate implements IViewActionDelegate {

	@Override
	public void run(IAction action) {
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			return;
		}

		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		if (activePage == null) {
			throw new IllegalStateException("Unable to find workbench windows");
		}

		IViewPart varsView = activePage.findView("org.eclipse.debug.ui.VariableView");
		if (!(varsView instanceof AbstractDebugView)) {
			throw new IllegalStateException("Unable to locate platform's Variables View");
		}

		Viewer viewer = ((AbstractDebugView) varsView).getViewer();
		if (!(viewer instanceof TreeViewer)) {
			throw new IllegalStateException("Unable to find viewer for Variables View");
		}

		Object input = ((TreeViewer) viewer).getInput();
		if (!(input instanceof IntrpStackFrame)) {
			return;
		}

		IVariable[] variables = ((IntrpStackFrame) input).getVariables();
		if (variables == null || variables.length == 0) {
			return;
		}
		openQuickLazyDVTVariablesView();
	}

	/**
	 * Selection and view initialisation are ignored, because run reads all it needs from the
	 * workbench when invoked.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		return;
	}

	@Override
	public void init(IViewPart view) {
		return;
	}

	/**
	 * Returns null when the active editor is not a DVTEditor, when the plugin's check on the
	 * editor's project fails, when the editor creates no view, or when opening throws, which is
	 * logged. A missing editor site or selection provider throws IllegalStateException instead,
	 * since those checks sit outside the try.
	 */
	public static QuickLazyDVTVariablesView openQuickLazyDVTVariablesView() {
		IEditorPart activeEditor = DVTFileUtils.getInstance().getActiveEditor();
		if (!(activeEditor instanceof DVTEditor)) {
			return null;
		}

		DVTEditor editor = (DVTEditor) activeEditor;
		IEditorSite editorSite = editor.getEditorSite();
		if (editorSite == null) {
			throw new IllegalStateException("Unable to compute editor site");
		}
		ISelectionProvider selectionProvider = editorSite.getSelectionProvider();
		if (selectionProvider == null) {
			throw new IllegalStateException("Unable to compute selection provider");
		}

		IProject project = editor.getProject();
		if (!DVTPlugin.getDefault().collect().c(project, "F636F7265")) {
			return null;
		}

		try {
			final QuickLazyDVTVariablesView view = editor.createQuickLazyDVTVariablesView();
			if (view == null) {
				return null;
			}
			// The view is opened before it is focused, its shell brought to the front and its
			// contents updated.
			view.open();
			view.setFocus();
			view.getShell().forceActive();
			view.update();

			return view;
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return null;
	}

}
