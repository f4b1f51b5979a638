/*
 * Add With Drivers action for the ports view. It inherits the gathering of selected signals and
 * the run flow, and fixes the read/write kind to WRITE, so the wave view factory is asked about
 * the signals with the write kind.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;

import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class DVTAddDriversToWaveViewDHPortsViewAction extends AbstractDVTAddLoadsDriversToWaveViewDHPortsViewAction {

	public DVTAddDriversToWaveViewDHPortsViewAction(TreePath dhSelection, ISelection portsViewISelection,
			IProject project) {
		super(dhSelection, portsViewISelection, "Add With Drivers", project);
	}

	@Override
	protected RWKind getRWKind() {
		return RWKind.WRITE;
	}

}
