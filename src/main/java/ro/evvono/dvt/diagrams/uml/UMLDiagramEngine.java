package ro.evvono.dvt.diagrams.uml;

import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.IDiagramEngine;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;
import ro.evvono.dvt.diagrams.uml.preferences.UMLFilterClass;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.GUIFilter;
import ro.evvono.dvt.ui.views.DVTViewManager;

/**
 * <p>This class creates the UML diagrams. This is a singleton that implements the engine and will
 * be called from the {@link UMLDiagramPhases}</p>
 *
 */
public enum UMLDiagramEngine implements IDiagramEngine {
	/**
	 * Single enum constant, so the engine is one shared instance without state.
	 */
	INSTANCE;

	/**
	 * Main method for creating a new KGraph
	 * 	@param model contains the nodes, edges and additional data
	 *
	 *  */
	public KNode makeNewDiagram(UMLModel model, DProgressMonitor monitor) throws DCanceledException{
		// A null model means the user cancelled or the include/exclude preferences could not be
		// parsed; no graph is built then.
		model = makeUMLModel(model, monitor);
		if (model==null){
			return null;
		}
		// create adapter and importer
		UMLDiagramAdapter adapter = new UMLDiagramAdapter(model);
		UMLDiagramImporter importer = new UMLDiagramImporter(adapter);
		return importer.toKLay("Class Diagram", model, monitor);
	}

