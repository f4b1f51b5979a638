/*
 * Update events for a project being closed and for a resource selection.
 */
package ro.evvono.dvt.interpreter;

public enum XUpdateEvent {
	PROJECT_CLOSE,
	RESOURCE_SELECTION,
}
