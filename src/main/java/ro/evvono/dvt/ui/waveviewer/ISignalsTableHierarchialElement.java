package ro.evvono.dvt.ui.waveviewer;

/**
 * A hierarchical {@link WSignalsTableElement} that has a parent can be a group,
 * struct element or an aggregator element that has a parent.
 * 
 */
public interface ISignalsTableHierarchialElement {

    /**
     * Gets the parent of this hierarchical object.
     * 
     * @return the parent expandable element
     */
    public ISignalsTableExpandableElement getParent();
    
    /**
     * Sets the parent of this hierarchical object.
     * 
     * @param parent
     *      the new parent of this element
     */
    public void setParent(ISignalsTableExpandableElement parent);
    
    /**
     * Removes this {@link WSignalsTableElement} from its parent.
     * <p>
     * <b>Note:</b> this method does not call deep clean to delete the
     * element also, but removes just the direct reference of this element to its parent.
     * To deep-clean children of this element first call
     * {@link ISignalsTableExpandableElement#getAllChildElementsInDepth()}
     * and call deep clean on all of them.
     * </p>
     * 
     * @return true if the element has been successfully removed,
     *      false otherwise
     */
    public boolean removeFromParent();
    
    /**
     * @return true if the current element is a child element;
     *         false otherwise
     */
    public boolean isChildElement();

    /**
     * Inherits the parent attributes by this element.
     */
    public void inheritParentAttributes();

    /**
     * Recursively obtains the struct ancestor path of this struct
     * element.
     * 
     * @return the complete struct path to this element, composed by the 
     *      struct parent elements
     */
    public default String getStructAncestorPath() {
        // The root or a parent that is not hierarchical contributes an empty prefix.
        String parentPrefix = "";
        ISignalsTableExpandableElement parent = getParent();
        if (parent instanceof ISignalsTableHierarchialElement) {
            ISignalsTableHierarchialElement hierarchicalParent = (ISignalsTableHierarchialElement) parent;
            // Only struct ancestors add "name." segments; groups and other expandable parents are
            // passed through without adding text, e.g. struct s inside struct t gives "t.s.".
            parentPrefix = hierarchicalParent.getStructAncestorPath() +
                    ((parent instanceof WSignalsTableStructSignal) ?
                            ((WSignalsTableStructSignal) parent).getCompleteName() + "." : "");
        }
        return parentPrefix;
    }
    
}
