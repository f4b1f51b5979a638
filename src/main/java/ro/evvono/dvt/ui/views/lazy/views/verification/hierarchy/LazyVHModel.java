/*
 * Supplies the children of the Verification Hierarchy tree on demand. getChildren is the core: it
 * hands an element to a view contributor picked by the top element's language and wraps a window
 * of the returned children in TreePaths ordered by fLexicalSorter. The top dummy path yields the
 * single root built by the contributor. A path whose element repeats an ancestor yields one
 * recurrence leaf instead of being expanded. hasChildren, getLastChild and getEndTreePath are
 * built on getChildren, and getTreeElementsForRoot and computeChildrenForElement use it to build
 * the whole tree of wrappers at once. The contributor is set in the constructor, or on first use
 * once a top element exists.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.DVTModelEvent;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModelStateListener;
import ro.evvono.dvt.ui.views.lazy.tree.IVHViewModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Lazy data model which contains all children for all elements in the Verification Hierarchy tree.
 */
public class LazyVHModel implements IVHViewModel {

  /**
   * Orders sibling paths: an ancestor sorts before its descendants, then the first differing index
   * decides, then element names. Null or equal paths compare as 0.
   */
  protected static final Comparator<TreePath> fLexicalSorter = (path1, path2) -> {
    if (path1 == null || path2 == null || path1.equals(path2)) {
      return 0;
    }
    if (TreePath.isParent(path1, path2)) {
      return -1;
    }
    if (TreePath.isParent(path2, path1)) {
      return +1;
    }

    final int[] indices1 = path1.getIndices();
    final int[] indices2 = path2.getIndices();

    // Compares the shared index prefix, e.g. [1,4,2] against [1,7] returns 4 - 7 = -3, so the
    // first path sorts first.
    for (int i = 0; i < Math.min(indices1.length, indices2.length); i++) {
      if (indices1[i] != indices2[i]) {
        return indices1[i] - indices2[i];
      }
    }

    final Object o1 = path1.getElement();
    final Object o2 = path2.getElement();

    // Names are compared only when both elements have the same kind of name, using case-sensitive
    // String.compareTo. Any other pair of elements compares as 0.
    if (o1 instanceof IRfNamedElement && o2 instanceof IRfNamedElement) {
      return ((IRfNamedElement) o1).getName().compareTo(((IRfNamedElement) o2).getName());
    } else if (o1 instanceof IRfVHBreadcrumbElement && o2 instanceof IRfVHBreadcrumbElement) {
      return ((IRfVHBreadcrumbElement) o1).getName().compareTo(((IRfVHBreadcrumbElement) o2).getName());
    }

    return 0;
  };

  // the selected project
  protected IProject project;

  // true if the sort is alphabetical
  protected boolean isAlphabeticalSort;

  // true if the package is prepended
  protected boolean isPrependPackage;

  // true if only components are shown in the tree
  private boolean isShowComponentsOnly;

  // the selected top item from the SelectTopMenu
  protected HistoryItem topElement;

  // the current view contributor
  protected IVHViewContributor currentContributor;

  // a reference to view using this data model
  protected IRfFilterableTreeAccessor lazyView;

  /**
   * Notified in the order they were added; adding the same listener twice makes it receive each
   * event twice.
   */
  protected List<IDVTModelStateListener> fStateListeners = new ArrayList<IDVTModelStateListener>();

  public LazyVHModel(final IProject project, final HistoryItem topElement, final IRfFilterableTreeAccessor lazyView,
                     final boolean isAlphabeticalSort, final boolean isPrependPackage,
                     final boolean isShowComponentsOnly) {
    this.project = project;
    this.isAlphabeticalSort = isAlphabeticalSort;
    this.isPrependPackage = isPrependPackage;
    this.isShowComponentsOnly = isShowComponentsOnly;

    this.topElement = topElement;

    this.lazyView = lazyView;

    // With no top element the contributor stays null, and getChildren returns an empty list before
    // it would use it.
    if (topElement != null) {
      currentContributor = VHViewUtils.getViewContributor(topElement.getLanguage());
    }

  }

