/*
 * Enumerates four tree selection modes; no behaviour is attached here.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

public enum TreeSelectionMode {
	FIRST, LAST, GIVEN, NULL;
}
