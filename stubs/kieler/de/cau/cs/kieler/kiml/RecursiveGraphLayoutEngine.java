// KIELER stand-in (de.cau.cs.kieler): lays out a graph and all its nested graphs; ELK does the layout.
package de.cau.cs.kieler.kiml;

import org.eclipse.elk.core.util.BasicProgressMonitor;
import org.eclipse.elk.graph.ElkNode;

import de.cau.cs.kieler.core.alg.IKielerProgressMonitor;
import de.cau.cs.kieler.core.kgraph.KNode;

public class RecursiveGraphLayoutEngine implements IGraphLayoutEngine {

    @Override
    public void layout(KNode layoutGraph, IKielerProgressMonitor progressMonitor) {
        progressMonitor.begin("Recursive graph layout", 1);
        try {
            LayoutMetaDataService.elkService();
            ElkLayoutBridge bridge = new ElkLayoutBridge();
            ElkNode elkGraph = bridge.importGraph(layoutGraph);
            new org.eclipse.elk.core.RecursiveGraphLayoutEngine().layout(elkGraph,
                    new CancelableMonitor(progressMonitor));
            // When the caller cancels, nothing is copied back, so the KGraph keeps its previous
            // coordinates rather than a partial layout.
            if (!progressMonitor.isCanceled()) {
                bridge.applyLayout();
            }
        } finally {
            progressMonitor.done();
        }
    }

    /** ELK's monitor, canceled when the caller's monitor is. */
    private static final class CancelableMonitor extends BasicProgressMonitor {
        private final IKielerProgressMonitor owner;

        CancelableMonitor(IKielerProgressMonitor owner) {
            this.owner = owner;
        }

        @Override
        public boolean isCanceled() {
            return owner.isCanceled();
        }

        @Override
        protected BasicProgressMonitor doSubTask(float work, int maxHierarchyLevels) {
            // Each sub-monitor asks the caller's monitor as well, so a cancel also reaches nested
            // layouts.
            return new CancelableMonitor(owner).withMaxHierarchyLevels(maxHierarchyLevels);
        }
    }
}
