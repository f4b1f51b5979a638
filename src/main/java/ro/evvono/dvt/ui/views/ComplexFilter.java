package ro.evvono.dvt.ui.views;

import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;

/**
 * One run of the path (and optionally port) filter over a wrapper tree: the view that gives the
 * search segments and labels, the options of the run, and the number of matches it found.
 */
public class ComplexFilter {

	/** The view whose search segments, port search and label provider drive the filter */
	public final IRfFilterableTreeAccessor view;
	/** Whether nodes must also match the view's port search */
	public final boolean matchPort;
	/** Whether the children of a matching node are kept without being filtered */
	public final boolean keepChildrenForParentMatch;
	/** The number of matching nodes found so far */
	public int matchCount;

	public ComplexFilter(IRfFilterableTreeAccessor view, boolean matchPort) {
		// By default the children of a match are filtered as well.
		this(view, matchPort, false);
	}

	public ComplexFilter(IRfFilterableTreeAccessor view, boolean matchPort, boolean keepChildrenForParentMatch) {
		this.view = view;
		this.matchPort = matchPort;
		this.keepChildrenForParentMatch = keepChildrenForParentMatch;
	}

	/**
	 * Nodes that only carry a text (headers, messages) or nothing are not counted as matches.
	 */
	public boolean shouldSkipCount(IDVTElementWrapper node) {
		// Only the element decides this; the node's label is not looked at.
		Object element = node.getRfElement();
		return element == null || element instanceof String;
	}
}
