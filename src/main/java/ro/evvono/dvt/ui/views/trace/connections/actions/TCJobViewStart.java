/*
 * Runs the requested trace operation in the active view when that view is a trace connections view
 * or a lazy design hierarchy view. For any other part it does nothing, and it returns null in
 * every case.
 */
package ro.evvono.dvt.ui.views.trace.connections.actions;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView;
import ro.evvono.dvt.ui.views.trace.connections.TraceConnectionsView;

public class TCJobViewStart {
	
	public Object execute(ExecutionEvent event, TCOperation opKind) {
		IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
		if (activePart instanceof TraceConnectionsView) {
			TraceConnectionsView view = (TraceConnectionsView) activePart;
			view.doTraceOperationAction(opKind);
		} else if (activePart instanceof LazyDesignHierarchyView) {
			LazyDesignHierarchyView view = (LazyDesignHierarchyView) activePart;
			view.doTraceOperationAction(opKind);
		}
		return null;
	}

}
