/*
 * Defines three outcome states, CANCEL, OK and ERROR, for reporting a result.
 */
package ro.evvono.dvt.ui.editor.quickassist.util;

public enum CreateChangeStatus {
	CANCEL, OK, ERROR;
}
