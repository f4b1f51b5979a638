/*
 * Shows the whole elaborated design hierarchy of one project as a lazily walked tree. Each query
 * gets the project's ELManager through RfMixedLangManager and reads its memory: nextOf and prevOf
 * give the neighbouring instances. Children are the next instances whose keys extend the parent
 * path by exactly one segment. The dummy top path is mapped to a root computed by LazyDHUtils, and
 * the total instance count is cached until resetNumOfElements.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.DVTViewManagerCommon;
import ro.evvono.dvt.ui.views.lazy.tree.ElTreeIteratorConfig;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;

public class LazyElDesignHierarchyModel extends AbstractElDesignHierarchyModel {

  /**
   * Project whose elaboration is shown; when it is null, the path and child queries return null.
   */
  private IProject project;

  /**
   * Cached total; -1 means it must be recounted.
   */
  private long numOfTotalElements = -1;

  private boolean hasContentFilters;

  public LazyElDesignHierarchyModel(IProject project) {
    super();
    this.project = project;
    hasContentFilters = (project != null) && DVTViewManagerCommon.hasGuiFilters(project, ViewSet.ViewName.DESIGN_HIERARCHY);
  }

  @Override
  public TreePath getElEndTreePath(TreePath startTreePath, IProgressMonitor monitor) {
    if (project == null || monitor.isCanceled()) {
      return null;
    } else {
      RfMixedLangProject rfMixedProj = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
      if (rfMixedProj == null) {
        return null;
      }

      ELManager elManager = rfMixedProj.getELManager();
      if (elManager == null) {
        return null;
      }

      TreePath baseTP = startTreePath;
      // From the dummy top, the start becomes the computed root, whose first argument is true only
      // with more than one top design; two tops, for example, give computeTreeRootForElab(project,
      // true, false).
      if (baseTP == TreePath.TOP_DUMMY_TREE_PATH) {
        List<IRfDesignElement> topDesigns = elManager.getTopDesigns(false);
        if (topDesigns == null || topDesigns.isEmpty()) {
          return null;
        } else if (topDesigns.size() == 1) {
          startTreePath = LazyDHUtils.getInstance().computeTreeRootForElab(project, false, false);
        } else {
          startTreePath = LazyDHUtils.getInstance().computeTreeRootForElab(project, true, false);
        }
      }

      // The instance in the first entry of the subtree under the start becomes the end of the
      // tree.
      Map<ElementPath, ELInstance> subtree = elManager.getMemory()
          .subtreeOf(TreePathUtils.getElementPathFromTreePath(startTreePath), true);
      if (subtree == null || subtree.isEmpty()) {
        return null;
      }

      Set<Map.Entry<ElementPath, ELInstance>> entrySet = subtree.entrySet();
      if (entrySet == null) {
        return null;
      }

      Iterator<Map.Entry<ElementPath, ELInstance>> iterator = entrySet.iterator();
      if (iterator == null) {
        return null;
      }

      // A non-empty map guarantees this first entry exists.
      Map.Entry<ElementPath, ELInstance> next = iterator.next();
      if (next == null) {
        return null;
      }

      ELInstance last = next.getValue();

      return TreePathUtils.getTreePathFromELInstance(null, last, elManager, false, monitor);
    }

  }

  @Override
  public TreePath getFirstChildOfPath(TreePath parentPath, IProgressMonitor monitor) {
    if (project == null) {
      return null;
    }

    RfMixedLangProject rfMixedProj = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
    if (rfMixedProj == null) {
      return null;
    }

    ELManager manager = rfMixedProj.getELManager();
    if (manager == null) {
      return null;
    }

    // The dummy top always uses arguments false and false here, whatever the number of top
    // designs, unlike getElEndTreePath.
    if (parentPath == TreePath.TOP_DUMMY_TREE_PATH) {
      return LazyDHUtils.getInstance().computeTreeRootForElab(project, false, false);
    } else {
      // TODO: for performance improvement do this only once !
      ElementPath parentPathEL = TreePathUtils.getElementPathFromTreePath(parentPath);

      Map<ElementPath, ELInstance> nextInst = getElNextInstances(parentPathEL, manager, null, monitor);
      if (nextInst == null || nextInst.isEmpty()) {
        return null;
      }

      // The first next instance counts as a child only if the parent prefixes it and it is exactly
      // one segment longer; for example, a 2-segment parent accepts a 3-segment key it prefixes
      // but rejects a 4-segment one.
      ElementPath firstChildKey = nextInst.keySet().iterator().next();

      if (!parentPathEL.isPrefixOf(firstChildKey) || firstChildKey.length() != parentPathEL.length() + 1) {
        // No children exists
        return null;
      }

      ELInstance firstChild = nextInst.get(firstChildKey);

      return TreePathUtils.getTreePathFromELInstance(parentPath, firstChild, manager, false, monitor);
    }

  }

  /**
   * Collects the direct children of a parent by scanning every instance after it, keeping keys
   * exactly one segment longer. It returns null rather than an empty list when there is no
   * project, no manager or no following instance. A NullProgressMonitor is used, so this scan
   * cannot be cancelled.
   */
  public List<TreePath> getAllChildrenOfPath(TreePath parentPath) {
    if (project == null) {
      return null;
    }

    RfMixedLangProject rfMixedProj = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
    if (rfMixedProj == null) {
      return null;
    }

    ELManager manager = rfMixedProj.getELManager();
    if (manager == null) {
      return null;
    }

    ElementPath parentPathEl = TreePathUtils.getElementPathFromTreePath(parentPath);
    Map<ElementPath, ELInstance> nextInst = getElNextInstances(parentPathEl, manager, null,
        new NullProgressMonitor());
    if (nextInst == null || nextInst.isEmpty()) {
      return null;
    }

    List<TreePath> toReturn = new ArrayList<TreePath>();

    for (Map.Entry<ElementPath, ELInstance> nextInstElement : nextInst.entrySet()) {
      if (nextInstElement.getKey().length() != parentPathEl.length() + 1) {
        continue;
      }

      // For an empty parent path the prefix test is skipped, so every 1-segment key is taken as a
      // top-level child.
      if (parentPathEl.length() > 0) {
        if (!parentPathEl.isPrefixOf(nextInstElement.getKey())) {
          continue;
        }
      }

      // The path is built from the key's segments alone and labelled with the instance
      // description.
      TreePath element = TreePath.of(null, nextInstElement.getKey().getSegments(), null);
      element.setElement(nextInstElement.getValue().getDescription());
      toReturn.add(element);
    }

    return toReturn;
  }

  @Override
  public Map<ElementPath, ELInstance> getElNextInstances(ElementPath elementPath, ELManager elManager,
      ElTreeIteratorConfig itrConfig, IProgressMonitor monitor) {
    // The manager is checked before the monitor, so a null manager returns null even when the
    // monitor is not cancelled.
    if (elManager == null) {
      return null;
    }

    if (monitor.isCanceled()) {
      return null;
    }

    // Unlike the subtree-trimmed model, the following instances are not bounded here.
    return elManager.getMemory().nextOf(elementPath);
  }

  @Override
  public Map<ElementPath, ELInstance> getElPrevInstances(ElementPath elementPath, ELManager elManager,
      ElTreeIteratorConfig itrConfig, IProgressMonitor monitor) {
    if (elManager == null) {
      return null;
    }

    if (monitor.isCanceled()) {
      return null;
    }

    return elManager.getMemory().prevOf(elementPath);
  }

  @Override
  public long getNumberOfElements() {
    if (numOfTotalElements >= 0) {
      return numOfTotalElements;
    }

    RfMixedLangProject rfMixedProj = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
    if (rfMixedProj == null) {
      return 0;
    }

    ELManager manager = rfMixedProj.getELManager();
    if (manager == null) {
      return 0;
    }

    // Passing null counts the whole memory; unlike the trimmed model, no one is added.
    int toReturn = manager.getMemory().numOfInstancesInSubtreeOf(null, true);

    numOfTotalElements = toReturn;
    return toReturn;
  }

  @Override
  public void resetNumOfElements() {
    numOfTotalElements = -1;
  }
}
