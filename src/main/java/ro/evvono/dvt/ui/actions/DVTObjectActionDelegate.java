/*
 * Passes each workbench callback for a context-menu action on to DVTActionManager, which
 * dispatches by the action's id to the delegates registered there.
 */
package ro.evvono.dvt.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * A dispatcher for {@link IAction} objects in the context menu.
 */
public class DVTObjectActionDelegate implements IObjectActionDelegate {

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		DVTActionManager.setActivePart(action, targetPart);
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// The action ends enabled only if some registered delegate enabled it, and disabled for an
		// id with no delegates.
		action.setEnabled(DVTActionManager.isActionEnabled(action, selection));
	}

	@Override
	public void run(IAction action) {
		DVTActionManager.runAction(action);
	}

}
