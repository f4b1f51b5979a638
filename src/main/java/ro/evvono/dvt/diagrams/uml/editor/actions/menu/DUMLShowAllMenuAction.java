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
 * Show all members of the selected nodes in the UML diagram.
 */
public class DUMLShowAllMenuAction extends DMenuAction {

	private List<UMLNode> nodes = new ArrayList<>();
	private DDiagramEditor diagramEditor;

	public DUMLShowAllMenuAction(List<IUMLViewSelectable2> elements, DDiagram diagram, DDiagramEditor diagramEditor,
			String name) {
		super(diagram, name);
		for (IUMLViewSelectable2 element : elements)
			nodes.add((UMLNode) element);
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
	 * Show all members by selecting all the methods, fields and events of the selected node.
	 */
	@Override
	public void run() {
		UMLDiagram diagram = (UMLDiagram) diagramEditor.getInput().getDiagram();
		UMLModel model = diagram.getModel();
		for (UMLNode node : nodes) {
			node.toggleAll(true);
			// The node's flags after toggleAll are passed back, so all three member kinds become
			// visible.
			node.updateMembers(model, node.showFields, node.showEvents, node.showMethods);
		}

		// The live model is changed in place and then used to reopen the diagram.
		DUMLEditorFactory editorFactory = DUMLEditorFactory.getInstance().newUMLDiagram(model);
		if (editorFactory != null)
			openReuseEditor(editorFactory, diagramEditor);
	}

}
