/*
 * Named element type that declares no members of its own.
 */
package ro.evvono.dvt.model.reflection;

public interface IRfPropertySequence extends IRfNamedElement {
}
