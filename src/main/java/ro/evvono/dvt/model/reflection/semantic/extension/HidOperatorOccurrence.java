/*
 * Extends an occurrence with the open and close boundary offsets of an operator, each with a
 * virtual counterpart. Every constructor funnels into the nine-argument one: the short form sets
 * all boundaries to -1, one form unpacks a HidOccurrenceBounds, and one copies another operator
 * occurrence. contains tests whether a position lies strictly between the boundaries, comparing
 * virtual offsets when both boundaries share one offset. The inherited equals and hashCode do not
 * read the boundaries.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfDefElement;

/**
 * Defines an operator occurrence
 */
public class HidOperatorOccurrence extends HidOccurrence{

	private static final long serialVersionUID = 1L;

	protected final int openBoundary;

    protected final int closeBoundary;

    protected final int openVirtualBoundary;

    protected final int closeVirtualBoundary;
    
    /**
     * A separate instance from HidOccurrence.DUMMY_OCCURRENCE, with positions and all four
     * boundaries at -1.
     */
    public static final HidOperatorOccurrence DUMMY_OCCURRENCE = new HidOperatorOccurrence(-1, -1, -1, 0, null);
    
    public HidOperatorOccurrence(int offset, int virtualOffset, int line, long qualifiers, IReparseInfo reparseInfo) {
        this(offset, virtualOffset, line, -1, -1, -1, -1, qualifiers, reparseInfo);
    }

    public HidOperatorOccurrence(int offset, int virtualOffset, int line, HidOccurrenceBounds bounds, long qualifiers, IReparseInfo reparseInfo) {
        // The bounds argument must be non-null, since its fields are read directly.
        this(offset, virtualOffset, line, bounds.openBoundary, bounds.openVirtualBoundary, bounds.closeBoundary, bounds.closeVirtualBoundary, qualifiers, reparseInfo);
    }
    
    public HidOperatorOccurrence(HidOperatorOccurrence other) {
        // The copy shares the same reparse info reference as other.
        this(other.offset, other.getVirtualOffset(), other.line, other.openBoundary, other.getOpenVirtualBoundary(), other.closeBoundary, other.getCloseVirtualBoundary(), other.qualifierSet, other.getReparseInfo());
    }
    
    public HidOperatorOccurrence(int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary, int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo) {
        super(offset, virtualOffset, line, qualifiers, reparseInfo);
        this.openBoundary = openBoundary;
        this.closeBoundary = closeBoundary;
        this.openVirtualBoundary = openVirtualBoundary;
        this.closeVirtualBoundary = closeVirtualBoundary;
    }

    public int getCloseBoundary() {
        return closeBoundary;
    }

    public int getOpenVirtualBoundary() {
        return openVirtualBoundary;
    }

    public int getCloseVirtualBoundary() {
        return closeVirtualBoundary;
    }
    
    public boolean contains(int offset, int virtualOffset) {
        // When both boundaries share one offset, the virtual offsets decide. With both boundaries
        // at 50 and virtual bounds 10 and 20, contains(50, 15) is true and contains(50, 10) is
        // false.
        if (offset == openBoundary && offset == closeBoundary) { // special case when we have the same boundary ##BOUNDARY##
            if (getOpenVirtualBoundary() < virtualOffset && getCloseVirtualBoundary() > virtualOffset) {
                return true;
            }
            return false;
        }
        // Both ends are excluded here, unlike HidOccurrenceBounds.contains, which includes them.
        // With boundaries 10 and 20, offset 10 gives false and offset 15 gives true.
        if (openBoundary < offset && closeBoundary > offset) {
            return true;
        }
        return false;
    }
    
    public final int getOpenBoundary() {
        return openBoundary;
    }

    public final int getOpenBoundaryOutsideMacro() {
        // Returns -1 for any virtual offset other than -1, that is, inside a macro expansion.
        return getVirtualOffset() == -1 ? openBoundary : -1;
    }

    public final int getCloseBoundaryOutsideMacro() {
        return getVirtualOffset() == -1 ? closeBoundary : -1;
    }

    public final HidOccurrenceBounds getBounds() {
        // A new object is built on each call, so writing its public fields leaves this occurrence
        // unchanged.
        return new HidOccurrenceBounds(openBoundary, getOpenVirtualBoundary(), closeBoundary, getCloseVirtualBoundary());
    }
    
    public static HidOperatorOccurrence from(IRfDefElement declaration) {
        if(declaration == null) {
            return DUMMY_OCCURRENCE;
        }
        // The five-argument constructor leaves all boundaries at -1, with no qualifiers and no
        // reparse info.
        return new HidOperatorOccurrence(declaration.getStartOffset(), declaration.getStartVirtualOffset(), declaration.getStartLine(), 0, null);
    }
}
