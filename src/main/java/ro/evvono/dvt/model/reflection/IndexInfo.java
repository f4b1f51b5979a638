/*
 * Position of an occurrence as file index, invocation number and offset, used to decide whether
 * one occurrence comes after another. Negative values mean unknown. isAfter compares file index,
 * then offset within the same file, then invocation number, and answers true whenever a needed
 * value is unknown.
 */
package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;

public class IndexInfo {

    /**
     * -1 marks each coordinate as unknown until it is set.
     */
    private int fileIndex = -1;

    private int invocNumber = -1;

    private int offset = -1;

    public IndexInfo(int fileIndex, int invocNumber, int offset) {
        this.fileIndex = fileIndex;
        this.invocNumber = invocNumber;
        this.offset = offset;
    }

    public IndexInfo(IHid hid) {
        this.fileIndex = hid.getUsageIndex();
        this.invocNumber = hid.getInvocNumber();
        HidOccurrence occurrence = hid.getOccurrence();
        if (occurrence != null) {
            // An occurrence with a positive virtual offset gets offset -1, so ordering within a
            // file treats it as unknown.
            this.offset = occurrence.getVirtualOffset() > 0 ? -1 : occurrence.getOffset();
        } else {
            this.offset = hid.getOffset();
        }
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public int getInvocNumber() {
        return invocNumber;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * For example, this (2,5,40) against other (2,5,10) is in the same file with 40 not below 10
     * and equal invocations, so the result is true.
     */
    public boolean isAfter(IndexInfo other, boolean resolveMultiDim) {
        if (other == null) {
            return true;
        }

        // unknown file indices cannot be ordered
        if ((fileIndex < 0) || (other.fileIndex < 0)) {
            return true;
        }

        if (fileIndex < other.fileIndex) {
            return false;
        }

        if (fileIndex == other.fileIndex) {
            if ((offset < 0) || (other.offset < 0)) {
                return true;
            }

            if (offset < other.offset) {
                return false;
            }
        }

        // This point is also reached when this file index is greater, so invocation numbers decide
        // even across files; for example, files 3 vs 2 with invocations 1 vs 4 give false.
        if ((invocNumber < 0) || (other.invocNumber < 0)) {
            return true;
        }

        // With resolveMultiDim set, differing invocation numbers always mean not after, even when
        // this one is larger.
        if (resolveMultiDim && (invocNumber != other.invocNumber)) {
            return false;
        }

        if (invocNumber < other.invocNumber) {
            return false;
        }

        return true;
    }
}
