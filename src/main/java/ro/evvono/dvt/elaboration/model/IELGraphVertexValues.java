/*
 * Declares no members, so any class can implement it as a type marker.
 */
package ro.evvono.dvt.elaboration.model;

public interface IELGraphVertexValues {
}
