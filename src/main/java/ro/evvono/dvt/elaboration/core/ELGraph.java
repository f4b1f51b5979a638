package ro.evvono.dvt.elaboration.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.BiConsumer;
import java.util.function.Function;

import ro.evvono.dvt.elaboration.model.IELGraphVertex;
import ro.evvono.dvt.elaboration.model.IELGraphVertexValues;
import ro.evvono.dvt.elaboration.model.IELVertexId;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.optimized.collections.fast.LinkedKHMap;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.OptimizedLinkedHashMap;
import ro.evvono.dvt.utils.OptimizedUtils;

/**
 * Graph of vertices with edges by source ID, sorted topologically to order elaboration work.
 */
public class ELGraph<P extends IELVertexId, T extends IELGraphVertex<P>, V extends IELGraphVertexValues> {

    private class Edge {
	/** Adjacent vertex */
	public T dest;
	// false for edges resolved from possible edges
	public boolean isOriginal = true;

	public Edge(T dest, boolean isOriginal) {
	    this.dest = dest;
	    this.isOriginal = isOriginal;
	}

	@Override
	public String toString() {
	    return "" + dest;
	}
    }

    private class PossibleEdge {
	/** Source vertex */
	public T src;
	public P destID;

	public PossibleEdge(T src, P dest) {
	    this.src = src;
	    destID = dest;
	}

	@Override
	public String toString() {
	    return "<" + src + ", " + destID + ">";
	}
    }

    /** Outgoing edges by source vertex ID. An Edge holds the target vertex and whether it was added
     * directly. */
    private Map<P, List<Edge>> edges;
    /** Contains edge with destination only by ID */
    private List<PossibleEdge> possibleEdges;

    /**
     * Above this many vertices, the sort releases the vertex map as it goes to free memory.
     */
    private static final int VERTICES_REMOVE_CUTOFF = 500_000;
    // vertices by ID
    private Map<P, T> vertices;

    /** Adds an edge from src to dest. */
    private void addEdge(T src, T dest, boolean isOriginal) {
	if (edges == null) {
	    edges = new OptimizedLinkedHashMap<>();
	}
	List<Edge> newEdges = edges.computeIfAbsent(src.getID(), (key) -> OptimizedUtils.listCreate(4));
	newEdges.add(new Edge(dest, isOriginal));
    }

    public void addEdge(T src, T dest) {
	addEdge(src, dest, true);
    }

    /** Add an edge to a yet unregistered vertex */
    public void addPossibleEdge(T src, P destID) {
	if (possibleEdges == null) {
	    possibleEdges = OptimizedUtils.listCreate(4);
	}
	possibleEdges.add(new PossibleEdge(src, destID));
    }

    public void addVertex(T vertex, ELManager manager) {
	if (vertices == null) {
	    vertices = new LinkedKHMap<>();
	}
	// A second vertex with the same ID replaces the first one in the map and is counted as a
	// completed instance.
	T prev = vertices.put(vertex.getID(), vertex);
	if (prev != null) {
	    // A vertex with the same ID was already registered
	    manager.state.increaseNofCompleteInstances();
	}
    }

    public Map<P, T> getVertices() {
	return vertices;
    }

    @NotNull
    private List<Edge> getEdges(T src) {
	if (edges == null || edges.isEmpty()) {
	    return Collections.emptyList();
	}
	// A missing or empty edge map gives an empty list, so callers never get null.
	List<Edge> srcEdges = edges.get(src.getID());
	return srcEdges != null ? srcEdges : Collections.emptyList();
    }

