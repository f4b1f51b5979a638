/*
 * Menu action that hides every member of the chosen nodes and redraws the diagram. Unlike select
 * and deselect, run changes the nodes and the model of the open diagram directly. It then passes
 * that same model to the editor factory.
 */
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
 * Hide all members of the selected nodes in the UML diagram.
 */
public class DUMLHideAllMenuAction extends DMenuAction {

	/**
	 * Every element is cast to UMLNode, so an element of any other IUMLViewSelectable2 type throws
	 * ClassCastException here.
	 */
	private List<UMLNode> nodes = new ArrayList<>();
	private DDiagramEditor diagramEditor;

	public DUMLHideAllMenuAction(List<IUMLViewSelectable2> elements, DDiagram diagram,
			DDiagramEditor diagramEditor, String name) {
		super(diagram, name);
		for (IUMLViewSelectable2 element : elements)
			nodes.add((UMLNode) element);
		this.diagramEditor = diagramEditor;
	}

	@Override
	public boolean isVisible() {
		// The action is always visible, whatever state the nodes are in.
		return true;
	}

	/**
	 * Hide all members by deselecting all the methods, fields and events of the selected node.
	 */
	@Override
	public void run() {
		UMLDiagram diagram = (UMLDiagram) diagramEditor.getInput().getDiagram();
		UMLModel model = diagram.getModel();
		// toggleAll(false) must run before updateMembers, because updateMembers is given the
		// node's three show flags as they stand after the toggle.
		for (UMLNode node : nodes) {
			node.toggleAll(false);
			node.updateMembers(model, node.showFields, node.showEvents, node.showMethods);
		}

		// The diagram is rebuilt from the same model that was just changed. If the factory returns
		// null, the editor is not reopened.
		DUMLEditorFactory editorFactory = DUMLEditorFactory.getInstance().newUMLDiagram(model);
		if (editorFactory != null)
			openReuseEditor(editorFactory, diagramEditor);
	}
}
