/*
 * Applies fixed clean-up rules to a CH model in two walks over the UVM component and design trees.
 * The first walk inspects only uvm_tlm_fifo containers: it cuts the single analysis-export
 * connection of the one named sqr_rsp_analysis_fifo, reduces unconnected ports, and records
 * containers left with no visible port. The second walk hides the recorded containers and tests
 * the recorded connections. Both walks share the removeObjects set and the model's custom depth,
 * and each container visited polls the progress monitor so cancellation can abort the walk.
 */
package ro.evvono.dvt.diagrams.ch.utils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Predicate;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.ch.model.CHConnection;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.ch.model.CHDesign;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.model.CHRoot;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.model.CHUtils;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;

/**
 * Permanent filters are applied to the CH model.
 * <br/><br/>
 * 
 * Filters currently in place are:
 * <ul>
 *  <li> sqr_rsp_analysis_fifo - its single analysis export connection is removed </li>
 *  <li> uvm_tlm_fifo - unconnected ports are reduced, the fifo is removed if no port stays visible </li>
 * </ul>
 * 
 *
 */
public enum CHPermanentFilter {
	/**
	 * Single shared instance; it keeps no state between calls, because each call to filter builds
	 * its own removal set.
	 */
	INSTANCE;

	private static final String UVM_ANALYSIS_IMP = "uvm_analysis_imp";

	private static final String ANALYSIS_EXPORT = "analysis_export";

	private static final String SQR_RSP_ANALYSIS_FIFO = "sqr_rsp_analysis_fifo";
	
	private static final String UVM_TLM_FIFO = "uvm_tlm_fifo";

	/**
	 * Returns the same root it was given, modified in place, and throws DCanceledException when
	 * the monitor reports cancellation.
	 */
	public CHRoot filter(CHRoot root, DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();

		final Set<Object> removeObjects = new HashSet<>();
		final int depth = root.getCustomDepth();

		// First pass: the predicate always answers false and the port and connection filters are
		// null, so the walk itself hides nothing; it only changes fifo ports and fills
		// removeObjects.
		filterRoot(root, depth, container -> {
			final String type = container.getSanitizedType(root.getLanguageKind(), true);
			if (UVM_TLM_FIFO.equals(type)) {
				// sequencer to agent fifo - remove export input connection
				if (SQR_RSP_ANALYSIS_FIFO.equals(container.getName())) {
					final CHPort analysisExport = getPort(container, ANALYSIS_EXPORT, UVM_ANALYSIS_IMP, root.getLanguageKind());
					// Only a port with exactly one connection is cut; with zero or several
					// connections the fifo's export is left as is.
					if (analysisExport != null && analysisExport.getConnections().size() == 1) {
						final CHConnection analysisExportConnection = analysisExport.getConnections().iterator().next();
						removeObjects.add(analysisExportConnection);

						// remove only reference in ports as well
						final CHPort source = analysisExportConnection.getSource();
						final CHPort destination = analysisExportConnection.getDestination();

						// Removing the connection from both ends keeps the two ports consistent,
						// so the emptiness checks just below see a port that lost its last
						// connection as unconnected.
						source.getConnections().remove(analysisExportConnection);
						destination.getConnections().remove(analysisExportConnection);

						if (source.getConnections().isEmpty()) {
							source.setIsVisible(false, true);
							source.setIsRelevant(false);
						}

						if (destination.getConnections().isEmpty()) {
							destination.setIsVisible(false, true);
							destination.setIsRelevant(false);
						}
					}
				}

				// remove ports that have no visible connections
				CHUtils.reduceUnconnectedPorts(container);

				// remove container itself if it has no connected ports anymore
				if (!CHUtils.hasVisiblePorts(container)) {
					removeObjects.add(container);
				}
			}
			return false;
		}, null, null, monitor);

		// The second pass runs only after collection, so the containers hidden here reflect the
		// port reductions made in the first pass.
		filterRoot(root, depth, container -> removeObjects.contains(container), port -> removeObjects.contains(port),
				connection -> removeObjects.contains(connection), monitor);

		// after disabling the non-visible, check if design should not be visible
		final CHDesign design = root.getDesign();
		// The design is hidden only when, after both passes, neither a child nor a port of it
		// stays visible.
		if (design != null && !CHUtils.hasVisibleChildren(design) && !CHUtils.hasVisiblePorts(design)) {
			design.setVisible(false);
		}

		return root;
	}

