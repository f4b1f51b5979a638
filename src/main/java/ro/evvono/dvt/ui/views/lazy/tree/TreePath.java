package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.views.designhierarchy.InstancesToBindContainer;

/**
 * A path to a node in a lazy tree, made of the segment names and the indices of each node in its parent.
 */
public class TreePath implements Comparable<TreePath> {

    /**
     * Equality and hashing use only segment names, not indices, parent or element, so same-named
     * paths at different positions are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TreePath)) {
            return false;
        }
        return Arrays.equals(((TreePath) obj).segments, segments);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(segments);
    }

    /**
     * This is a top tree path like '/' on windows
     */
    public static final TreePath TOP_DUMMY_TREE_PATH = TreePath.of(null, new String[] { "." }, new int[1]);

    /**
     * This string is used as segment name in operation nodes to indicate that no recursive design hierarchy exploration should
     * be performed
     */
    public static final String DUMMY_OPERATION_NODE = "...";

    /**
     * The path segments.
     * 
     * Each element is the String for the node name encoded in this tree path. All the parent segments are kept in this array.
     * The parents are ordered root -> parent of this node (root is first element).
     */
    protected String segments[];

    /**
     * The indices in each parent. Each index specifies the position of the element in the parent
     */
    private int[] indices;

    /**
     * The parent node of this TreePath
     */
    protected TreePath parent;

    /**
     * The element that stores the object this treePath represents
     */
    protected Object element;

    /**
     * The design instances that represent this node
     */
    public InstancesToBindContainer instancesToBind;
    /**
     * Use a custom comparator that will overwrite {@link TreePath#compareDefaultOrder(TreePath)} in
     * {@link TreePath#compareTo(TreePath)}
     */
    public Comparator<TreePath> customComparator;
    /**
     * A treepath can have a set of rules attached to it.
     */
    public Collection<? extends IRfConfigurationRule> rules;

    /**
     * No-argument constructor
     */
    @Deprecated
    protected TreePath() {

    }

    /**
     * Indices must have the same length as segments, because getIndexInParent reads the last
     * index.
     */
    private TreePath(TreePath parent, String[] segments, int[] indices) {
        this(parent, segments, indices, null);
    }

    private TreePath(TreePath parent, String[] segments, int[] indices, Comparator<TreePath> comparator) {
        this.segments = segments;
        setIndices(indices);
        this.parent = parent;
        this.customComparator = comparator;
    }

    /**
     * Gets the path segments
     * 
     * @return
     */
    public String[] getSegments() {
        return segments;
    }

    /**
     * A factory to create a TreePath.
     * 
     * @param segments
     *            the segments
     * @return {@link TreePath}
     */
    public static TreePath of(TreePath parent, String[] segments, int[] indices) {
        return of(parent, segments, indices, null);
    }

    public static TreePath of(TreePath parent, String[] segments, int[] indices, Comparator<TreePath> comparator) {
        return new TreePath(parent, segments, indices, comparator);
    }

    /**
     * A string representation of this treepath
     * 
     * If segments.lenght == 1 returns '/segment0' If segments.lenght == 2 returns '/segment0/segment1' If segments.lenght == 3
     * returns '/segment0/segment1/segment2' etc...
     */
    @Override
    public String toString() {
        // An empty path or the top dummy path is represented as '/'
        if (segments.length == 0 || (this == TreePath.TOP_DUMMY_TREE_PATH))
            return "/" + "";

        // Example: segments {"a","b"} give "/a/b".
        return "/".concat(Arrays.asList(segments).stream().collect(Collectors.joining("/")));
    }

    /**
     * A string representation of this treepath that uses the specified separator
     * 
     * @param separator
     *            the separator to use fot the segments.
     * @return The string representation of this treePath
     */
    public String toString(String separator) {
        // An empty path or the top dummy path is represented as '/'
        if (segments.length == 0 || (this == TreePath.TOP_DUMMY_TREE_PATH))
            return "/";

        // Unlike toString(), no leading separator: {"a","b"} with "." gives "a.b".
        return Arrays.asList(segments).stream().collect(Collectors.joining(separator));
    }

    /**
     * Gets the parent path
     * 
     * @return {@link TreePath}
     */
    public TreePath parent() {
        return parent;
    }

    /**
     * Creates a tree path that has a path child containing a new segment. The new segment is appeneded at the end of the
     * parent TreePath
     * 
     * @param parent
     *            the parent path
     * @param name
     *            the new segment
     * @param index
     *            the index in the parent
     * @return {@link TreePath}
     */
    public static TreePath child(TreePath parent, String name, int index) {
        return child(parent, name, index, null);
    }

