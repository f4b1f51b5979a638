package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Arrays;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;

/**
 * DAddWithDriversMenuAction adds the designated net together with its drivers to the wave viewer.
 * 
 */
public class DAddWithDriversMenuAction extends DWaveformViewerPortsMenuAction {

	/**
	 * Instantiates a new DAddWithDriversMenuAction.
	 *
	 * @param selection the selected diagram elements
	 * @param diagram   the diagram editor
	 */
	protected DAddWithDriversMenuAction(Set<DSelectable> selection, DDiagram diagram) {
		super(selection, diagram, "Add With Drivers");
	}
	
	/**
	 * Adds the selected nets and their drivers to the wave viewer.
	 */
	@Override
	public void run() {
		if (selection != null && !selection.isEmpty()) {
			for (DSelectable sel : selection) {
				NLPort port = KLayDrawUtils.unwrapNLViewObject(sel, NLPort.class);
				if (port == null) {continue;}
				// Ports that have no element or no path are skipped one at a time without stopping
				// the loop.
				IRfNamedElement element = getElementFromPort(port);
				if (element == null) {continue;}
				ElementPath elementPath = getElementPathFromPort(port);
				if (elementPath == null){continue;};
				// RWKind.WRITE picks the drivers, the elements that write the net.
				DVTWaveViewIDEFactory.getInstance().addToWaveDriverLoadsForSignals(elementPath, Arrays.asList(element), getProject(), RWKind.WRITE);
			}
		}
	}

	@Override
	public boolean isEnabled() {
		// Enabled on the project's empty-waveform state alone, whatever the selection.
		return EmptyWaveformViewerUtils.shouldEnableActionsForEmptyWaveform(getProject());
	}
}
