/*
 * Supplies the context-menu, selection-widening and focus callbacks that CHEditorFactory hands to
 * the editor input as method references; every method is static and keeps no state. getMenuItems
 * maps each selected drawn object to its model object through CHAdapters. It collects go-to-type
 * and go-to-instance markers, then appends each menu action whose isVisible() is true.
 * getSelectedObjects widens a click into a group: an edge label to its edge, an edge to
 * neighbouring connections, and a port label to its associated labels. getFocusedObjects walks the
 * container tree below the scene's first child and gathers ports whose isFocused() is non-null.
 */
package ro.evvono.dvt.diagrams.ch.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDContainer;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDEdge;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDLabel.CHDSelectableLabel;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDPort;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDScene;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHCollapseAction;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHExpandAction;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHGoToInstanceAction;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHGoToTypeAction;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHShowConnectionsAction;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHShowDesignDiagramAction;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHShowDestinationsAction;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHShowSourcesAction;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHStepIntoAction;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHStepOutAction;
import ro.evvono.dvt.diagrams.ch.model.CHConnection;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.ch.model.CHDesign;
import ro.evvono.dvt.diagrams.ch.model.CHInterface;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.utils.CHAdapters;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.editor.DMenuSeparator;
import ro.evvono.dvt.diagrams.editor.DSelectionContributor;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 *	These methods are used for the common DIAGRAM_INPUT. 
 */

public class CHEditorContributorsCommon {
	
	/**
	 * Builds the context menu for the current selection. The loop only gathers markers and
	 * design-diagram entries. After it, the actions are appended in a fixed order: step into and
	 * out (for a single selection only), show destinations and sources, show connections, expand,
	 * collapse, go to type, and go to instance.
	 */
	public static List<DMenuItem> getMenuItems(DDiagramEditor diagramEditor, Set<DSelectable> selection) {
		DDiagram diagram = diagramEditor.getInput().getDiagram();
		List<DMenuItem> actions = new ArrayList<>();
		
		// Insertion-ordered sets drop duplicate markers when several selected objects point to the
		// same location, and keep the order in which the selection produced them.
		Set<GoToInfo> typeMarkers = new LinkedHashSet<>(4);
		Set<GoToInfo> instanceMarkers = new LinkedHashSet<>(4);
		// Becomes true when any selected component's wrapper holds an instance element; it is only
		// passed on to the go-to-instance action.
		boolean isInstance = false;

		// Without a diagram there is nothing to build actions against, so an immutable empty list
		// is returned before the selection is read.
		if (diagram == null) {
			return Collections.emptyList();
		}
		
		for (DSelectable selectable : selection) {
			CHConnection connection = null;
			
			// An edge and a label attached to an edge both resolve to the same connection. Only
			// the connection's type marker is used, and `continue` skips the container and port
			// handling for that object.
			if (selectable instanceof CHDEdge) {
				connection = CHAdapters.getCHObjectFromCHDObject((CHDEdge) selectable, CHConnection.class);
			} else if (selectable instanceof CHDSelectableLabel && ((CHDSelectableLabel) selectable).getEdge() != null) {
				connection = CHAdapters.getCHObjectFromCHDObject(((CHDSelectableLabel) selectable).getEdge(), CHConnection.class);
			}
			
			if (connection != null) {
				if (connection.getTypeMarker() != null) {
					typeMarkers.add(connection.getTypeMarker());
				}
				
				continue;
			}
			
			// The component model is tried first and the design model second. Only the component
			// branch reads the wrapper and markers, so a container that resolves only as a design
			// adds nothing to the menu.
			if (selectable instanceof CHDContainer) {
				CHContainer container = CHAdapters.getCHObjectFromCHDObject((CHDContainer) selectable, CHUVMComponent.class);
				
				if (container == null) {
					container = CHAdapters.getCHObjectFromCHDObject((CHDContainer) selectable, CHDesign.class);
				} else {
					
					
					
					IDVTElementWrapper wrapper = container.getWrapper();
					if(wrapper != null) {
						Object wrapperElement = wrapper.getRfElement();
						if (wrapperElement instanceof IRfInstanceElement) {
							isInstance = true;
						} else if(wrapperElement instanceof IRfDesignElement) {
							// The dotted component path becomes tree-path segments; for example
							// "top.env.agent" gives three segments. The dot is escaped because
							// split takes a regular expression, in which a bare dot matches any
							// character. The path is stored on the wrapper before the
							// show-design-diagram action is created with that wrapper.
							TreePath treePath = TreePath.of(null, container.getPath().split("\\."), null);
							treePath.setElement(wrapperElement);
							
							wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH, treePath);
							
							actions.add(new DCHShowDesignDiagramAction(diagram, wrapper));
						}
					}
					// Both markers are optional. Each non-null marker is merged into the shared
					// sets, so selecting two components with the same type yields one go-to-type
					// target.
					if (container instanceof CHUVMComponent) {
						GoToInfo typeMarker = ((CHUVMComponent) container).getTypeMarker();
						if (typeMarker != null) {
							typeMarkers.add(typeMarker);
						}
						
						GoToInfo instanceMarker = ((CHUVMComponent) container).getInstanceMarker();
						if (instanceMarker != null) {
							instanceMarkers.add(instanceMarker);
						}
					}
				}
				continue;
			}
			
			// A port label whose port is an interface ends the method at once. The returned menu
			// holds the entries built so far plus a go-to-type action, and the remaining selected
			// objects and all later menu sections are skipped. Labels of other port kinds add
			// nothing.
			if(selectable instanceof CHDSelectableLabel){
				CHPort chPort = CHAdapters.getCHObjectFromCHDObject(((CHDSelectableLabel) selectable).getPort(), CHPort.class);
				if(chPort != null) {
					if(chPort instanceof CHInterface) {
						CHInterface interfacePort = (CHInterface) chPort;
						if(interfacePort != null) {
							typeMarkers.add(((CHInterface) chPort).getTypeMarker());
							actions.add(new DCHGoToTypeAction(diagram, typeMarkers));
						}
						return actions;
					}
				}
			}
		}
		