    /**
     * Creates a tree path that has a path child containing a new segment. The new segment is appeneded at the end of the
     * parent TreePath
     * 
     * @param parent
     *            the parent path
     * @param name
     *            the new segment
     * @param index
     *            the index in the parent
     * @param comparator
     *            the custom comparator
     * @return {@link TreePath}
     */
    public static TreePath child(TreePath parent, String name, int index, Comparator<TreePath> comparator) {
        if (parent == null) {
            return TreePath.of(parent, new String[] { name }, new int[] { index }, comparator);
        }

        // Children of null or the top dummy get a one-segment path, so the dummy's "." segment
        // never appears in real paths.
        if (parent == TreePath.TOP_DUMMY_TREE_PATH) {
            return TreePath.of(parent, new String[] { name }, new int[] { index }, comparator);
        }

        // Arrays are copied, so the child shares no array with its parent; append and
        // removeDuplicatePathExtension change only their own path.
        String segments[] = new String[parent.segments.length + 1];
        System.arraycopy(parent.segments, 0, segments, 0, parent.segments.length);
        segments[segments.length - 1] = name;

        int indices[] = new int[parent.getIndices().length + 1];
        System.arraycopy(parent.getIndices(), 0, indices, 0, parent.getIndices().length);
        indices[indices.length - 1] = index;

        return TreePath.of(parent, segments, indices, comparator);
    }

    /**
     * Gets the name that this treepath represents. This is the last segment in the segments array (the leaf in the tree)
     * 
     * @return A String name of the treepath
     */
    public String getName() {
        // Throws ArrayIndexOutOfBoundsException for empty segments; lastSegment returns "" and
        // getLastSegment returns null instead.
        return segments[segments.length - 1];
    }

    /**
     * Returns the nice format of the tree path Format: design name + name of the element that this path represents
     * 
     * @return
     */
    public String toNiceString() {

        IRfNamedElement namedElement = getNamedElement();

        if (namedElement == null) {
            return getElement().toString();
        }

        return DesignUtils.getDesign(DesignUtils.DesignRequest.of(namedElement)).getName()
                + " : " + getName();
    }

    /**
     * Test if this tree path is empty: i.e. has no segments or is the top dummy path
     * 
     * @return
     */
    public boolean isEmpty() {
        if (segments.length == 0 || (this == TreePath.TOP_DUMMY_TREE_PATH)) {
            return true;
        }
        return false;
    }

    /**
     * Builds a <code>List</code> containing the chain of parent <code>TreePath</code>s of the given <code>TreePath</code>
     * 
     * @param first
     * @param relativeTo
     * 
     * @return Ordered <code>List</code> of parent <code>TreePath</code>s. Index 0 refers to the direct parent
     */
    public static List<TreePath> parentsList(TreePath first, boolean relativeTo) {
        List<TreePath> result = new ArrayList<>();

        TreePath parent = first;

        // Trimmed paths report their parents relative to the trimmed root rather than following
        // the parent chain.
        if (first instanceof ITrimmedTreePath && relativeTo) {
            List<TreePath> parents = ((ITrimmedTreePath) first).getParentsRelativeTo();

            if (parents == null) {
                return null;
            }
            for (TreePath treePath : parents) {
                if (treePath == TreePath.TOP_DUMMY_TREE_PATH)
                    continue;
                result.add(treePath);
            }
            return result;
        }

        if (first == null) {
            return null;
        }
        // Walks upward, so index 0 is the direct parent and the last entry is the topmost real
        // ancestor.
        while ((parent = parent.parent()) != null) {
            if (parent == TreePath.TOP_DUMMY_TREE_PATH)
                continue;
            result.add(parent);
        }
        return result;
    }

    public static boolean isRoot(TreePath treePath) {
        if (treePath == null) {
            return false;
        }

        if (treePath instanceof ITrimmedTreePath) {
            List<TreePath> parentsRelativeTo = ((ITrimmedTreePath) treePath).getParentsRelativeTo();
            if (parentsRelativeTo != null && !parentsRelativeTo.isEmpty()) {
                return false;
            }
            return true;
        }

        // A path is a root when its parent is the top dummy or it has one segment.
        if (treePath.getParent() != TreePath.TOP_DUMMY_TREE_PATH && treePath.segments.length != 1) {
            return false;
        }
        return true;
    }

    public static boolean isParent(TreePath parent, TreePath child) {

        if (parent == child) {
            return true;
        }

        // Prefix test on names: "/a" is a parent of "/a/b" and of itself.
        if (parent.segments.length > child.segments.length) {
            return false;
        }

        String childSlice[] = Arrays.copyOf(child.segments, parent.segments.length);

        return Arrays.equals(parent.segments, childSlice);
    }

