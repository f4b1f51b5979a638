/*
 * Marker type for simulation events that carry assertion checks.
 */
package ro.evvono.dvt.interpreter.sim;

public interface IXAssertSimEvent extends IXSimEvent {
}
