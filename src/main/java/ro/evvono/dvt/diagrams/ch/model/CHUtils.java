package ro.evvono.dvt.diagrams.ch.model;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.ch.CHActionDiagram;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.NecessaryComponents;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHActionFlags;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.ch.utils.CHFilterSet;
import ro.evvono.dvt.diagrams.ch.utils.CHPermanentFilter;
import ro.evvono.dvt.diagrams.ch.utils.ICHFilter;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * This class provides utils for operations with data object structure.
 */
public class CHUtils {

	public static final int DEFAULT_DEPTH = 2;

	public static final boolean DEFAULT_EXPLICIT_VIF_CONNECTIONS = true;

	/**
	 * Build a root model. The data is extracted from design and optional from the selected instance.
	 * 
	 * @param input
	 *            the diagram input
	 * @param monitor
	 *            the progress monitor
	 * @return the root model
	 */
	public static CHRoot makeSubRoot(ICHDiagram input, DProgressMonitor monitor) throws DCanceledException {
		return RfMixedLangManager.getInstance().makeSubRoot(input, monitor);
	}

	/**
	 * Adjusts the hierarchy. It traverses the original hierarchy and keeps links to original elements by caching the
	 * referenced objects.
	 * 
	 * @param component
	 *            the original component
	 * @param parent
	 *            the parent of the copy, or null for the top component
	 * @param portsMap
	 *            maps original ports to their copies
	 * @param depth
	 *            the maximum visible depth
	 * @param maxDepth
	 *            receives the maximum depth reached
	 * @param monitor
	 *            the progress monitor
	 * @return the copy of the component
	 * @throws DCanceledException
	 */
	public static CHUVMComponent adjustRoot(CHUVMComponent component, CHUVMComponent parent, Map<CHPort, CHPort> portsMap,
			int depth, int[] maxDepth, DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();

		// The copy is attached under parent here, so the copied tree mirrors the original one
		// level at a time while the recursion below fills it in.
		CHUVMComponent copy = component.getCopy(parent);
		// Focus and filter flags are cleared on the copy so the new model does not start with the
		// highlight or filter marks of the model it was copied from.
		cleanContainerParameters(copy);
		copy.resetVisibilityAndRelevant();
		if (parent != null) {
			parent.addChild(copy);

			// Depth counts from the top copy, which is 0. For example, a grandchild of the top
			// gets depth 2.
			copy.setDepth(parent.getDepth() + 1);
			// maxDepth is a one-element array used as an out-parameter, so the deepest level
			// reached survives the recursion.
			maxDepth[0] = Math.max(copy.getDepth(), maxDepth[0]);
		} else {
			copy.setDepth(0);
			// The top component is never marked relevant, even when it lies within the requested
			// depth.
			copy.setIsRelevant(false);
		}

		// elements deeper than the requested depth are hidden
		if (copy.getDepth() > depth) {
			// Hiding propagates, so a copy deeper than depth hides its contents as well. It is
			// still copied, and its descendants are still visited.
			copy.setIsVisible(false, /* propagate */true);
			copy.setIsRelevant(false);
		}

		// adjust ports
		for (CHPort port : component.getPorts()) {
			CHPort portCopy = port.getCopy(copy);

			portCopy.resetVisibilityAndRelevant();
			copy.addPort(portCopy);
			// Every original port is mapped to its copy. adjustConnections depends on this map, so
			// adjustRoot must finish on the whole tree before adjustConnections runs.
			portsMap.put(port, portCopy);
		}

		// adjust the hierarchy
		for (CHContainer child : component.getChildren()) {
			// Only CHUVMComponent children are copied. Other containers and their ports do not
			// appear in the copy.
			if (!(child instanceof CHUVMComponent)) {
				continue;
			}
			adjustRoot((CHUVMComponent) child, copy, portsMap, depth, maxDepth, monitor);
		}
		return copy;
	}

