package ro.evvono.dvt.ui.trace.connections.utils;

import ro.evvono.dvt.ui.trace.connections.model.TCEndSet;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;

/**
 * Batch of methods that perform presentation based computations
 */
public interface TCViewUtilsBatch {
	enum TCEndPointKind {
		SOURCE, DESTINATION, MIXED, START
	};

	/**
	 * Analyzes the provided source and destination sets to identify if the given new connection point belongs to them
	 *
	 * @see TCEndSet
	 * @param point
	 *            the new connection point
	 * @param sources
	 *            source end set
	 * @param destinations
	 *            destination end set
	 * @param startPoint
	 *            path start point
	 * @return based on following conditions(in order)
	 *         <ol>
	 *         <li>if point is null returns null
	 *         <li>if point is equal to startPoint return {@link TCEndPointKind#START}
	 *         <li>if both source and destination include point return {@link TCEndPointKind#MIXED}
	 *         <li>point only in the source set return {@link TCEndPointKind#SOURCE}
	 *         <li>point only in the destination set return {@link TCEndPointKind#DESTINATION}
	 *         </ol>
	 */
	static TCEndPointKind getEndPointKind(TCPathPoint point, TCEndSet sources, TCEndSet destinations,
			TCPathPoint startPoint) {
		// The start check comes first, so the start point is reported as START even if it also
		// lies in an end set.
		if (point == null) {
			return null;
		} else if (point.equals(startPoint)) {
			return TCEndPointKind.START;
		}

		// Without any end sets only the start point can be classified; everything else gets null.
		if (sources == null && destinations == null) {
			return null;
		}

		boolean isSource = false;
		boolean isDestination = false;
		if (sources != null) {
			isSource = sources.isEndSignalPoint(point);
		}
		if (destinations != null) {
			isDestination = destinations.isEndSignalPoint(point);
		}

		// Membership is tested in both sets before deciding, so a point in both becomes MIXED
		// rather than SOURCE.
		if (isSource && isDestination) {
			return TCEndPointKind.MIXED;
		} else if (isSource) {
			return TCEndPointKind.SOURCE;
		} else if (isDestination) {
			return TCEndPointKind.DESTINATION;
		}

		// Null means the point is neither start nor a member of either end set.
		return null;
	}

	/**
	 * Analyzes the provided source and destination sets to identify if the given node belongs to them
	 *
	 * @see TCEndSet
	 * @param node
	 *            the node to check
	 * @param sources
	 *            source end set
	 * @param destinations
	 *            destination end set
	 * @param startNode
	 *            path start node
	 * @return based on following conditions(in order)
	 *         <ol>
	 *         <li>if node is null returns null
	 *         <li>if node is equal to startNode return {@link TCEndPointKind#START}
	 *         <li>if both source and destination include node return {@link TCEndPointKind#MIXED}
	 *         <li>node only in the source set return {@link TCEndPointKind#SOURCE}
	 *         <li>node only in the destination set return {@link TCEndPointKind#DESTINATION}
	 *         </ol>
	 */
	static TCEndPointKind getEndNodeKind(TCNode node, TCEndSet sources, TCEndSet destinations, TCNode startNode) {
		if (node == null) {
			return null;
		} else if (node.equals(startNode)) {
			return TCEndPointKind.START;
		}

		if (sources == null && destinations == null) {
			return null;
		}

		boolean isSource = false;
		boolean isDestination = false;
		if (sources != null) {
			isSource = sources.isEndNode(node);
		}
		if (destinations != null) {
			isDestination = destinations.isEndNode(node);
		}

		if (isSource && isDestination) {
			return TCEndPointKind.MIXED;
		} else if (isSource) {
			return TCEndPointKind.SOURCE;
		} else if (isDestination) {
			return TCEndPointKind.DESTINATION;
		}

		return null;
	}
}
