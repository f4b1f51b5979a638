/*
 * Supplies the debug context for DVTDebugView: the active context is the view viewer's current
 * selection, and callers push a new context to listeners through fireContextChanged as an
 * activation event.
 */
package ro.evvono.dvt.ui.views.lazy.views.debug;

import org.eclipse.debug.ui.contexts.AbstractDebugContextProvider;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;

public class DVTDebugContextProvider extends AbstractDebugContextProvider {

	public DVTDebugContextProvider(DVTDebugView debugView) {
		super(debugView);
	}

	@Override
	public ISelection getActiveContext() {
		DVTDebugView debugView = (DVTDebugView) getPart();
		Viewer viewer = debugView.getViewer();
		// A missing viewer or a null selection gives an empty selection, so this method does not
		// return null.
		if (viewer == null) {
			return new StructuredSelection();
		}
		ISelection selection = viewer.getSelection();
		if (selection == null) {
			return new StructuredSelection();
		}
		return selection;
	}

	public void fireContextChanged(ISelection activeContext) {
		fire(new DebugContextEvent(this, activeContext, DebugContextEvent.ACTIVATED));
	}

}
