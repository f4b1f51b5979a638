package ro.evvono.dvt.draw.obj.base;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.render.DContext;

/**
 * Represents a group of other DObjects.
 * 
 */
public class DGroup extends DObject {

    private final String name;
    private List<DObject> children;

    /**
     * Creates a default DGroup, with empty name. The DGroup is not drawn, it is just a container.
     */
    public DGroup() {
        this("");
    }

    /**
     * Creates a default DGroup, with the given name. The DGroup is not drawn, it is just a container.
     */
    public DGroup(String name) {
        this.name = name;
    }

    // =========================================================================

    @Override
    public void paint(DContext dc) {
        // do nothing, a group is only a container
    }

    // =========================================================================

    public void addChild(DObject child) {
        // The child list is created lazily, so a group that never received a child keeps a null
        // list and getChildren returns null.
        if (children == null) {
            children = new ArrayList<DObject>();
        }
        children.add(child);
        // Adding a child can grow the union of child bounds, so the cached bounds must be
        // recomputed on the next getBounds call.
        setDirtyBounds();
    }

    public void addChildren(List<? extends DObject> children) {
        if (this.children == null) {
            this.children = new ArrayList<DObject>();
        }
        this.children.addAll(children);
        setDirtyBounds();
    }

    /**
     * Returns the live list, or null before the first add; callers must handle both.
     */
    public List<DObject> getChildren() {
        return children;
    }

    // =========================================================================

    @Override
    public Rectangle computeBounds() {
        // The result is the union of all non-null child bounds, or null when there are no children
        // or none of them has bounds.
        Rectangle bounds = null;
        List<DObject> children = getChildren();
        if (children == null || children.isEmpty()) {
            return bounds;
        }
        for (DObject o : children) {
            Rectangle b = o.getBounds();
            if (b == null) {
                continue;
            }
            if (bounds == null) {
                // A copy is taken because Rectangle.add mutates in place and would otherwise
                // change the first child's cached bounds.
                bounds = new Rectangle(b.x, b.y, b.width, b.height);
            } else {
                bounds.add(b);
            }
        }
        return bounds;
    }

    @Override
    public String shortValueString() {
        return name;
    }

}
