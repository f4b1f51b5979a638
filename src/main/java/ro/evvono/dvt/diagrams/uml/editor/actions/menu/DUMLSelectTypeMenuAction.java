/*
 * Menu action that adds the chosen UML nodes to the diagram's selected types and reopens the
 * diagram. isVisible checks whether any chosen node can still be selected. run marks the
 * counterparts of the nodes in a model from getCopy, moves their elements from the left set to the
 * right map, and can set their member flags from the configuration. That model then goes to the
 * editor factory.
 */
package ro.evvono.dvt.diagrams.uml.editor.actions.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.editor.DUMLEditorFactory;
import ro.evvono.dvt.diagrams.uml.model.IUMLViewSelectable;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;

/**
 * Handle the selection of a list of nodes.
 */
public class DUMLSelectTypeMenuAction extends DMenuAction {

	/**
	 * Only UMLNode elements of the selection are kept.
	 */
	private List<UMLNode> selectedNodes = new ArrayList<>();
	private DDiagramEditor diagramEditor;

	public DUMLSelectTypeMenuAction(List<IUMLViewSelectable> elements, DDiagram diagram, DDiagramEditor dDiagramEditor, String name) {
		super(diagram, name);
		for (IUMLViewSelectable element : elements) {
			if (element instanceof UMLNode)
				selectedNodes.add((UMLNode) element);
		}
		this.diagramEditor = dDiagramEditor;
	}

	/**
	 * This menu option should be available only if at least one node can still be selected.
	 */
	@Override
	public boolean isVisible() {
		if (selectedNodes.isEmpty())
			return false;
		for (UMLNode node : selectedNodes) {
			// A node counts as selectable unless it has no actions, is already selected, is an
			// extended determinant, or has "CIRCULAR INHERITANCE" in its name. For example, with
			// two chosen nodes where the first is already selected and the second passes every
			// test, the second one makes the action visible.
			if (!(node.noActions() || node.isSelected() || node.isExtendedDeterminant
					|| node.getName().contains("CIRCULAR INHERITANCE")))
				return true;
		}
		return false;
	}

	/**
	 * Marks the selected nodes as selected types in a copy of the model and reopens the diagram with it.
	 */
	@Override
	public void run() {
		UMLDiagram diagram = (UMLDiagram) diagramEditor.getInput().getDiagram();
		UMLModel model = diagram.getModel();
		// The configuration comes from the original model and is used below both for the member
		// option and for the three show flags.
		UMLDiagramConfiguration config = model.getConfig();
		UMLModel modelCopy = model.getCopy(model.getConfig());
		Map<String, Object> right = modelCopy.getRightTypes();
		Set<Object> left = modelCopy.getLeftTypes();
		List<UMLNode> selectedNodesCopy = new ArrayList<>(selectedNodes.size());

		for (UMLNode node : selectedNodes) {
			// Maps each chosen node to its counterpart in the copy, keyed by the original node.
			// Nodes missing from the copy are skipped.
			UMLNode nodeCopy = modelCopy.diagramNodes.get(node);
			if (nodeCopy != null)
				selectedNodesCopy.add(nodeCopy);
		}

		// Member flags are set only when the MEMBERS option is anything other than NONE.
		boolean showType = config.get(UMLDiagramConfiguration.UMLConfigKey.MEMBERS)
				!= UMLDiagramConfiguration.MembersOption.NONE;

		for (UMLNode node : selectedNodesCopy) {
			node.setSelected(true);
			// The node's element goes into the right map under the node ID and leaves the left
			// set, the inverse of the deselect action.
			right.put(node.getID(), node.getElement());
			left.remove(node.getElement());

			if (showType) {
				// Each flag is copied from its configuration key. When showType is false, the node
				// keeps the flags it already had.
				node.showMethods = config.get(UMLDiagramConfiguration.UMLConfigKey.SHOW_METHODS).booleanValue();
				node.showFields = config.get(UMLDiagramConfiguration.UMLConfigKey.SHOW_FIELDS).booleanValue();
				node.showEvents = config.get(UMLDiagramConfiguration.UMLConfigKey.SHOW_EVENTS).booleanValue();
			}
		}

		// The copy's diagram kind is set to NA before the factory builds the new diagram.
		modelCopy.setDiagramKind(UMLModel.DiagramKind.NA);

		DUMLEditorFactory editorFactory = DUMLEditorFactory
				.getInstance()
				.newUMLDiagram(modelCopy);

		// A null factory result means nothing is reopened.
		if (editorFactory != null)
			openReuseEditor(editorFactory, diagramEditor);
	}
}