	/**
	 * The results of the two top-level walks are discarded, so the UVM component and the design
	 * themselves are never hidden by the container predicate.
	 */
	private void filterRoot(CHRoot root, int depth, Predicate<CHContainer> containerFilter, 
                            Predicate<CHPort> portFilter, Predicate<CHConnection> connectionFilter, DProgressMonitor monitor) throws DCanceledException {
		final CHUVMComponent uvmComponent = root.getUVMComponent();
		if (uvmComponent != null) {
			filterContainer(uvmComponent, depth, containerFilter, portFilter, connectionFilter, monitor);
		}

		final CHDesign design = root.getDesign();
		if (design != null) {
			filterContainer(design, depth, containerFilter, portFilter, connectionFilter, monitor);
		}
	}

	/**
	 * Walks post-order: ports first, then children, then the container's own predicate. The result
	 * tells the caller whether to hide this container, and a child hidden this way is also marked
	 * not relevant.
	 */
	private boolean filterContainer(CHContainer container, int depth, Predicate<CHContainer> containerFilter, 
                                    Predicate<CHPort> portFilter, Predicate<CHConnection> connectionFilter, DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();

		final Iterator<CHPort> portsIterator = container.getPorts().iterator();
		while (portsIterator.hasNext()) {
			final CHPort port = portsIterator.next();
			if (filterPort(port, depth, portFilter, connectionFilter)) {
				port.setIsVisible(false, true);
				port.setIsRelevant(false);
			}
		}

		final Iterator<CHContainer> containersIterator = container.getChildren().iterator();
		while (containersIterator.hasNext()) {
			final CHContainer chContainer = containersIterator.next();
			if (filterContainer(chContainer, depth, containerFilter, portFilter, connectionFilter, monitor)) {
				chContainer.setIsVisible(false, true);
				chContainer.setIsRelevant(false);
			}
		}

		if (containerFilter != null) {
			return containerFilter.test(container);
		}

		return false;
	}

	private boolean filterPort(CHPort port, int depth, Predicate<CHPort> portFilter, Predicate<CHConnection> connectionFilter) {
		if (connectionFilter != null) {
			final Iterator<CHConnection> connectionsIterator = port.getConnections().iterator();
			while (connectionsIterator.hasNext()) {
				final CHConnection connection = connectionsIterator.next();
				if (connectionFilter.test(connection)) {
					final CHPort source = connection.getSource();
					final CHPort destination = connection.getDestination();

					if (source != null && destination != null) {
						final CHContainer sourceContainer = source.getParent();
						final CHContainer destinationContainer = destination.getParent();

						// A matched connection is hidden only when neither end sits directly under
						// an expanded container and at least one end is missing, deeper than the
						// custom depth, or already hidden. For example, with depth 2, a source
						// container at depth 3 causes the connection to be hidden.
						if (!hasExpandedParent(sourceContainer) && !hasExpandedParent(destinationContainer)
								&& (sourceContainer == null || destinationContainer == null
										|| sourceContainer.getDepth() > depth || destinationContainer.getDepth() > depth
										|| !sourceContainer.isVisible() || !destinationContainer.isVisible())) {
							connection.setIsVisible(false);
						}
					}
				}
			}
		}
		if (portFilter != null) {
			return portFilter.test(port);
		}
		return false;
	}

	private boolean hasExpandedParent(CHContainer container) {
		if (container == null) {
			return false;
		}
		// Only the immediate parent is checked, not further ancestors.
		if (container.getParent() != null && container.getParent().isExpanded()) {
			return true;
		}
		return false;
	}

	private CHPort getPort(CHContainer container, String name, String type, LanguageKind language) {
		// Returns the first port whose name and sanitized type both match exactly, or null when
		// none does.
		return container.getPorts().stream().filter(p -> p.getName().equals(name) && p.getSanitizedType(language, true).equals(type)).findFirst().orElse(null);
	}
	
}
