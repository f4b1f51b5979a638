package ro.evvono.dvt.ui.editor.lazy.outline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * A cache model of the tree. It is used for caching children of nodes.
 * <p>
 * Although it keeps similar operations with the lazy outline model, it also does
 * additional work, mostly dealing with GUI filtering/filters:
 * <ul>
 * <li>For each outline element, applies <b>content</b> (GUI) filters and
 * determines whether a node is or not content filtered</li>
 * <li>Applies filtering based on element <b>preference</b> (e.g. hiding of
 * element if it is a block without children) and determines whether a node is
 * or not preference filtered</li>
 * </ul>
 * <p>
 * Since it is used as a cache, it maintains comparators that can be used for
 * sorting the tree.
 * <p>
 * This cache should be cleared when the content to be displayed in the tree
 * changes. An example of such a situation is when the outline is changed from
 * populated to empty or vice-versa (for AST models it may be possible to be
 * flexible, but for Reflection models is not possible).
 * <p>
 * If the tree is expanded while empty and the tree is populated later, the
 * click on the "trigger" nodes will not have effect. If the tree is first
 * populated, then expanded, when the nodes are again collapsed and the tree is
 * empty, clicking on non-existing instances will still expand them.
 */
public class LazyOutlineCache {

  /** The outline model that owns this cache. */
  private LazyOutlineModel model;

  /** The context provider */
  AbstractLazyOutlineProvider provider;

  /**
   * Default constructor that initializes the cache with the owning model and the
   * provider.
   */
  public LazyOutlineCache(LazyOutlineModel outlineModel, AbstractLazyOutlineProvider provider) {
    // for keeping element preference in case of discriminative combinations of
    // filters
    this.model = outlineModel;

    // the provider used by model
    this.provider = provider;

    // the comparator for tree elements
    this.comparator = (pth1, pth2) -> {
      // The comparator is used by the TreeSet in computeChildren, where a result of 0 means the
      // paths count as duplicates. Null paths or null labels compare as 0, so such a path is
      // dropped from the sorted set.
      if (pth1 == null || pth2 == null) {
        return 0;
      }

      IRfDefElement def1 = (IRfDefElement) pth1.getElement();
      IRfDefElement def2 = (IRfDefElement) pth2.getElement();
      String text1 = provider.getLabelProvider().getText(pth1);
      String text2 = provider.getLabelProvider().getText(pth2);

      if (text1 == null || text2 == null) {
        return 0;
      }

      // The category is only applied to siblings under the same parent, so paths in different
      // branches keep their structural order.
      if (provider.isCategoricallySorted()) {
        int cat1 = provider.getCategory(def1);
        int cat2 = provider.getCategory(def2);
        if (pth1.getParent().equals(pth2.getParent()) && cat1 != cat2) {
          return cat1 - cat2;
        }
      }

      int offsetDiff = def1.getStartOffset() - def2.getStartOffset();
      int[] inds1 = pth1.getIndices();
      int[] inds2 = pth2.getIndices();

      // Siblings are sorted by label, and equal labels by start offset. Paths in different
      // branches are compared by their index arrays first.
      if (provider.isLexicallySorted()) {
        // a case in which the comparison between first element in alphabet
        // and its children should not matter
        if (pth1.getParent().equals(pth2.getParent())) {
          if (text1.equals(text2)) {
            return offsetDiff;
          }

          return text1.compareTo(text2);
        } else {
          for (int i = 0; i < Math.min(inds1.length, inds2.length); i++) {
            if (inds1[i] != inds2[i]) {
              return inds1[i] - inds2[i];
            }
          }
          return offsetDiff;
        }
      } else {
        // Without lexical sorting, the order is index arrays, then offset, then label text.
        for (int i = 0; i < Math.min(inds1.length, inds2.length); i++) {
          if (inds1[i] != inds2[i]) {
            return inds1[i] - inds2[i];
          }
        }

        if (offsetDiff != 0) {
          return offsetDiff;
        }

        return text1.compareTo(text2);
      }
    };
  }

  /** The cached elements. */
  private Map<TreePath, List<TreePath>> childrenCache = new LinkedHashMap<TreePath, List<TreePath>>() {
    // Insertion-ordered map that drops the oldest entry once it holds more than 15000 paths,
    // keeping memory bounded.
    private static final long serialVersionUID = 1L;

    @Override
    protected boolean removeEldestEntry(Map.Entry<TreePath, List<TreePath>> eldest) {
      // restrict cache to 15000 items.
      if (size() > 15000) {
        return true;
      }
      return false;
    }
  };

  /**
   * Puts a path and its children in cache.
   *
   * @param path
   *          the path to be cached
   * @param children
   *          the children associated to the path
   */
  private void put(TreePath path, List<TreePath> children) {
    // The "..." segment path is never cached, nor are empty results, so both are recomputed on
    // every request.
    if ((path == null) || "...".equals(path.getLastSegment())) {
      return;
    }

    if ((children == null) || children.isEmpty()) {
      return;
    }

    childrenCache.put(path, children);
  }