	public static void adjustConnections(CHUVMComponent component, CHDesign design, Map<CHPort, CHPort> portsMap,
			List<CHConnection> connections, Map<CHConnection, CHConnection> connectionsMap, DProgressMonitor monitor)
			throws DCanceledException {
		monitor.checkCanceled();
		for (CHPort port : component.getPorts()) {
			for (CHConnection connection : port.getConnections()) {
				// Endpoints are translated through portsMap. A missing entry means the port was
				// not copied into this hierarchy.
				CHPort src = portsMap.get(connection.getSource());
				CHPort dest = portsMap.get(connection.getDestination());

				// A connection is only copied when its source port is part of the copied
				// hierarchy.
				if (src == null) {
					// continue if source is not present
					continue;
				}

				if (dest == null) {
					// check if destination is in design
					dest = connection.getDestination().getCopy(design);
					if (dest != null) {
						// add it to design
						dest.resetVisibilityAndRelevant();
						portsMap.put(connection.getDestination(), dest);
						design.addPort(dest);
					} else {
						continue;
					}

				}

				// add to list of new connections
				CHConnection copy = connectionsMap.get(connection);
				// Each connection can be reached from both of its endpoint ports. The map ensures
				// it is copied only once.
				if (copy != null) {
					// continue if one connection was already processed
					continue;
				}
				copy = connection.getCopy(src, dest);
				copy.setIsVisible(true);

				connectionsMap.put(connection, copy);

				// Both endpoints hold the same copy, and the copy is also recorded in the flat
				// connections list.
				dest.addConnection(copy);
				src.addConnection(copy);
				connections.add(copy);

				src.getParent().setIsConnected();
				dest.getParent().setIsConnected();
			}
		}

		// adjust the hierarchy
		for (CHContainer child : component.getChildren()) {
			// Only CHUVMComponent children are visited. This matches adjustRoot, which only copies
			// component children.
			if (!(child instanceof CHUVMComponent)) {
				continue;
			}
			adjustConnections((CHUVMComponent) child, design, portsMap, connections, connectionsMap, monitor);
		}
	}

	/**
	 * Returns true if there are visible connections to this port.
	 * 
	 * @param port
	 *            the port
	 * @return true if the port has visible connections
	 */
	public static boolean hasVisibleConnections(CHPort port) {
		boolean hasVisibleConnections = false;
		if (port == null) {
			return hasVisibleConnections;
		}

		if (port.getConnections().isEmpty()) {
			// no connection -> don't show
			hasVisibleConnections = false;
		} else {
			for (CHConnection connection : port.getConnections()) {
				CHPort source = connection.getSource();
				CHPort destination = connection.getDestination();
				// A connection counts only when the connection, both ports and every ancestor of
				// both ports are visible.
				if (connection.isVisible() && source.isVisible() && destination.isVisible()) {
					if (hasVisibleParents(source) && hasVisibleParents(destination)) {
						hasVisibleConnections = true;
						break;
					}
				}
			}
		}

		return hasVisibleConnections;
	}

	/**
	 * Returns true if the container has visible ports.
	 * 
	 * @param container
	 *            the container
	 * @return true if the container has visible ports
	 */
	public static boolean hasVisiblePorts(CHContainer container) {
		boolean hasVisiblePorts = false;

		if (container == null) {
			return hasVisiblePorts;
		}

		if (container.getPorts().isEmpty()) {
			// no ports
			hasVisiblePorts = false;
		} else {

			for (CHPort port : container.getPorts()) {
				if (port.isVisible()) {
					hasVisiblePorts = true;
					break;
				}
			}
		}

		return hasVisiblePorts;
	}

	/**
	 * Returns true if the container has visible children.
	 * 
	 * @param container
	 *            the container
	 * @return true if the container has visible children
	 */
	public static boolean hasVisibleChildren(CHContainer container) {
		boolean hasVisibleChildren = false;

		if (container == null) {
			return hasVisibleChildren;
		}

		if (container.getChildren().isEmpty()) {
			// no children
			hasVisibleChildren = false;
		} else {

			for (CHContainer child : container.getChildren()) {
				if (child.isVisible()) {
					hasVisibleChildren = true;
					break;
				}
			}
		}

		return hasVisibleChildren;
	}

	/**
	 * Return true if all parents are visible.
	 * 
	 * @param obj
	 *            the input object
	 * @return true if all parents of obj are visible
	 */
	public static boolean hasVisibleParents(CHObject obj) {
		// The walk stops at the top object, whose own visibility is not checked.
		if (obj.getParent() == null) {
			return true;
		}
		if (!obj.getParent().isVisible()) {
			return false;
		}

		return hasVisibleParents(obj.getParent());
	}

	/**
	 * Return true if comp1 is an ancestor of comp2.
	 * 
	 * @param comp1
	 *            comp1
	 * @param comp2
	 *            comp2
	 * @return true if comp1 is an ancestor of comp2
	 */
	public static boolean isAncestor(CHContainer comp1, CHContainer comp2) {
		// The test is strict: a container is not treated as its own ancestor.
		CHContainer parent = comp2.getParent();
		if (parent == null) {
			// comp2 has no parent
			return false;
		}

		while (true) {
			if (parent == comp1) {
				return true;
			}
			parent = parent.getParent();
			if (parent == null) {
				return false;
			}
		}
	}

