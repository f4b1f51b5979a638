/*
 * Provides the selection, context-menu and focus behaviour shared by design editors, each exposed
 * as a static method that the factory wires into DDiagramEditorInput as a method reference.
 * getSelectedObjects widens a clicked object into a set of related objects before wrapping it as
 * the main selection. getMenuItems chooses one of two fixed layouts of menu kinds and hands it to
 * DMenuActionFactory together with the selection and the diagram.
 */
package ro.evvono.dvt.diagrams.design.editor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionFactory;
import ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionKind;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.editor.DSelectionContributor;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DDesignObject;
import ro.evvono.dvt.draw.obj.design.DDesignScene;
import ro.evvono.dvt.draw.obj.design.DEdge.DSelectableEdge;
import ro.evvono.dvt.draw.obj.design.DLabel.DSelectableLabel;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Functions to interact with design editors
 */
public abstract class DDesignEditorContributorsCommon {

	/**
	 * The list order is the menu order, and each SEPARATOR entry splits two groups of actions.
	 */
	private static final List<DMenuActionKind> MENU_PATTERN = Arrays.asList(DMenuActionKind.STEP_INTO,
			DMenuActionKind.SHOW_DESTINATIONS, DMenuActionKind.SHOW_SOURCES, DMenuActionKind.SEPARATOR,
			DMenuActionKind.EXPAND, DMenuActionKind.COLLAPSE, DMenuActionKind.SEPARATOR, DMenuActionKind.GO_TO_SOURCE,
			DMenuActionKind.GO_TO_DECLARATION, DMenuActionKind.SEPARATOR, DMenuActionKind.SHOW_CONNECTIONS,
			DMenuActionKind.SHOW_CONNECTIONS_BETWEEN, DMenuActionKind.SHOW_CONNECTIONS_BETWEEN_FLOW_TO_SCHEMATIC,
			DMenuActionKind.SEPARATOR, DMenuActionKind.TRACE_DRIVE_AND_LOAD, DMenuActionKind.SEPARATOR,
			DMenuActionKind.DELETE, DMenuActionKind.SEPARATOR, DMenuActionKind.SHOW_IN_PF_DIAGRAM);

	/**
	 * This reduced layout is used only for top-path diagrams built with shallow elaboration only.
	 */
	private static final List<DMenuActionKind> MENU_SHALLOW_ELABORATION_PATTERN = Arrays
			.asList(DMenuActionKind.GO_TO_SOURCE, DMenuActionKind.GO_TO_DECLARATION, DMenuActionKind.SEPARATOR,
					DMenuActionKind.DELETE);

	/**
	 * An edge on a design scene expands to all of its connections. A label expands to the objects
	 * around it. Anything else, including an edge when the root is not a DDesignScene, is selected
	 * alone.
	 */
	public static Map<String, Set<DSelectable>> getSelectedObjects(DDiagramEditor p, DSelectable obj) {

		DObject rootObj = p.getCanvas().getContent();
		if (rootObj instanceof DDesignScene && obj instanceof DSelectableEdge) {
			return DSelectionContributor
					.createMainSelection(KLayDrawUtils.getEdgeConnections((DDesignScene) rootObj, (DSelectableEdge) obj));
		} else if (obj instanceof DSelectableLabel) {
			Set<DSelectable> relatedObjects = new HashSet<>();
			DSelectableLabel label = (DSelectableLabel) obj;
			DDesignObject parent = label.getConnectedDesignObject();
			// A label attached to an edge selects both the edge and the label.
			if (parent instanceof DSelectableEdge) {
				relatedObjects.add((DSelectableEdge) parent);
				relatedObjects.add(label);
			} else {
				// For a label under an implicit gate, the gate's parent is looked up in the scene
				// and selected instead of the label.
				if (KLayDrawUtils.isChildOfImplicitGate(parent)) {
					relatedObjects.add(KLayDrawUtils.getParent((DDesignScene) rootObj, parent));
				} else {
					// Otherwise every label child of the parent is selected, including the clicked
					// one if it is among them. A null parent leaves the set empty.
					if (parent != null && parent.getChildren() != null) {
						List<DObject> children = parent.getChildren();
						for (DObject iterator : children) {
							if (iterator instanceof DSelectableLabel) {
								relatedObjects.add((DSelectableLabel) iterator);
							}
						}
					}
				}
			}
			return DSelectionContributor.createMainSelection(relatedObjects);
		}
		return DSelectionContributor.createMainSelection(obj);
	}

	public static List<DMenuItem> getMenuItems(DDiagramEditor p, Set<DSelectable> selection) {

		// The diagram type and its elaboration flag decide which layout is used.
		DDiagram diagram = p.getInput().getDiagram();
		List<DMenuActionKind> pattern = MENU_PATTERN;

		if (diagram instanceof DTopPathDiagram && ((DTopPathDiagram) diagram).isOnlyShallowElaboration()) {
			pattern = MENU_SHALLOW_ELABORATION_PATTERN;
		}
		return DMenuActionFactory.getInstance().createActions(pattern, selection, diagram);
	}

	public static DObject[] getFocusedObjects(DDiagramEditor p, DObject canvas) {
		// The result depends only on the canvas object.
		return KLayDrawUtils.getPreviousActionElements(canvas);
	}

}
