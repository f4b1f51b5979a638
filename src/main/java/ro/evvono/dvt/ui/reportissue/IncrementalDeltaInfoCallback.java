/*
 * Supplies the delta description text that is passed to the delegate when a session ends.
 */
package ro.evvono.dvt.ui.reportissue;

public interface IncrementalDeltaInfoCallback {
	String getDeltaInfo();
}
