package ro.evvono.dvt.ui.views.lazy.tree;

/**
 * An event for the changes that take place in the tree iterator
 */
public class TreeIteratorEvent {
	/**
	 * The type is fixed when the event is created; there is no setter.
	 */
	private TreeIteratorEventType eventType;

	/**
	 * Constructor
	 * 
	 * @param eventType
	 */
	public TreeIteratorEvent(TreeIteratorEventType eventType) {
		this.eventType = eventType;
	}

	/**
	 * Gets the type of the event
	 * 
	 * @return
	 */
	public TreeIteratorEventType getEventType() {
		return eventType;
	}

}
