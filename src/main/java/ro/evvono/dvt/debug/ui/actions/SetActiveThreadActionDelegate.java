/*
 * Debug-view action that scopes the selected thread's DebugTarget to that thread and fires a
 * content change event. selectionChanged records the first selected Thread and enables the action
 * only when its target is a DebugTarget whose isE returns true. run then acts on that recorded
 * thread.
 */
package ro.evvono.dvt.debug.ui.actions;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

import ro.evvono.dvt.debug.core.model.DebugTarget;

public class SetActiveThreadActionDelegate extends Action implements IAction, IViewActionDelegate {

	/* debug thread selected in the dbgv */
	private ro.evvono.dvt.debug.core.model.Thread fSelectedThread;

	public void init(IViewPart aIViewPart) {
		if (aIViewPart instanceof IDebugView) {
			IDebugView lIDebugView = (IDebugView) aIViewPart;
			// Registering under this id makes a double-click in the debug view call run(), which
			// passes this action to run(IAction).
			lIDebugView.setAction("Double_Click_ActionId", this);
		}
	}

	public void run(IAction aIAction) {
		if (aIAction.isEnabled()) {
			if (fSelectedThread != null) {
				IDebugTarget lIDebugTarget = fSelectedThread.getDebugTarget();
				if (lIDebugTarget instanceof DebugTarget) {
					((DebugTarget)lIDebugTarget).tSetScope(fSelectedThread.getThreadId(), -1);
					((DebugTarget)lIDebugTarget).fireChangeEvent(DebugEvent.CONTENT);
				}
			}
		}

	}

	@Override
	public void run() {
		run(this);
	}

	public void selectionChanged(IAction aAction, ISelection aSelection) {
		aAction.setEnabled(false);
		setEnabled(false);
		// Clearing state first means any selection that is not a Thread leaves the action disabled
		// with no thread recorded.
		fSelectedThread = null;
		if (aSelection instanceof TreeSelection) {
			TreeSelection lTreeSel = (TreeSelection) aSelection;
			if (lTreeSel.getFirstElement() instanceof ro.evvono.dvt.debug.core.model.Thread) {
				fSelectedThread = (ro.evvono.dvt.debug.core.model.Thread)lTreeSel.getFirstElement();
				IDebugTarget lIDebugTarget =  fSelectedThread.getDebugTarget();
				if (lIDebugTarget instanceof DebugTarget) {
					if (((DebugTarget)lIDebugTarget).isE()) {
						aAction.setEnabled(true);
						setEnabled(true);
					}
				}
			}
		}
	}




}
