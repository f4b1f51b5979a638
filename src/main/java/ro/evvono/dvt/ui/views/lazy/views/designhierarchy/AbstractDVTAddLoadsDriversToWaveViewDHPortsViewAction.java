/*
 * Supplies the signals for the loads/drivers add-to-wave action from a ports view selection, kept
 * by the constructor. When the inherited run asks for lookup signals, the selection is walked in
 * order. Every IDVTElementWrapper that wraps an IRfNamedElement is collected. Subclasses still
 * choose the read/write kind.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public abstract class  AbstractDVTAddLoadsDriversToWaveViewDHPortsViewAction extends AbstractDVTAddLoadsDriversToWaveViewDHPortsViewActionCommon {

	private ISelection portsViewISelection;

	protected AbstractDVTAddLoadsDriversToWaveViewDHPortsViewAction(TreePath dhSelection,
			ISelection portsViewISelection, String actionLabel, IProject project) {
		super(dhSelection, actionLabel, project);
		this.portsViewISelection = portsViewISelection;
	}

	@Override
	protected List<IRfNamedElement> getLookupSignalsNamedElements() {

		// A selection that is not structured yields null, and the inherited run then stops before
		// calling the wave view.
		if (!(portsViewISelection instanceof IStructuredSelection)) {
			return null;
		}

		// get the selected signals
		Iterator<IStructuredSelection> iterator = ((IStructuredSelection) portsViewISelection)
				.iterator();
		// An empty selection also yields null. A selection made only of unusable items yields an
		// empty list instead, and run still forwards that.
		if (iterator == null || !(iterator.hasNext())) {
			return null;
		}
		List<IRfNamedElement> lookupSignalsNamedElements = new ArrayList<IRfNamedElement>();

		while (iterator.hasNext()) {
			Object selection = iterator.next();
			// Items that are not wrappers, or that wrap something other than a named element, are
			// skipped without any message.
			if (!(selection instanceof IDVTElementWrapper)) {
				continue;
			}
			Object rfElement = ((IDVTElementWrapper) selection).getRfElement();
			if (!(rfElement instanceof IRfNamedElement)) {
				continue;
			}

			lookupSignalsNamedElements.add((IRfNamedElement) rfElement);
		}

		return lookupSignalsNamedElements;
	}

}
