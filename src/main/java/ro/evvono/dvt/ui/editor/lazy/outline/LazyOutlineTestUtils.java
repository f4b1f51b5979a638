package ro.evvono.dvt.ui.editor.lazy.outline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.DVTSyntheticEvent;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * A class containing test utilities for this view.
 *
 * @see ILazyTreeTestUtils
 */
@ForTestingOrDebuggingOnly
public class LazyOutlineTestUtils implements ILazyTreeTestUtils {

  private IDVTLazyView view;

  public LazyOutlineTestUtils(IDVTLazyView view) {
    this.view = view;
  }

  @Override
  public IDVTLazyView getLazyView() {
    return view;
  }

  /**
   * Gets the outline model.
   *
   * @return the outline model
   */
  public IModel getModel() {
    return (IModel) view.getModel(IModel.class);
  }

  @Override
  public boolean selectInLazyTree(String name, int num) {

    TreePath path = null;
    LazyTree lazyTree = getLazyView().getLazyTree();

    // The first visible path whose last segment equals the name is used, so num is ignored and a
    // later duplicate cannot be chosen.
    for (TreePath pth : lazyTree.getViewContent()) {
      String instanceName = pth.getLastSegment();
      if (instanceName != null && instanceName.equals(name)) {
        path = pth;
        break;
      }
    }

    if (path == null) {
      throw new RuntimeException("Unable to select non-existing node " + name);
    }

    Tree t = lazyTree.getTree();
    if (t == null) {
      return false;
    }

    // select the path
    TreeItem[] its = t.getItems();
    TreeItem sel = null;

    // Walks the SWT items segment by segment; a segment with no match clears sel, which ends up as
    // an error below.
    for (String seg : path.getSegments()) {
      sel = null;
      for (TreeItem p : its) {
        Object data = p.getData();
        // Any item without TreePath data, such as one not yet populated, aborts the selection with
        // false.
        if (!(data instanceof TreePath)) {
          return false;
        }
        if (((TreePath) data).getLastSegment().equals(seg)) {
          its = p.getItems();
          sel = p;
          break;
        }
      }
    }

    if (sel == null) {
      throw new RuntimeException("Unable to select non-existing node " + DVTStringUtil.join(path.getSegments(), "/"));
    }

    t.setSelection(sel);
    // Both the SWT selection and the lazy tree's own selection are set before listeners are
    // notified, so handlers see the same selection.
    lazyTree.testSetSelection(path);
    t.showSelection();
    // The synthetic event lets listeners tell a test-driven selection from a user action.
    t.notifyListeners(SWT.Selection, new DVTSyntheticEvent(true));
    return true;
  }

  @Override
  public Objection getObjection() {
    return view.getObjection();
  }

  /**
   * Utility method used by tests to retrieve lower-level testing data from the
   * internal model.
   *
   * @return a list of {@link IDVTElementWrapper wrappers}
   */
  public List<IDVTElementWrapper> testGetWrapperData() {
    return testGetWrapperDataInteral(TreePath.TOP_DUMMY_TREE_PATH);
  }

  /**
   * Builds the nested list of wrappers for a given tree path and calls itself
   * recursively until all the nested tree paths are converted to wrappers.
   *
   * @param path
   *          the enclosing tree path
   * @return the list of wrappers that contain the sublevels of trees and elements
   *         contained by the tree
   */
  private List<IDVTElementWrapper> testGetWrapperDataInteral(TreePath path) {
    ILazyOutlineModel model = ((ILazyOutlineModel) view.getModel(IModel.class));
    // A null monitor is passed, so the walk cannot be cancelled and covers the whole tree.
    if (!model.hasChildren(path, null)) {
      return Collections.emptyList();
    }

    List<TreePath> children = model.getChildren(path, 0, Integer.MAX_VALUE, null);
    List<IDVTElementWrapper> result = new ArrayList<IDVTElementWrapper>();

    for (TreePath child : children) {
      // Each wrapper is new and holds the path element, independent of any wrappers the model
      // made.
      IDVTElementWrapper wrapper = new DVTTreeElementWrapper(child.getElement());
      if (model.hasChildren(child, null)) {
        wrapper.addChildren(testGetWrapperDataInteral(child));
      }
      result.add(wrapper);
    }
    return result;
  }
}
