/*
 * Builds the "show sources" menu entry for a schematic diagram. Each selected port, and each
 * non-output port of each selected gate, goes through checkPortValidity into validElements. The
 * entry shows when any port passes, and running it is inherited from the shared base.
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

public class DShowSourceMenuAction extends DShowNextConnectionsLevelAction {

	public DShowSourceMenuAction(Set<DSelectable> selection, DDiagram dDiagram) {
		super(dDiagram, NLParameters.NLParametersFlag.SHOW_SOURCES);
		validElements = new HashSet<>();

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
						.filter((port) -> port.getDirection() != NLPort.NLPortDirection.DIR_OUT)
						.forEach(sourcePort -> checkPortValidity(sourcePort));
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

		// On a logic gate only non-output ports qualify.
		if (enclosingGate.getKind() == NLGateKind.LOGIC
				&& port.getDirection() == NLPort.NLPortDirection.DIR_OUT) {
			return;
		}

		// A non-output port of the top gate is kept only when the breadcrumb has a first segment
		// whose text differs from the gate's text. Keeping it sets changeTop, so run moves up the
		// breadcrumb from the new top.
		if (enclosingGate.isTopGate()
				&& port.getDirection() != NLPort.NLPortDirection.DIR_OUT) {
			String top = getTopDesignOfBreadcrumb();
			if (top == null || top.equals(enclosingGate.toString())) {
				return;
			}
			changeTop = true;
		}

		validElements.add(port);
	}
}
