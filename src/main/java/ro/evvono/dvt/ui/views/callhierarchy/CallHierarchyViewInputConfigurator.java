/*
 * Bundles what a call hierarchy contributor receives in getInput: the history item, the project,
 * the job, the compute strategy and a prepend-package flag. All but that flag are set only in the
 * constructor; the flag also has a public setter.
 */
package ro.evvono.dvt.ui.views.callhierarchy;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.IDVTJob;

public class CallHierarchyViewInputConfigurator {
	
	private final HistoryItem fHistoryItem;
	
	private final IProject fSource;
	
	private boolean prependPackage;
	
	private IDVTJob job;
	
	private CallHierarchyComputeStrategy strategy;
	
	public CallHierarchyViewInputConfigurator(HistoryItem historyItem, IProject source, boolean isPrependPackage, IDVTJob job, CallHierarchyComputeStrategy strategy) {
		this.fHistoryItem = historyItem;
		this.fSource = source;
		// Goes through the setter, so a subclass override of setPrependPackage also runs during
		// construction.
		this.setPrependPackage(isPrependPackage);
		this.job = job;
		this.strategy = strategy;
	}

	public IDVTJob getJob() {
		return job;
	}

	public IProject getSource() {
		return fSource;
	}

	public boolean isPrependPackage() {
		return prependPackage;
	}

	public void setPrependPackage(boolean fprependPackage) {
		this.prependPackage = fprependPackage;
	}

	public HistoryItem getHistoryItem() {
		return fHistoryItem;
	}

	public CallHierarchyComputeStrategy getStrategy() {
		return strategy;
	}
	
}
