/*
 * Declares no members, so it serves only as a type marker.
 */
package ro.evvono.dvt.model.reflection;

public interface IResultImplicitVariable {
}
