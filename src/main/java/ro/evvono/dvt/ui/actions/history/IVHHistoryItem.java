/*
 * Declares a history entry that can report its test name.
 */
package ro.evvono.dvt.ui.actions.history;

public interface IVHHistoryItem {

	public String getTestName();
}
