package ro.evvono.dvt.ui.waveviewer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * An expandable {@link WSignalsTableElement} has child elements
 * and it can be expanded in multiple levels, meaning its child 
 * can also be an expandable signal.
 * 
 */
public interface ISignalsTableExpandableElement {

    /**
     * Gets the child {@link WSignalsTableElement} objects of this expandable object.
     * 
     * @return the set of child elements
     */
    public TreeSet<WSignalsTableElement> getChildElements();
    
    /**
     * Computes all children of this expandable signals table element; 
     * this should be used to collect all children of a node, even if that node has 
     * child expandable elements themselves.
     * 
     * @return the list of children of this signals table element
     */
    public default List<WSignalsTableElement> getAllChildElementsInDepth() {
        TreeSet<WSignalsTableElement> directChildren = getChildElements();
        List<WSignalsTableElement> allChildren = new ArrayList<WSignalsTableElement>();
        // Depth-first pre-order: each child comes before its own descendants.
        for (WSignalsTableElement child : directChildren) {
            allChildren.add(child);
            if (child instanceof ISignalsTableExpandableElement) {
                // Recursion has no cycle guard, so an element must never be its own descendant.
                List<WSignalsTableElement> subChildren = ((ISignalsTableExpandableElement) child).getAllChildElementsInDepth();
                allChildren.addAll(subChildren);
            }
        }
        // The list is freshly built, so changing it does not change the child sets.
        return allChildren;
    }
    
}
