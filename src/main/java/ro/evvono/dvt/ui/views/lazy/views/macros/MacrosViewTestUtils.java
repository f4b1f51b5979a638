package ro.evvono.dvt.ui.views.lazy.views.macros;

import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTSyntheticEvent;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Base class for the MacrosView test utilities.
 */
@ForTestingOrDebuggingOnly
public class MacrosViewTestUtils implements ILazyTreeTestUtils {

  private IDVTLazyView lazyView;

  public MacrosViewTestUtils(IDVTLazyView lazyView) {
    this.lazyView = lazyView;
  }

  @Override
  public IDVTLazyView getLazyView() {
    return lazyView;
  }

  /**
   * Select a node from the tree
   * 
   * @param searchedElement
   *          The node's name.
   * @param num
   *          Not used.
   * @return True if the action has been performed, false otherwise.
   */
  @Override
  public boolean selectInLazyTree(String searchedElement, int num) {
    // The first path whose last segment equals the name wins, so duplicate names further down the
    // content are never selected.
    TreePath searchedPath = null;
    for (TreePath path : getViewContent()) {
      String instanceName = path.getLastSegment();
      if (instanceName != null && instanceName.equals(searchedElement)) {
        searchedPath = path;
        break;
      }
    }

    // A missing name throws instead of returning false, which lets the retry loop in
    // selectAndGoToMacro try again.
    if (searchedPath == null) {
      throw new RuntimeException("Unable to select non-existing node " + searchedElement);
    }

    Tree typesTree = getViewTree();
    if (typesTree == null) {
      return false;
    }

    // This walks the tree one segment at a time and descends into the children of each matched
    // item. For a path ["Defines", "FOO"], it matches "Defines" among the roots and then "FOO"
    // among its children.
    TreeItem[] treeItems = typesTree.getItems();
    TreeItem selection = null;
    for (String segment : searchedPath.getSegments()) {
      // This is reset for each segment, so if an intermediate segment is not found, the result
      // stays null even when an earlier level matched.
      selection = null;
      for (TreeItem item : treeItems) {
        Object itemData = item.getData();
        if (!(itemData instanceof TreePath)) {
          // Any item whose data is not a TreePath aborts the walk with false instead of skipping
          // that item.
          return false;
        }
        TreePath treePath = (TreePath) itemData;
        if (treePath.getLastSegment().equals(segment)) {
          treeItems = item.getItems();
          selection = item;
          break;
        }
      }
    }

    if (selection == null) {
      throw new RuntimeException("Unable to select non-existing node "
          + DVTStringUtil.join(searchedPath.getSegments(), "/"));
    }

    typesTree.setSelection(selection);
    // The lazy tree's own selection is set as well as the widget selection, because
    // getSelectedElement reads it from the lazy tree rather than from the SWT Tree.
    testSetSelection(searchedPath);
    typesTree.showSelection();
    // A synthetic selection event is sent so that listeners react as if the user had clicked the
    // item.
    typesTree.notifyListeners(SWT.Selection, new DVTSyntheticEvent(true));
    return true;
  }

  /**
   * Get a list with TreePath elements in the view.
   * 
   * @return The content of the view as a list of TreePath elements mapped to the UI components that represent them.
   */
  @Override
  public List<TreePath> getViewContent() {
    return getLazyTree().getViewContent();
  }

  @Override
  public LazyTree getLazyTree() {
    // Only the two macros view types are recognized. For any other view this returns null, and the
    // callers that dereference it would throw.
    if (lazyView instanceof MacrosView) {
      return ((MacrosView) lazyView).getLazyTree();
    } else if (lazyView instanceof QuickMacrosView) {
      return ((QuickMacrosView) lazyView).getLazyTree();
    }
    return null;

  }

  private Tree getViewTree() {
    return getLazyTree().getTree();
  }

  /**
   * Set current selection in the lazy tree for testing purpose.
   * 
   * @param selection
   *          The selected TreePath.
   */
  @Override
  public void testSetSelection(TreePath selection) {
    getLazyTree().testSetSelection(selection);
  }

