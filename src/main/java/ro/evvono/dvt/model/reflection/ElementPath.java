package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import ro.evvono.dvt.elaboration.model.IELVertexId;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.model.reflection.semantic.extension.HidNameAndSelects;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * A path of segments, linked from the last segment back to the first one.
 */
public class ElementPath implements Serializable, Comparable<ElementPath>, IELVertexId,
		IRfBreadcrumbElement {

	private static final long serialVersionUID = 2L;

	/**
	 * An empty element path.
	 */
	public static final ElementPath EMPTY_PATH = new ElementPath(null, (String) null);

	/**
	 * The path made of the single "$root" segment.
	 */
	public static final ElementPath $ROOT_NAME_PATH = new ElementPath(null, "$root");

	/** The last segment */
	protected String segment;

	/** The path to this. */
	protected ElementPath parent;

	/** Cached length of the element path. */
	protected int length;

	protected ElementPath(ElementPath parent, String segment) {
		// Interned so equal segments share one string instance.
		this.segment = DVTStringUtil.intern(segment);
		// An empty parent is dropped so every chain ends in a non-empty node; length and equality
		// rely on this.
		this.parent = (parent != null && !parent.isEmpty()) ? parent : null;
		this.length = internalLength();
	}

	/**
	 * Only called from the constructor; later code that splices parents must patch length by hand
	 * instead.
	 */
	private int internalLength() {
		int parentLength = (this.parent != null) ? this.parent.length() : 0;
		int segmentLength = (this.segment != null) ? 1 : 0;

		return parentLength + segmentLength;
	}

	/**
	 * Creates a path that appends <code>fullSegmentName</code> to <code>parent</code>. A segment
	 * ending in one or more "[n]" or "(n)" indices yields an indexed path.
	 *
	 * @param parent
	 * @param fullSegmentName
	 * @return the new path, or {@link #EMPTY_PATH} for a null or empty segment
	 */
	public static ElementPath create(ElementPath parent, String fullSegmentName) {
		if ((fullSegmentName == null) || fullSegmentName.isEmpty()) {
			return EMPTY_PATH;
		}

		// Only a trailing "]" or ")" marks an indexed segment; "a[1].b" stays a plain name.
		char lastChar = fullSegmentName.charAt(fullSegmentName.length() - 1);

		if ((lastChar != ']') && (lastChar != ')')) {
			return new ElementPath(parent, fullSegmentName);
		}

		char splitEndChar = lastChar;
		char splitChar = (lastChar == ']') ? '[' : '(';

		// First opening and first closing bracket of the kind chosen by the last character; other
		// bracket kinds are kept as text.
		int splitIndex = fullSegmentName.indexOf(splitChar);
		int splitEndIndex = fullSegmentName.indexOf(splitEndChar);

		// A closing bracket before the opening one, or no opening one (-1 is never greater), keeps
		// the whole text as one plain segment.
		if (splitEndIndex > splitIndex) {
			try {
				// parse one or more indices
				String namePart = (splitIndex > 0) ? fullSegmentName.substring(0, splitIndex) : "";
				List<Integer> indexParts = new ArrayList<>(2);
				String newSubstring = fullSegmentName;

				// Each pass parses the number between the current brackets, then cuts past the
				// closing bracket; for "m[1][2]" the lists become [1] then [1, 2].
				while (!newSubstring.isEmpty()) {
					indexParts.add(Integer
							.parseInt(newSubstring.substring(splitIndex + 1, splitEndIndex)));

					newSubstring = newSubstring.substring(splitEndIndex + 1);
					splitIndex = newSubstring.indexOf(splitChar);
					splitEndIndex = newSubstring.indexOf(splitEndChar);

					// Text after the last valid pair is dropped, so "m[1]x" would still yield
					// index 1.
					if ((splitIndex == -1) || (splitEndIndex <= splitIndex)) {
						break;
					}
				}

				// single index
				if (indexParts.size() == 1) {
					return new IndexedElementPath(parent, namePart, indexParts.get(0), splitChar);
				} else {
					int[] array = indexParts.stream().mapToInt(Integer::intValue).toArray();

					// multi index
					return new MultiIndexedElementPath(parent, namePart, array, splitChar);
				}

			} catch (NumberFormatException e) {
				// invalid segment
				return new ElementPath(parent, fullSegmentName);
			}
		} else {
			// invalid segment
			return new ElementPath(parent, fullSegmentName);
		}
	}

	/**
	 * @param pathSegments
	 * @return the path made of the given segments
	 */
	public static ElementPath create(List<String> pathSegments) {
		if (pathSegments.isEmpty()) {
			return EMPTY_PATH;
		}

		// Starts from null so the first segment becomes the root; a list of only null or empty
		// segments ends as EMPTY_PATH.
		ElementPath path = null;

		for (String segment : pathSegments) {
			path = create(path, segment);
		}

		return path;
	}

	/**
	 * Array twin of the list overload, with the same empty and null handling.
	 */
	public static ElementPath create(String[] pathSegments) {
		if (pathSegments.length == 0) {
			return EMPTY_PATH;
		}

		ElementPath path = null;

		for (String segment : pathSegments) {
			path = create(path, segment);
		}

		return path;
	}

	/**
	 * Creates a copy of <code>originalPath</code> whose first <code>replacementLength</code>
	 * segments are replaced with <code>newPathPrefix</code>.
	 *
	 * @param newPathPrefix
	 * @param originalPath
	 * @param replacementLength
	 * @return
	 */
	public static final ElementPath usePrefix(ElementPath newPathPrefix,
			ElementPath originalPath, int replacementLength) {
		if (newPathPrefix == null) {
			return originalPath;
		}

		// A replacement longer than the path cannot apply, so the original is returned unchanged.
		if (replacementLength > originalPath.length) {
			return originalPath;
		}

		// Replacing every segment leaves only the new prefix.
		if (replacementLength == originalPath.length) {
			return newPathPrefix;
		}

		// Works on a copy because parent links and cached lengths are rewritten below.
		ElementPath resultElementPath = originalPath.copy();
		int resultLength = resultElementPath.length;
		ElementPath parentElementPath = resultElementPath;

		// Walks down to the node just past the replaced segments, adding the length difference to
		// each ancestor kept. With length 5, replacement 2 and prefix length 3, the kept ancestors
		// grow by 1 each.
		while (resultLength - 1 > replacementLength) {
			parentElementPath = parentElementPath.parent;

			// adjust element path
			parentElementPath.length += newPathPrefix.length - replacementLength;

			resultLength--;
		}

		// add prefix to last node
		parentElementPath.parent = newPathPrefix;

		// adjust root of resulting element path
		resultElementPath.length = newPathPrefix.length + originalPath.length - replacementLength;

		return resultElementPath;
	}

	/**
	 * Keeps only the last <code>length</code> segments of a copy of the given path.
	 *
	 * @param elementPath the element to relativize
	 * @param length the number of trailing segments to keep
	 * @return the relativized path
	 */
	public static ElementPath relativize(ElementPath elementPath, int length) {
		// Null or a length below 1 both give EMPTY_PATH.
		if (elementPath == null) {
			return EMPTY_PATH;
		}

		ElementPath relativePath = elementPath.copy();
		ElementPath firstRelativePath = relativePath;

		if (length < 1) {
			return EMPTY_PATH;
		}

		// Stops after length - 1 steps up; cutting the parent there keeps the last length
		// segments.
		while (firstRelativePath.parent != null) {
			if (--length > 0) {
				firstRelativePath = firstRelativePath.parent;
			} else {
				break;
			}
		}

		// Cached lengths of the kept nodes drop by the number of cut segments.
		int droppedLength = firstRelativePath.length - 1;

		firstRelativePath.parent = null;

		for (ElementPath keptPath = relativePath; keptPath != null; keptPath = keptPath.parent) {
			keptPath.length -= droppedLength;
		}

		return relativePath;
	}

	/**
	 * Deep copy of every node, so callers may rewrite parents and lengths without touching shared
	 * paths.
	 */
	protected ElementPath copy() {
		if (this.parent == null) {
			return new ElementPath(null, this.segment);
		} else {
			return new ElementPath(this.parent.copy(), this.segment);
		}
	}

	/**
	 * Stops at a "$root" parent, so the root segment and anything above it are left out.
	 */
	protected ElementPath copyNoRoot() {
		if ((this.parent == null) || "$root".equals(this.parent.segment)) {
			return new ElementPath(null, this.segment);
		} else {
			return new ElementPath(this.parent.copyNoRoot(), this.segment);
		}
	}

	public ElementPath copyLowerCase() {
		if (this.parent == null) {
			return (this.segment != null) ? new ElementPath(null, this.segment.toLowerCase())
					: EMPTY_PATH;
		}

		// The parent is always non-empty here, so its segment is never null.
		return new ElementPath(this.parent.copyLowerCase(), this.segment.toLowerCase());
	}

	/**
	 * Each child goes through create, so index suffixes are parsed; a null or empty child resets
	 * the chain to EMPTY_PATH.
	 */
	public static final ElementPath join(ElementPath elementPathPrefix,
			List<String> childrenSegments) {
		ElementPath parentElementPath = elementPathPrefix;

		for (String childSegment : childrenSegments) {
			parentElementPath = create(parentElementPath, childSegment);
		}

		return parentElementPath;
	}

	public static final ElementPath join(ElementPath elementPathPrefix, String childrenSegment) {
		if ((elementPathPrefix == null) || elementPathPrefix.isEmpty()) {
			return create(null, childrenSegment);
		}

		return create(elementPathPrefix, childrenSegment);
	}

	public static final ElementPath join(ElementPath elementPathPrefix,
			ElementPath elementDescription) {
		if ((elementPathPrefix == null) || elementPathPrefix.isEmpty()) {
			return elementDescription;
		}

		if (elementDescription.isEmpty()) {
			return elementPathPrefix;
		}

		// The suffix is copied and grafted onto the shared prefix; every copied ancestor gains the
		// prefix length.
		ElementPath resultElementPath = elementDescription.copy();
		ElementPath parentElementPath = resultElementPath;

		// With prefix "a.b" and description "c.d", node "c" becomes length 3 and "d" length 4.
		while (parentElementPath.parent != null) {
			parentElementPath = parentElementPath.parent;

			// adjust element path
			parentElementPath.length += elementPathPrefix.length;
		}

		// add prefix to last node
		parentElementPath.parent = elementPathPrefix;

		// adjust root of resulting element path
		resultElementPath.length = elementPathPrefix.length + elementDescription.length;

		return resultElementPath;
	}

	/**
	 * @param elementPathString
	 * @param delimString only its first character is used as delimiter
	 * @return
	 */
	public static final ElementPath from(String elementPathString, String delimString) {
		if ((elementPathString == null) || (delimString == null) || delimString.isEmpty()) {
			return EMPTY_PATH;
		}

		return from(elementPathString, delimString.charAt(0), false);
	}

	/**
	 * @param elementPathString
	 * @param delim
	 * @param splitOnPkgDelim also split after each "::"
	 * @return
	 */
	public static final ElementPath from(String elementPathString, char delim,
			boolean splitOnPkgDelim) {
		if (null == elementPathString) {
			return EMPTY_PATH;
		}

		// A backslash starts an escaped identifier that runs until whitespace, so delimiters
		// inside it are kept as text.
		StringBuilder segment = new StringBuilder();
		List<String> pathSegments = new ArrayList<>();

		int length = elementPathString.length();
		boolean escapedId = false;

		for (int i = 0; i < length; i++) {
			char ch = elementPathString.charAt(i);

			if ((!escapedId) && (ch == '\\')) {
				escapedId = true;
			}

			// Whitespace is never appended; it only ends an escaped identifier.
			if (Character.isWhitespace(ch)) {
				escapedId = false;
			} else if (!escapedId && ((ch == delim) || (splitOnPkgDelim && (ch == ':') && (i > 0)
					&& (elementPathString.charAt(i - 1) == ':')))) {
				// With the package split on, "p::x" yields the segments "p::" and "x", where the
				// first ':' was appended as text and the second is kept here.
				if (ch == ':') {
					segment.append(ch);
				}

				// Consecutive delimiters add empty segments, which create turns into EMPTY_PATH
				// and so drop the earlier prefix.
				pathSegments.add(DVTStringUtil.intern(segment.toString()));
				segment.delete(0, segment.length());
			} else {
				segment.append(ch);
			}
		}

		if (segment.length() > 0) {
			pathSegments.add(DVTStringUtil.intern(segment.toString()));
		}

		return create(pathSegments);
	}

	/**
	 * @param hidSelects
	 * @return the path, or null if a select has no computed values
	 */
	public static final ElementPath from(List<HidNameAndSelects> hidSelects) {
		// Each name gets one "[value]" per select; create later parses these back into indices.
		List<String> accessesSegments = new ArrayList<>(hidSelects.size());
		StringBuilder sb;

		for (HidNameAndSelects hidSelect : hidSelects) {
			sb = new StringBuilder();
			sb.append(hidSelect.name);

			if (hidSelect.selects != null) {
				for (XComputedSelect select : hidSelect.selects) {
					if (select.computedValues == null) {
						// a select without computed values cannot be converted to a path
						return null;
					}

					sb.append('[');
					sb.append(select.toNiceString());
					sb.append(']');
				}
			}

			accessesSegments.add(sb.toString());
		}

		return ElementPath.create(accessesSegments);
	}

	public static final ElementPath upperPathOf(ElementPath elementPath) {
		if ((elementPath == null) || elementPath.isEmpty()) {
			return elementPath;
		}

		return elementPath.parent;
	}

	public static final ElementPath firstPathOf(ElementPath elementPath) {
		if (elementPath == null) {
			return null;
		}

		while (elementPath.parent != null) {
			elementPath = elementPath.parent;
		}

		return elementPath;
	}

	/**
	 * A zero length covers both EMPTY_PATH and a lone null segment.
	 */
	public boolean isEmpty() {
		if (this.length == 0) {
			return true;
		}

		return false;
	}

	public int length() {
		return this.length;
	}

	public String firstSegment() {
		return (this.parent != null) ? this.parent.firstSegment() : this.lastSegment();
	}

	public String lastSegment() {
		return this.segment;
	}

	public String prevLastSegment() {
		return (this.parent != null) ? this.parent.lastSegment() : null;
	}

	public boolean hasRootPrefix() {
		String firstSegment = this.firstSegment();

		return "$root".equals(firstSegment);
	}

	public ElementPath toElaborationForm() {
		ElementPath result = this.copyNoRoot();

		// An equal length means no "$root" was removed, so the original instance is returned.
		if (result.length == this.length) {
			return this;
		}

		return result;
	}

	public ElementPath removeLastSegment() {
		if (isEmpty()) {
			return this;
		}

		// A single segment becomes EMPTY_PATH rather than null.
		return (this.parent == null) ? EMPTY_PATH : this.parent;
	}

	public ElementPath removeFirstSegment() {
		if (isEmpty()) {
			return this;
		}

		if (this.parent == null) {
			return EMPTY_PATH;
		}

		ElementPath resultElementPath = copy();
		ElementPath parentElementPath = resultElementPath;

		// Stops at the second node from the root; cutting its parent drops the first segment and
		// the lengths on the way drop by one.
		while ((parentElementPath.parent != null) && (parentElementPath.parent.parent != null)) {
			parentElementPath = parentElementPath.parent;

			// adjust element path
			parentElementPath.length--;
		}

		// drop the first segment
		parentElementPath.parent = null;

		// adjust root of resulting element path
		resultElementPath.length--;

		return resultElementPath;
	}

	public boolean endsWith(ElementPath suffixPath) {
		if ((this.length == 0) && (suffixPath.length == 0)) {
			return true;
		}

		if (this.length == 0) {
			return false;
		}

		// if suffix is longer, it can not be a suffix
		if (this.length < suffixPath.length) {
			return false;
		}

		ElementPath tempSufixPath = suffixPath;
		ElementPath tempThisPath = this;

		// Compares name and indices from the last segment back until the suffix runs out.
		do {
			String name1 = tempThisPath.getSegmentName();
			String name2 = tempSufixPath.getSegmentName();

			if (!Objects.equals(name1, name2)) {
				return false;
			}

			int[] index1 = tempThisPath.getSegmentIndices();
			int[] index2 = tempSufixPath.getSegmentIndices();

			if (!Arrays.equals(index1, index2)) {
				return false;
			}

			tempSufixPath = tempSufixPath.parent;
			tempThisPath = tempThisPath.parent;

		} while ((tempSufixPath != null) && (tempThisPath != null));

		return true;
	}

	public boolean startsWith(ElementPath prefixPath) {
		if (prefixPath.length == 0) {
			return true;
		}

		if (this.length == 0) {
			return false;
		}

		// if prefix is longer, it can not be a prefix
		if (this.length < prefixPath.length) {
			return false;
		}

		ElementPath tempThisPath = this;

		// Skips the extra trailing segments so both walks start at the same depth.
		for (int i = 0; i < (this.length - prefixPath.length); i++) {
			tempThisPath = tempThisPath.parent;
		}

		ElementPath tempPrefixPath = prefixPath;

		do {
			String name1 = tempThisPath.getSegmentName();
			String name2 = tempPrefixPath.getSegmentName();

			if (!Objects.equals(name1, name2)) {
				return false;
			}

			int[] index1 = tempThisPath.getSegmentIndices();
			int[] index2 = tempPrefixPath.getSegmentIndices();

			if (!Arrays.equals(index1, index2)) {
				return false;
			}

			tempPrefixPath = tempPrefixPath.parent;
			tempThisPath = tempThisPath.parent;

		} while ((tempPrefixPath != null) && (tempThisPath != null));

		return true;
	}

	public boolean isPrefixOf(ElementPath relevantPath) {
		return relevantPath.startsWith(this);
	}

	/**
	 * Checks whether this path is the direct parent of <code>pathElementPath</code>.
	 *
	 * @param pathElementPath
	 * @return
	 */
	public boolean isDirectParentOf(ElementPath pathElementPath) {
		if ((pathElementPath == null) || pathElementPath.isEmpty()) {
			return false;
		}

		// Relies on equals, so an equal but distinct parent instance also counts.
		return this.equals(pathElementPath.parent);
	}

	public String[] getSegments() {
		String[] segments = new String[this.length];
		ElementPath thisPath = this;

		for (int i = 0; i < this.length; i++) {
			// Fills from the end, since the chain is walked from the last segment back to the
			// first.
			segments[(this.length - i) - 1] = thisPath.lastSegment();
			thisPath = thisPath.parent;
		}

		return segments;
	}

	public List<ElementPath> getSubPaths() {
		List<ElementPath> result = new ArrayList<>(this.length);

		for (ElementPath iterator = this; (iterator != null) && !iterator.isEmpty();
				iterator = iterator.parent) {
			result.add(iterator);
		}

		Collections.reverse(result);

		return result;
	}

	/**
	 * @param index
	 * @return the segment at the given index, or null if the index is past the end
	 */
	public String getSegment(int index) {
		// Negative indices are not checked.
		if (index >= this.length) {
			return null;
		}

		ElementPath thisPath = this;

		for (int i = 0; i < ((this.length - index) - 1); i++) {
			thisPath = thisPath.parent;
		}

		return thisPath.lastSegment();
	}

	/**
	 * @return the indices of the last segment, or null if it is not indexed
	 */
	public int[] getSegmentIndices() {
		return null;
	}

	/**
	 * @return the raw element path segment name
	 */
	public String getSegmentName() {
		return this.segment;
	}

	@Override
	public IRfScopeElement getEnclosingScope() {
		return null;
	}

	@Override
	public String getName() {
		return this.lastSegment();
	}

	@Override
	public int compareTo(ElementPath other) {
		// compare same object
		if (this == other) {
			return 0;
		}

		// check against null
		if (other == null) {
			// Explicit, to honour the Comparable contract for null.
			throw new NullPointerException();
		}

		// compare length first
		final int ownLength = this.length;
		final int otherLength = other.length;

		// Empty paths sort before any non-empty path.
		if ((ownLength == 0) && (otherLength == 0)) {
			return 0;
		} else if (ownLength == 0) {
			return -1;
		} else if (otherLength == 0) {
			return 1;
		}

		// align paths to the same level when comparing fully qualified names
		ElementPath own = this;

		{
			// Climbs the longer path until both sides have the same depth, so "a.b.c" is compared
			// against "x.y" at "a.b".
			for (int i = Math.max(ownLength, otherLength); i > Math.min(ownLength, otherLength); i--) {
				if (i == own.length) {
					own = own.parent;
				}

				if (i == other.length) {
					other = other.parent;
				}
			}
		}

		// compare current levels
		if ((own == null) && (other == null)) {
			return 0;
		} else if (own == null) {
			return -1;
		} else if (other == null) {
			return 1;
		}

		// Ancestors decide first; recursion keeps the order from the root down.
		if ((own.parent != null) && (other.parent != null)) {
			int result = own.parent.compareTo(other.parent);

			if (result != 0) {
				return result;
			}
		}

		// compare objects
		String ownSegmentName = own.getSegmentName();
		String otherSegmentName = other.getSegmentName();

		// Segment names are non-null because the aligned nodes are non-empty.
		int result = ownSegmentName.compareTo(otherSegmentName);

		if (result != 0) {
			return result;
		}

		int indexCompare = Arrays.compare(own.getSegmentIndices(), other.getSegmentIndices());

		if (indexCompare != 0) {
			return indexCompare;
		}

		// After equal aligned parts, the shorter path sorts first.
		return ownLength - otherLength;
	}

	/**
	 * {@inheritDoc}<br/>
	 * The default element path separator is "."
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();

		toString(".", result);

		return result.toString();
	}

	public String toString(String delim) {
		StringBuilder result = new StringBuilder();

		toString(delim, result);

		return result.toString();
	}

	/**
	 * Appends the segments joined by <code>delim</code>; no delimiter is added after "::".
	 */
	private void toString(String delim, StringBuilder result) {
		if (parent == null) {
			if (this.segment != null) {
				result.append(lastSegment());
			}

			return;
		}

		parent.toString(delim, result);

		int resultLength = result.length();

		// After "::" no delimiter is added, so "p::" and "x" print as "p::x".
		if ((resultLength < 2) || (result.charAt(resultLength - 2) != ':')
				|| (result.charAt(resultLength - 1) != ':')) {
			result.append(delim);
		}

		result.append(lastSegment());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		// Matches equals, which compares segment and parent; length follows from the parent chain.
		result = (prime * result) + ((parent == null) ? 0 : parent.hashCode());
		result = (prime * result) + ((segment == null) ? 0 : segment.hashCode());

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof ElementPath)) {
			return false;
		}

		ElementPath other = (ElementPath) obj;

		if (this.length != other.length) {
			return false;
		}

		if (!Objects.equals(this.segment, other.segment)) {
			return false;
		}

		if (!Objects.equals(this.parent, other.parent)) {
			return false;
		}

		return true;
	}
}
