/*
 * Gives tests access to a Verification Hierarchy lazy view: its tree, label provider, contributor,
 * ports view and content. Most accessors return null unless the wrapped view is a
 * VerificationHierarchyView. getViewContent and getViewTree go through getLazyTree without a
 * check, so they need such a view. selectInLazyTree finds a path by its last segment in the tree's
 * content. It then walks the SWT tree items one segment per level, selects the matching item, and
 * fires a synthetic selection event so that listeners react as they would to a user's click.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.DVTSyntheticEvent;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.utils.DVTStringUtil;

@ForTestingOrDebuggingOnly
public class LazyVerificationHierarchyTestUtils implements ILazyTreeTestUtils {

  private IDVTLazyView lazyView;

  public LazyVerificationHierarchyTestUtils(final IDVTLazyView lazyView) {
    this.lazyView = lazyView;
  }

  @Override
  public List<TreePath> getViewContent() {
    return getLazyTree().getViewContent();
  }

  @Override
  public LazyTree getLazyTree() {
    // Any other kind of view gives null, and callers such as getViewContent then fail on that
    // null.
    if (!(lazyView instanceof VerificationHierarchyView)) {
      return null;
    }

    return ((VerificationHierarchyView) lazyView).getLazyTree();
  }

  public DVTBaseLabelProvider getTreeLabelProvider() {
    if (!(lazyView instanceof VerificationHierarchyView)) {
      return null;
    }

    final VerificationHierarchyView lazyVHView = (VerificationHierarchyView) lazyView;

    // Returns null when the view's label provider is some other type, so callers can check for it.
    if (!(lazyVHView.getLabelProvider() instanceof DVTBaseLabelProvider)) {
      return null;
    }

    return (DVTBaseLabelProvider) lazyVHView.getLabelProvider();
  }

  public IVHViewContributor getCurrentContributor() {
    if (!(lazyView instanceof VerificationHierarchyView)) {
      return null;
    }

    final VerificationHierarchyView lazyVHView = (VerificationHierarchyView) lazyView;
    return lazyVHView.getCurrentContributor();
  }

  @Override
  public IDVTLazyView getLazyView() {
    return lazyView;
  }

  public Control getControlParent() {
    if (!(lazyView instanceof VerificationHierarchyView)) {
      return null;
    }

    return ((VerificationHierarchyView) lazyView).getTestControlParent();
  }

  @Override
  public Objection getObjection() {
    // Identifies this helper as belonging to the Verification Hierarchy objection.
    return Objection.VERIFICATION_HIERARCHY;
  }

  private Tree getViewTree() {
    return getLazyTree().getTree();
  }

  @Override
  public boolean selectInLazyTree(final String searchedElement, final int num) {
    TreePath searchedPath = null;
    // The first content path whose last segment equals the searched name is used. If no path
    // matches, the method throws instead of returning false.
    for (TreePath path : getViewContent()) {
      final String instanceName = path.getLastSegment();

      if (instanceName != null && instanceName.equals(searchedElement)) {
        searchedPath = path;
        break;
      }
    }

    if (searchedPath == null) {
      throw new RuntimeException("Unable to select non-existing node " + searchedElement);
    }

    final Tree vhTree = getViewTree();

    // A missing SWT tree gives false, unlike a missing path, which throws.
    if (vhTree == null) {
      return false;
    }

    // walk down the tree items, matching one path segment per level
    TreeItem[] treeItems = vhTree.getItems();
    TreeItem selection = null;
    // At each level, the first item whose TreePath ends with the current segment becomes the
    // selection, and its children become the next level to search.
    for (final String segment : searchedPath.getSegments()) {
      selection = null;
      for (final TreeItem candidate : treeItems) {
        final Object data = candidate.getData();
        // An item that does not carry a TreePath ends the search with false.
        if (!(data instanceof TreePath)) {
          return false;
        }
        if (((TreePath) data).getLastSegment().equals(segment)) {
          treeItems = candidate.getItems();
          selection = candidate;
          break;
        }
      }
    }

    // If the last segment matched no item, the exception message shows the whole path joined with
    // "/".
    if (selection == null) {
      throw new RuntimeException("Unable to select non-existing node "
          + DVTStringUtil.join(searchedPath.getSegments(), "/"));
    }

    vhTree.setSelection(selection);

    testSetSelection(searchedPath);
    vhTree.showSelection();

    // Firing SWT.Selection makes the view's own selection listeners run, as they would after a
    // user's click.
    vhTree.notifyListeners(SWT.Selection, new DVTSyntheticEvent(true));

    return true;
  }

  public List<Object> getTreeElementsForRoot(Object root) {
    if (!(lazyView instanceof VerificationHierarchyView)) {
      return null;
    }

    return ((VerificationHierarchyView) lazyView).getTreeElementsForRoot(root);
  }

  /**
   * Used for testing, to update the ports view using the given element.
   *
   * @param element selected element.
   */
  public void updadePortsViewUsingElement(final TreePath element) {
    if (!(lazyView instanceof VerificationHierarchyView)) {
      return;
    }

    // Asks the hierarchy view for its ports view and refreshes it from the given path. The second
    // argument is passed as null, and the view's current language kind is passed along.
    final VerificationHierarchyPortsView portsView = ((VerificationHierarchyView) lazyView).testHelpGetPortsView();

    portsView.updatePortsUsingTreePath(element, null, ((VerificationHierarchyView) lazyView).getCurrentLanguageKind());
  }

  public List<Object> getVisibleContent() {
    if (!(lazyView instanceof VerificationHierarchyView)) {
      return null;
    }

    // Returns a new list holding the tree's current content, or an empty list when there is none.
    final LazyTree lazyTree = lazyView.getLazyTree();

    if (lazyTree.getViewContent() != null) {
      return new ArrayList<Object>(lazyTree.getViewContent());
    } else {
      return Collections.emptyList();
    }

  }
}
