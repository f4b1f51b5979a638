package ro.evvono.dvt.buildconfig;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Class that implements a fileGraph of compilation jobs
 */
public class AutoconfigFileGraph {
	private static final String TIMEDOUT_EXCEPTION_MESSAGE = "Auto-Config timed out while sorting, returning partial result!";

	/**
	 * Types of sorting implemented
	 */
	enum SortingCriteria {
		/** Sort by number of required dependencies */
		NUM_REQUIRED_DEPENDENCIES,

		/** Sort by inputing order */
		NONE
	}

	/**
	 * Interface for graph canceler.
	 */
	public static interface ICanceler {

		/**
		 * Checks if the operation was canceled.
		 *
		 * @return true, if canceled
		 */
		public boolean isCanceled();
	}

	/**
	 * Class that represents the graph using Adjacency list methode
	 */
	private Map<AutoconfigFileGraphNode, List<Edge>> fileGraph = new LinkedHashMap<AutoconfigFileGraphNode, List<Edge>>();

	/** The canceler instance. */
	private ICanceler canceler;

	/**
	 * Sets the canceler.
	 *
	 * @param canceler
	 *            the new canceler
	 */
	public void setCanceler(ICanceler canceler) {
		this.canceler = canceler;
	}

	/**
	 * Creates a fileGraph by computing the dependencies(provides and requires)
	 * for each node.
	 *
	 * @throws AutoConfigTimedOutException
	 *             the auto config timed out exception
	 */
	public void createGraph() throws AutoConfigTimedOutException {
		// Compute all edges from the nodes
		List<AutoconfigFileGraphNode> vertices = getVertices(SortingCriteria.NONE);
		// Every ordered pair is scored, so the cost is quadratic in the node count. A→B and B→A
		// can both get edges, which is how cycles arise.
		for (AutoconfigFileGraphNode node1 : vertices) {
			for (AutoconfigFileGraphNode node2 : vertices) {
				if (isCanceled()) {
					throw new OperationCanceledException();
				}

				// if sorting takes too long, stop it
				if (AutoConfig.getCreatingResultTimer().isTimeout()) {
					// The partial result on timeout is just the vertices in insertion order,
					// unsorted.
					throw new AutoConfigTimedOutException(convertNodesToPaths(vertices), TIMEDOUT_EXCEPTION_MESSAGE);
				}

				if (node1.equals(node2)) {
					continue;
				}
				int totalScore = computeTotalScore(node1, node2);
				if (totalScore == 0)
					continue;
				// The edge is stored in both endpoints' lists, so each node holds both its
				// incoming and outgoing edges. Code that walks a list tells direction by comparing
				// tail and head with the node. The degrees count node1 as the providing side.
				fileGraph.get(node1).add(new Edge(node1, node2, totalScore));
				fileGraph.get(node2).add(new Edge(node1, node2, totalScore));
				node1.outDegree++;
				node2.inDegree++;
			}
		}
	}

	/**
	 * Convert the list of nodes to a list of file paths.
	 *
	 * @param nodes
	 *            the nodes
	 * @return the list
	 */
	private List<IPath> convertNodesToPaths(List<AutoconfigFileGraphNode> nodes) {
		return nodes.stream().map(node -> node.getPath()).collect(Collectors.toList());
	}

	/**
	 * Adds the vertex.
	 *
	 * @param node
	 *            the node
	 * @return true, if successful
	 */
	public boolean addVertex(AutoconfigFileGraphNode node) {
		if (fileGraph.containsKey(node)) {
			return false;
		} else {
			fileGraph.put(node, new LinkedList<>());
			return true;
		}
	}

	/**
	 * Compute the score after the intersection between two string sets
	 *
	 * @param set1
	 *            the set1
	 * @param set2
	 *            the set2
	 * @param value
	 *            the value
	 * @return the int
	 */
	private int computeIntersectionScore(Set<String> set1, Set<String> set2, int value) {
		if (set1 == null || set2 == null)
			return 0;
		Set<String> intersection = new HashSet<String>();
		intersection.addAll(set1);
		intersection.retainAll(set2);
		// The result is zero or negative. For example, 2 shared names at weight 10000 give -20000,
		// and a null set gives 0.
		return -(intersection.size() * value);
	}

