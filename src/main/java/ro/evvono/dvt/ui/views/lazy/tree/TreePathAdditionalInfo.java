package ro.evvono.dvt.ui.views.lazy.tree;

/**
 * Kinds of additional information attached to a tree path
 */
public enum TreePathAdditionalInfo {
    /**
     * Kinds of extra data that may be attached to a tree path.
     */
    CHILDREN_CHUNK_INDEX, ELEMENT, CONNECT_DESIGN
}
