/*
 * The global default for every node; the iterator's toggled paths invert it node by node.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

public enum ExpandCollapseState {
	EXPANDED, COLLAPSED
}
