/*
 * Builds the "show destinations" menu entry for a schematic diagram. The constructor sends each
 * selected port, and each output port of each selected gate, through checkPortValidity. The ports
 * that pass go into validElements, and the entry is visible only when that set is not empty.
 * Running it is inherited from the shared base, which reads validElements and changeTop.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

public class DShowDestinationMenuAction extends DShowNextConnectionsLevelAction {

	public DShowDestinationMenuAction(Set<DSelectable> selection,
			DDiagram dDiagram) {
		super(dDiagram, NLParameters.NLParametersFlag.SHOW_DESTINATIONS);
		validElements = new HashSet<>();

		// On any other diagram kind validElements stays empty, so the entry stays hidden.
		if (!(getDiagram() instanceof DSchematicDiagram)) {
			return;
		}

		for (DSelectable selected : selection) {

			checkPortValidity(KLayDrawUtils.unwrapNLViewObject(selected,
					NLPort.class));

			NLGate gate = KLayDrawUtils.unwrapNLViewObject(selected,
					NLGate.class);

			if (gate != null) {
				gate.getPorts().stream()
						.filter((port) -> port.getDirection() == NLPort.NLPortDirection.DIR_OUT)
						.forEach(destinationPort -> checkPortValidity(destinationPort));
			}
		}

	}

	@Override
	public boolean isVisible() {
		return !validElements.isEmpty();
	}

	private void checkPortValidity(NLPort port) {
		if (port == null) {
			return;
		}
		NLGate enclosingGate = port.getEnclosingGate();

		// On a logic gate only output ports qualify.
		if (enclosingGate.getKind() == NLGateKind.LOGIC
				&& port.getDirection() != NLPort.NLPortDirection.DIR_OUT) {
			return;
		}

		// An output port of the top gate is kept only when the breadcrumb has a first segment
		// whose text differs from the gate's text, and keeping it sets changeTop.
		if (enclosingGate.isTopGate()
				&& port.getDirection() == NLPort.NLPortDirection.DIR_OUT) {
			String top = getTopDesignOfBreadcrumb();
			if (top == null || top.equals(enclosingGate.toString())) {
				return;
			}
			changeTop = true;
		}

		validElements.add(port);
	}
}
