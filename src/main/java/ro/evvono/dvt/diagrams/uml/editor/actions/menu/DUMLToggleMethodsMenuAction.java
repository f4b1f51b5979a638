/*
 * Menu action that flips the method-display flag on every selected UML node, reloads each node's
 * members from the diagram's model, and then reopens the diagram through the editor factory so the
 * change is shown. The constructor copies the selection into its own list, and run reads the model
 * from the editor's current input.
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

public class DUMLToggleMethodsMenuAction extends DMenuAction {
	
	private List<UMLNode> nodes;
	private DDiagramEditor diagramEditor;
	
	public DUMLToggleMethodsMenuAction(List<IUMLViewSelectable2> selection, DDiagram diagram, DDiagramEditor diagramEditor, String text) {
		super(diagram, text);
		
		this.nodes = new ArrayList<UMLNode>();
		for(IUMLViewSelectable2 selectable : selection) {
			// The selection must hold only UMLNode instances, since each item is cast here.
			this.nodes.add((UMLNode) selectable);
		}
		
		this.diagramEditor = diagramEditor;
	}
	
	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public void run() {
		UMLDiagram umlDiagram = (UMLDiagram) diagramEditor.getInput().getDiagram();
		UMLModel model = umlDiagram.getModel();
		
		for(UMLNode node : nodes) {
			node.toggleMethods();
			// The toggle has to come before updateMembers, which reads the node's new showMethods
			// value. Fields and events are refreshed as well, using their current flags.
			node.updateMembers(model, node.showFields, node.showEvents, node.showMethods);
		}
		
		
		// When the factory is null the editor is not reopened, but the members have already been
		// updated.
		DUMLEditorFactory factory = DUMLEditorFactory.getInstance().newUMLDiagram(model); 
		if (factory != null) {
			openReuseEditor(factory, diagramEditor);
		}
		
	}
}