	/**
	 * This method applies the filters to a Diagrams object model.
	 * 
	 * @param root
	 *            the diagram model
	 * @param config
	 *            the configuration
	 * @param monitor
	 *            the progress monitor
	 */
	public static void applyFilters(CHRoot root, CHConfig config, DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();

		if (root == null || root == CHRoot.DUMMY_ROOT) {
			return;
		}

		// Stored filter preferences are migrated before any filter reads them.
		PrefConst.migrateCHDPrefFilters();
		// first apply the permanent filters
		CHPermanentFilter.INSTANCE.filter(root, monitor);

		CHUVMComponent firstComponent = root.getUVMComponent();

		// next apply the regular filters
		if (config.hasFilters()) {
			CHFilterSet filterSet = config.getActiveFilters();
			// Filters run in order, and each one can override the visibility set by earlier ones.
			for (ICHFilter filter : filterSet.getFilters()) {
				applyFilterToAllElements(firstComponent, filter, config, root.getLanguageKind(), monitor);
				// handling connections specifically.
				for (CHConnection connection : root.getConnections()) {
					applyFilterToConnections(connection, filter);
				}
			}
		}

		// The design is always reduced. The top component is reduced only when the configuration
		// asks for it.
		reduceUnconnectedPorts(root.getDesign());
		reduceUnconnectedBlocks(root.getDesign());

		if (config.reducePorts()) {
			reduceUnconnectedPorts(firstComponent);
		}
		if (config.reduceBlocks()) {
			reduceUnconnectedBlocks(firstComponent);
		}
	}

	private static void applyFilterToAllElements(CHUVMComponent component, ICHFilter filter, CHConfig config,
			LanguageKind lang, DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();

		// apply the filter to all children first
		for (CHContainer child : component.getChildren()) {
			// Children are filtered before their parent. A parent matching a show rule then
			// re-shows its ancestors after the children have been handled.
			if (child instanceof CHUVMComponent) {
				// if the child is a component, then descend in that
				applyFilterToAllElements((CHUVMComponent) child, filter, config, lang, monitor);
			}
		}
		// then apply to all blocks and ports
		applyFilterToPorts(component, lang, filter);
		applyFilterToComponents(component, lang, filter);
	}

	private static void applyFilterToConnections(CHConnection connection, ICHFilter filter) {
		// only transaction type filters apply to connections
		if (!filter.getKinds().contains(ICHFilter.CHFilterKind.TRANSACTION_TYPE)) {
			return;
		}
		// When the source is not a CHUVMPort, dataType stays null. Java string concatenation then
		// appends the text "null" to the path.
		String dataType = null;
		if (connection.getSource() instanceof CHUVMPort) {
			dataType = ((CHUVMPort) connection.getSource()).getDataType();
		}
		String path = getPathForConnection(connection);
		// The hide test runs before the show test, so a connection matched by both ends up
		// visible.
		if (filter.matches(path + dataType, /* forVisible */false)) {
			connection.setIsVisible(false);
		}
		if (filter.matches(path + dataType, /* forVisible */true)) {
			connection.setIsVisible(true);
		}
	}

	private static void applyFilterToPorts(CHUVMComponent component, LanguageKind lang, ICHFilter filter) {
		// FILTER PORT/PORT TYPE
		if (!filter.getKinds().contains(ICHFilter.CHFilterKind.PORT)
				&& !filter.getKinds().contains(ICHFilter.CHFilterKind.PORT_TYPE)) {
			return;
		}
		for (CHPort port : component.getPorts()) {
			String path = getPathForFilters(port);
			if ((filter.getKinds().contains(ICHFilter.CHFilterKind.PORT)
					&& filter.matches(path + port.getName(), /* forVisible */false))
					|| (filter.getKinds().contains(ICHFilter.CHFilterKind.PORT_TYPE)
							&& filter.matches(path + port.getSanitizedType(lang, /* isPackageQualified */false),
									/* forVisible */false))) {
				// Hiding propagates only for relevant ports.
				port.setIsVisible(false, /* propagate */port.isRelevant());
			}
			if ((filter.getKinds().contains(ICHFilter.CHFilterKind.PORT)
					&& filter.matches(path + port.getName(), /* forVisible */true))
					|| (filter.getKinds().contains(ICHFilter.CHFilterKind.PORT_TYPE)
							&& filter.matches(path + port.getSanitizedType(lang, /* isPackageQualified */false),
									/* forVisible */true))) {
				// The show match is checked after the hide match, so showing wins when both match.
				port.setIsVisible(true, /* propagate */port.isRelevant());
			}
		}
	}

