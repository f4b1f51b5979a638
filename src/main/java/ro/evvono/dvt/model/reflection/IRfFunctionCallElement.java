/*
 * Marker interface with no members; it neither extends nor declares anything.
 */
package ro.evvono.dvt.model.reflection;

public interface IRfFunctionCallElement {
}
