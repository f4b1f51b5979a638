package ro.evvono.dvt.elaboration.model;

/**
 * Vertex Id
 *
 */
public interface IELVertexId {
}
