/*
 * Two constant kinds, CHANGED and DELTA, with no fields or methods.
 */
package ro.evvono.dvt.model.reflection;

public enum DeltaFileKind {
	CHANGED,
	DELTA;
}
