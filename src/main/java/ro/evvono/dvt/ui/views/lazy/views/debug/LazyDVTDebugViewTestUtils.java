/*
 * Test helper that wraps the lazy view given to its constructor. For that view it reports the
 * DVT_DEBUG_VIEW objection and a copy of the lazy tree's current content. Selecting a node is
 * never attempted: selectInLazyTree returns false for any segment and index.
 */
package ro.evvono.dvt.ui.views.lazy.views.debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;

/**
 * Test utilities specific to {@link DVTDebugLazyTreeViewer}.
 * 
 *
 */
public class LazyDVTDebugViewTestUtils implements ILazyTreeTestUtils {

	/**
	 * {@link DVTDebugLazyTreeViewer} instance taken from the test utils.
	 */
	private IDVTLazyView lazyView;

	/**
	 * Constructor with the lazy view as parameter.
	 */
	public LazyDVTDebugViewTestUtils(IDVTLazyView lazyView) {
		this.lazyView = lazyView;
	}

	/**
	 * @return the lazy view
	 */
	@Override
	public IDVTLazyView getLazyView() {
		return lazyView;
	}

	@Override
	public boolean selectInLazyTree(String currentSegmentToSelect, int currentIndexToSelect) {
		return false;
	}

	@Override
	public Objection getObjection() {
		return Objection.DVT_DEBUG_VIEW;
	}

	/**
	 * Gives null when the view is not a DVTDebugLazyTreeViewer and an empty list when the tree has
	 * no view content. Otherwise it gives a new ArrayList, so callers can change the result
	 * without changing the tree's own list.
	 */
	public List<Object> getVisibleContent() {
		if (!(lazyView instanceof DVTDebugLazyTreeViewer)) {
			return null;
		}
	
		LazyTree lazyTree = lazyView.getLazyTree();
		if (lazyTree.getViewContent() != null) {
			return new ArrayList<Object>(lazyTree.getViewContent());
		} else {
			return Collections.emptyList();
		}
	}

	

}