	/**
	 * Creates the model that will contain all information regarding the nodes, edges and such<br/>
	 * It goes over all classes from the current project, determines the edges between them, and so on
	 * @param model contains references to the plugin that will
	 * parse each node and decide if it should be used, what fields it has etc.
	 * @return the new model, or null if there was a cancellation from the user
	 *  */
	public UMLModel makeUMLModel(UMLModel model, final DProgressMonitor monitor){

		// verify if the UVM filter is requested
		if (model.getDiagramKind() != UMLModel.DiagramKind.COLLABORATION &&
			model.getDiagramKind() != UMLModel.DiagramKind.INHERITANCE && 
			model.getDiagramKind() != UMLModel.DiagramKind.DIRECT){
			// Kinds other than collaboration, inheritance and direct start with no preference
			// filters; the UVM filters are added only when the predefined hide-UVM GUI filter is
			// on.
			model.getConfig().setPrefFilters(Collections.<String>emptyList());
			List<GUIFilter> guiFilters = DVTViewManager.getGuiFilters(model.getProject());
			if (guiFilters!=null){
				for(GUIFilter f : guiFilters){
					if (monitor.isCanceled()){
						return null;
					}
					if (f.getType()==GUIFilter.FilterType.PREDEFINED && "guiFiltersHideUVMLibrary".equals(f.getName())){
						model.getConfig().setPrefFilters(Arrays.asList("__UVM","__KEEP_SELECTED"));
					}
				}
			}
		}

		// save current rights types since they may contain manually selected objects
		Map<String, Object>rightTypes = model.getRightTypes();
		// Type gathering runs once per model; the flag is cleared below so later rebuilds reuse
		// the gathered types.
		if (model.gatherAllTypes()){
			// get all types of structs from the right side
			logMessage("=== UML === Gathering all types (START)");
			// Architecture and sequence diagrams rebuild the right types from include/exclude
			// preferences; other kinds keep the user's selection and only refresh stale entries.
			List<Object> allClasses = model.getAllClasses(model.getProject(), monitor);
			if ((model.getDiagramKind()==UMLModel.DiagramKind.ARCHITECTURE)||
					(model.getDiagramKind()==UMLModel.DiagramKind.SEQUENCE)
				){
				Collection<UMLFilterClass> userIncludes;
				Collection<UMLFilterClass> userExcludes;
				try {
					userIncludes = UMLFilterClass.readClassesFromString(model.getIncludePrefVal());
					userExcludes = UMLFilterClass.readClassesFromString(model.getExcludePrefVal());
				} catch (UMLFilterClass.InvalidStringRepresentationException e) {
					DVTLogger.INSTANCE.logDebug("Invalid UVM Diagram classes found");
					return null;
				}
				// set all found classes for the diagram, apply the user specified
				// includes / excludes
				model.setRightTypes(model.getAllClassesForDiagram(userIncludes, userExcludes, monitor));
				// Right types built from filters may still hold placeholder structs, so they are
				// swapped for the freshly gathered ones.
				if (!replaceInvalidStructs(model, allClasses, monitor)){
					return null;
				}
			}else if (!model.getRightTypes().isEmpty()){
				if (!replaceInvalidStructs(model, allClasses, monitor)){
					return null;
				}
			}
			model.updateLeftTypes(allClasses);
			model.setGatherAllTypes(false); // do not repeat this anymore
			logMessage("=== UML === Gathering all types (END)");
		}

		if (monitor.isCanceled()){
			return null;
		}


		// Marks the model as changed before nodes are recreated.
		model.setDirty();
		// default initialization of model
		// create some basic objects (classes, subprograms)
		if (rightTypes.size()>0){
			for (Iterator<Object> iter = rightTypes.values().iterator();iter.hasNext();){
				if (monitor.isCanceled()){
					return null;
				}
				Object c = iter.next();
				// Entries that are neither predefined nor valid are dropped from the saved right
				// types so they are not shown again.
				if (model.isPredefined(c) || model.isValid(c)){
					UMLNode n = model.createNode(c);
					n.setSelected(true);
					model.addNode(n);
				} else {
					iter.remove();
					continue;
				}
			}
		}

		logMessage("=== UML === Created initial nodes (" + model.getRightTypes().size() +")");
		// collect objects
		// create a list of nodes to iterate over them
		// this way, new nodes added from the model will be taken into consideration
		List<UMLNode> workingCopy = new ArrayList<UMLNode>(model.diagramNodes.keySet());

		for (UMLNode n : workingCopy){
			if (monitor.isCanceled()){
				return null;
			}
			// Only selected nodes expand their relations; nodes added during collection are not in
			// the copy and are not expanded here.
			if (!n.isSelected()){
				continue;
			}
			// Clearing dirty here means a node whose placeholder was replaced is treated as
			// current from now on.
			n.setDirty(false); // a node can be dirty if a temporary object was replaced by the real object

			model.collectParents(n);
			model.collectChildren(n);
			model.collectFieldAssociationsOfNode(n, new LinkedHashSet<Object>());

		}

		logMessage("=== UML === Inheritance Edges: " + model.getNofInheritanceEdges());
		logMessage("=== UML === Association Edges:" + model.getNofAssociations());
		logMessage("=== UML === New Nodes:" + model.getNofNewNodes());

		if (monitor.isCanceled()){
			return null;
		}
		model.collectParentsForExtendedDeterminants(monitor);
		// cleanUp the model, eliminate containment relations
		// in case of UVM containment should be hidden
		model.cleanUp(monitor);
		logMessage("=== UML === End of model construction");

		return model;
	}

	/**
	 * Returns false only on cancellation; replace only touches keys already present, so no new
	 * right types are added.
	 */
	private boolean replaceInvalidStructs(UMLModel model, List<Object> allClasses, DProgressMonitor monitor){
		// replace invalid structs
		Map<String, Object> newRightTypes = model.getRightTypes();
		for (Object c: allClasses){
			if (monitor.isCanceled()){
				return false;
			}

			String k = model.generateID(c);
			// IDs match the map keys, so a gathered class overwrites the stale object of the same
			// ID.
			newRightTypes.replace(k, c);
		}
		return true;
	}
	/**
	 * Writes a log message to the console
	 * @param msg a message to be written
	 */
	private void logMessage(String msg){
		if (DVTLogger.INSTANCE.isDebugMode()) {
			DVTLogger.INSTANCE.logInfo(msg);
		}

	}
}