  /**
   * Gets the children of a tree path.
   *
   * @param path
   *          the path for which the children are searched
   * @param outlineView
   *          the current outline view listener
   * @param monitor
   *          the progress monitor
   * @param startIndex
   *          the start index of the children
   * @param endIndex
   *          the end index of the children
   * @return the list of children/null if no children should be displayed
   */
  public List<TreePath> get(TreePath path, IRfFilterableTreeAccessor outlineView, IProgressMonitor monitor,
      int startIndex, int endIndex) {

    // A path that had no children is not cached, so a cache miss also covers leaves, and leaves
    // are recomputed every time.
    List<TreePath> children = childrenCache.get(path);

    if (children == null) {
      children = computeChildren(path, outlineView, monitor);
      if ((monitor == null) || !monitor.isCanceled()) {
        put(path, children);
      }
    }

    if (children == null || children.isEmpty()) {
      return null;
    }

    // The end index is clamped to the list size, but the start index is not checked, so a start
    // beyond the end makes subList throw.
    if (endIndex > children.size()) {
      endIndex = children.size();
    }

    if ((startIndex == 0) && (endIndex == children.size())) {
      // The full request returns the cached list itself, not a copy, so callers must not modify
      // it.
      return children;
    }

    return children.subList(startIndex, endIndex);
  }

  /** Clears the cache and filter state. **/
  public void clear() {
    childrenCache.clear();
    // The filter flags are reset together with the cache because they are only set while children
    // are being computed.
    hasContentFilteredElements = false;
    hasPreferenceFilteredElements = false;
    hasSearchedElementContentFiltered = false;
    hasSearchedElementPreferenceFiltered = false;
  }

  /**
   * Computes the children of a tree path.
   *
   * @param path
   *          the tree path for which the children are to be computed
   * @param outlineView
   *          the outline view listener
   * @param monitor
   *          the progress monitor
   * @return the list of children
   */
  private List<TreePath> computeChildren(TreePath path, IRfFilterableTreeAccessor outlineView, IProgressMonitor monitor) {

    if (path == null) {
      return null;
    }

    // Only the top path and paths holding a processed element can have children.
    if (!(path.getElement() instanceof IRfDefElement) && (path != TreePath.TOP_DUMMY_TREE_PATH)) {
      return null;
    }

    Collection<?> childrenDefs = null;
    if (path == TreePath.TOP_DUMMY_TREE_PATH) {
      IRfFileDef fileDef = provider.getFileDef();
      if (fileDef == null) {
        return null;
      }
      childrenDefs = fileDef.getChildren();
    } else {
      IRfDefElement root = (IRfDefElement) path.getElement();
      childrenDefs = provider.getChildren(root);
    }

    if ((childrenDefs == null) || childrenDefs.isEmpty()) {
      return null;
    }

    boolean isSorted = shouldBeSorted(childrenDefs);

    Collection<TreePath> childrenTreePath = null;

    if (isSorted) {
      // Duplicates under the comparator are dropped by the TreeSet.
      childrenTreePath = new TreeSet<TreePath>(comparator);
    } else {
      childrenTreePath = new ArrayList<TreePath>();
    }

    addChildrenInternal(path, childrenDefs, outlineView, childrenTreePath, monitor);

    if (isSorted) {
      int index = 0;
      List<TreePath> sortedChildrenTreePath = new ArrayList<TreePath>();
      for (TreePath childPath : childrenTreePath) {
        int[] indices = childPath.getIndices();
        // After sorting, the last index of each path is renumbered to its sorted position, so the
        // indices follow display order. For example, three children end with indices 0, 1 and 2.
        indices[indices.length - 1] = index++;
        sortedChildrenTreePath.add(childPath);
      }
      return sortedChildrenTreePath;
    } else {
      // This cast holds because the unsorted branch always creates an ArrayList.
      return (List<TreePath>) childrenTreePath;
    }
  }

  /**
   * Adds the specified collection of child elements to the tree.
   * <p>
   * It takes care of computing all the necessary data related to filters.
   *
   * @param path
   *          the tree path for which the children are to be computed
   * @param children
   *          the elements that will also be tree elements
   * @param outlineView
   *          the outline view listener
   * @param result
   *          the tree path elements to be used for storing the result
   * @param monitor
   *          the progress monitor
   */

