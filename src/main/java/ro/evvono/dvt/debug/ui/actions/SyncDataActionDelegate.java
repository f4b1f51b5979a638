/*
 * Calls syncData(true) on the DebugTarget behind the selected tree element, either the target
 * itself or the target of a StackFrame. Enablement follows isSyncDataEnable.
 */
package ro.evvono.dvt.debug.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

import ro.evvono.dvt.debug.core.model.DebugTarget;
import ro.evvono.dvt.debug.core.model.StackFrame;

public class SyncDataActionDelegate implements IViewActionDelegate {
	
	/* debug target selected in the dbgv */
	private DebugTarget fDebugTarget;
	
	public void init(IViewPart view) {
		//nothing
	}

	public void run(IAction action) {
		// Uses the target stored by selectionChanged; the action stays disabled while no target is
		// stored.
		fDebugTarget.syncData(true);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		action.setEnabled(false);
		fDebugTarget = null;
		if (selection instanceof TreeSelection) {
			TreeSelection lTreeSel = (TreeSelection) selection;
			if (lTreeSel.getFirstElement() instanceof DebugTarget) {
				fDebugTarget = (DebugTarget)lTreeSel.getFirstElement();
				action.setEnabled(fDebugTarget.isSyncDataEnable());
				return;
			} 
			if (lTreeSel.getFirstElement() instanceof StackFrame) {
				// A StackFrame's target is cast straight to DebugTarget.
				fDebugTarget = (DebugTarget)((StackFrame)lTreeSel.getFirstElement()).getDebugTarget();
				action.setEnabled(fDebugTarget.isSyncDataEnable());
				return;
			}
		}
	}

}