	/**
	 * Compute total score for an edge between 2 nodes
	 *
	 * @param node1
	 *            the node1
	 * @param node2
	 *            the node2
	 * @return the int
	 */
	private int computeTotalScore(AutoconfigFileGraphNode node1, AutoconfigFileGraphNode node2) {
		int score = 0;
		// compute each score depending on the file dependency type
		for (AutoconfigFileGraphNode.FileDependencyType dependency : AutoconfigFileGraphNode.FileDependencyType.values()) {
			// Only node1's provides are matched against node2's requires, so the score is
			// directional. The reverse pair is scored separately.
			score += computeIntersectionScore(node1.getProvide(dependency), node2.getRequire(dependency), dependency.getWeight());
		}
		return score;
	}

	/**
	 * Adds the edge.
	 *
	 * @param edge
	 *            the edge
	 * @return true, if successful
	 */
	public boolean addEdge(Edge edge) {
		if (!fileGraph.containsKey(edge.tail)) {
			addVertex(edge.tail);
		}
		if (!fileGraph.containsKey(edge.head))
			addVertex(edge.head);

		// Returns true only if both endpoint lists accepted the edge.
		if (fileGraph.get(edge.head).add(edge) && fileGraph.get(edge.tail).add(edge)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Removes the vertex.
	 *
	 * @param node
	 *            the node
	 * @return true, if successful
	 */
	public boolean removeVertex(AutoconfigFileGraphNode node) {
		if (!fileGraph.containsKey(node))
			return false;
		// Only this node's own list is cleared. Edges that point to it stay in its neighbours'
		// lists, so walkers must tolerate an edge whose other end is gone.
		fileGraph.get(node).clear();

		fileGraph.remove(node);
		return true;
	}

	/**
	 * Removes the edge.
	 *
	 * @param node
	 *            the node
	 * @param edge
	 *            the edge
	 * @return true, if successful
	 */
	public boolean removeEdge(AutoconfigFileGraphNode node, Edge edge) {
		if (!fileGraph.containsKey(node))
			return false;
		return fileGraph.get(node).remove(edge);
	}

	/**
	 * Get the vertices(nodes) adjacent to the given vertex
	 *
	 * @param node
	 *            the node
	 * @return the adjacency list
	 */
	public List<Edge> getAdjacencyList(AutoconfigFileGraphNode node) {
		// A node that is unknown or removed gives an empty, unmodifiable list rather than null.
		if (fileGraph.get(node) == null) {
			return Collections.emptyList();
		}
		return fileGraph.get(node);
	}

	/**
	 * Gets the list of vertices(nodes) in the fileGraph
	 *
	 * @param sortingCriteria
	 *            the sorting criteria
	 * @return the vertices
	 */
	public List<AutoconfigFileGraphNode> getVertices(SortingCriteria sortingCriteria) {
		// This is a copy of the key set in insertion order, so callers may remove from it without
		// changing the graph.
		List<AutoconfigFileGraphNode> vertices = new LinkedList<AutoconfigFileGraphNode>(fileGraph.keySet());
		if (sortingCriteria == SortingCriteria.NUM_REQUIRED_DEPENDENCIES) {
			// Sort the nodes internally in order to deminish the appear of
			// cycles
			Collections.sort(vertices, (a, b) -> {
				// Nodes requiring less come first. Ties go to the node providing more, then to the
				// descending OS path string, so the order is fully determined.
				if (a.getRequiredCount() == b.getRequiredCount())
					if (a.getProvidedCount() == b.getProvidedCount())
						return b.getPath().toOSString().compareTo(a.getPath().toOSString());
					else
						return b.getProvidedCount() - a.getProvidedCount();
				else
					return a.getRequiredCount() - b.getRequiredCount();
			});
		}
		return vertices;
	}

	/**
	 * Perform a topological sort based on count of dependencies for one node of
	 * the graph
	 *
	 * @param node
	 *            the node
	 * @param visited
	 *            the visited
	 * @param orderFiles
	 *            the order files
	 * @throws AutoConfigTimedOutException
	 *             the auto config timed out exception
	 */
	private void topologicalSortUtil(AutoconfigFileGraphNode node, Set<AutoconfigFileGraphNode> visited, List<IPath> orderFiles)
			throws AutoConfigTimedOutException {
		// mark the current node as visited
		visited.add(node);

		// visit all dependencie graph nodes
		for (Edge edge : getAdjacencyList(node)) {
			if (isCanceled()) {
				throw new OperationCanceledException();
			}

			// if sorting takes too long, stop it
			if (AutoConfig.getCreatingResultTimer().isTimeout()) {
				throw new AutoConfigTimedOutException(orderFiles, TIMEDOUT_EXCEPTION_MESSAGE);
			}

			// Only outgoing edges are followed. Incoming edges stored in the same list are
			// skipped.
			if (edge.tail.equals(node) && !visited.contains(edge.head)) {
				topologicalSortUtil(edge.head, visited, orderFiles);
			}
		}

		// after visit all the dependencies add the node to the order file list
		// (we need to start from the "tail" of the DAG)
		orderFiles.add(0, node.getPath());
	}

	/**
	 * Perform a topological sort based on count of dependecies for a fileGraph
	 *
	 * @return the list
	 * @throws AutoConfigTimedOutException
	 *             the auto config timed out exception
	 */
	public List<IPath> topologicalSort() throws AutoConfigTimedOutException {
		List<IPath> orderFiles = new LinkedList<IPath>();
		Set<AutoconfigFileGraphNode> visited = new HashSet<AutoconfigFileGraphNode>();
		// DFS roots are taken in NUM_REQUIRED_DEPENDENCIES order. Prepending in post-order places
		// each node before everything reachable from it along edges that were already followed.
		List<AutoconfigFileGraphNode> vertices = getVertices(SortingCriteria.NUM_REQUIRED_DEPENDENCIES);
		for (AutoconfigFileGraphNode node : vertices) {
			if (!visited.contains(node)) {
				topologicalSortUtil(node, visited, orderFiles);
			}
		}

		return orderFiles;
	}

	/**
	 * Debug function for printing the nodes and thier adjacent edges
	 *
	 * @return the string
	 */
	public String debugPrintGraphString() {
		StringBuilder sb = new StringBuilder();
		for (AutoconfigFileGraphNode node : getVertices(SortingCriteria.NONE)) {
			sb.append(node.toString() + " :");
			sb.append(getAdjacencyList(node).toString() + System.lineSeparator());
		}

		return sb.toString();
	}

	/**
	 * Function that detects if there is a cycle in the graph
	 *
	 * @param node
	 *            the node
	 * @param visited
	 *            the visited
	 * @param recStack
	 *            the rec stack
	 * @return true, if is cyclic util
	 * @throws AutoConfigTimedOutException
	 *             the auto config timed out exception
	 */
	private boolean isCyclicUtil(AutoconfigFileGraphNode node, Set<AutoconfigFileGraphNode> visited, Set<AutoconfigFileGraphNode> recStack)
			throws AutoConfigTimedOutException {
		if (isCanceled()) {
			throw new OperationCanceledException();
		}

		// if sorting takes too long, stop it
		if (AutoConfig.getCreatingResultTimer().isTimeout()) {
			// The partial result here is also every vertex in insertion order.
			throw new AutoConfigTimedOutException(convertNodesToPaths(getVertices(SortingCriteria.NONE)), TIMEDOUT_EXCEPTION_MESSAGE);
		}

		// If node was vizited in this run the function stack, than a cycle was
		// detected
		if (recStack.contains(node))
			return true;
		// recStack is checked first because a node on the current path is also in visited.
		if (visited.contains(node))
			return false;
		// mark the current node as visited and part of recursion stack
		visited.add(node);
		recStack.add(node);

		// Recursive for all the vertices adjacent to this vertex
		for (Edge edge : getAdjacencyList(node)) {
			// Incoming edges are walked backwards to the tail. A cycle found this way is still a
			// cycle of the graph.
			if (edge.head.equals(node)) {
				if (isCyclicUtil(edge.tail, visited, recStack))
					return true;
			}
		}
		// The node is popped only on a clean return. After a true result the sets are left as they
		// are because the search stops.
		recStack.remove(node);
		return false;
	}

	/**
	 * Function that detects if there is a cycle in the graph
	 *
	 * @return true, if successful
	 * @throws AutoConfigTimedOutException
	 *             the auto config timed out exception
	 */
	public boolean isCyclic() throws AutoConfigTimedOutException {
		// create the needed node sets
		Set<AutoconfigFileGraphNode> visited = new HashSet<AutoconfigFileGraphNode>();
		Set<AutoconfigFileGraphNode> recStack = new HashSet<AutoconfigFileGraphNode>();

		// call the recursive helper function to detect cycle in different DFS
		// trees
		for (AutoconfigFileGraphNode node : getVertices(SortingCriteria.NONE)) {
			if (isCyclicUtil(node, visited, recStack)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Sorts files based on a fileGraph created with degree methode
	 *
	 * @return the list
	 * @throws AutoConfigTimedOutException
	 *             the auto config timed out exception
	 */
	public List<IPath> sortFilesUsingDegreeMethod() throws AutoConfigTimedOutException {
		// This is a greedy ordering. It peels sinks off toward the end (s2) and sources toward the
		// front (s1). When neither exists, it moves the vertex with the best out-minus-in balance
		// to the front. This keeps most edges pointing forward even when the graph has cycles.
		List<AutoconfigFileGraphNode> vertices = getVertices(SortingCriteria.NUM_REQUIRED_DEPENDENCIES);
		// Compute the s1 and s2 sets
		LinkedList<AutoconfigFileGraphNode> s1 = new LinkedList<AutoconfigFileGraphNode>();
		LinkedList<AutoconfigFileGraphNode> s2 = new LinkedList<AutoconfigFileGraphNode>();

		AutoconfigFileGraphNode node = null;
		// While there are nodes in the fileGraph
		while (!vertices.isEmpty()) {
			// Compute all the collected sinks in a dedicated list
			while (true) {
				if (isCanceled()) {
					throw new OperationCanceledException();
				}

				// if sorting takes too long, stop it
				if (AutoConfig.getCreatingResultTimer().isTimeout()) {
					// On timeout the partial order is s1 followed by s2. Vertices not yet placed
					// are left out.
					s1.addAll(s2);
					throw new AutoConfigTimedOutException(convertNodesToPaths(s1), TIMEDOUT_EXCEPTION_MESSAGE);
				}

				node = getSinkIfExists(vertices);
				if (node == null)
					break;
				// Sinks are prepended, so a sink found later ends up before the sinks found
				// earlier.
				s2.add(0, node);
			}
			// Compute all the collected sources
			while (true) {
				if (isCanceled()) {
					throw new OperationCanceledException();
				}

				// if sorting takes too long, stop it
				if (AutoConfig.getCreatingResultTimer().isTimeout()) {
					s1.addAll(s2);
					throw new AutoConfigTimedOutException(convertNodesToPaths(s1), TIMEDOUT_EXCEPTION_MESSAGE);
				}

				node = getSourceIfExists(vertices);
				if (node == null)
					break;
				s1.add(node);
			}
			// Compute the node with the max(out - in)
			node = getBestVertex(vertices);
			// A null result ends the outer loop. It happens when no vertex passes both tests, for
			// example when the list is empty.
			if (node == null) {
				break;
			} else {
				s1.add(node);
			}
		}
		// Append both lists to get the resulted list
		s1.addAll(s2);
		// map the compute node list to a file path List
		List<IPath> orderedFiles = s1.stream().map(e -> e.getPath()).collect(Collectors.toList());
		return orderedFiles;
	}

	/**
	 * Checks if is canceled.
	 *
	 * @return true, if is canceled
	 */
	private boolean isCanceled() {
		if (canceler != null && canceler.isCanceled()) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the best vertex: the first one that raises both the score
	 * (outDegree * providedCount - inDegree * requiredCount) and the degree
	 * difference (outDegree - inDegree) above the best values seen so far.
	 *
	 * @param vertices
	 *            the vertices
	 * @return the best vertex
	 */
	private AutoconfigFileGraphNode getBestVertex(List<AutoconfigFileGraphNode> vertices) {
		// The thresholds are held as long so the comparisons use the same long arithmetic as the
		// scores.
		long maxScore = Integer.MIN_VALUE;
		long maxDegreeDiff = Integer.MIN_VALUE;
		AutoconfigFileGraphNode bestVertex = null;
		for (AutoconfigFileGraphNode node : vertices) {
			// Multiplying by 1l forces long arithmetic. For example, outDegree 300 × providedCount
			// 10,000,000 = 3,000,000,000, which does not fit in an int.
			long score = node.outDegree * (1l * node.getProvidedCount()) - node.inDegree * (1l * node.getRequiredCount());
			long degreeDiff = node.outDegree * 1l - node.inDegree * 1l;
			// A vertex wins only if it beats the running best on both measures. With A (diff 3,
			// score 5) and then B (diff 4, score 2), A stays best even though B has the larger
			// difference.
			if (degreeDiff > maxDegreeDiff && score > maxScore) {
				bestVertex = node;
				maxScore = score;
				maxDegreeDiff = degreeDiff;
			}
		}
		if (bestVertex != null)
			updateGraph(vertices, bestVertex);
		return bestVertex;
	}

	/**
	 * Gets the first source if one exists, else the function returns null
	 *
	 * @param vertices
	 *            the vertices
	 * @return the source if exists
	 */
	private AutoconfigFileGraphNode getSourceIfExists(List<AutoconfigFileGraphNode> vertices) {
		for (AutoconfigFileGraphNode node : vertices) {
			if (node.inDegree == 0) {
				// updateGraph removes the node from the list being iterated. Returning at once
				// means the loop never continues over the changed list.
				updateGraph(vertices, node);
				return node;
			}
		}
		return null;
	}

	/**
	 * Gets the first sink if one exists, else the function returns null
	 *
	 * @param vertices
	 *            the vertices
	 * @return the sink if exists
	 */
	private AutoconfigFileGraphNode getSinkIfExists(List<AutoconfigFileGraphNode> vertices) {
		for (AutoconfigFileGraphNode node : vertices) {
			if (node.outDegree == 0) {
				updateGraph(vertices, node);
				return node;
			}
		}
		return null;
	}

	/**
	 * Removes the node from graph and updates the inDegree and outDegree
	 *
	 * @param vertices
	 *            the vertices
	 * @param node
	 *            the node
	 */
	private void updateGraph(List<AutoconfigFileGraphNode> vertices, AutoconfigFileGraphNode node) {
		for (Edge edge : getAdjacencyList(node)) {
			if (edge.tail.equals(node)) {
				node.outDegree--;
				// Counters are adjusted only for neighbours still in the working list. Neighbours
				// already removed keep values that nothing reads again.
				if (vertices.contains(edge.head))
					edge.head.inDegree--;
			}
			if (edge.head.equals(node)) {
				node.inDegree--;
				if (vertices.contains(edge.tail))
					edge.tail.outDegree--;
			}
		}
		vertices.remove(node);
		// The node leaves both the working list and the graph map, so this sort consumes the
		// graph. Any later call on the same instance sees only the nodes that were left.
		removeVertex(node);
	}
}