  /**
   * Returns the associated tree children for the provided segment.
   */
  @Override
  public List<TreePath> getChildren(final TreePath treePath, final int childStartIndex, final int childEndIndex,
                                    final IProgressMonitor monitor) {
    // Cancellation is checked before any work and again for each child, and a cancelled call
    // always yields an empty list.
    if (monitor.isCanceled()) {
      return Collections.emptyList();
    }

    if (project == null || treePath == null) {
      return Collections.emptyList();
    }

    // This check must come before the contributor lookup below, which reads the top element's
    // language.
    if (topElement == null) {
      return Collections.emptyList();
    }

    List<TreePath> result = new ArrayList<TreePath>();

    if (currentContributor == null) {
      currentContributor = VHViewUtils.getViewContributor(topElement.getLanguage());
    }

    // Identity comparison, so only the shared TOP_DUMMY_TREE_PATH instance gets the root. The root
    // is returned whatever the requested index window is.
    if (treePath == TreePath.TOP_DUMMY_TREE_PATH) {
      final HistoryItem top = topElement;
      final TreePath child = currentContributor.createRootTreePath(top, treePath, isPrependPackage, monitor);
      result.add(child);
      return result;
    } else if (isRecursiveNode(treePath)) {
      // avoid infinite recursion, add a dummy leaf indicating that eventually infinite recursion was detected
      final TreePath reccurenceNode = TreePath.child(treePath, DummyElement.RECURRENCE_NODE.getName(), 0);
      reccurenceNode.setElement(DummyElement.RECURRENCE_NODE);
      return Collections.singletonList(reccurenceNode);
    }

    final Object element = treePath.getElement();

    // Dummy elements, such as the recurrence leaf, are always leaves, which stops recursive
    // branches from growing.
    if (element instanceof DummyElement) {
      return result;
    }
    final List<Object> children = currentContributor.getChildrenForElement(element, lazyView, isPrependPackage,
        isAlphabeticalSort, isShowComponentsOnly, project, monitor);

    if (children == null) {
      return result;
    }

    // Builds only the window [childStartIndex, min(childEndIndex, size)), although the contributor
    // computes the full list each time. For 5 children, the window 0..1 builds only index 0, and
    // 0..MAX_VALUE builds all 5.
    for (int i = childStartIndex; i < Math.min(childEndIndex, children.size()); ++i) {
      if (monitor.isCanceled()) {
        return Collections.emptyList();
      }

      final Object dvtElementWrapper = children.get(i);

      final String text = currentContributor.getText(dvtElementWrapper, treePath);

      // i is the child's absolute index in the contributor's list, not its position in result.
      final TreePath child = TreePath.child(treePath, text, i, fLexicalSorter);
      child.setElement(dvtElementWrapper);

      // make consecutive identical children distinguishable by their index
      final TreePath prevChild = result.isEmpty() ? null : result.get(result.size() - 1);
      // Only the directly preceding child is checked. For example, a second identical child at
      // index 3 gets "@(3)@" appended, while non-adjacent duplicates are left unchanged.
      if (child.equals(prevChild, true)) {
        child.append("@(" + i + ")@");
      }

      result.add(child);
    }

    return result;
  }

  /**
   * Checks for recursive hierarchy and returns true if <code>treePath</code> contains 2 or more times the same element.
   */
  protected boolean isRecursiveNode(final TreePath treePath) {
    // A path with no element, such as the top dummy path, is never recursive.
    final Object elementObj = treePath.getElement();
    if (elementObj == null) {
      return false;
    }

    // Walks every ancestor up to the top using equals. For example, the path A/B/A is recursive
    // because A appears again two levels up.
    for (TreePath parentPath = treePath.getParent(); parentPath != null; parentPath = parentPath.getParent()) {
      final Object parentPathElement = parentPath.getElement();

      if (elementObj.equals(parentPathElement)) {
        return true;
      }
    }

    return false;
  }

  @Override
  public Boolean hasChildren(final TreePath treePath, final IProgressMonitor monitor) {
    // Asks only for the first child. A recursive node reports true because of its recurrence leaf.
    final List<TreePath> children = getChildren(treePath, 0, 1, monitor);

    if (children != null && !children.isEmpty()) {
      return true;
    }

    return false;
  }

