package ro.evvono.dvt.diagrams.uml;

import de.cau.cs.kieler.core.kgraph.KNode;

import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.uml.draw.UMLDrawConverter;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLScene;

/**
 * <p>Converts the {@link UMLDiagram} to the various structures used in the UML phases</p>
 *
 */
public class UMLDiagramPhases extends DPhases{

	/**
	 * Creates a scene containing the objects from a KNode that the UML engine
	 * has created
	 * @param node the KGraph root to convert
	 * @return the scene built from the KGraph
	 */
	public static DUMLScene createUMLScene(KNode node, DProgressMonitor monitor){
		// Validates the input before use and reports the step to the monitor.
		checkInput(node);
		monitor.subTask("Converting to scene");
		return UMLDrawConverter.INSTANCE.convert(node);
	}

	/**
	 * Creates a KNode containing all the parts of a UML diagram
	 * @param input the diagram to be converted to a KGraph
	 * @return the KGraph that represents the diagram
	 */
	public static KNode createUMLKNode(UMLDiagram input, DProgressMonitor monitor) throws DCanceledException{
		checkInput(input);
		monitor.subTask("Collecting information");
		// Returns null when the user cancels during model construction.
		return UMLDiagramEngine.INSTANCE.makeNewDiagram(input.getModel(), monitor);
	}
}