	private static void applyFilterToComponents(CHUVMComponent component, LanguageKind lang, ICHFilter filter) {
		// FILTER INST/TYPE
		if (!filter.getKinds().contains(ICHFilter.CHFilterKind.INSTANCE)
				&& !filter.getKinds().contains(ICHFilter.CHFilterKind.TYPE)) {
			return;
		}
		String type = component.getSanitizedType(lang, /* isPackageQualified */false);
		String path = getPathForFilters(component);

		if ((filter.getKinds().contains(ICHFilter.CHFilterKind.INSTANCE)
				&& filter.matches(path + component.getName(), /* forVisible */false))
				|| (filter.getKinds().contains(ICHFilter.CHFilterKind.TYPE)
						&& filter.matches(path + type, /* forVisible */false))) {
			component.setIsVisible(false, /* propagate */component.isRelevant());
		}

		if ((filter.getKinds().contains(ICHFilter.CHFilterKind.INSTANCE)
				&& filter.matches(path + component.getName(), /* forVisible */true))
				|| (filter.getKinds().contains(ICHFilter.CHFilterKind.TYPE)
						&& filter.matches(path + type, /* forVisible */true))) {
			component.setIsVisible(true, /* propagate */component.isRelevant());
			CHContainer parent = component.getParent();
			// Ancestors are re-shown up to, but not including, the top container that has no
			// parent.
			while (parent != null && parent.getParent() != null) {
				parent.setIsVisible(true, /* propagate */component.isRelevant());
				parent = parent.getParent();
			}
		}
	}

	public static String getPathForFilters(CHObject obj) {
		String path = obj.getPath();
		if (path != null && !path.isEmpty()) {
			// The last path segment is dropped and dots become slashes. For example,
			// "top.env.agent" gives "top/env/". A path without dots gives "", because lastIndexOf
			// returns -1 and the substring ends at 0.
			path = path.substring(0, path.lastIndexOf('.') + 1);
			// replaceAll takes a regex, so the dot has to be escaped.
			return path.replaceAll("\\.", "/");
		} 
		return "";
	}

	/**
	 * Extract the path for the given connection. It will be equal to the design if source or destination are directly into
	 * the design. Otherwise, the path is extracted from the common parent of the source and the destination.
	 * 
	 * @param connection
	 *            the input connection
	 * @return the path
	 */
	public static String getPathForConnection(CHConnection connection) {
		CHPort srcPort = connection.getSource();
		CHPort destPort = connection.getDestination();

		// Any endpoint placed directly in the design gives the fixed prefix "DESIGN/".
		if (srcPort.getParent() instanceof CHDesign || destPort.getParent() instanceof CHDesign) {
			return "DESIGN/";
		}
		List<CHContainer> list = new ArrayList<CHContainer>();
		CHContainer parent = srcPort.getParent();
		while (parent != null) {
			list.add(parent);
			parent = parent.getParent();
		}
		parent = destPort.getParent();
		// This finds the nearest common ancestor of both ports. For example, ports under top.env.a
		// and top.env.b give "top/env/". When the ports share no ancestor, the result is "".
		while (parent != null) {
			if (list.contains(parent)) {
				break;
			}
			parent = parent.getParent();
		}
		if (parent == null) {
			return "";
		}

		return parent.getPath().replaceAll("\\.", "/") + "/";
	}

	public static void reduceUnconnectedPorts(CHContainer component) {
		if (component == null) {
			// nothing to do here
			return;
		}
		// do the same for children
		for (CHContainer child : component.getChildren()) {
			if (child instanceof CHUVMComponent) {
				reduceUnconnectedPorts(child);
			}
		}
		// let's see about my ports
		for (CHPort port : component.getPorts()) {
			if (!hasVisibleConnections(port)) {
				// if a port has no visible connection then it must be disabled
				port.setIsVisible(false, port.isRelevant());

				// FILTERED records that the port was hidden by this reduction.
				// cleanContainerParameters clears the flag on copies.
				port.addFlag(CHParameters.CHParametersFlag.FILTERED);
			}
		}
	}

