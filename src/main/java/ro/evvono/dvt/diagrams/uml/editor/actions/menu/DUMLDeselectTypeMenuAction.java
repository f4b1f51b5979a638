/*
 * Menu action that takes the chosen UML nodes out of the diagram's selected types and reopens the
 * diagram. The constructor keeps the UMLNode elements of the selection, isVisible offers the
 * action only when all of them are selected, and run applies the change to a model obtained with
 * getCopy. It then hands that model to the editor factory.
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
import ro.evvono.dvt.diagrams.uml.editor.DUMLEditorFactory;
import ro.evvono.dvt.diagrams.uml.model.IUMLViewSelectable;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;

public class DUMLDeselectTypeMenuAction extends DMenuAction {

	/**
	 * Only UMLNode elements are kept; other selectables are dropped silently.
	 */
	private List<UMLNode> selectedNodes = new ArrayList<>();
	private DDiagramEditor diagramEditor;

	public DUMLDeselectTypeMenuAction(List<IUMLViewSelectable> elements, DDiagram diagram, DDiagramEditor dDiagramEditor, String name) {
		super(diagram, name);
		for(IUMLViewSelectable element : elements) {
			if(element instanceof UMLNode)
				selectedNodes.add((UMLNode) element);
		}
		this.diagramEditor = dDiagramEditor;
	}

	@Override
	public boolean isVisible() {
		// An empty list hides the action, even though the loop below would otherwise report it
		// visible.
		if(selectedNodes.isEmpty())
			return false;
		// One unselected node is enough to hide the action.
		for(UMLNode node : selectedNodes) {
			if(node.isSelected() == false)
				return false;
		}
		return true;
	}

	@Override
	public void run() {
		UMLDiagram diagram = (UMLDiagram) diagramEditor.getInput().getDiagram();
		UMLModel model = diagram.getModel();
		UMLModel modelCopy = model.getCopy(model.getConfig());
		Map<String, Object> right = modelCopy.getRightTypes();
			Set<Object> left = modelCopy.getLeftTypes();

			List<UMLNode> selectedNodesCopy = new ArrayList<>(selectedNodes.size());
			for (UMLNode node : selectedNodes) {
				// diagramNodes is keyed by the original node, so each chosen node is looked up to
				// get its counterpart in the copy. Nodes with no counterpart are skipped.
				UMLNode nodeCopy = modelCopy.diagramNodes.get(node);
			if (nodeCopy != null)
				selectedNodesCopy.add(nodeCopy);
		}

		for (UMLNode node : selectedNodesCopy) {
				node.deselect();
				// Reverses what the select action does: the element is removed from the right map
				// by node ID and added to the left set. If the ID is not in the map, the left set
				// is left alone.
				Object element = right.remove(node.getID());
			if (element != null)
				left.add(element);

			node.showMethods = false;
			node.showFields = false;
			node.showEvents = false;
		}

		// The copy's diagram kind is set to NA before the factory builds the new diagram from it.
		modelCopy.setDiagramKind(UMLModel.DiagramKind.NA);
		DUMLEditorFactory editorFactory = DUMLEditorFactory.getInstance()
				.newUMLDiagram(modelCopy);
		// A null factory result means nothing is reopened.
		if (editorFactory != null)
			openReuseEditor(editorFactory, diagramEditor);
	}

}
