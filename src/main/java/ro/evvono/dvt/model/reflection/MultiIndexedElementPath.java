/*
 * Element path whose segment carries an array of integer indices plus the character that opens
 * each index. Every copy variant rebuilds the parent chain recursively but passes along the same
 * index array and split character. lastSegment renders the segment name followed by each index in
 * brackets or parentheses.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Arrays;

/**
 * An {@link ElementPath} whose segment carries a list of indices.
 * 
 */
class MultiIndexedElementPath extends ElementPath {
	private static final long serialVersionUID = 1L;
	/**
	 * The same array reference is passed to every copy and returned by getSegmentIndices, so
	 * changing its contents affects all of them.
	 */
	private int[] segmentIndices;
	private char splitChar;

	public MultiIndexedElementPath(ElementPath parent, String segmentName, int[] segmentIndices, char splitChar) {
		super(parent, segmentName);
		this.segmentIndices = segmentIndices;
		this.splitChar = splitChar;
	}

	@Override
	protected ElementPath copy() {
		if (parent == null) {
			return new MultiIndexedElementPath(null, segment, segmentIndices, splitChar);
		} else
			return new MultiIndexedElementPath(parent.copy(), segment, segmentIndices, splitChar);
	}

	@Override
	protected ElementPath copyNoRoot() {
		// Recursion stops at a parent whose segment is "$root", dropping that parent and
		// everything above it.
		if (parent == null || "$root".equals(parent.segment))
			return new MultiIndexedElementPath(null, segment, segmentIndices, splitChar);
		else
			return new MultiIndexedElementPath(parent.copyNoRoot(), segment, segmentIndices, splitChar);
	}

	@Override
	public ElementPath copyLowerCase() {
		if (parent == null) {
			return new MultiIndexedElementPath(null, segment.toLowerCase(), segmentIndices, splitChar);
		} else
			return new MultiIndexedElementPath(parent.copyLowerCase(), segment.toLowerCase(), segmentIndices,
					splitChar);
	}

	@Override
	public String lastSegment() {
		// Any split character other than '(' closes with ']'; e.g. segment "a" with indices {1,2}
		// gives "a(1)(2)" for '(' and "a[1][2]" for '['.
		char splitEndChar = splitChar == '(' ? ')' : ']';
		StringBuilder builder = new StringBuilder().append(segment);
		for (Integer index : segmentIndices) {
			builder.append(splitChar).append(index).append(splitEndChar);
		}
		return builder.toString();
	}

	@Override
	public int[] getSegmentIndices() {
		return segmentIndices;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Index contents are mixed into the parent-class hash; splitChar takes no part in hashing
		// or equality.
		result = prime * result + Arrays.hashCode(segmentIndices);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// The class check comes before the cast below, so the cast cannot fail.
		if (getClass() != obj.getClass())
			return false;
		MultiIndexedElementPath other = (MultiIndexedElementPath) obj;
		if (!Arrays.equals(segmentIndices, other.segmentIndices))
			return false;
		return true;
	}
}
