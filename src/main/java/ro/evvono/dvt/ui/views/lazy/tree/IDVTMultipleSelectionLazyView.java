/*
 * Returns signal-table tree paths for a multiple-selection view: all of them, or those between two
 * elements.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.List;

import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;

public interface IDVTMultipleSelectionLazyView {
	
	List<TreePath> getSignalsTableTreePathsInBetween(WSignalsTableElement element1, WSignalsTableElement element2);
	
	List<TreePath> getAllSignalsTableTreePaths();
	
}
