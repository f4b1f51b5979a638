/*
 * Adds the signals picked in the Ports View to a waveform, while the hierarchy selection supplies
 * their path. The Ports View selection is stored at construction, and both overrides read it again
 * through getNamedElements. That method keeps only the wrapped items whose element is named.
 * getSignalsNameToSend turns those items into names, and addElementToEmptyWaveform adds them one
 * at a time in SELECTED_SIGNALS mode.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.AddToWaveMode;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;

/**
 * Used to add to the Waveform Viewer all the ports selected in the Ports View
 */
public class DVTAddToWaveViewDHPortsViewAction extends AbstractDVTAddToWaveViewFromViewsAction {

	/**
	 * This selection is not cached as elements, so each override unwraps it again.
	 */
	private ISelection portsViewISelection;

	public DVTAddToWaveViewDHPortsViewAction(TreePath dhSelection, ISelection portsViewISelection) {
		super("Add", dhSelection);
		this.portsViewISelection = portsViewISelection;
	}

	/**
	 * Gets the named elements from the Ports View selection
	 * @return returns a list of IRfNamedElement corresponding to the the selected signals in the Ports View.
	 *          null if the selection is not an IStructuredSelection or is empty
	 */
	private List<IRfNamedElement> getNamedElements() {
		if (portsViewISelection instanceof IStructuredSelection) {
			IStructuredSelection portsViewSSelection =((IStructuredSelection) portsViewISelection);

			List<IRfNamedElement> namedElements = new ArrayList<>();

			Iterator<?> iterator = portsViewSSelection.iterator();
			// An empty selection gives null. A selection whose items are all skipped gives an
			// empty list instead, and both callers treat these two results the same way.
			if (iterator != null && iterator.hasNext()) {
				while (iterator.hasNext()) {
					Object selection = iterator.next();
					// Items that are not wrappers, or that wrap an element without a name, are
					// dropped without notice.
					if (selection instanceof IDVTElementWrapper) {
						Object rfElement = ((IDVTElementWrapper) selection).getRfElement();
						if (rfElement instanceof IRfNamedElement) {
							IRfNamedElement rfNamedElement = (IRfNamedElement) rfElement;
							namedElements.add(rfNamedElement);
						}
					}
				}

				return namedElements;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	protected List<String> getSignalsNameToSend() {
		List<IRfNamedElement> namedElements = getNamedElements();

		if (namedElements != null && !namedElements.isEmpty()) {
			List<String> signalsName = new ArrayList<>();

			for(IRfNamedElement namedElement : namedElements) {
				// Only bare names are sent, in selection order; for example, two selected ports
				// give a list of two names.
				signalsName.add(namedElement.getName());
			}

			return signalsName;

		} else {
			return null;
		}
	}

	@Override
	protected void addElementToEmptyWaveform(WaveDiagramEditor inputWaveEditor, IRfNamedElement namedElement, ElementPath dhSelectionElementPath, IProject project) {
		List<IRfNamedElement> namedElements = getNamedElements();

		if (namedElements != null && !namedElements.isEmpty()) {
			// Each call receives the editor returned by the call before it, so the later elements
			// go into the editor that the earlier ones produced.
			for (IRfNamedElement element : namedElements) {
				inputWaveEditor = EmptyWaveformViewerUtils.getInstance().addElementToEmptyEditor(inputWaveEditor, element, dhSelectionElementPath, AddToWaveMode.SELECTED_SIGNALS);
			}
		}
	}
}
