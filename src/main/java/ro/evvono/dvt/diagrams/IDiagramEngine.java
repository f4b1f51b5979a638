/*
 * Declares an empty interface with no methods to implement.
 */
package ro.evvono.dvt.diagrams;

public interface IDiagramEngine {
}
