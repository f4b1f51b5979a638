package ro.evvono.dvt.ui.views.lazy.tree;

/**
 * Extension for {@link TreeIteratorEvent} that holds a tree path
 */
public class TreeIteratorGoToElementEvent extends TreeIteratorEvent {
	/**
	 * The path the viewer should move to; it may be null.
	 */
	private TreePath treePath;

	/**
	 * Constructor with {@link TreeIteratorEventType} an {@link TreePath}
	 * 
	 * @param eventType
	 * @param treePath
	 */
	public TreeIteratorGoToElementEvent(TreeIteratorEventType eventType, TreePath treePath) {
		super(eventType);
		this.treePath = treePath;
	}

	/**
	 * Gets the tree path from the event
	 * 
	 * @return
	 */
	public TreePath getTreePath() {
		return treePath;
	}

}
