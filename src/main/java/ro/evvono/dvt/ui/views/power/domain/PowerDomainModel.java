/*
 * Serves the Power Domains tree on demand: getChildren asks PowerFormatContributor for the root
 * domains or for a node's children, and turns each requested one into a labelled child TreePath.
 * hasChildren, getLastChild and getEndTreePath are all built on getChildren, so each call
 * recomputes the children and nothing is cached. A cancelled monitor makes every query return an
 * empty result.
 */
package ro.evvono.dvt.ui.views.power.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * The model which contains methods to retrieve the requested elements from
 * Power Domain View.
 *
 */
public class PowerDomainModel implements IModel {

    /** Orders tree paths by parentage, then by their indices. */
    private final Comparator<TreePath> comparator = (o1, o2) -> {
        // Orders a parent before its descendants; other paths are compared index by index over
        // their common length, e.g. indices [0,2] against [0,5] gives 2-5 = -3, so the first sorts
        // earlier.
        if ((o1 == null) || (o2 == null) || o1.equals(o2)) {
            return 0;
        }

        if (TreePath.isParent(o1, o2)) {
            return -1;
        }
        if (TreePath.isParent(o2, o1)) {
            return 1;
        }

        int[] inds1 = o1.getIndices();
        int[] inds2 = o2.getIndices();

        for (int i = 0; i < Math.min(inds1.length, inds2.length); i++) {
            if (inds1[i] != inds2[i]) {
                return inds1[i] - inds2[i];
            }
        }

        return 0;
    };

    /** The project the view refers to. */
    private IProject project;

    /** The contributor which contains the logic about retrieving the data. */
    private PowerFormatContributor contributor;

    /**
     * Constructor of PowerDomainModel
     *
     * @param project The project the view refers to.
     * @param contributor The contributor which contains the logic about
     *            retrieving the data.
     */
    public PowerDomainModel(IProject project, PowerFormatContributor contributor) {
        this.project = project;
        this.contributor = contributor;
    }

    /**
     * Returns only the children whose positions fall in [childStartIndex, min(childEndIndex,
     * size)). Cancellation partway through throws away the children built so far and returns an
     * empty list.
     */
    @Override
    public List<TreePath> getChildren(TreePath treePath, int childStartIndex, int childEndIndex,
                                      IProgressMonitor monitor) {
        if (monitor.isCanceled()) {
            return Collections.<TreePath> emptyList();
        } else if ((project == null) || (treePath == null)) {
            return Collections.<TreePath> emptyList();
        }

        final List<TreePath> result = new ArrayList<>();
        List<Object> children = new ArrayList<>();

        // the top element
        if (treePath == TreePath.TOP_DUMMY_TREE_PATH) {
            children = contributor.getRootPowerDomains();
        } else {
            // Below the top, the contributor gets the whole TreePath, not just its element, and a
            // null from it means an invalid node or a cancelled request.
            children = contributor.getChildrenForElement(treePath, monitor);
        }

        if (children == null) {
            return result; // invalid element or canceled
        }

        for (int i = childStartIndex; i < Math.min(childEndIndex, children.size()); i++) {
            if (monitor.isCanceled()) {
                return Collections.<TreePath> emptyList();
            }

            Object dvtElementWrapper = children.get(i);

            String text = contributor.getText(dvtElementWrapper);
            TreePath child = TreePath.child(treePath, text, i, comparator);
            child.setElement(dvtElementWrapper);
            TreePath prevChild = (result.isEmpty()) ? null : result.get(result.size() - 1);

            // Two neighbouring children with equal paths would clash in the tree, so the later one
            // gets its index as a suffix; e.g. two "PD1" at indexes 3 and 4 make the second
            // "PD1@(4)@".
            if ((prevChild != null) && child.equals(prevChild, true)) {
                child.append("@(" + i + ")@");
            }
            result.add(child);
        }
        return result;
    }

    /**
     * Asks for the first child only, so the check reads at most one child instead of the whole
     * list.
     */
    @Override
    public Boolean hasChildren(TreePath treePath, IProgressMonitor monitor) {
        List<TreePath> children = getChildren(treePath, 0, 1, monitor);
        if ((children != null) && !children.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public TreePath getLastChild(TreePath treePath, IProgressMonitor monitor) {
        List<TreePath> children = getChildren(treePath, 0, Integer.MAX_VALUE, monitor);
        return ((children != null) && !children.isEmpty()) ? children.get(children.size() - 1)
            : null;
    }

    /**
     * Keeps stepping to the last child until it reaches a node with no children, which gives the
     * deepest last descendant; a node without children is returned as it is.
     */
    @Override
    public TreePath getEndTreePath(TreePath path, IProgressMonitor monitor) {
        TreePath currentPath = path;
        List<TreePath> children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor);
        if ((children == null) || children.isEmpty()) {
            return currentPath;
        }

        while ((children != null) && !children.isEmpty()) {
            currentPath = children.get(children.size() - 1);
            children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor);
        }

        return currentPath;
    }

    @Override
    public void clearModelCaches() {
        // Nothing to do
    }
}
