package ro.evvono.dvt.ui.views.lazy.tree;

/**
 * The tree iterator event types, among them:
 * WINDOW_ADD_LAST - when an element was added as the last one
 * WINDOW_ADD_FIRST - when an element is added as the first one
 * WINDOW_REMOVE_LAST - when the last element is removed
 * WINDOW_REMOVE_STATE_NODE - when the selected node was collapsed - it's up to the viewer to decide what to do next
 */
public enum TreeIteratorEventType {
	/**
	 * Events are told apart by type alone; only go-to-element events carry a path.
	 */
	WINDOW_ADD_LAST,WINDOW_ADD_FIRST,WINDOW_REMOVE_LAST,WINDOW_REMOVE_STATE_NODE,
	START_SEARCH,DONE_SEARCH,END_OF_TREE,START_OF_TREE,ENABLE_SLIDER_ARROWS,SEARCH_CHANGED,MATCHES_NUM,WINDOW_GO_TO_FIRST_ELEMENT,
	UPDATE_GUI_FILTERED_INDICATION;
}
