package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Refer to the description of {@link AbstractDVTSendToWaveViewPortsViewAction}.
 *
 */
public class DVTSendToWaveViewDHPortsViewAction extends AbstractDVTSendToWaveViewPortsViewAction {
	
	// The selection from the "DH/Ports" view 
	private ISelection portsViewISelection = null;
	
	/**
	 * Constructor.
	 * 
	 * @param dhSelection			- Selected tree path in Design Hierarchy view
	 * @param portsViewISelection	- Selection in DH/Ports view
	 */
	public DVTSendToWaveViewDHPortsViewAction(TreePath dhSelection,
											  ISelection portsViewISelection) {
		super(dhSelection);
		this.portsViewISelection = portsViewISelection;
	}
	
	@Override
	protected List<String> getSignalsNameToSend(){
		
		// Compute the signals names to send to wave
		if( ! (portsViewISelection instanceof IStructuredSelection)){
			// Only structured selections carry elements; any other selection kind yields null
			// rather than an empty list.
			return null;
		}
		
		List<String> signalsName = new ArrayList<String>();
		Iterator<IStructuredSelection> iterator = ((IStructuredSelection) portsViewISelection).iterator();
		

		// An empty selection also yields null, so the caller sees the same value as for a
		// non-structured selection.
		if(iterator == null || ! iterator.hasNext()){
			return null;
		}
		
		while (iterator.hasNext()) {
			Object selection = iterator.next();
			// Items that are not element wrappers, or whose wrapped element has no name, are
			// skipped, so the list can end up empty but not null.
			if (!(selection instanceof IDVTElementWrapper))
				continue;

			Object rfElement = ((IDVTElementWrapper) selection).getRfElement();
			if (!(rfElement instanceof IRfNamedElement))
				continue;

			signalsName.add(((IRfNamedElement) rfElement).getName());
		}
		
		return signalsName;
	}
	
}
