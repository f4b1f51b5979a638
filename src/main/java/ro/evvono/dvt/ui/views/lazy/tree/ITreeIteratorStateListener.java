/*
 * Single-method callback that receives TreeIteratorEvent objects describing tree iterator state
 * changes.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

public interface ITreeIteratorStateListener {
	void stateChanged(TreeIteratorEvent event);
}
