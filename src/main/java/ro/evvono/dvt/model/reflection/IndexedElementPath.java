/*
 * Element path segment that also carries a numeric index and its opening bracket, rendered like
 * a(3) or b[2]. Copies rebuild the parent chain recursively and keep the index and bracket.
 * Equality and hashing add the index to the base path's, but the split character takes no part in
 * either.
 */
package ro.evvono.dvt.model.reflection;

class IndexedElementPath extends ElementPath {

    private static final long serialVersionUID = 1L;

    private int segmentIndex;

    private char splitChar;

    public IndexedElementPath(ElementPath parent, String segment, int segmentIndex, char splitChar) {
        super(parent, segment);
        this.segmentIndex = segmentIndex;
        this.splitChar = splitChar;
    }

    @Override
    protected ElementPath copy() {
        if (parent == null) {
            return new IndexedElementPath(null, segment, segmentIndex, splitChar);
        }
        return new IndexedElementPath(parent.copy(), segment, segmentIndex, splitChar);
    }

    @Override
    protected ElementPath copyNoRoot() {
        // Copying stops at a parent named $root, dropping that root and everything above it.
        if (parent == null || "$root".equals(parent.segment)) {
            return new IndexedElementPath(null, segment, segmentIndex, splitChar);
        }
        return new IndexedElementPath(parent.copyNoRoot(), segment, segmentIndex, splitChar);
    }

    @Override
    public ElementPath copyLowerCase() {
        if (parent == null) {
            return new IndexedElementPath(null, segment.toLowerCase(), segmentIndex, splitChar);
        }
        // Only segment names are lower-cased; the index and bracket are preserved.
        return new IndexedElementPath(parent.copyLowerCase(), segment.toLowerCase(), segmentIndex, splitChar);
    }

    @Override
    public String lastSegment() {
        // Any split character other than '(' closes with ']'; for example, segment mem with index
        // 4 and '[' gives mem[4].
        char splitEndChar = splitChar == '(' ? ')' : ']';
        return segment + splitChar + segmentIndex + splitEndChar;
    }

    @Override
    public int[] getSegmentIndices() {
        // Returns a fresh one-element array holding only this segment's index.
        return new int[] {
                segmentIndex
        };
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + segmentIndex;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // This class check after super.equals keeps the cast below valid.
        if (getClass() != obj.getClass())
            return false;
        IndexedElementPath other = (IndexedElementPath) obj;
        if (segmentIndex != other.segmentIndex)
            return false;
        return true;
    }
}