  @Override
  public Objection getObjection() {
    return Objection.MACROS;
  }

  /**
   * 
   * @return The SashForm child that holds the Tree and the label control that displays instructions, feedback messages
   *         and other information..
   */
  public Control getControlParent() {
    LazyTree lazyTree = getLazyTree();
    if (lazyTree != null) {
      return lazyTree.getControlParent();
    }
    return null;
  }

  /**
   * 
   * @return A <code>Label</code> control that displays instructions, feedback messages and other information.
   */
  public Label getInfoLabel() {
    if (!(lazyView instanceof MacrosView)) {
      return null;
    }
    return ((MacrosView) lazyView).getInfoLabel();
  }

  /**
   * 
   * @return A <code>Label</code> control that informs that the content of the tree is filtered by some filter by not
   *         app specific (filters for closed projects or filters unrelated to the macros view) (usually '*' is
   *         displayed).
   */
  public Label getContentFilteredIndication() {
    if (!(lazyView instanceof MacrosView)) {
      return null;
    }
    return ((MacrosView) lazyView).getContentFilteredIndication();
  }

  /**
   * Get the root objects in the view tree.
   * 
   * @param instance_name
   *          Not used.
   * @return A list with the root nodes of the tree.
   */
  public Object getTreeRootElement(String instance_name) {
    if (lazyView instanceof MacrosView) {
      return ((MacrosView) lazyView).getTestRoots();
    } else if (lazyView instanceof QuickMacrosView) {
      return ((QuickMacrosView) lazyView).getTestRoots();
    }

    return null;
  }

  /**
   * 
   * @param textFilterId
   *          The UI filter to be returned, one of the filters used by <code>DVTQuickLazyView</code> and
   *          <code>DVTLazyView</code>.
   * @return The specified UI filter.
   */
  public Text getTextFilter(String textFilterId) {
    if (!(lazyView instanceof MacrosView)) {
      return null;
    }
    return ((MacrosView) lazyView).getTextFilter(textFilterId);
  }

  /**
   * 
   * @return The label provider object used to display the elements (<code>DVTLabelProviderProxy</code> type).
   */
  public LabelProvider getTreeLabelProvider() {
    if (!(lazyView instanceof MacrosView)) {
      return null;
    }
    MacrosView lazyTypesView = (MacrosView) lazyView;
    if (!(lazyTypesView.getLabelProvider() instanceof DVTLabelProviderProxy)) {
      return null;
    }
    return (DVTLabelProviderProxy<?>) lazyTypesView.getLabelProvider();
  }

  /**
   * Only reflection named elements and CDT macro wrappers count as navigable. Any other node, such
   * as a category, gives null.
   */
  private Object getSelectedElement() {
    TreePath selection = getLazyTree().getSelection();
    if (selection == null || selection.getElement() == null) {
      return null;
    } else if (selection.getElement() instanceof IRfNamedElement
        || selection.getElement() instanceof CDTMacroWrapper) {
      return selection.getElement();
    } else {
      return null;
    }
  }

  /**
   * The default retry timeout is 5000, in the same units that TestHelper.SYNCER.getWithRetry
   * expects.
   */
  public boolean selectAndGoToMacro(String searchedElement, int num) {
    return selectAndGoToMacro(searchedElement, num, 5000);
  }

  public boolean selectAndGoToMacro(String searchedElement, int num, long timeout) {
    // Each attempt repeats search, select and reset. A RuntimeException, such as the one for a
    // node that is not found yet, causes a retry until the timeout runs out.
    return TestHelper.SYNCER.getWithRetry(timeout, () -> {

      search(searchedElement);

      selectInLazyTree(searchedElement, num);

      Object selectedElement = getSelectedElement();

      // The search is cleared before navigating, so the tree filter does not stay applied when
      // this method returns.
      resetSearch();

      if (selectedElement != null) {
        RfMixedLangManager.getInstance().gotoElement(getLazyView().getProject(), selectedElement);
        return true;
      } else {
        return false;
      }

    }, RuntimeException.class);
  }
}
