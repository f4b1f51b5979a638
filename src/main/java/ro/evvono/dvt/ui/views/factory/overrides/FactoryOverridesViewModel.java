/*
 * Supplies the factory overrides view with a lazily built tree of TreePath nodes, taking roots and
 * children from a factory-overrides contributor and naming each child with the view's label
 * provider. The tree queries hasChildren, getLastChild and getEndTreePath, and the eager walk in
 * getTreeElementsForRoot, all go through getChildren. The contributor is shared state: the
 * constructor takes it from XViewsUtils, and getTreeElementsForRoot swaps in the view's current
 * contributor, so later calls use that one. The interpreter-failure flag is kept by the
 * contributor, not by the model.
 */
package ro.evvono.dvt.ui.views.factory.overrides;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.interpreter.IXContributor;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Lazy tree model of the factory overrides view, backed by an
 * {@link IXFactoryOverridesContributor}.
 */
public class FactoryOverridesViewModel implements IFactoryOverridesModel {

  /** The project. */
  private final IProject project;

  /** The current lazy tree interpreter. */
  private IXFactoryOverridesContributor currentContributor;

  /** The factory overrides view. */
  private final FactoryOverridesView factoryOverridesView;

  /** The label provider. */
  private final DVTBaseLabelProvider labelProvider;

  /**
   * Instantiates a new factory overrides view model.
   * 
   * @param project the project
   * @param factoryOverridesView the factory overrides view
   * @param labelProvider the label provider
   * @param isPreInterpreterMode if true, the state of the contributor is reset
   */
  public FactoryOverridesViewModel(IProject project,
      FactoryOverridesView factoryOverridesView,
      DVTBaseLabelProvider labelProvider, boolean isPreInterpreterMode) {
    this.project = project;
    // Initial contributor; getTreeElementsForRoot may later replace it, which is why this field is
    // not final.
    this.currentContributor = XViewsUtils.getXFactoryOverridesViewContributor();

    // Reset must run before any getChildren call, so that a pre-interpreter model does not reuse
    // elements cached by an earlier run.
    if (isPreInterpreterMode) {
      // clean cached elements
      this.currentContributor.resetState();
    }

    this.factoryOverridesView = factoryOverridesView;
    this.labelProvider = labelProvider;
  }

  @Override
  public List<TreePath> getChildren(TreePath treePath,
      int childStartIndex,
      int childEndIndex,
      IProgressMonitor monitor) {
    // A canceled request yields an empty list rather than a partial one, so callers never see
    // half-built child lists.
    if (monitor.isCanceled()) {
      return Collections.emptyList();
    }

    if (project == null || treePath == null) {
      return Collections.emptyList();
    }

    // While the interpreter is marked as failed, every node, roots included, reports no children.
    if (currentContributor == null || currentContributor.hasInterpreterFailed()) {
      return Collections.emptyList();
    }

    List<TreePath> result = new ArrayList<>();

    /*
     * Compute root nodes if needed.
     */
    if (treePath == TreePath.TOP_DUMMY_TREE_PATH) {
      // Roots are built by the contributor, already trimmed by the view's hide filters;
      // childStartIndex and childEndIndex are not applied to them.
      result = currentContributor.createTreePath(monitor,
          factoryOverridesView.getHideFilters());

      // When the contributor produces no root list, the tree shows a single dummy operation node
      // as its only root.
      if (result == null) {
        result = new ArrayList<>();
        if (result.isEmpty()) {
          result.add(AbstractTreeIterator.getDummyOperatioNode(null));
        }
        return result;
      } else {
        return result;
      }
    }

    /*
     * Compute children.
     */
    Object element = treePath.getElement();

    // Dummy elements are always leaves, so the contributor is not asked about them.
    if (element instanceof DummyElement) {
      return result;
    }

    List<Object> children = currentContributor.getChildrenForElement(element,
        project,
        monitor);

    if (children == null) {
      return result;
    }

    // The window is clamped to the list size, so Integer.MAX_VALUE means all children; a window of
    // 0 to 1 builds at most one child.
    for (int i = childStartIndex; i < Math.min(childEndIndex, children.size()); i++) {
      if (monitor.isCanceled()) {
        return Collections.emptyList();
      }

      Object dvtElementWrapper = children.get(i);
      String text = labelProvider.getText(dvtElementWrapper);
      TreePath child = TreePath.child(treePath, text, i);
      child.setElement(dvtElementWrapper);

      // Only the immediately preceding child is compared, so duplicate labels that are not
      // adjacent stay unchanged.
      TreePath prevChild = result.isEmpty() ? null : result.get(result.size() - 1);
      // make a child equal to its predecessor distinct by appending its index
      if (child.equals(prevChild, true)) {
        // For example, two children labelled "x" at indexes 3 and 4 become "x" and "x@(4)@".
        child.append("@(" + i + ")@");
      }

      result.add(child);
    }
    return result;
  }