		// Step into and step out are offered only for exactly one selected object. A separator
		// follows each visible step action when at least one marker was collected.
		if (selection.size() == 1) {
			DCHStepIntoAction stepIn = new DCHStepIntoAction(diagram, selection);
			if (stepIn.isVisible()) {
				actions.add(stepIn);
				if (typeMarkers.isEmpty() == false || instanceMarkers.isEmpty() == false) {
					actions.add(DMenuSeparator.INSTANCE);
				}
			}
			
			DCHStepOutAction stepOut = new DCHStepOutAction(diagram, selection);
			if (stepOut.isVisible()) {
				actions.add(stepOut);
				if (typeMarkers.isEmpty() == false || instanceMarkers.isEmpty() == false) {
					actions.add(DMenuSeparator.INSTANCE);
				}
			}
		}
		DCHShowDestinationsAction showDestinationsAction = new DCHShowDestinationsAction(diagram, selection);
		if (showDestinationsAction.isVisible()) {
			actions.add(showDestinationsAction);
		}
		
		DCHShowSourcesAction showSourcesAction = new DCHShowSourcesAction(diagram, selection);
		if (showSourcesAction.isVisible()) {
			actions.add(showSourcesAction);
		}
		
		// One separator closes the destinations and sources group when either action in it is
		// shown.
		if (showDestinationsAction.isVisible() || showSourcesAction.isVisible()) {
			actions.add(DMenuSeparator.INSTANCE);
		}
		
		DCHShowConnectionsAction showConnectionsAction = new DCHShowConnectionsAction(diagram, selection);
		if (showConnectionsAction.isVisible()) {
			actions.add(showConnectionsAction);
		}
		
		DCHExpandAction expandAction = new DCHExpandAction(diagram, selection);
		if (expandAction.isVisible()) {
			actions.add(expandAction);
		}
		
		DCHCollapseAction collapseAction = new DCHCollapseAction(diagram, selection);
		if (collapseAction.isVisible()) {
			actions.add(collapseAction);
		}
		
		// The go-to entries come last and receive the accumulated marker sets. The instance entry
		// also receives the isInstance flag.
		if (typeMarkers.isEmpty() == false) {
			actions.add(new DCHGoToTypeAction(diagram, typeMarkers));
		}
		
		if (instanceMarkers.isEmpty() == false) {
			actions.add(new DCHGoToInstanceAction(diagram, instanceMarkers, isInstance));
		}
		
