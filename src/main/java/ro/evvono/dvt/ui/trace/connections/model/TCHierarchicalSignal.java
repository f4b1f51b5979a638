/*
 * A deprecated class with no fields or methods.
 */
package ro.evvono.dvt.ui.trace.connections.model;

@Deprecated
public class TCHierarchicalSignal {
}
