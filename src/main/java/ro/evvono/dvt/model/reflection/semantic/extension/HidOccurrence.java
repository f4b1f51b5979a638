/*
 * Records one position of a hierarchical identifier in source: its offset, line, virtual offset
 * within a macro expansion, optional reparse info and a long bitmask of qualifiers. Qualifiers are
 * added with OR, removed with AND-NOT and tested for overlap, and each enum qualifier contributes
 * bit 1L << ordinal. Ordering looks only at offset, while equals and hashCode use line, offset,
 * virtual offset and qualifiers; reparse info is compared only by equalsWithMetadata. The from
 * factory builds an occurrence from a declaration's start position, or returns the shared dummy
 * for null.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.io.Serializable;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfDefElement;

/**
 * Defines a hierarchical identifier occurrence
 */
public class HidOccurrence implements Comparable<HidOccurrence>, Serializable {

    private static final long serialVersionUID = 2;

    protected final int offset;

    protected final int line;

    protected final int virtualOffset;

    protected final IReparseInfo reparseInfo;

    /**
     * Left non-final so addQualifier and removeQualifier can change it. Because equals and
     * hashCode read it, changing it while the occurrence sits in a hash-based collection changes
     * its hash.
     */
    protected long qualifierSet;

    /**
     * Offset, virtual offset and line are all -1, with no qualifiers and no reparse info. One
     * instance is returned by every from(null) call, so an addQualifier on it is seen by all
     * holders.
     */
    public static final HidOccurrence DUMMY_OCCURRENCE = new HidOccurrence(-1, -1, -1, 0, null);

    public HidOccurrence(int offset, int virtualOffset, int line, long qualifiers, IReparseInfo reparseInfo) {
        this.offset = offset;
        this.line = line;
        this.virtualOffset = virtualOffset;
        this.reparseInfo = reparseInfo;
        // The field starts at 0, so this OR is the same as assigning the given bits.
        qualifierSet |= qualifiers;
    }

    /**
     * @return the offset
     */
    public final int getOffset() {
        return offset;
    }

    public final int getLine() {
        return line;
    }

    public final long getQualifiers() {
        return qualifierSet;
    }

    /**
     * Use with care when/where virtual offset is used
     * 
     * @return occurrence virtual offset if macro expanded, otherwise -1
     */
    public int getVirtualOffset() {
        return virtualOffset;
    }

    /**
     * @return reparse information or <code>null</code>
     */
    public IReparseInfo getReparseInfo() {
        return reparseInfo;
    }

    /**
     * Use with care when/where virtual offset is used
     */
    public int getOffsetOutsideMacro() {
        // A virtual offset of 0 or more means the occurrence lies inside a macro expansion. For
        // example, virtual offset 12 gives -1, while virtual offset -1 with offset 40 gives 40.
        if (getVirtualOffset() >= 0) {
            return -1; // inside a macro expansion
        }
        return offset;
    }

    public void addQualifier(long qualifiers) {
        qualifierSet |= qualifiers;
    }

    /**
     * Clears the bits of the mask that are set; other bits stay unchanged. For example, with a set
     * of 0b101 and a mask of 0b011, the result is 0b100.
     */
    public void removeQualifier(long qualifiers) {
        // This test asks whether any mask bit is set. When none are, the AND-NOT would change
        // nothing anyway.
        if (hasQualifier(qualifiers)) {
            qualifierSet &= ~qualifiers;
        }
    }

    public boolean hasQualifier(HidOperatorQualifier qualifier) {
        if (qualifier == null) {
            // A null qualifier asks whether the occurrence has no qualifiers at all.
            if (qualifierSet == 0) {
                return true;
            }
            return false;
        }
        // HidOperatorQualifier and HidQualifier both map to 1L << ordinal, so they share one bit
        // space. For example, IS_OPERATOR_COMPLETE and HID_IS_IF_CASE_LOOP_EXPR both test bit 0.
        if ((qualifierSet & qualifier.value()) != 0) {
            return true;
        }
        return false;
    }

    public boolean hasQualifier(HidQualifier qualifier) {
        if (qualifier == null) {
            if (qualifierSet == 0) {
                return true;
            }
            return false;
        }
        if ((qualifierSet & qualifier.value()) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Tests for overlap, not for all bits. A set of 0b010 with mask 0b110 gives true, and a mask
     * of 0 always gives false.
     */
    public boolean hasQualifier(long qualifier) {
        if ((qualifierSet & qualifier) != 0) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(HidOccurrence o) {
        // Only offset is compared. Two occurrences at the same offset return 0 even when their
        // line, virtual offset or qualifiers differ and equals is false.
        if (offset > o.offset) {
            return 1;
        }
        if (offset < o.offset) {
            return -1;
        }
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + line;
        result = prime * result + offset;
        // Folds the 64-bit set into an int by XORing its high and low halves.
        result = prime * result + (int) (qualifierSet ^ (qualifierSet >>> 32));
        result = prime * result + getVirtualOffset();
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact class must match, so a HidOccurrence never equals a HidOperatorOccurrence with
        // the same fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        HidOccurrence other = (HidOccurrence) obj;
        if (line != other.line) {
            return false;
        }
        if (offset != other.offset) {
            return false;
        }
        if (getVirtualOffset() != other.getVirtualOffset()) {
            return false;
        }
        if (qualifierSet != other.qualifierSet) {
            return false;
        }
        return true;
    }

    public boolean equalsWithMetadata(Object obj) {
        if (!equals(obj)) {
            return false;
        }
        // The cast cannot fail here, because equals already proved obj is non-null and of the same
        // class.
        HidOccurrence other = (HidOccurrence) obj;
        if (getReparseInfo() == null) {
            if (other.getReparseInfo() != null) {
                return false;
            }
        } else if (!getReparseInfo().equals(other.getReparseInfo())) {
            return false;
        }
        return true;
    }

    public final boolean hasReparseInfo() {
        if (getReparseInfo() != null) {
            return true;
        }
        return false;
    }

    public final <T> T getReparseInfo(Class<T> type) {
        // Class.cast returns null for a null info and throws ClassCastException when the info is
        // not a T.
        return type.cast(getReparseInfo());
    }

    public static HidOccurrence from(IRfDefElement declaration) {
        if (declaration == null) {
            return DUMMY_OCCURRENCE;
        }
        return new HidOccurrence(declaration.getStartOffset(), declaration.getStartVirtualOffset(),
                declaration.getStartLine(), 0, null);
    }
}