  @Override
  public Boolean hasChildren(TreePath path, IProgressMonitor monitor) {
    // Asks for a window of one child, so only the first child is labelled and built.
    List<TreePath> children = getChildren(path, 0, 1, monitor);

    if (children == null || children.isEmpty()) {
      return false;
    }
    return true;
  }

  @Override
  public TreePath getLastChild(TreePath path, IProgressMonitor monitor) {
    // Builds the full child list only to take its last element; null when there are no children.
    List<TreePath> children = getChildren(path, 0, Integer.MAX_VALUE, monitor);

    return (children == null || children.isEmpty()) ? null : children.get(children.size() - 1);
  }

  @Override
  public TreePath getEndTreePath(TreePath treePath, IProgressMonitor monitor) {
    if (monitor.isCanceled()) {
      return treePath;
    }

    // Walks down through last children until it reaches a leaf, returning the deepest last
    // descendant, or the path reached so far if the monitor is canceled.
    TreePath currentPath = treePath;
    List<TreePath> children = getChildren(currentPath, 0, Integer.MAX_VALUE,
        monitor);

    if (children == null || children.isEmpty()) {
      return currentPath;
    }

    while (children != null && !children.isEmpty()) {
      if (monitor.isCanceled()) {
        return currentPath;
      }

      currentPath = children.get(children.size() - 1);
      children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor);
    }

    return currentPath;
  }

  @Override
  public void clearModelCaches() {
    // nothing to clear here yet.

  }

  @Override
  public boolean hasInterpreterFailed() {
    // Unlike getChildren, which treats a missing contributor as an empty tree, the failure-flag
    // accessors throw.
    if (currentContributor == null) {
      throw new IllegalStateException("Contributor cannot be null!");
    }

    return currentContributor.hasInterpreterFailed();
  }

  @Override
  public void setHasInterpreterFailed(boolean isInterpreterProcessFailed) {
    if (currentContributor == null) {
      throw new IllegalStateException("Contributor cannot be null!");
    }

    currentContributor.setHasInterpreterFailed(isInterpreterProcessFailed);
  }

  @Override
  public List<Object> getTreeElementsForRoot(Object root) {
    List<Object> children = new ArrayList<>();

    if (factoryOverridesView == null) {
      return children;
    }

    // The model switches to the view's contributor only when it is a factory-overrides one;
    // otherwise the result is empty and the current contributor is kept.
    IXContributor xContributor = factoryOverridesView.getCurrentContributor();

    if (!(xContributor instanceof IXFactoryOverridesContributor)) {
      return children;
    }

    currentContributor = (IXFactoryOverridesContributor) xContributor;

    // A NullProgressMonitor is never canceled, so the walk always builds the whole tree eagerly.
    List<TreePath> rootTreePaths = getChildren(TreePath.TOP_DUMMY_TREE_PATH,
        0,
        Integer.MAX_VALUE,
        new NullProgressMonitor());

    for (TreePath rootTreePath : rootTreePaths) {
      DVTTreeElementWrapper rootWrapper = new DVTTreeElementWrapper(rootTreePath);
      computeChildrenForElement(rootWrapper);

      children.add(rootWrapper);
    }

    return children;
  }

  /**
   * Compute children for tree element recursively.
   * 
   * @param element tree element
   */
  private void computeChildrenForElement(DVTTreeElementWrapper element) {
    // Relies on each wrapper having been built from a TreePath. The recursion goes as deep as the
    // tree.
    List<TreePath> elementChildren = getChildren((TreePath) element.getRfElement(),
        0,
        Integer.MAX_VALUE,
        new NullProgressMonitor());

    if (elementChildren != null && !elementChildren.isEmpty()) {
      for (Object child : elementChildren) {
        DVTTreeElementWrapper elementWrapper = new DVTTreeElementWrapper(child);
        computeChildrenForElement(elementWrapper);

        element.addChild(elementWrapper);
      }
    }
  }

  @Override
  public boolean hasFactoryOverridesFilteredElements() {
    // True when at least one of the three hide preferences is on.
    if (!PrefConst.getFactoryOverridesViewVlogHideUnusedOverrides()
        && !PrefConst.getFactoryOverridesViewVlogHideChainOverrides()
        && !PrefConst.getFactoryOverridesViewVlogHideDirectOverrides()) {
      return false;
    }

    return true;
  }

  @Override
  public boolean isEmpty() {
    // Builds the whole tree just to test emptiness, and may replace the current contributor as a
    // side effect; the root argument is ignored.
    return getTreeElementsForRoot(null).isEmpty();
  }

}
