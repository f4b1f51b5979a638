/*
 * Gives every UML diagram element a string identifier.
 */
package ro.evvono.dvt.diagrams.uml.model;

public interface IUMLElement {
	public String getID();
}
