package ro.evvono.dvt.draw.obj.base;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.render.DContext;

/**
 * Abstract class for objects that can appear in the design
 * 
 */
public abstract class DObject {

    /**
     * Starts dirty so the first getBounds always computes.
     */
    private boolean dirtyBounds = true;
    private Rectangle bounds = null;

    /**
     * Paints the DObject within the given context.
     */
    public abstract void paint(DContext dc);

    /**
     * Computes the bounding box of the DObject.
     * 
     */
    public abstract Rectangle computeBounds();

    /**
     * Data has changed and so the bounding box should be recomputed.
     */
    public void setDirtyBounds() {
        dirtyBounds = true;
    }

    /**
     * Computes the bounding box (lazy) and returns it.
     */
    public Rectangle getBounds() {
        // Bounds are cached until setDirtyBounds is called; a null result is cached too, so null
        // bounds are not recomputed on every call.
        if (dirtyBounds) {
            bounds = computeBounds();
            dirtyBounds = false;
        }
        return bounds;
    }

    /**
     * The intersection between the bounding box and the rectangle.
     * 
     * @return the intersection rectangle or null if not intersecting
     */
    public Rectangle intersection(Rectangle rectangle) {
        Rectangle bounds = getBounds();
        if (bounds == null) {
            return null;
        }
        // Returns the overlapping rectangle as given by SWT; an object without bounds never
        // intersects anything.
        if (!bounds.intersects(rectangle)) {
            return null;
        }
        return bounds.intersection(rectangle);
    }

    /**
     * Returns whether the given point is inside the object's bounding box or not.
     * 
     * @return true if the point is inside the bounds, false otherwise.
     */
    public boolean contains(Point point) {
        Rectangle bounds = getBounds();
        if (bounds == null) {
            // An object without bounds never contains any point.
            return false;
        }
        return bounds.contains(point);
    }

    // =========================================================================

    // Methods for debugging

    public String nameString() {
        StringBuilder sb = new StringBuilder();
        // The identity hash tells apart instances of the same class in debug output, e.g.
        // "DGroup@1b6d3586".
        sb.append(this.getClass().getSimpleName()).append("@").append(Integer.toHexString(System.identityHashCode(this)));
        return sb.toString();
    }

    /**
     * Debug text with one line each for the short value, the bounds and the long value; any part
     * that is null is omitted.
     */
    public String valueString() {
        StringBuilder sb = new StringBuilder();
        String shortValue = shortValueString();
        if (shortValue != null) {
            sb.append(shortValue.trim()).append('\n');
        }
        String boundsString = boundsString();
        if (boundsString != null) {
            sb.append(boundsString.trim()).append('\n');
        }
        String longValue = longValueString();
        if (longValue != null) {
            sb.append(longValue.trim());
        }
        return sb.toString();
    }

    public String shortValueString() {
        return null;
    }

    public String longValueString() {
        return null;
    }

    /**
     * Returns null when the object has no bounds, so valueString skips the bounds line.
     */
    public String boundsString() {
        StringBuilder sb = new StringBuilder();
        Rectangle bounds = getBounds();
        if (bounds == null) {
            return null;
        }
        sb.append("BOUNDS = [").append(bounds.x).append(", ").append(bounds.y).append(", ").append(bounds.width).append(", ").append(bounds.height)
                .append("]");
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(nameString()).append('\n').append(valueString());
        return sb.toString();
    }
}
