/*
 * Builds the delete action for schematic and flow diagrams. The constructor gathers the netlist
 * objects behind the selection that may be deleted. isVisible reports whether any were found. run
 * copies the diagram's model with those objects flagged IS_DELETED and opens a new editor on the
 * copy. Both methods read the set that the constructor fills, so an action built from a selection
 * with no qualifying object stays hidden.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DFlowDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.obj.design.DDesignObject;
import ro.evvono.dvt.draw.obj.design.DLabel;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Delete action
 * 
 */
public class DDeleteMenuAction extends DMenuAction {

	/**
	 * Filled only by the constructor. It is a set, so a label and its object that resolve to the
	 * same netlist object give one entry.
	 */
	private Set<NLAbstractBase> validElements = new HashSet<NLAbstractBase>();

	public DDeleteMenuAction(Set<DSelectable> selection, DDiagram dDiagram) {
		super(dDiagram, getNameWithKeyBinding(DMenuActionMessages.deleteTitle,
				"ro.evvono.dvt.diagrams.design.editor.actions.delete"));

		// For any other diagram kind the set stays empty, so isVisible returns false.
		if (!(getDiagram() instanceof DSchematicDiagram) && !(getDiagram() instanceof DFlowDiagram)) {
			return;
		}

		for (DSelectable selectable : selection) {
			if (!(selectable instanceof DDesignObject)) {
				continue;
			}
			// here lets get the connected DDesignObject for the Selectable Label and check if that one is deleted or
			// not. The selectable labels is connected to the object so is safe to get the object from there.
			NLAbstractBase object = KLayDrawUtils
					.getNLObject(selectable instanceof DLabel.DSelectableLabel ? ((DLabel.DSelectableLabel) selectable)
							.getConnectedDesignObject() : (DDesignObject) selectable);

			// Skips top gates, items with no netlist object, objects already flagged deleted, and
			// objects for which containsSelectedElements holds. instanceof yields false for null,
			// so the null check can follow the gate test.
			if (object instanceof NLGate && ((NLGate) object).isTopGate() || object == null
					|| object.hasFlag(NLParameters.NLParametersFlag.IS_DELETED)
					|| NLUtils.containsSelectedElements(object)) {
				continue;
			}

			validElements.add(object);
		}
	}

	@Override
	public boolean isVisible() {
		return !validElements.isEmpty();
	}

	@Override
	public void run() {
		// Callers invoke run only after isVisible is true, as the handler does.
		DTopPathDiagram diagram = (DTopPathDiagram) getDiagram();
		NLConfig newConfig = new NLConfig(diagram.getConfig());
		// The collected objects are flagged IS_DELETED in the copied model, and its top gate
		// becomes the new view's top instance.
		newConfig.setTopInstance(NLUtils.copyModelForSelection(validElements, diagram.getConfig(),
				NLParameters.NLParametersFlag.IS_DELETED).getTopGate());
		newConfig.setActionKind(DMenuActionKind.DELETE);

		DDesignEditorFactory editorFactory;
		// Flow diagrams use the flow-specific factory call, which takes no depth. The other
		// accepted kind, schematic, passes getDepth(diagram).
		if (diagram instanceof DFlowDiagram) {
			editorFactory = DDesignEditorFactory.getInstance().newActionFlowDiagram(diagram.getNamedElement(),
					newConfig, diagram.getTopPath());
		} else {
			editorFactory = DDesignEditorFactory.getInstance().newActionDiagram(getDepth(diagram),
					diagram.getNamedElement(), newConfig, diagram.getTopPath());
		}

		openEditor(editorFactory);
	}

}
