/*
 * Bundles a hid with the index of the file it was found in, its scope, an arbitrary payload object
 * and the scope to define. Wrappers sort first by file index, then by whether each hid's first
 * access has a first hid, then by occurrence offset. Equality and hashing rest on the hid alone.
 * All fields are set once in the constructor and only read afterwards.
 */
package ro.evvono.dvt.model.reflection;

import java.io.Serializable;

import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;

public class AutoDefineAPIWrapper implements Comparable<AutoDefineAPIWrapper>, Serializable {
    
    private static final long serialVersionUID = 1L;

    private Hid hid;
    
    /**
     * Position of the source file in the ordering that compareTo applies first; lower indexes sort
     * earlier.
     */
    private int fileIndex;
    
    private IRfNamedElement scopeElement;
    
    private Object object;
    
    private IRfNamedElement scopeToDefine;
    
    public AutoDefineAPIWrapper(Hid hid, int fileIdex, IRfNamedElement scopeElement, Object object,
            IRfNamedElement scopeToDefine) {
        super();
        this.hid = hid;
        this.scopeElement = scopeElement;
        this.object = object;
        this.scopeToDefine = scopeToDefine;
        this.fileIndex = fileIdex;
    }

    public Hid getHid() {
        return hid;
    }

    public IRfNamedElement getScope() {
        return scopeElement;
    }

    public Object getObject() {
        return object;
    }

    /*
     * Compare by file index, then by access order and then by occurrence offset.
     */
    @Override
    public int compareTo(AutoDefineAPIWrapper o) {
        
        // compare by file index (project references order)
        if(fileIndex != o.fileIndex)
        {
            // For example, indexes 2 and 5 give -3, so the wrapper from file 2 sorts first.
            return fileIndex - o.fileIndex;
        }
        
        Hid otherHid = o.getHid();

        // Beyond this point every branch reads both occurrences, so a non-null hid must have a
        // non-null occurrence.
        if (hid != null && otherHid != null) {
            HidAccess firstAccess = hid.getFirstAccess();
            HidAccess otherFirstAccess = otherHid.getFirstAccess();
            if (firstAccess != null && otherFirstAccess != null) {
                Hid firstParent = firstAccess.getFirstHid();
                Hid secondParent = otherFirstAccess.getFirstHid();
                if (firstParent != null && secondParent != null) {
                    HidOccurrence occurrence = hid.getOccurrence();
                    HidOccurrence otherOccurrence = otherHid.getOccurrence();
                    return occurrence.getOffset() - otherOccurrence.getOffset();
                } else if (firstParent != null) {
                    // Only this side's access has a first hid, so this wrapper sorts after the
                    // other one.
                    return 1;
                } else if (secondParent != null) {
                    return -1;
                }

            }

            // Reached when either access is missing or neither has a first hid; offsets 120 and 40
            // give 80, so this wrapper sorts after.
            HidOccurrence occurrence = hid.getOccurrence();
            HidOccurrence otherOccurrence = otherHid.getOccurrence();
            return occurrence.getOffset() - otherOccurrence.getOffset();
        }
        // If either hid is null, two wrappers from the same file tie.
        return 0;
    }

    public IRfNamedElement getScopeToDefine() {
        return scopeToDefine;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only hid contributes, so wrappers that differ in file, scope or payload share a hash
        // whenever their hids do.
        result = prime * result + ((hid == null) ? 0 : hid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AutoDefineAPIWrapper)) {
            return false;
        }
        AutoDefineAPIWrapper other = (AutoDefineAPIWrapper) obj;
        // Two non-null hids count as equal when their occurrence offsets match, even if file
        // index, scope or payload differ.
        if (hid != null && other.getHid() != null) {
            if (hid.getOccurrence().getOffset() == other.getHid().getOccurrence().getOffset()) {
                return true;
            }

        } else {
            // If either side's hid is null, the two wrappers count as equal.
            return true;
        }
        return false;
    }

}
