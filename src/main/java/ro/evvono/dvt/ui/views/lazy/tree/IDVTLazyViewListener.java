/*
 * Callback, taking no arguments, for a change in a lazy view's state.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

public interface IDVTLazyViewListener {
	
	void stateChanged();

}
