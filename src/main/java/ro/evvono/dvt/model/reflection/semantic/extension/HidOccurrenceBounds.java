package ro.evvono.dvt.model.reflection.semantic.extension;

/**
 * Defines a pair of symbolic or hidden characters offsets to be treated as hierarchical identifier occurrence
 */
public class HidOccurrenceBounds {

    /**
     * A value of -1 means the boundary is unset. A default instance therefore contains only offset
     * -1.
     */
    public int openBoundary = -1;
    public int closeBoundary = -1;
    public int openVirtualBoundary = -1;
    public int closeVirtualBoundary = -1;

    public HidOccurrenceBounds() {
    }

    public HidOccurrenceBounds(int openBoundary, int openVirtualBoundary, int closeBoundary, int closeVirtualBoundary) {
        this.openBoundary = openBoundary;
        this.openVirtualBoundary = openVirtualBoundary;
        this.closeBoundary = closeBoundary;
        this.closeVirtualBoundary = closeVirtualBoundary;
    }

    /**
     * Inclusive range check on real offsets. For example, bounds 10..20 contain 10 and 20.
     */
    public boolean contains(int offset, int virtualOffset) {
        // When both boundaries sit at one real offset, as with a macro token paste, only the
        // virtual offsets can tell positions apart, and those are compared exclusively.
        if (offset == openBoundary && offset == closeBoundary) { // special case when we have the same boundary ##BOUNDARY##
            if (openVirtualBoundary < virtualOffset && closeVirtualBoundary > virtualOffset) {
                return true;
            }
            return false;
        }
        if (openBoundary <= offset && closeBoundary >= offset) {
            return true;
        }
        return false;
    }
}
