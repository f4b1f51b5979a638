/*
 * Confines design-hierarchy navigation to the subtree under the top tree path given to the
 * constructor. Each query turns that top path into an ElementPath and asks the project's ELManager
 * memory for the subtree. Next-instance lookups are bounded by the instance in that subtree map's
 * first entry, and previous-instance lookups start at the top path, so iteration runs between
 * those two points. The element count is computed once and kept in numOfTotalElements until
 * resetNumOfElements sets it back to -1.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.DVTViewManagerCommon;
import ro.evvono.dvt.ui.views.lazy.tree.ElTreeIteratorConfig;
import ro.evvono.dvt.ui.views.lazy.tree.LazyELTrimModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;

public class LazyELTrimDesignHierarchy extends LazyELTrimModel {

  /**
   * Cached element count; -1 means not yet computed, and any value from 0 up is returned directly.
   */
  private long numOfTotalElements = -1;

  /**
   * True only when a non-null project has GUI filters for the design hierarchy view.
   */
  private boolean hasContentFilters;

  public LazyELTrimDesignHierarchy(TreePath topTP, IProject project) {
    super(topTP, project);
    hasContentFilters = (project != null) && DVTViewManagerCommon.hasGuiFilters(project, ViewSet.ViewName.DESIGN_HIERARCHY);
  }

  @Override
  public TreePath getElEndTreePath(TreePath startTreePath, IProgressMonitor monitor) {
    if (monitor.isCanceled()) {
      return null;
    }

    // Without an ElementPath for the top there is no subtree to bound the tree, so no end exists.
    ElementPath topElPath = TreePathUtils.getElementPathFromTreePath(getTopTreePath());
    if (topElPath == null) {
      return null;
    }

    IProject curProject = getProject();
    if (curProject == null || monitor.isCanceled()) {
      return null;
    } else {
      RfMixedLangProject mixedLangProj = RfMixedLangManager.getInstance().getRfMixedLangProject(curProject, false);
      if (mixedLangProj == null) {
        return null;
      }

      ELManager elManager = mixedLangProj.getELManager();
      if (elManager == null) {
        return null;
      }

      Map<ElementPath, ELInstance> subtreeOf = elManager.getMemory().subtreeOf(topElPath, true);
      if (subtreeOf == null || subtreeOf.isEmpty()) {
        return null;
      }

      Set<Map.Entry<ElementPath, ELInstance>> subtreeSet = subtreeOf.entrySet();
      if (subtreeSet == null) {
        return null;
      }

      Iterator<Map.Entry<ElementPath, ELInstance>> subtreeIter = subtreeSet.iterator();
      if (subtreeIter == null) {
        return null;
      }
      // Only the first entry is read; the emptiness check above guarantees next() has an element.
      Map.Entry<ElementPath, ELInstance> subtreeEntry = subtreeIter.next();
      if (subtreeEntry == null) {
        return null;
      }
      ELInstance lastInst = subtreeEntry.getValue();

      //FIXME: compute key of last el (ie call getElNextInstances until the last element)
      return TreePathUtils.getTreePathFromELInstance(getTopTreePath(), lastInst, elManager, true, monitor);
    }

  }

  @Override
  public TreePath getFirstChildOfPath(TreePath parentPath, IProgressMonitor monitor) {
    if (monitor.isCanceled()) {
      return null;
    }

    IProject curProject = getProject();
    if (curProject == null) {
      return null;
    }

    RfMixedLangProject mixedLangProj = RfMixedLangManager.getInstance().getRfMixedLangProject(curProject, false);
    if (mixedLangProj == null) {
      return null;
    }

    ELManager manager = mixedLangProj.getELManager();
    if (manager == null) {
      return null;
    }

    ElementPath topElPath = TreePathUtils.getElementPathFromTreePath(getTopTreePath());
    if (topElPath == null) {
      return null;
    }

    ElementPath parentPathEl = TreePathUtils.getElementPathFromTreePath(parentPath);

    // The dummy top maps to the root computed for the project with arguments false and true, not
    // to a child of the top path.
    if (parentPath == TreePath.TOP_DUMMY_TREE_PATH) {
      return LazyDHUtils.getInstance().computeTreeRootForElab(curProject, false, true);
    }
    // A parent outside the top subtree gets no children.
    if (!topElPath.isPrefixOf(parentPathEl)) {
      // TODO: Log details about this.
      return null;
    }

    // The candidates come from getElNextInstances, so they already stop at the subtree's bound.
    Map<ElementPath, ELInstance> nextInst = getElNextInstances(
        TreePathUtils.getElementPathFromTreePath(parentPath), manager, null, monitor);
    if (nextInst == null || nextInst.isEmpty()) {
      return null;
    }

    // Uses the first entry as the first child only when it lies below the parent.
    ElementPath firstChildKey = nextInst.keySet().iterator().next();
    if (!parentPathEl.isPrefixOf(firstChildKey)) {
      return null;
    }
    ELInstance firstChild = nextInst.get(firstChildKey);
    return TreePathUtils.getTreePathFromELInstance(parentPath, firstChild, manager, true, monitor);
  }

  @Override
  public Map<ElementPath, ELInstance> getElNextInstances(ElementPath elementPath, ELManager elManager,
      ElTreeIteratorConfig itrConfig, IProgressMonitor monitor) {
    if (monitor.isCanceled()) {
      return null;
    }

    ElementPath topElPath = TreePathUtils.getElementPathFromTreePath(getTopTreePath());
    if (topElPath == null) {
      return null;
    }

    // The subtree is fetched again on each call to find the upper bound of the range.
    Map<ElementPath, ELInstance> subtreeOf = elManager.getMemory().subtreeOf(topElPath, true);
    if (subtreeOf == null || subtreeOf.isEmpty()) {
      return null;
    }

    Set<Map.Entry<ElementPath, ELInstance>> subtreeSet = subtreeOf.entrySet();
    if (subtreeSet == null) {
      return null;
    }

    Iterator<Map.Entry<ElementPath, ELInstance>> subtreeIter = subtreeSet.iterator();
    if (subtreeIter == null) {
      return null;
    }
    // The emptiness check above guarantees this first entry exists.
    Map.Entry<ElementPath, ELInstance> subtreeEntry = subtreeIter.next();
    if (subtreeEntry == null) {
      return null;
    }
    ELInstance lastInst = subtreeEntry.getValue();

    // Covers from after elementPath up to the subtree's last instance, included, so navigation
    // never leaves the subtree.
    return elManager.getMemory().subMap(elementPath, false, lastInst.getHierarchyPath(), true, false);
  }

  @Override
  public Map<ElementPath, ELInstance> getElPrevInstances(ElementPath elementPath, ELManager elManager,
      ElTreeIteratorConfig itrConfig, IProgressMonitor monitor) {
    if (monitor.isCanceled()) {
      return null;
    }

    ElementPath topElPath = TreePathUtils.getElementPathFromTreePath(getTopTreePath());
    if (topElPath == null) {
      return null;
    }

    // At the top itself there is nothing earlier within the subtree.
    if (topElPath.equals(elementPath)) {
      return null;
    }

    // Range runs from the top path, included, to elementPath, included, so backward navigation
    // stops at the subtree root.
    return elManager.getMemory().subMap(topElPath, true, elementPath, true, true);
  }

  @Override
  public long getNumberOfElements() {
    if (numOfTotalElements >= 0) {
      return numOfTotalElements;
    }

    // getProject() is passed straight through, even when it is null.
    RfMixedLangProject rfMixedProj = RfMixedLangManager.getInstance().getRfMixedLangProject(getProject(), false);
    if (rfMixedProj == null) {
      return 0;
    }

    ELManager manager = rfMixedProj.getELManager();
    if (manager == null) {
      return 0;
    }

    ElementPath topElPath = TreePathUtils.getElementPathFromTreePath(getTopTreePath());

    // Adds one to a positive count, so 4 instances below the top give 5, while 0 stays 0.
    int toReturn = manager.getMemory().numOfInstancesInSubtreeOf(topElPath, true);
    if (toReturn > 0) {
      toReturn++;
    }

    // A count of 0 is cached too, so an empty subtree is not counted again until
    // resetNumOfElements.
    numOfTotalElements = toReturn;
    return toReturn;
  }

  @Override
  public void resetNumOfElements() {
    numOfTotalElements = -1;
  }

  /**
   * Does nothing, so the superclass clearing is skipped and numOfTotalElements keeps its value.
   */
  @Override
  public void clearModelCaches() {
  }
}
