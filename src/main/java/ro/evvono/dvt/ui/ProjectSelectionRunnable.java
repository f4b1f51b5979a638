/*
 * Shows a workbench list dialog for picking among the given projects and appends each chosen
 * project to a list that the caller supplies. The caller owns that list and reads it after run
 * returns, so run must finish, for example through a synchronous UI-thread call, before the list
 * is read. ProjectContentProvider hands the same projects array to the dialog as its elements.
 */
package ro.evvono.dvt.ui;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

class ProjectSelectionRunnable implements Runnable {
	private final IProject[] projects;
	private final ILabelProvider labelProvider;
	private final String message;
	private final IProject[] defaultSelection;
	private final List result;

	ProjectSelectionRunnable(IProject[] projects,
			ILabelProvider labelProvider,
			String message, IProject[] defaultSelection,
			List result) {
		this.projects = projects;
		this.labelProvider = labelProvider;
		this.message = message;
		this.defaultSelection = defaultSelection;
		this.result = result;
	}

	/**
	 * {@inheritDoc}
	 */
	public void run() {
		// When no label provider is given, a WorkbenchLabelProvider supplies each project's
		// workbench name and icon.
		ListSelectionDialog dialog = new ListSelectionDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				projects,
				new ProjectContentProvider(this, projects),
				((labelProvider == null ? new WorkbenchLabelProvider()
						: labelProvider)),
				message);
		// With a null default selection the dialog opens with nothing preselected.
		if (defaultSelection != null) {
			List selection = Arrays.asList(defaultSelection);
			dialog.setInitialElementSelections(selection);
		}
		dialog.setTitle("Select Workspace Project");
		int code = dialog.open();
		// Cancelling or closing the dialog adds nothing, so the result list stays as the caller
		// passed it.
		if (code == Window.OK) {
			Object[] dialogResult = dialog.getResult();
			for (Object os : dialogResult) {
				// Only IProject entries are copied; any other selected object is skipped.
				if (os instanceof IProject) {
					IProject resultProject = (IProject) os;
					result.add(resultProject);
				}
			}
		}
	}
}
