package ro.evvono.dvt.ui.editor.pathmanager;

import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Receives design path manager events for one editor.
 */
public interface IDesignPathListener {
	/**
	 * The handler of notifications. Gets the {@link DPMNotification} object that
	 * contains information about the event. See also
	 * {@link DPMNotification.DPMNotificationKind}.
	 */
	void designPathNotification(DPMNotification notification);

	/**
	 * @return The {@link DVTEditor} this client is bound to.
	 */
	DVTEditor getDVTEditor();
}
