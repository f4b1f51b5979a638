/*
 * Static phase functions that scene generators chain together. Each graph-building phase checks
 * its input, reports a subtask to the progress monitor and delegates to a shared engine instance,
 * returning a graph that a later layout phase positions. createDesignScene is the final phase of
 * those chains and converts the laid-out graph into a design scene, while the second block variant
 * produces its drawing group in one step.
 */
package ro.evvono.dvt.diagrams.design;

import de.cau.cs.kieler.core.kgraph.KNode;

import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.design.block.BlockDiagram2Engine;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawConverter;
import ro.evvono.dvt.diagrams.netlist.NLDiagramEngine;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.design.DDesignScene;

public abstract class DDesignPhases extends DPhases {

	/**
	 * Final phase of the graph-based generators; it receives the node after the layout phase has
	 * run.
	 */
	public static DDesignScene createDesignScene(KNode node, DProgressMonitor monitor) {

		checkInput(node);

		monitor.subTask("Converting to scene");
		// The converter is created for this node and builds the whole scene from it.
		return KLayDrawConverter.use(node).createScene();
	}

	/**
	 * Unlike the other builders it returns a drawing group directly, so no layout phase follows
	 * it.
	 */
	public static DGroup createBlockDiagram2DesignScene(DBlockDiagram2 input, DProgressMonitor monitor)
			throws DCanceledException {

		checkInput(input);

		monitor.subTask("Collecting information");
		return BlockDiagram2Engine.INSTANCE.makeBlockDiagram2(input.getNamedElement(), monitor);
	}

	public static KNode createBlockKNode(DBlockDiagram input, DProgressMonitor monitor) throws DCanceledException {

		checkInput(input);

		monitor.subTask("Collecting information");
		return NLDiagramEngine.INSTANCE.makeBlockDiagram(input.getNamedElement(), //
				input.getConfig(), input.getTopPath(), monitor);
	}

	/**
	 * The memory accessor is requested with depth 1, so flow diagrams always use one level.
	 */
	public static KNode createFlowKNode(DFlowDiagram input, DProgressMonitor monitor) throws DCanceledException {

		checkInput(input);

		monitor.subTask("Collecting information");
		return NLDiagramEngine.INSTANCE.makeFlowDiagram(input.getNamedElement(), //
				input.getConfig(), input.getTopPath(), input.getMemoryAccessor(1, monitor), monitor);
	}

	public static KNode createSchematicKNode(DSchematicDiagram input, DProgressMonitor monitor)
			throws DCanceledException {

		checkInput(input);

		monitor.subTask("Collecting information");
		// The same depth drives both the engine and the memory accessor, keeping them in step.
		return NLDiagramEngine.INSTANCE.makeSchematicDiagram(input.getNamedElement(), input.getDepth(), // 
				input.getConfig(), input.getTopPath(), input.getMemoryAccessor(input.getDepth(), monitor), monitor);
	}

	public static KNode createActionFlowKNode(DActionFlowDiagram input, DProgressMonitor monitor)
			throws DCanceledException {
		checkInput(input);

		monitor.subTask("Collecting information");
		// The whole diagram is handed over so the engine can read its copied elements as well as
		// the usual settings.
		return NLDiagramEngine.INSTANCE.makeActionFlowDiagram(input, monitor);
	}

	public static KNode createActionKNode(DActionSchematicDiagram input, DProgressMonitor monitor)
			throws DCanceledException {
		checkInput(input);

		monitor.subTask("Collecting information");
		return NLDiagramEngine.INSTANCE.makeActionDiagram(input, monitor);
	}

	public static KNode createPFKNode(DPFDiagram input, DProgressMonitor monitor) throws DCanceledException {

		checkInput(input);

		monitor.subTask("Collecting information");
		// The power-format model comes from the project and is null when no mixed-language project
		// exists; it is passed on as is.
		return NLDiagramEngine.INSTANCE.makePFDiagram(input.getPFModel(), //
						input.getConfig(), input.getSelectedPDs(), monitor);
	}

	public static KNode createRefactoringKNode(DRefactoringDiagram input, DProgressMonitor monitor)
			throws DCanceledException {
		checkInput(input);

		monitor.subTask("Collecting information");
		return NLDiagramEngine.INSTANCE.makeRefactoringDiagram(input, monitor);
	}

	public static KNode createRefactoringConnectKNode(DRefactoringConnectDiagram input, DProgressMonitor monitor)
			throws DCanceledException {
		checkInput(input);

		monitor.subTask("Collecting information");
		return NLDiagramEngine.INSTANCE.makeRefactoringConnectDiagram(input, monitor);
	}

	public static KNode createTraceAllKNode(DTraceAllDiagram input, DProgressMonitor monitor)
			throws DCanceledException {
		checkInput(input);

		monitor.subTask("Collecting information");
		// Every trace setting is read from the diagram and forwarded in the engine's argument
		// order, so reordering parameters here changes meaning silently.
		return NLDiagramEngine.INSTANCE.makeTraceAllDiagram(input.getTopNode(),
				input.getStartPoint(), input.getSources(), input.getDriveCausedBy(), input.getDriveRedundance(),
				input.getDestinations(), input.getLoadCausedBy(), input.getLoadRedundance(),
				input.getOperation(), input.getConfig(), monitor);
	}

	public static KNode createTracePathKNode(DTracePathDiagram input, DProgressMonitor monitor)
	throws DCanceledException {
		checkInput(input);

		monitor.subTask("Collecting information");
		// The path variant passes the current point before the sources and the start point after
		// the load causes, which differs from the trace-all ordering.
		return NLDiagramEngine.INSTANCE.makeTracePathDiagram(input.getTopNode(), input.getPoint(), input.getSources(),
				input.getDriveCausedBy(), input.getDestinations(), input.getLoadCausedBy(), input.getStartPoint(),
				input.getOperation(), input.getConfig(), monitor);
	}
}
