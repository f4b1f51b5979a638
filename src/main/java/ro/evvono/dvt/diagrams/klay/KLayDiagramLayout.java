package ro.evvono.dvt.diagrams.klay;

import de.cau.cs.kieler.core.alg.IKielerProgressMonitor;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.kiml.IGraphLayoutEngine;
import de.cau.cs.kieler.kiml.LayoutMetaDataService;
import de.cau.cs.kieler.kiml.RecursiveGraphLayoutEngine;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;
import de.cau.cs.kieler.kiml.service.util.ProgressMonitorAdapter;
import de.cau.cs.kieler.klay.layered.properties.Properties;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The main Layout class for Model elements<br>
 * 
 */
public enum KLayDiagramLayout {

	/**
	 * The Singleton instance
	 */
	INSTANCE;

	/**
	 * The layout engine that computes the layout for the diagrams
	 */
	private final IGraphLayoutEngine KLAY_LAYOUT_ENGINE = new RecursiveGraphLayoutEngine();

	/**
	 * Computes the layout for the given diagram
	 * 
	 * @param graph   the graph for which to compute the layout
	 * @param seed    the random seed used for computing the layout
	 * @param monitor the progress monitor used in computing the layout
	 */
	public void layout(KNode graph, int seed, IProgressMonitor monitor) {
		if (graph == null) {
			return;
		}
		try {
			IKielerProgressMonitor progressMonitor = new ProgressMonitorAdapter(monitor);
			// Set the seed
			setSeed(graph, seed);
			KLAY_LAYOUT_ENGINE.layout(graph, progressMonitor);
			// This is logged under the error tag so it shows up while only errors are accepted.
			KLayDiagramDebug.debugError(KLayDiagramDebug.DebugRegion.LAYOUT_ENGINE, "Total layout time ", //$NON-NLS-1$
					progressMonitor.getExecutionTime(), "s"); //$NON-NLS-1$
		} finally {
			// Clear the algorithm instance pools once the layout is done
			LayoutMetaDataService.getInstance().getAlgorithmData().stream()
					.forEach(algorithmData -> algorithmData.getInstancePool().clear());
		}
	}

	/**
	 * Sets the given seed to the node and all its children<br>
	 * 
	 * @param graph
	 * @param seed
	 */
	private void setSeed(KNode graph, Integer seed) {
		if (graph == null) {
			return;
		}
		// Assumes every node has a KShapeLayout; a node without one throws NullPointerException.
		// Children are handled by recursion, so a very deep hierarchy uses a deep stack.
		graph.getData(KShapeLayout.class).setProperty(Properties.RANDOM_SEED, seed);
		for (KNode child : graph.getChildren()) {
			setSeed(child, seed);
		}
	}
}
