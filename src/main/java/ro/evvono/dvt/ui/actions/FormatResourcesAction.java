/*
 * The workbench calls setActivePart, then selectionChanged, then run. setActivePart stores the
 * part. selectionChanged keeps the selected files and containers only when that part is a
 * ProjectExplorer. run hands the kept roots to the multiple-files formatter.
 */
package ro.evvono.dvt.ui.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.navigator.resources.ProjectExplorer;

import ro.evvono.dvt.ui.editor.formatter.DVTMultipleFilesFormatter;

/**
 * Context menu action that formats the files and folders selected in the Project Explorer.
 */
public class FormatResourcesAction implements IObjectActionDelegate {
	/**
	 * Set by setActivePart and read by selectionChanged to limit the action to the
	 * ProjectExplorer.
	 */
	private IWorkbenchPart targetPart;

	/**
	 * Rebuilt on every selectionChanged that passes the part and selection checks, and read by
	 * run.
	 */
	private List<IResource> resourceRoots;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	@Override
	public void run(IAction action) {
		// Formats the roots from the last selection that passed the checks in selectionChanged.
		DVTMultipleFilesFormatter.formatResources(resourceRoots, false);
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Disabling first means every early return below leaves the action disabled.
		action.setEnabled(false);
		if (!(targetPart instanceof ProjectExplorer)) {
			// this is used only for the project explorer
			return;

		}
		if (!(selection instanceof StructuredSelection)) {
			return;
		}

		// A new list on each pass, so roots from an earlier selection never carry over.
		resourceRoots = new ArrayList<IResource>();
		List<?> resourcesList = ((StructuredSelection) selection).toList();
		for (Object resource : resourcesList) {
			// IContainer covers folders and projects; any other element is skipped. Selecting one
			// file and one non-resource node keeps the file alone.
			if (!(resource instanceof IFile || resource instanceof IContainer)) {
				continue;
			}
			resourceRoots.add((IResource) resource);
		}

		// Enabled only when at least one file or container was kept, so a selection of only
		// non-resource elements leaves it disabled.
		action.setEnabled(!resourceRoots.isEmpty());
	}

	@Override
	public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}
}
