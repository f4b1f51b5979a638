package ro.evvono.dvt.diagrams.uml.editor.actions.menu;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.uml.editor.DUMLEditorFactory;
import ro.evvono.dvt.diagrams.uml.model.IUMLViewSelectable2;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;

/**
 * Toggles all the fields of the selected node.
 * All the selected nodes will have updated the fields.
 */
public class DUMLToggleFieldsMenuAction extends DMenuAction {

	private List<UMLNode> nodes = new ArrayList<>();
	private DDiagramEditor diagramEditor;

	public DUMLToggleFieldsMenuAction(List<IUMLViewSelectable2> selection, DDiagram diagram, DDiagramEditor diagramEditor,
			String name) {
		super(diagram, name);
		for (IUMLViewSelectable2 selectable : selection)
			nodes.add((UMLNode) selectable);
		this.diagramEditor = diagramEditor;
	}

	/**
	 * This should always be visible.
	 */
	@Override
	public boolean isVisible() {
		return true;
	}

	/**
	 * Action performed when fields are toggled
	 */
	@Override
	public void run() {
		UMLDiagram diagram = (UMLDiagram) diagramEditor.getInput().getDiagram();
		UMLModel model = diagram.getModel();

		// this toggle should be done for all the nodes
		for (UMLNode node : nodes) {
			// Each node flips its own fields flag, so nodes that differ before the toggle still
			// differ after it.
			node.toggleFields();
			// The members are rebuilt from the node's flags, so events and methods keep their
			// current state.
			node.updateMembers(model, node.showFields, node.showEvents, node.showMethods);
		}

		// The model is changed in place, so reopening shows the new fields at once.
		DUMLEditorFactory editorFactory = DUMLEditorFactory.getInstance().newUMLDiagram(model);
		if (editorFactory != null)
			openReuseEditor(editorFactory, diagramEditor);
	}
	
}