    @Override
    public int compareTo(TreePath o) {
        if (customComparator != null) {
            return customComparator.compare(this, o);
        }
        return compareDefaultOrder(o);
    }

    public int compareDefaultOrder(TreePath o) {
        if (this == o) {
            return 0;
        }

        // Lexicographic by segment, then shorter paths first: "/a" is before "/a/b", and "/a/b" is
        // before "/b".
        for (int i = 0; i < Math.min(o.segments.length, segments.length); i++) {
            int result = segments[i].compareTo(o.segments[i]);
            if (result != 0)
                return result;
        }
        return segments.length - o.segments.length;
    }

    /**
     * Sets the element for this {@link TreePath}
     * 
     * @param element
     */
    public void setElement(Object element) {
        this.element = element;
    }

    /**
     * Gets the element this {@link TreePath} represents.
     * 
     * @return {@link Object}
     */
    public Object getElement() {
        return element;
    }

    /**
     * Gets the TreePath element. Can be null
     * 
     * @return NULL or the IRfNamedElement stored in this {@link TreePath}
     */
    public IRfNamedElement getNamedElement() {
        return element instanceof IRfNamedElement ? (IRfNamedElement) element : null;
    }

    /**
     * Gets the last segment
     * 
     * @return
     */
    public String lastSegment() {
        if (segments.length == 0) {
            return "";
        }
        return segments[segments.length - 1];
    }

    /**
     * Gets the index in parent.
     * 
     * @return
     */
    public int getIndexInParent() {
        // Throws if indices is empty or null.
        return getIndices()[getIndices().length - 1];
    }

    /**
     * Gets the last segment
     * 
     * @return
     */
    public String getLastSegment() {
        if (segments.length == 0) {
            return null;
        }
        return segments[segments.length - 1];
    }

    /**
     * Gets the parent
     * 
     * @return
     */
    public TreePath getParent() {
        return parent;
    }

    /**
     * Sets the parent
     * 
     * @param parent
     */
    public void setParent(TreePath parent) {
        this.parent = parent;
    }

    /**
     * Gets the top parent
     * 
     * @return
     */
    public TreePath getTopParent() {

        List<TreePath> parentsList = parentsList(this, true);
        if (parentsList == null || parentsList.isEmpty()) {
            return this;
        }
        return parentsList.get(parentsList.size() - 1);
    }

    /**
     * Appends a string to the last segment
     * 
     * @param string
     */
    public void append(String string) {
        if (segments == null || segments.length == 0) {
            return;
        }
        // Changes segments in place and so changes hashCode; a path must not be changed while
        // stored in a hash set or map.
        String lastSegment = getLastSegment() + string;
        segments[segments.length - 1] = lastSegment;
    }

    /**
     * Removes the duplicate path extension from the last segment, i.e. everything starting from the first '('.
     */
    public void removeDuplicatePathExtension() {
        if (segments == null || segments.length == 0) {
            return;
        }
        String lastSegment = getLastSegment();
        // Cuts from the first '(': "x(2)" becomes "x". Also changes the hash.
        int duplicateExtensionIndex = lastSegment.indexOf("(");
        if (duplicateExtensionIndex < 0) {
            return;
        }
        lastSegment = lastSegment.substring(0, duplicateExtensionIndex);
        segments[segments.length - 1] = lastSegment;
    }

    /**
     * Compares if 2 {@link TreePath}s are equal
     * 
     * @param obj
     * @param removeDuplicateExtension
     * @return
     */
    public boolean equals(Object obj, boolean removeDuplicateExtension) {
        if (!(obj instanceof TreePath)) {
            return false;
        }

        String objSegments[] = ((TreePath) obj).segments;
        String thisSegments[] = this.segments;

        if (removeDuplicateExtension) {

            String objLastSegment = ((TreePath) obj).getLastSegment();
            // This check cuts at "@(", unlike removeDuplicatePathExtension, and works on copies so
            // neither path is changed.
            int indexOf = objLastSegment.indexOf("@(");
            if (indexOf >= 0) {
                objSegments = Arrays.copyOf(objSegments, objSegments.length);
                objSegments[objSegments.length - 1] = objLastSegment.substring(0, indexOf);
            }
            String thisLastSegment = getLastSegment();
            int thisIndexOf = thisLastSegment.indexOf("@(");
            if (thisIndexOf >= 0) {
                thisSegments = Arrays.copyOf(thisSegments, thisSegments.length);
                thisSegments[thisSegments.length - 1] = thisLastSegment.substring(0, thisIndexOf);
            }
        }

        return Arrays.equals(objSegments, thisSegments);
    }

    // Gets the indices
	public int[] getIndices() {
		return indices;
	}

	// Sets the indices
	public void setIndices(int[] indices) {
		this.indices = indices;
	}
}
