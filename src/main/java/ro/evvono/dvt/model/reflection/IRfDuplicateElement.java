/*
 * Tags a named element as a duplicate; it declares no members.
 */
package ro.evvono.dvt.model.reflection;

public interface IRfDuplicateElement extends IRfNamedElement {
}
