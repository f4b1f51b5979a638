/*
 * Menu action that toggles the events of every chosen node and redraws the diagram. run changes
 * the nodes and the model of the open diagram in place, then passes that same model to the editor
 * factory.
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
 * Toggles all the events of the selected node.
 * All the selected nodes will have updated the events.
 */
public class DUMLToggleEventsMenuAction extends DMenuAction {

	/**
	 * Every element is cast to UMLNode, so an element of another IUMLViewSelectable2 type throws
	 * ClassCastException here.
	 */
	private List<UMLNode> nodes = new ArrayList<>();
	private DDiagramEditor diagramEditor;

	public DUMLToggleEventsMenuAction(List<IUMLViewSelectable2> elements, DDiagram diagram, DDiagramEditor diagramEditor,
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
		// The action is always visible, whatever the nodes currently show.
		return true;
	}

	/**
	 * Action performed when events are toggled
	 */
	@Override
	public void run() {
		UMLDiagram diagram = (UMLDiagram) diagramEditor.getInput().getDiagram();
		UMLModel model = diagram.getModel();
		// Each node is toggled on its own. Nodes are not brought to a common state first, so
		// chosen nodes that start out differently are each toggled from their own starting point.
		for (UMLNode node : nodes) {
			node.toggleEvents();
			// updateMembers is passed the node's three show flags as they stand after
			// toggleEvents. That is why the toggle has to come first.
			node.updateMembers(model, node.showFields, node.showEvents, node.showMethods);
		}

		// The diagram is rebuilt from the same model that was just changed. If the factory returns
		// null, the editor is not reopened.
		DUMLEditorFactory editorFactory = DUMLEditorFactory.getInstance().newUMLDiagram(model);
		if (editorFactory != null)
			openReuseEditor(editorFactory, diagramEditor);
	}
}
