/*
 * Builds the expand action for schematic diagrams. The constructor keeps selected instance gates
 * that are not yet expanded and not inside encrypted designs. isVisible reports whether any
 * remain. run copies the model with those gates flagged TO_EXPAND and opens a new action diagram
 * at the current depth, carrying over the breadcrumb input.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable2;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGateExpandState;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Expand action
 * 
 */
public class DExpandMenuAction extends DMenuAction {

	/**
	 * Holds only NLInstanceGate objects, since the constructor adds nothing else.
	 */
	private Set<INLViewSelectable2> validElements = new HashSet<INLViewSelectable2>();

	public DExpandMenuAction(Set<DSelectable> selection, DDiagram dDiagram) {
		super(dDiagram, DMenuActionMessages.expandTitle);

		// Flow and other diagrams leave the set empty, which hides the action.
		if (!(getDiagram() instanceof DSchematicDiagram)) {
			return;
		}

		for (DSelectable selectable : selection) {
			// Anything that does not map to an NLInstanceGate is skipped, and null fails the
			// instanceof test.
			INLViewSelectable2 element = KLayDrawUtils.getNLViewSelectable2(selectable);
			if (!(element instanceof NLInstanceGate)) {
				continue;
			}
			NLInstanceGate gate = (NLInstanceGate) element;
			// Keeps gates of kind INSTANCE or BLOCK, plus the top gate whatever its kind.
			if (gate.getKind() != NLGateKind.INSTANCE && gate.getKind() != NLGateKind.BLOCK && !gate.isTopGate()) {
				continue;
			}
			if (gate.getDesign() != null && gate.getDesign().isInsideEncrypted()) {
				// not available for encrypted modules
				continue;
			}
			if (gate.getExpandState() == NLInstanceGateExpandState.EXPANDED) {
				// gate is already expanded
				continue;
			}
			validElements.add(gate);
		}
	}

	@Override
	public boolean isVisible() {
		return !validElements.isEmpty();
	}

	@Override
	public void run() {
		DTopPathDiagram diagram = (DTopPathDiagram) getDiagram();
		NLConfig newConfig = new NLConfig(diagram.getConfig());

		// copyModelForSelection takes NLAbstractBase objects, so each entry is cast back to the
		// NLInstanceGate the constructor stored.
		Set<NLAbstractBase> nlObjects = new HashSet<NLAbstractBase>();
		for (INLViewSelectable2 selectable : validElements) {
			nlObjects.add((NLInstanceGate) selectable);
		}
		
		newConfig.setTopInstance(NLUtils.copyModelForSelection(nlObjects, diagram.getConfig(),
				NLParameters.NLParametersFlag.TO_EXPAND).getTopGate());
		newConfig.setActionKind(DMenuActionKind.EXPAND);
		// Keeps the breadcrumb trail of the current view in the expanded one.
		newConfig.setBreadcrumbInput(diagram.getConfig().getBreadcrumbInput());

		openEditor(DDesignEditorFactory.getInstance().newActionDiagram(getDepth(diagram), diagram.getNamedElement(),
				newConfig, diagram.getTopPath()));
	}
}
