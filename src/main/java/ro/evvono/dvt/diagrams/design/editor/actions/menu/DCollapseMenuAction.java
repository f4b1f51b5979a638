/*
 * Menu action that collapses selected design instances of a schematic diagram by opening a new
 * design diagram. The constructor turns the selected diagram objects into netlist selectables.
 * isVisible then removes from that same set every gate that can't be collapsed, and run works on
 * the set as isVisible left it, so the order of calls matters. run builds a model copy of the
 * remaining gates flagged for collapsing and opens a new action diagram rooted at its top gate.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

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
 * Menu Action used to collapse a design instance element by opening a new
 * design diagram.
 */
public class DCollapseMenuAction extends DMenuAction {

	/** The netlist elements representing the selection */
	private Set<INLViewSelectable2> selection;

	/**
	 * Instantiates a new DCollapseMenuAction.
	 *
	 * @param selection selection of diagram elements
	 * @param dDiagram  diagram editor
	 */
	public DCollapseMenuAction(Set<DSelectable> selection, DDiagram dDiagram) {
		super(dDiagram, DMenuActionMessages.collapseTitle);
		// Selections without a netlist counterpart are dropped here.
		this.selection = selection.stream().map(KLayDrawUtils::getNLViewSelectable2).filter(Objects::nonNull)
				.collect(Collectors.toSet());
	}

	@Override
	public boolean isVisible() {
		if (!(getDiagram() instanceof DSchematicDiagram)) {
			return false;
		}

		Iterator<INLViewSelectable2> iter = selection.iterator();
		while (iter.hasNext()) {
			// Each remaining selectable is assumed to be an NLInstanceGate.
			NLInstanceGate selectable = (NLInstanceGate) iter.next();
			// Only INSTANCE-kind gates are kept. Gates that are already COLLAPSED or INVISIBLE,
			// and the top gate, are removed too.
			if (selectable.getKind() != NLGateKind.INSTANCE) {
				iter.remove();
				continue;
			}

			else if ((selectable.getExpandState() == NLInstanceGateExpandState.COLLAPSED
					|| selectable.getExpandState() == NLInstanceGateExpandState.INVISIBLE)) {
				iter.remove();
				continue;
			}

			else if (selectable.isTopGate())
				iter.remove();
		}

		// The action shows only if at least one collapsible gate survived the pruning.
		return !selection.isEmpty();
	}

	@Override
	public void run() {
		DTopPathDiagram diagram = (DTopPathDiagram) getDiagram();

		// The new diagram gets its own NLConfig built from the current one, and the setters below
		// act on it.
		NLConfig newConfig = new NLConfig(diagram.getConfig());

		Set<NLAbstractBase> nlObjects = new HashSet<NLAbstractBase>();
		for (INLViewSelectable2 selectable : selection) {
			nlObjects.add((NLInstanceGate) selectable);
		}

		// The copied model, flagged TO_COLLAPSE, supplies the top gate that becomes the new
		// diagram's top instance.
		newConfig.setTopInstance(NLUtils.copyModelForSelection(nlObjects, diagram.getConfig(),
				NLParameters.NLParametersFlag.TO_COLLAPSE).getTopGate());
		newConfig.setActionKind(DMenuActionKind.COLLAPSE);
		// The new diagram keeps the current named element and top path, at the depth given by
		// getDepth.
		openEditor(DDesignEditorFactory.getInstance().newActionDiagram(getDepth(diagram), diagram.getNamedElement(),
				newConfig, diagram.getTopPath()));
	}
}