	private static void reduceUnconnectedBlocks(CHContainer component) {
		// Hidden subtrees are skipped entirely.
		if (component == null || !component.isVisible()) {
			// nothing to do here
			return;
		}
		// do the same for children
		for (CHContainer child : component.getChildren()) {
			// Processing is post-order, so this container sees its children's updated visibility
			// before deciding its own.
			reduceUnconnectedBlocks(child);
		}
		// A block with neither visible ports nor visible children is hidden.
		if (!hasVisiblePorts(component) && !hasVisibleChildren(component)) {
			component.setIsVisible(false, component.isRelevant());
			component.addFlag(CHParameters.CHParametersFlag.FILTERED);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void applyAction(CHActionDiagram input, CHRoot root) {
		ArrayList<CHConnection> necessaryConnections = new ArrayList();
		ArrayList<CHConnection> interfacesConnections = new ArrayList();
		ArrayList<CHPort> necessaryPorts = new ArrayList();
		CHConfig config = input.getConfig();
		if (config == null || config.getActionKind() == null) {
			return;
		}

		DCHActionFlags actionKind = config.getActionKind();
		switch (actionKind) {
			case SHOW_DESTINATIONS:
			case SHOW_SOURCES:
				NecessaryComponents necessaryComponents = getShowDestAndSrcNecessaryComponents(input, root);
				if (necessaryComponents != null) {
					necessaryConnections.addAll(necessaryComponents.necessaryConnections);
					interfacesConnections.addAll(necessaryComponents.interfacesConnections);
					necessaryPorts.addAll(necessaryComponents.necessaryPorts);
				}
				break;
			case SHOW_CONNECTIONS:
				NecessaryComponents connectionsNecessaryComponents = new NecessaryComponents();
				// The empty instance is replaced at once. getShowConnectionsNecessaryComponents
				// never returns null, unlike the destinations/sources variant.
				connectionsNecessaryComponents = getShowConnectionsNecessaryComponents(input, root);
				necessaryConnections.addAll(connectionsNecessaryComponents.necessaryConnections);
				interfacesConnections.addAll(connectionsNecessaryComponents.interfacesConnections);
				necessaryPorts.addAll(connectionsNecessaryComponents.necessaryPorts);
				break;
			case EXPAND:
				expandContainers(input.getContainersForAction(), root);
				break;
			case COLLAPSE:
				collapseContainers(input.getContainersForAction());
				break;
			default:
				break;
		}

		// EXPAND and COLLAPSE change visibility directly and need none of the pruning below.
		if (actionKind != DCHActionFlags.SHOW_CONNECTIONS
				&& actionKind != DCHActionFlags.SHOW_DESTINATIONS
				&& actionKind != DCHActionFlags.SHOW_SOURCES) {

			return;
		}

		// When nothing matched, nodes are pruned using only the selected port's parent.
		if (necessaryConnections.isEmpty()) {
			disposeUnnecessaryNodes(root.getUVMComponent(), input.getPortSelection());
		}

		if (!necessaryConnections.isEmpty()) {
			// Interface connections are kept only alongside matched ones, and together they
			// replace the root's connection list.
			necessaryConnections.addAll(interfacesConnections);
			root.setConnections(necessaryConnections);
		}

		if (!necessaryPorts.isEmpty()) {
			CHUVMComponent topElement = root.getUVMComponent();
			disposeUnnecessaryNodes(topElement, necessaryPorts, input.getPortSelection());
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static NecessaryComponents getShowConnectionsNecessaryComponents(CHActionDiagram input, CHRoot root) {
		NecessaryComponents necessaryComponents = new NecessaryComponents();

		for (CHConnection connection : root.getConnections()) {

			// The path check is a substring test, so a selection path also matches ports whose
			// paths contain it.
			if (connection.getDestination().getName().equals(input.getPortSelection().getName())
					&& connection.getDestination().getPath().contains(input.getPortSelection().getPath())) {

				necessaryComponents.necessaryConnections.add(connection);
				necessaryComponents.necessaryPorts.add(connection.getSource());
				// A port can be added more than once from the other end of the connection. Only
				// the checked end is deduplicated.
				if (necessaryComponents.necessaryPorts.indexOf(connection.getDestination()) == -1) {
					necessaryComponents.necessaryPorts.add(connection.getDestination());
				}
			} else if (connection.getSource().getName().equals(input.getPortSelection().getName())
					&& connection.getSource().getPath().contains(input.getPortSelection().getPath())) {

				necessaryComponents.necessaryConnections.add(connection);
				necessaryComponents.necessaryPorts.add(connection.getDestination());
				if (necessaryComponents.necessaryPorts.indexOf(connection.getSource()) == -1) {
					necessaryComponents.necessaryPorts.add(connection.getSource());
				}
			} else if (connection.getSource().getKind().equals(CHPort.Kind.INTERFACE)) {
				necessaryComponents.interfacesConnections.add(connection);
			} else {
				connection.setIsVisible(false);
			}
		}

		return necessaryComponents;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static NecessaryComponents getShowDestAndSrcNecessaryComponents(CHActionDiagram input, CHRoot root) {
		NecessaryComponents necessaryComponents = new NecessaryComponents();
		List<CHConnection> connections = root.getConnections();
		// A null result tells applyAction to do nothing for this action.
		if (connections == null) {
			return null;
		}

		List<CHPort> visibleDestinations = input.getVisibleDestinatons();
		List<CHPort> visibleSources = input.getVisibleSources();

		if (visibleSources == null && visibleDestinations == null) {
			return null; // no visible connection in context

		}

		for (CHConnection connection : connections) {
			boolean isNecessaryConnection = false;

			// For swapped connections, source and destination are read in reverse for the matching
			// below.
			CHPort connectionDestination = connection.isSwap() ? connection.getSource() : connection.getDestination();
			CHPort connectionSource = connection.isSwap() ? connection.getDestination() : connection.getSource();

			// Interface connections are collected before the duplicate check and never go through
			// the visible-port matching.
			if (connection.getSource().getKind().equals(CHPort.Kind.INTERFACE)) { // keep all connections coming from
																					// interfaces
				necessaryComponents.interfacesConnections.add(connection);
				continue;
			}

			// A connection equal to a collected one when direction is ignored is skipped without
			// changing its visibility.
			if (isDuplicateUnorientedConnection(necessaryComponents, connection)) {
				continue;
			}

			if (visibleSources != null) {
				for (CHPort port : visibleSources) { // add necessary destination port for each visible source
					// Bidirectional ports match either end of the connection. The checks below for
					// the direction-specific end are then skipped.
					if (port.getDirectionKind() == CHPort.DirectionKind.BIDIRECTIONAL) {
						boolean isNecessaryBidirectionalConnection = addBidirectionalPortToNecessaryComponents(
								necessaryComponents, connection, port);

						if (!isNecessaryConnection) {
							isNecessaryConnection = isNecessaryBidirectionalConnection;
						}

						continue;
					}

					if (connectionSource.getName().equals(port.getName())
							&& connectionSource.getPath().contains(port.getPath())
							&& necessaryComponents.necessaryConnections.indexOf(connection) == -1) {

						// Connections on the same port that equal this one when direction is
						// ignored are made visible too.
						for (CHConnection portConnection : connectionSource.getConnections()) { // set necessary
																								// orthogonal connections
																								// visible
							if (portConnection.equalsNotOriented(connection)) {
								portConnection.setIsVisible(true);
							}
						}

						necessaryComponents.necessaryConnections.add(connection);
						necessaryComponents.necessaryPorts.add(connectionDestination);
						if (necessaryComponents.necessaryPorts.indexOf(connectionSource) == -1) {
							necessaryComponents.necessaryPorts.add(connectionSource);
						}
						
						if (!isNecessaryConnection) {
							isNecessaryConnection = true;
						}
					}
				}
			}

			if (visibleDestinations != null) {

				for (CHPort port : visibleDestinations) { // add necessary source port for each visible destination
					if (port.getDirectionKind() == CHPort.DirectionKind.BIDIRECTIONAL) {
						boolean isNecessaryBidirectionalConnection = addBidirectionalPortToNecessaryComponents(
								necessaryComponents, connection, port);

						if (!isNecessaryConnection) {
							isNecessaryConnection = isNecessaryBidirectionalConnection;
						}

						continue;
					}

					if (connectionDestination.getName().equals(port.getName())
							&& connectionDestination.getPath().contains(port.getPath())
							&& necessaryComponents.necessaryConnections.indexOf(connection) == -1) {

						for (CHConnection portConnection : port.getConnections()) { // set necessary orthogonal
																					// connections visible
							if (portConnection.equalsNotOriented(connection)) {
								portConnection.setIsVisible(true);
							}
						}

						necessaryComponents.necessaryConnections.add(connection);
						necessaryComponents.necessaryPorts.add(connectionSource);
						if (necessaryComponents.necessaryPorts.indexOf(connectionDestination) == -1) {
							necessaryComponents.necessaryPorts.add(connectionDestination);
						}

						if (!isNecessaryConnection) {
							isNecessaryConnection = true;
						}
					}
				}
			}

			// Every non-interface connection processed here ends with explicit visibility, either
			// necessary or hidden.
			if (!isNecessaryConnection) { // hide connections that are not needed
				connection.setIsVisible(false);
			} else {
				connection.setIsVisible(true);
			}

		}

		return necessaryComponents;
	}

	/**
	 * Verifies whether the connection is already present in the collected necessary components.
	 * 
	 * @param necessaryComponents
	 *            the collected components
	 * @param connection
	 *            the input connection
	 * @return true if the connection exists already
	 */
	private static boolean isDuplicateUnorientedConnection(NecessaryComponents necessaryComponents,
			CHConnection connection) {
		for (CHConnection foundConnection : necessaryComponents.necessaryConnections) {
			if (connection.equalsNotOriented(foundConnection)) {
				// same unoriented connection found in list
				return true;
			}
		}

		return false;
	}

	/**
	 * Adds a bidirectional connection port to the list of necessary components.
	 * 
	 * @param necessaryComponents
	 *            the collected components
	 * @param connection
	 *            the connection to be marked as necessary
	 * @param port
	 *            the port that this bidirectional connection is linked to
	 * @return true if the connection was marked as necessary
	 */
	private static boolean addBidirectionalPortToNecessaryComponents(NecessaryComponents necessaryComponents,
			CHConnection connection, CHPort port) {

		// Only the exact connection is checked here. The unoriented check is done by the caller.
		if (necessaryComponents.necessaryConnections.indexOf(connection) != -1) {
			// the connection was already collected
			return false;
		}

		CHPort connectionSource = connection.getSource();
		CHPort connectionDestination = connection.getDestination();

		if ((connectionSource.getName().equals(port.getName())
				&& connectionSource.getPath().contains(port.getPath()))
				|| (connectionDestination.getName().equals(port.getName())
						&& connectionDestination.getPath().contains(port.getPath()))) {

			necessaryComponents.necessaryConnections.add(connection);

			if (necessaryComponents.necessaryPorts.indexOf(connectionDestination) == -1) {
				necessaryComponents.necessaryPorts.add(connectionDestination);
			}
			if (necessaryComponents.necessaryPorts.indexOf(connectionSource) == -1) {
				necessaryComponents.necessaryPorts.add(connectionSource);
			}

			return true;
		}

		// do not do anything if not implied in any connection
		return false;

	}

	/**
	 * Hides the nodes of the data object structure that contain no necessary ports and no visible children, and marks
	 * the selected port as selected.
	 * 
	 * @param node
	 *            the top node
	 * @param necessaryPorts
	 *            the necessary ports
	 * @param portSelection
	 *            the selected port
	 */
	private static void disposeUnnecessaryNodes(CHContainer node, ArrayList<CHPort> necessaryPorts,
			CHPort portSelection) {
		if (node == null || portSelection == null) {
			return;
		}

		// Children are pruned first, so the visible count reflects their final state.
		if (node.getChildren() != null && !node.getChildren().isEmpty()) {
			int numberOfVisibileChildren = node.getChildren().size();
			Boolean hasNecessaryPort = false;
			for (CHContainer childNode : node.getChildren()) {
				disposeUnnecessaryNodes(childNode, necessaryPorts, portSelection);
				if (!childNode.isVisible()) {
					numberOfVisibileChildren--;
				}
			}

			for (CHPort port : node.getPorts()) {

				if (necessaryPorts.indexOf(port) != -1) {
					hasNecessaryPort = true;
				}

				if (portSelection != null && !port.isSelected() && port.getName().equals(portSelection.getName())
						&& port.getPath().contains(portSelection.getPath())) {
					port.setSelected(true);
				}
			}

			// A parent stays visible while it has a visible child or a necessary port.
			if (numberOfVisibileChildren == 0 && !hasNecessaryPort) {
				node.setVisible(false);
			}
		}

		if (node.getChildren() == null || node.getChildren().isEmpty()) {
			Boolean hasNecessaryPort = false;

			for (CHPort port : node.getPorts()) {
				if (necessaryPorts.indexOf(port) != -1) {
					hasNecessaryPort = true;
				}

				if (portSelection != null && !port.isSelected() && port.getName().equals(portSelection.getName())
						&& port.getPath().contains(portSelection.getPath())) {
					port.setSelected(true);
				}
			}

			// Leaves are hidden unless they own a necessary port. Selected-port marking still runs
			// on their ports.
			if (!hasNecessaryPort) {
				node.setVisible(false);
			}
		}
	}

	@SuppressWarnings("null")
	private static void disposeUnnecessaryNodes(CHContainer node, CHPort portSelection) {

		if (node == null || portSelection == null) {
			return;
		}

		if (node.getChildren() != null && !node.getChildren().isEmpty()) {

			int numberOfVisibileChildren = node.getChildren().size();
			for (CHContainer container : node.getChildren()) {
				disposeUnnecessaryNodes(container, portSelection);
				if (!container.isVisible()) {
					numberOfVisibileChildren--;
				}
			}

			for (CHPort port : node.getPorts()) {
				if (portSelection != null && !port.isSelected() && port.getName().equals(portSelection.getName())
						&& port.getPath().contains(portSelection.getPath())) {
					port.setSelected(true);
				}
			}

			// Only the container whose name and path match the selected port's parent is kept when
			// nothing below it is visible.
			if (numberOfVisibileChildren == 0 && portSelection != null
					&& (!node.getName().equals(portSelection.getParent().getName())
							|| !node.getPath().contains(portSelection.getParent().getPath()))) {
				node.setVisible(false);
			}

		}

		if (node.getChildren() == null || node.getChildren().isEmpty()) {
			// Leaves are kept only when they match the selected port's parent.
			if (portSelection != null && (!node.getName().equals(portSelection.getParent().getName())
					|| !node.getPath().contains(portSelection.getParent().getPath()))) {
				node.setVisible(false);
			}

			for (CHPort port : node.getPorts()) {
				if (portSelection != null && !port.isSelected() && port.getName().equals(portSelection.getName())
						&& port.getPath().contains(portSelection.getPath())) {
					port.setSelected(true);
				}
			}
		}
	}

	static void cleanContainerParameters(CHContainer container) {
		if (container == null) {
			return;
		}
		CHParameters parameters = container.getParameters();
		parameters.removeFlag(CHParameters.CHParametersFlag.IS_FOCUSED);
		parameters.removeFlag(CHParameters.CHParametersFlag.FILTERED);
	}

	/**
	 * This method expands every containerToExpand set in the data model and its subordinates, linking ports to all their
	 * connected ports via their visible links.
	 * 
	 * @param containersToExpand
	 *            The set of nodes to expand
	 * @param root
	 *            The diagram model this applies on
	 */
	public static void expandContainers(Set<CHContainer> containersToExpand, CHRoot root) {
		if (containersToExpand == null || containersToExpand.isEmpty()) {
			return;
		}

		for (CHContainer containerToExpand : containersToExpand) {

			for (CHContainer child : containerToExpand.getChildren()) {
				// Only direct children are shown. Deeper descendants keep their current
				// visibility.
				child.setVisible(true);
				child.setIsRelevant(true);
				for (CHPort port : child.getPorts()) {
					port.setVisible(true);
					port.setIsRelevant(true);
					for (CHConnection connection : port.getConnections()) {
						connection.setIsVisible(true);
						CHPort destination = connection.getDestination();
						// Only the destination side of each connection is handled. A connection
						// whose child port is its destination does not reveal the source.
						handleDestinationForExpand(root, destination);
					}
				}
			}
			containerToExpand.setExpanded(true);
			containerToExpand.addFlag(CHParameters.CHParametersFlag.IS_FOCUSED);
		}
	}

	private static void handleDestinationForExpand(CHRoot root, CHPort destination) {
		if (root == null || destination == null) {
			return;
		}

		destination.setVisible(true);
		// Ancestors are revealed only for destinations inside the design.
		if (!destination.isInsideDesign()) {
			return;
		}

		CHContainer parent = destination.getParent();
		while (parent != null) {
			parent.setVisible(true);
			parent = parent.getParent();
		}
	}

	/**
	 * This method collapses every containerToCollapse set in the data model and its subordinates, setting each of their
	 * descendants as not visible.
	 * 
	 * @param containersToCollapse
	 *            The set of nodes to collapse
	 */
	public static void collapseContainers(Set<CHContainer> containersToCollapse) {
		if (containersToCollapse == null || containersToCollapse.isEmpty()) {
			return;
		}
		// iterative traversal of the descendants
		Deque<CHContainer> containerStack = new ArrayDeque<CHContainer>();

		for (CHContainer containerToCollapse : containersToCollapse) {
			// The stack empties before the next container, so each collapse is independent.
			containerStack.push(containerToCollapse);

			while (!containerStack.isEmpty()) {
				CHContainer currentContainer = containerStack.pop();
				for (CHContainer child : currentContainer.getChildren()) {

					// Descendants are hidden, but the collapsed container itself stays visible.
					child.setVisible(false);
					child.setIsRelevant(false);
					containerStack.push(child);
					for (CHPort port : child.getPorts()) {
						port.setVisible(false);
						port.setIsRelevant(false);
						for (CHConnection connection : port.getConnections()) {
							connection.setIsVisible(false);
						}
					}
				}

				// Every visited container, including the hidden descendants, is marked not
				// expanded.
				currentContainer.setExpanded(false);
			}

			containerToCollapse.addFlag(CHParameters.CHParametersFlag.IS_FOCUSED);
		}
	}
}
