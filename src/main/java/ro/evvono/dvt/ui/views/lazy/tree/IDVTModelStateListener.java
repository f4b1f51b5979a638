/*
 * Receives model events, such as a computation finishing or being canceled.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

public interface IDVTModelStateListener {
	
	void stateChanged(DVTModelEvent event);
}