  @Override
  public TreePath getLastChild(final TreePath treePath, final IProgressMonitor monitor) {
    final List<TreePath> children = getChildren(treePath, 0, Integer.MAX_VALUE, monitor);
    return children != null && !children.isEmpty() ? children.get(children.size() - 1) : null;
  }

  @Override
  public TreePath getEndTreePath(TreePath path, IProgressMonitor monitor) {
    // Repeatedly descends into the last child until it reaches a leaf, giving the deepest last
    // descendant. A path with no children returns itself.
    List<TreePath> children = getChildren(path, 0, Integer.MAX_VALUE, monitor);

    if (children == null || children.isEmpty()) {
      return path;
    }

    TreePath curr = path;

    // The loop ends on recursive branches because the recurrence leaf is a DummyElement with no
    // children.
    while (children != null && !children.isEmpty()) {
      curr = children.get(children.size() - 1);
      children = getChildren(curr, 0, Integer.MAX_VALUE, monitor);
    }

    return curr;
  }

  @Override
  public boolean hasGUIFilteredElements() {
    // Reports false while no contributor has been chosen.
    if (currentContributor != null && currentContributor.hasGUIFilteredTree()) {
      return true;
    }

    return false;
  }

  @Override
  public boolean hasInterpreterFailed() {
    if (currentContributor != null && currentContributor.hasInterpreterFailed()) {
      return true;
    }

    return false;
  }

  @Override
  public void setHasGUIFilteredElements(boolean hasGUIFilteredElements) {
    // The contributor must already be set, which happens through the constructor or through
    // getChildren with a top element.
    currentContributor.setHasGUIFilteredTree(hasGUIFilteredElements);
  }

  @Override
  public void clearModelCaches() {
  }

  @Override
  public List<Object> getTreeElementsForRoot(final Object root) {
    List<Object> children = new ArrayList<Object>();
    if (topElement == null) {
      return children;
    }

    if (currentContributor == null) {
      currentContributor = VHViewUtils.getViewContributor(topElement.getLanguage());
    }

    // A NullProgressMonitor is never cancelled, so the full root list is built. The top dummy path
    // returns one root.
    final List<TreePath> rootTreePaths =
        getChildren(TreePath.TOP_DUMMY_TREE_PATH, 0, Integer.MAX_VALUE, new NullProgressMonitor());

    for (TreePath rootTreePath : rootTreePaths) {
      DVTTreeElementWrapper rootWrapper = new DVTTreeElementWrapper(rootTreePath);
      computeChildrenForElement(rootWrapper);
      children.add(rootWrapper);
    }

    return children;
  }

  /**
   * Recursively computes the children of the given element and adds them, wrapped, as its children.
   *
   * @param element the <code>DVTTreeElementWrapper</code> for which its children are computed and assigned.
   */
  public void computeChildrenForElement(final DVTTreeElementWrapper element) {
    // The wrapper's element must be a TreePath. Children are built depth-first, and each subtree
    // is completed before it is attached to its parent.
    final List<TreePath> elementChildren =
        getChildren((TreePath) element.getRfElement(), 0, Integer.MAX_VALUE, new NullProgressMonitor());
    if (elementChildren == null || elementChildren.isEmpty()) {
      return;
    }

    for (Object child : elementChildren) {
      final DVTTreeElementWrapper elementWrapper = new DVTTreeElementWrapper(child);
      computeChildrenForElement(elementWrapper);
      element.addChild(elementWrapper);
    }

  }

  /**
   * Needs the contributor set, just like setHasGUIFilteredElements.
   */
  @Override
  public void setHasInterpreterFailed(boolean isInterpreterProcessFailed) {
    currentContributor.setHasInterpreterFailed(isInterpreterProcessFailed);
  }


  public void addStateListener(IDVTModelStateListener l) {
    fStateListeners.add(l);
  }

  public void clearStateListeners() {
    fStateListeners.clear();
  }

  /**
   * Delivers each event to every registered listener in turn, synchronously, on the calling
   * thread.
   */
  @Override
  public void notifyStateListeners(DVTModelEvent event) {
    for (IDVTModelStateListener l : fStateListeners) {
      l.stateChanged(event);
    }
  }

  public HistoryItem getTopElement() {
    return topElement;
  }
}
