package ro.evvono.dvt.ui.views.power.domain;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.DVTSyntheticEvent;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;

/**
 * Helper class used for testing Power Domains View.
 *
 */
public class PowerDomainTestUtils implements ILazyTreeTestUtils {

    /** The lazy view which displays the Power Domains information. */
    private DVTLazyView lazyView;

    /** Constructor of PowerDomainTestUtils. */
    public PowerDomainTestUtils(DVTLazyView lazyTree) {
        lazyView = lazyTree;
    }

    @Override
    public IDVTLazyView getLazyView() {
        return lazyView;
    }

    /**
     * Tries to select the node with name equals to searchedInstanceName
     * from the Power Domain Viewer.
     *
     * @param searchedInstanceName The searched instance.
     * @param instanceCount The actual occurence of the searched element.
     * @return True if element was selected successfully and false otherwise.
     */
    @Override
    public boolean selectInLazyTree(String searchedInstanceName, int instanceCount) {
        Tree powerDomainTree = testGetViewTree();
        if (powerDomainTree == null) {
            return false;
        }

        TreeItem[] treeItems = powerDomainTree.getItems();
        if ((treeItems == null) || (treeItems.length == 0)) {
            return false;
        }

        // The counter is shared across the recursive search, so instanceCount picks the n-th match
        // in tree order.
        TreeItem searchedTreeItem = searchTreeItemInTree(treeItems, searchedInstanceName,
                                                         new AtomicInteger(instanceCount));
        if (searchedTreeItem == null) {
            // A missing node throws instead of returning false, so a test fails loudly; false is
            // only returned for an absent or empty tree.
            throw new RuntimeException("Unable to select non-existing node " + searchedInstanceName);
        }

        Object data = searchedTreeItem.getData();
        TreePath searchedPath = null;
        if (data instanceof TreePath) {
            searchedPath = (TreePath) data;
        }

        if (searchedPath == null) {
            throw new RuntimeException("Unable to select non-existing node " + searchedInstanceName);
        }

        powerDomainTree.setSelection(searchedTreeItem);
        // The model selection is set as well as the widget selection, so both stay in step.
        testSetSelection(searchedPath);
        powerDomainTree.showSelection();
        // The selection event is fired by hand because setSelection on the widget does not notify
        // listeners.
        powerDomainTree.notifyListeners(SWT.Selection, new DVTSyntheticEvent(true));

        return true;
    }

    @Override
    public Objection getObjection() {
        return Objection.POWER_DOMAIN;
    }

    /**
     * Test help method that gets the control parent in the PowerDomainView parent tree.
     *
     * @return The control parent of the Power Domain View.
     */
    public Composite testHelpGetControlParent() {
        // Assumes the view passed to the constructor is a PowerDomainView; any other view causes a
        // ClassCastException.
        return ((PowerDomainView) lazyView).testGetControlParent();
    }

}
