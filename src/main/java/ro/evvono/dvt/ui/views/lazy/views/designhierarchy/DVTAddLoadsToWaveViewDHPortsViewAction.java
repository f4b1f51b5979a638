/*
 * Supplies the inherited ports-view action with the label "Add With Loads" and the READ access
 * kind, and leaves all other behaviour to that base class.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;

import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class DVTAddLoadsToWaveViewDHPortsViewAction extends AbstractDVTAddLoadsDriversToWaveViewDHPortsViewAction{

	public DVTAddLoadsToWaveViewDHPortsViewAction(TreePath dhSelection, ISelection portsViewISelection, IProject project) {
		super(dhSelection, portsViewISelection, "Add With Loads", project);
	}

	@Override
	protected RWKind getRWKind() {
		return RWKind.READ;
	}

}