  private void addChildrenInternal(TreePath path, Collection<?> children, IRfFilterableTreeAccessor outlineView,
      Collection<TreePath> result, IProgressMonitor monitor) {

    if ((children == null) || children.isEmpty()) {
      return;
    }

    Set<TreePath> uniques = new HashSet<TreePath>();

    for (Object child : children) {
      // A cancelled monitor leaves a partial result, which the caller does not cache.
      if ((monitor != null) && (monitor.isCanceled())) {
        return;
      }

      if (!(child instanceof IRfDefElement)) {
        continue;
      }

      IRfDefElement def = (IRfDefElement) child;

      if (!def.isInsideEncrypted()) {

        // test for endless cycle
        if (def.getChildren() == children) {
          continue;
        }

        // filter
        if (provider.isOutlineElement(def) || provider.isUnnamedBlock(def)) {

          // Unnamed blocks are flattened into the same parent and path, sharing the result and its
          // indices; their own uniques set is separate.
          if (provider.isUnnamedBlock(def)) {
            // replace the element with its children
            addChildrenInternal(path, def.getChildren(), outlineView, result, monitor);
          } else {
            TreePath childPath = TreePath.child(path, def.getName(), result.size(), comparator);
            childPath.setElement(def);

            // disambiguate siblings with identical names
            if (uniques.contains(childPath)) {
              childPath.append(new StringBuilder().append("@(").append(result.size()).append(")@").toString());
            }

            DVTGUIFilterMatcher.GUIFilterResult filterResult = provider.getFilterResult(def);

            // Results at PREDEFINED or later in the enum are content filtered: the element is
            // hidden and only the flags are recorded.
            if (filterResult != null
                && filterResult.ordinal() >= DVTGUIFilterMatcher.GUIFilterResult.PREDEFINED.ordinal()) {

              if (!hasSearchedElementContentFiltered() && ViewsUtils.matchesPath(new DVTTreeElementWrapper(def), outlineView)) {
                hasSearchedElementContentFiltered = true;
              }

              hasContentFilteredElements = true;

            } else {
              boolean isVisible = true;

              // A preference-filtered element stays visible only if it has children of its own,
              // which computes and caches its subtree here.
              if (filterResult == DVTGUIFilterMatcher.GUIFilterResult.PREFERENCE) {
                if (!hasSearchedElementPreferenceFiltered() && ViewsUtils.matchesPath(new DVTTreeElementWrapper(def), outlineView)) {
                  hasSearchedElementPreferenceFiltered = true;
                }
                hasPreferenceFilteredElements = true;
                isVisible = model.hasChildren(childPath, monitor);
              }

              if (isVisible) {
                result.add(childPath);
                uniques.add(childPath);
              }
            }
          }
        }
      }
    }
    uniques = null;
  }

  /** Flag that decides if there are content filtered elements in the outline. */
  private boolean hasContentFilteredElements;

  /** Flag that decides if there are preference filtered elements in the outline. */
  private boolean hasPreferenceFilteredElements;

  /** Flag that decides if there searched element is content filtered. */
  private boolean hasSearchedElementContentFiltered;

  /** Flag that decides if there is preference filtered searched element. */
  private boolean hasSearchedElementPreferenceFiltered;

  /**
   * Checks if there are content filtered elements in the outline.
   *
   * @return <code>true</code> if there are content filtered elements,
   *         <code>false</code> otherwise
   */
  public boolean hasContentFilteredElements() {
    return hasContentFilteredElements;
  }

  /**
   * Checks if there are preference filtered elements in the outline.
   *
   * @return <code>true</code> if there are preference filtered elements,
   *         <code>false</code> otherwise
   */
  public boolean hasPreferenceFilteredElements() {
    return hasPreferenceFilteredElements;
  }

  /**
   * Checks if the searched element is inside a content filtered branch.
   *
   * @return <code>true</code> if the searched element is inside a content filtered
   *         branch, <code>false</code> otherwise
   */
  public boolean hasSearchedElementContentFiltered() {
    return hasSearchedElementContentFiltered;
  }

  /**
   * Checks if the searched element is inside a preference filtered branch.
   *
   * @return <code>true</code> if the searched element is inside a preference
   *         filtered branch, <code>false</code> otherwise
   */
  public boolean hasSearchedElementPreferenceFiltered() {
    return hasSearchedElementPreferenceFiltered;
  }

  /**
   * Tests if the children supplied should be sorted.
   *
   * @param children
   *          the set of children to be tested
   * @return true if they should be sorted, false - otherwise
   */
  private boolean shouldBeSorted(Collection<?> children) {
    // Lists of more than 1000 children are never sorted, which bounds the TreeSet cost; they keep
    // model order instead.
    if ((children.size() <= 1000) && (provider.isLexicallySorted() || provider.isCategoricallySorted())) {
      return true;
    }

    return false;
  }

  /** The tree path comparator. */
  private Comparator<TreePath> comparator;

  /**
   * Gets the tree path comparator.
   *
   * @return the tree path comparator
   */
  public Comparator<TreePath> getComparator() {
    return comparator;
  }

  /** Cleans this cache instance. */
  public void clean() {
    // After clean the cache cannot be used: get would fail on the null map.
    childrenCache = null;
    comparator = null;
    this.provider = null;
  }
}
