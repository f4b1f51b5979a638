/*
 * Base action that adds the loads or drivers of chosen signals to the wave view for one design
 * hierarchy instance. run turns the hierarchy selection into an element path and checks that the
 * project's elaboration manager and its memory exist. It then asks the subclass for the signals
 * and the read/write kind and hands everything to the wave view factory. Any missing piece ends
 * run quietly with no change.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

public abstract class  AbstractDVTAddLoadsDriversToWaveViewDHPortsViewActionCommon extends Action {

	private IProject project;
	private TreePath dhSelection;
	
	protected AbstractDVTAddLoadsDriversToWaveViewDHPortsViewActionCommon(TreePath dhSelection, String actionLabel,
			IProject project) {
		super (actionLabel);
		this.project = project;
		this.dhSelection = dhSelection;
	}
	
	/**
	 * Perform the action.
	 */
	@Override
	public void run() {

		if (dhSelection == null) {
			return;
		}
		
		// get the target Instance ElementPath
		ElementPath dhSelectionElementPath = TreePathUtils.getElementPathFromTreePath(dhSelection);
		if (dhSelectionElementPath == null) {
			return;
		}
		
		ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
		if (elManager == null) {
			return;
		}
		// The memory is only tested, not passed on: a project with no elaboration memory gets no
		// wave update.
		IELMemory memory = elManager.getMemory();
		if (memory == null) {
			return;
		}
		
		// Null from the subclass stops run, but an empty list is still forwarded to the factory.
		List<IRfNamedElement> lookupSignalsNamedElements = getLookupSignalsNamedElements();
		if (lookupSignalsNamedElements == null) {
			return;
		}

		DVTWaveViewIDEFactory.getInstance()
				.addToWaveDriverLoadsForSignals(dhSelectionElementPath, lookupSignalsNamedElements, project,
						getRWKind());
	}

	protected abstract List<IRfNamedElement> getLookupSignalsNamedElements();
	
	/**
	 * Chooses whether writers or readers of the signals are looked up; the drivers subclass
	 * returns WRITE.
	 */
	protected abstract RWKind getRWKind();
}