		return actions;
	}
	
	/**
	 * Create the set of selectables. A label of an edge is selected together with its edge; an edge selects
	 * all connections linked to its ports; a port label selects its associated labels.
	 */
	public static Map<String, Set<DSelectable>> getSelectedObjects(DDiagramEditor diagramEditor, DSelectable object) {
		// The canvas content is used only to check for a scene and to map model connections back
		// to drawn edges.
		DObject content = diagramEditor.getCanvas().getContent();
		HashSet<DSelectable> selectables = new HashSet<>();
		
		// A label attached to an edge is added itself, and the object is then replaced by its edge
		// so that the edge branch below does the widening. A label with no edge keeps its
		// identity.
		if (object instanceof CHDSelectableLabel) {
			if (((CHDSelectableLabel) object).getEdge() != null) {
				selectables.add(object);
				object = ((CHDSelectableLabel) object).getEdge();
			}
		}

		// This is reached only when null was passed in, so the selection is built from an empty
		// set.
		if (object == null) {
			return DSelectionContributor.createMainSelection(selectables);
		} else if (content instanceof CHDScene) {
			if (object instanceof CHDEdge) {
				CHConnection connection = CHAdapters.getCHObjectFromCHDObject((CHDEdge) object, CHConnection.class);
				if (connection != null) {
					Set<CHConnection> connections = new HashSet<>();
					
					// The expansion reaches two hops. It starts with every connection of the
					// clicked connection's source, then adds the destination's and the source's
					// connections for each of those. The loop iterates over a copy because it adds
					// to the set it reads. For example, clicking A->B with A owning {A->B, A->C}
					// also adds every connection of B and C, but no connections further out.
					connections.addAll(connection.getSource().getConnections());
					
					for (CHConnection connect : new HashSet<>(connections)) {
						connections.addAll(connect.getDestination().getConnections());
						connections.addAll(connect.getSource().getConnections());
					}
					
					// Each model connection is mapped to its drawn edge in this scene. Connections
					// without a drawn edge are skipped, and an edge's label is added so that the
					// label highlights together with the edge.
					for (CHConnection conn : connections) {
						CHDEdge dEdge = (CHDEdge) CHAdapters.getCHDObjectFromCHObject((CHDScene) content, conn);
						
						if (dEdge != null) {
							selectables.add(dEdge);
							if (dEdge.getLabel() != null) {
								selectables.add(dEdge.getLabel());
							}
						}
					}
					
					// If no connection had a drawn edge and nothing else was gathered, the clicked
					// edge alone is selected.
					if (selectables.isEmpty()) {
						selectables.add(object);
					}
					return DSelectionContributor.createMainSelection(selectables);
				}
			}
		}
		// This is reached when the object is not an edge with a resolvable connection or the
		// content is not a scene. For a port label, the selection becomes the labels that
		// getAssociatedLabels returns.
		if(object instanceof CHDSelectableLabel && ((CHDSelectableLabel)object).getPort() != null) {
			CHDSelectableLabel selectableLabel = (CHDSelectableLabel)object;
			Set<CHDSelectableLabel> associatedSelectableLabels = selectableLabel.getAssociatedLabels();
			
			selectables.addAll(associatedSelectableLabels);
		
			return DSelectionContributor.createMainSelection(selectables);
		}
			
		// Any other object is selected on its own.
		return DSelectionContributor.createMainSelection(object);
	}
	
	/**
	 * Returns null instead of an empty array in three cases: the content is not a scene, the scene
	 * has no children, or no focused port is found. The scene's first child is taken as the root
	 * container, and the cast requires it to be one.
	 */
	public static DObject[] getFocusedObjects(DDiagramEditor diagramEditor, DObject content) {
		Set<DObject> result = new HashSet<>();
		if (!(content instanceof CHDScene))
			return null;
		List<DObject> children = ((CHDScene) content).getChildren();
		
		if (children == null || children.isEmpty())
			return null;
		
		ro.evvono.dvt.diagrams.ch.draw.obj.CHDContainer root = 
				(ro.evvono.dvt.diagrams.ch.draw.obj.CHDContainer) children.get(0);
		
		final Set<DObject> focusedObj = getFocusedObjects(root);
		
		if(focusedObj != null && !focusedObj.isEmpty()) {
			result.addAll(focusedObj);
		}
		
		return result.isEmpty() ? null : 
			result.toArray(new DObject[result.size()]);
	}
	
	/**
	 * Depth-first walk through nested containers. A port counts as focused when isFocused()
	 * returns any non-null value. The result is null only when the element's children list is
	 * null; otherwise it is a set that may be empty, and it includes ports found at any depth.
	 */
	public static Set<DObject> getFocusedObjects(ro.evvono.dvt.diagrams.ch.draw.obj.CHDObject element) {
		List<DObject> children = element.getChildren();
		
		if(children == null)
			return null;
		
		Set<DObject> result = new HashSet<DObject>();
		for(DObject dObject : children) {
			if(dObject instanceof ro.evvono.dvt.diagrams.ch.draw.obj.CHDContainer) {
				Set<DObject> focusedObjects = getFocusedObjects((ro.evvono.dvt.diagrams.ch.draw.obj.CHDContainer) dObject);
				if(focusedObjects != null) {
					result.addAll(focusedObjects);
				}
			}

			if((dObject instanceof CHDPort) && ((CHDPort)dObject).isFocused() != null) {
				result.add(dObject);
			}
		}
		
		return result;
	}
}
