package ro.evvono.dvt.diagrams.uml.editor;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.uml.draw.UMLDrawUtils;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLEdge;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLLabel;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLObject;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLScene;
import ro.evvono.dvt.diagrams.uml.editor.actions.menu.DUMLMenuActionFactory;
import ro.evvono.dvt.diagrams.uml.model.IUMLElement;
import ro.evvono.dvt.diagrams.uml.model.UMLAbstractEdge;
import ro.evvono.dvt.diagrams.uml.model.UMLAssociationEdge;
import ro.evvono.dvt.diagrams.uml.model.UMLNodeMember;
import ro.evvono.dvt.diagrams.uml.model.UMLPackage;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Class used in implementations which are defining the contributors used by the DDiagramEditorInput class:
 *
 * <ul>
 * <li>popup menu actions
 * <li>selection of related objects
 * </ul>
 */
abstract public class DUMLEditorContributorsCommon {

	/**
	 * Get all the menu items added for a diagram editor
	 *
	 * @param diagramEditor the {@link DDiagramEditor} class which is the base class for a diagram editor
	 * @param selection     the selection received
	 * @return list of all menu items added
	 */
	public List<DMenuItem> getMenuItems(DDiagramEditor diagramEditor, final Set<DSelectable> selection) {
		return DUMLMenuActionFactory.createActions(selection, diagramEditor.getInput().getDiagram(), diagramEditor);
	}

	/**
	 * Gets the list of objects related to the added object in the current diagram
	 *
	 * @param diagramEditor the {@link DDiagramEditor} class which is the base class for a diagram editor
	 * @param object        the object introduced in the diagram which had its selection triggered
	 * @return list with all the object related to the input object
	 */
	public Map<String, Set<DSelectable>> getSelectedObjects(DDiagramEditor diagramEditor, DSelectable object) {
		Map<String, Set<DSelectable>> selection = new LinkedHashMap<>();
		Set<DSelectable> selectables = new LinkedHashSet<>();

		// add the main selection so it can be moved later
		selectables.add(object);
		// When the object maps to no UML element the returned map is empty, without the
		// MAIN_SELECTION entry, even though the object was already put in the set.
		if (UMLDrawUtils.getUMLElementFromDUMLObject((DUMLObject) object, IUMLElement.class) == null) return selection;
		// get a reference to the diagramEditor current scene (DUMLScene)
		DUMLScene scene = (DUMLScene) diagramEditor.getCanvas().getContent();

		// if we passed an edge get the parts from it
		getEdgeParts(object, selectables, scene);

		// if the main object is a label, collect the related nodes or edges
		if (object instanceof DUMLLabel.DUMLSelectableLabel) {
			DUMLLabel.DUMLSelectableLabel label = (DUMLLabel.DUMLSelectableLabel) object;
			// Package labels are tied to their package node through the KLabel parent; a label
			// with no K element or no parent adds nothing beyond itself.
			if (label.isPackageLabel()) {              // this is a label of a package
				DSelectable packageNode = null;
				KGraphElement kLabel = UMLDrawUtils.getKElementFromUMLDObject(label);
				if (kLabel != null && ((KLabel) kLabel).getParent() != null) {
					packageNode = (DSelectable) scene.getDObject(((KLabel) kLabel).getParent());
				}
				if (packageNode != null)
					selectables.add(packageNode);
			} else if (label.getEdge() != null) {              // label of edge
				DUMLEdge dEdge = label.getEdge();
				selectables.add(dEdge);
				getEdgeParts(dEdge, selectables, scene);

				// get the member label from the edge should we have the case
				UMLAbstractEdge edge = UMLDrawUtils.getUMLElementFromDUMLObject(dEdge, UMLAbstractEdge.class);
				// The UML edge is assumed present here; a missing one would throw on this call.
				if (edge.isAssociation()) {
					KLabel l = ((UMLAssociationEdge) edge).getMemberKLabel();
					if (l != null) {
						DUMLLabel.DUMLSelectableLabel dLabel = (DUMLLabel.DUMLSelectableLabel) scene.getDObject(l);
						selectables.add(dLabel);
					}
				}
			} else {
				// its a node member label, get the edge corresponding to the member in the node
				KEdge edge = UMLDrawUtils.getUMLElementFromDUMLObject(label, UMLNodeMember.class).getKEdge();

				// we have an edge
				if (edge != null) {
					DUMLEdge dEdge = (DUMLEdge) scene.getDObject(edge);
					selectables.add(dEdge);

					// find and add memberLabels and memberLabelEdges
					getEdgeParts(dEdge, selectables, scene);
				}
			}
		} else {
			// see if the object is a node (if is a package)

			// find the labels of the package
			if (UMLDrawUtils.getUMLElementFromDUMLObject((DUMLObject) object, IUMLElement.class) instanceof UMLPackage) {
				// A package node selects all its labels so they move with it.
				KNode kNode = (KNode) UMLDrawUtils.getKElementFromUMLDObject((DUMLObject) object);
				if (kNode != null) {
					for (KLabel label : kNode.getLabels()) {
						selectables.add((DSelectable) scene.getDObject((label)));
					}
				}
			}
		}

		// Every related object is grouped under the single "MAIN_SELECTION" key; the set removes
		// duplicates when getEdgeParts reaches the same piece twice.
		selection.put("MAIN_SELECTION", selectables);
		return selection;
	}

	/**
	 * Gets the object belonging to the edges which needs to be placed in the selection together with the main object
	 *
	 * @param object      the main object which was triggered selection
	 * @param selectables the set in which the objects will be added
	 * @param scene       the scene used to retrieve all the objects
	 */
	private void getEdgeParts(DSelectable object, Set<DSelectable> selectables, final DUMLScene scene) {
		// Only edges have parts; any other object leaves the set unchanged.
		if (!(object instanceof DUMLEdge)) return;

		UMLAbstractEdge umlEdge = UMLDrawUtils.getUMLElementFromDUMLObject((DUMLEdge) object, UMLAbstractEdge.class);

		List<KEdge> kEdges = umlEdge.getKEdges();
		if (kEdges == null) return;

		// One UML edge may be drawn as several K edges; each drawn piece and its label join the
		// selection.
		for (KEdge kEdge : kEdges) {
			DUMLEdge dEdge = (DUMLEdge) scene.getDObject(kEdge);
			selectables.add(dEdge);

			// also add the edge label
			if (dEdge.getLabel() != null) selectables.add(dEdge.getLabel());
		}

		// see if we have a member label for the edge
		if (umlEdge.isAssociation() && ((UMLAssociationEdge) umlEdge).getMemberKLabel() != null) {
			selectables.add((DUMLLabel.DUMLSelectableLabel) scene.getDObject(((UMLAssociationEdge) umlEdge)
					.getMemberKLabel()));
		}
	}
}
