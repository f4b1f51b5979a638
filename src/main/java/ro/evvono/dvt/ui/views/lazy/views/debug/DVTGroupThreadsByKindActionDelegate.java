/*
 * Passes the checked state of a toggle action to DVTDebugView, whose viewer regroups threads with
 * it.
 */
package ro.evvono.dvt.ui.views.lazy.views.debug;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Action for group threads by kind
 */
public class DVTGroupThreadsByKindActionDelegate implements IViewActionDelegate {

	private DVTDebugView debugView;

	@Override
	public void init(IViewPart view) {
		// When bound to any other view, debugView stays null and run does nothing.
		if (!(view instanceof DVTDebugView)) {
			return;
		}
		debugView = (DVTDebugView) view;
	}

	@Override
	public void run(IAction action) {
		if (debugView == null) {
			return;
		}
		// The checked state is the new grouping flag, not a request to invert it.
		debugView.toggleGroupThreadsByKind(action.isChecked());
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		//Nothing to do here
	}

}