    /** Topological sort of the vertices, starting from the vertices having degree 0. Overall complexity:
     * O(|E|+|V|), the graph being represented as adjacency list.
     * 
     * <p>
     * The possible edges are resolved into edges and then erased. For large graphs the vertex
     * collection is released.
     * 
     * <p>
     * Each vertex is first processed by the second phase handler in sort order; then all results are
     * passed, in the same order, to the third phase handler.
     * 
     * @return number of vertices left unprocessed */
    public int topologicalSort(Function<T, V> secondPhaseHandler, BiConsumer<T, V> thirdPhaseHandler,
	    ELManager manager) {
	if (vertices == null || vertices.isEmpty()) {
	    return 0;
	}

	// A single vertex is handled directly; any edges or possible edges are ignored, even an edge
	// to itself.
	if (vertices.size() == 1) {
	    // Single vertex: process it directly.
	    manager.checkBuildCanceled();
	    T me = vertices.values().iterator().next();
	    V values = secondPhaseHandler.apply(me);
	    thirdPhaseHandler.accept(me, values);
	    return 0;
	}

	manager.checkBuildCanceled();
	if (possibleEdges != null) {
	    // Possible edges whose destination ID never got registered are dropped without error.
	    for (PossibleEdge possible : possibleEdges) {
		T actualVertex = vertices.get(possible.destID);
		if (actualVertex != null) {
		    addEdge(possible.src, actualVertex, false);
		}
	    }
	}
	// Possible edges are cleared after they are resolved, so a second sort does not resolve them
	// again.
	possibleEdges = null;
	// Compute degrees
	if (edges != null) {
	    for (Map.Entry<P, List<Edge>> edgesEntry : edges.entrySet()) {
		manager.checkBuildCanceled();
		for (Edge edge : edgesEntry.getValue()) {
		    // Degrees are only ever increased here and never reset, so sorting twice without clean
		    // would count them twice.
		    if (vertices.containsKey(edgesEntry.getKey())) {
			// Increase destination degree only when source is present.
			edge.dest.increaseDegree();
		    }
		}
	    }
	}

	/** Queue containing nodes with no more incoming edges */
	Queue<T> work;
	// Search for vertices with 0 degree
	int count = vertices.size();
	// Once a large map has been released here, the graph cannot be sorted again until vertices are
	// re-added.
	boolean shouldRemoveVertices = count > VERTICES_REMOVE_CUTOFF;
	work = new ArrayDeque<>();
	for (Iterator<T> iterator = vertices.values().iterator(); iterator.hasNext();) {
	    T vertex = iterator.next();
	    manager.checkBuildCanceled();
	    if (vertex.getDegree() == 0) {
		work.add(vertex);
		if (shouldRemoveVertices) {
		    iterator.remove();
		}
	    }
	}
	if (shouldRemoveVertices) {
	    // release the vertex collection
	    vertices = null;
	}

	// Results are gathered first so that the third phase starts only after every vertex has passed
	// the second phase.
	List<DVTPair<T, V>> collected = new ArrayList<>(work.size());
	// Try to reduce degree of neighbors with each vertex found
	while (!work.isEmpty()) {
	    manager.checkBuildCanceled();
	    T me = work.poll();
	    /** Phase 2nd: process the vertex */
	    V values = secondPhaseHandler.apply(me);
	    collected.add(DVTPair.of(me, values));

	    for (Edge meEdge : getEdges(me)) {
		meEdge.dest.decreaseDegree();
		//add successor to work
		if (meEdge.dest.getDegree() == 0) {
		    work.add(meEdge.dest);
		}
	    }
	    // Whatever remains in count belongs to vertices never reaching degree 0, for example those
	    // on a cycle. Such vertices go through neither phase.
	    count--;
	}

	/** Phase 3rd: handle the processed vertices, in sort order */
	for (DVTPair<T, V> mePair : collected) {
	    manager.checkBuildCanceled();
	    thirdPhaseHandler.accept(mePair.getKey(), mePair.getValue());
	}

	return count;
    }

    public void clean() {
	if (possibleEdges != null) {
	    possibleEdges = null;
	}
	if (edges != null) {
	    edges = null;
	}
	if (vertices != null) {
	    vertices = null;
	}
    }
}
