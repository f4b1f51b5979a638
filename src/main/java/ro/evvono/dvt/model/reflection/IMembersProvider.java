/*
 * Declares one lookup that resolves a local member for a named element.
 */
package ro.evvono.dvt.model.reflection;

public interface IMembersProvider {
	IRfNamedElement getLocalMember(IRfNamedElement namedElement);
}
