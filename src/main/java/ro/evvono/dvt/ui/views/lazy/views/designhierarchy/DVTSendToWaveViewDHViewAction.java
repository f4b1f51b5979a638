package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;

/**
 * 
 * Refer to the description of {@link AbstractDVTSendToWaveViewPortsViewAction}.
 *
 */
public class DVTSendToWaveViewDHViewAction extends AbstractDVTSendToWaveViewPortsViewAction {
	
	// The list of all signals to send to wave from the Design Hierarchy View
	private List<?> allSignals = null;
	
	/**
	 * Constructor.
	 * 
	 * @param dhSelection	- Selected tree path in Design Hierarchy view
	 * @param allSignals	- The list of all signals to send to wave from Design Hierarchy
	 */
	public DVTSendToWaveViewDHViewAction(TreePath dhSelection,
										 List<?> allSignals) {
		super(dhSelection);
		this.allSignals = allSignals;
	}

	@Override
	protected List<String> getSignalsNameToSend() {
		// The path is computed again here only as a guard; a selection without a path yields null
		// even when signals are present.
		ElementPath dhSelectionElementPath = TreePathUtils.getElementPathFromTreePath(dhSelection);
		if(dhSelectionElementPath == null || allSignals == null || allSignals.isEmpty()){
			return null;
		}
		
		// Compute the signals' names
		List<String> signalsName = new ArrayList<String>();
		for (Object signal : allSignals) {
			// Entries that are not named elements are skipped, so a non-empty input can still give
			// an empty list.
			if ( ! (signal instanceof IRfNamedElement)) {
				continue;
			}
			signalsName.add(((IRfNamedElement)signal).getName());
		}
		
		return signalsName;
	}
}
