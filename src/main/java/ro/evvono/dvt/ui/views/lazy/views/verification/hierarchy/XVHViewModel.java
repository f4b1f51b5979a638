package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Lazy verification-hierarchy model whose tree content comes from the contributor returned by
 * XViewsUtils; with no contributor every request yields an empty list.
 */
public class XVHViewModel extends LazyVHModel {

    /**
     * Constructor of ViewModel.
     *
     * @param project The project the view refers to.
     * @param historyItem The history item the view refers to.
     * @param verificationHierarchyView The lazy view in which the instance
     *            hierarchy is displayed.
     * @param isAlphabeticalSort Boolean value which suggests if elements
     *            are sorted alphabetically.
     * @param showPrependPackage Used for instance view for packageName::instaneName.
     */
    public XVHViewModel(IProject project, HistoryItem historyItem,
                        IRfFilterableTreeAccessor verificationHierarchyView, boolean isAlphabeticalSort,
                        boolean showPrependPackage) {
        super(project, historyItem, verificationHierarchyView, isAlphabeticalSort,
              showPrependPackage, false);
        // The contributor is reset on every new model so no state from a previous view survives;
        // it may be null, which getChildren treats as "no children".
        currentContributor = XViewsUtils.getXVHContributor();
        if (currentContributor != null) {
            currentContributor.resetState();
        }
    }


    /**
     *
     * Retrieves the children for the element specified by treePath.
     *
     * Start and end indexes indicate an interval of children that must be
     * retrieved. Indexes start from 0. startIndex is inclusively and endIndex is
     * exclusively
     *
     *
     * @param treePath The parent element.
     * @param childStartIndex Start index of children that must be returned.
     * @param childEndIndex End index of children that must be returned,
     *            exclusively.
     * @param monitor The progress monitor used for cancellation.
     * @return A list with Children that fits into [startIndex, endIndex).
     */
    @Override
    public List<TreePath> getChildren(TreePath treePath, int childStartIndex, int childEndIndex,
                                      IProgressMonitor monitor) {
        // Cancellation is checked first so a cancelled request never touches the contributor.
        if (monitor.isCanceled()) {
            return Collections.emptyList();
        } else if ((project == null) || (treePath == null)) {
            return Collections.<TreePath> emptyList();
        }

        final List<TreePath> result = new ArrayList<>();

        // Checked after the project and path guards; a null contributor gives an empty tree, not
        // an exception.
        if (currentContributor == null) {
            return Collections.<TreePath> emptyList();
        }

        // the top element
        if (treePath == TreePath.TOP_DUMMY_TREE_PATH) {
            String testName = null;
            if (lazyView instanceof VerificationHierarchyView) {
                VerificationHierarchyView vhView = (VerificationHierarchyView) lazyView;
                testName = vhView.getTestName();
            }

            // The test name is only known for a VerificationHierarchyView; other lazy views pass
            // null.
            TreePath child = currentContributor.createRootTreePath(topElement, treePath,
                                                                   isPrependPackage, testName, monitor);
            // A dummy node stands in for a missing root, so the top level always has exactly one
            // child.
            if (child == null) {
                child = AbstractTreeIterator.getDummyOperatioNode(null);
            }

            result.add(child);
            return result;
        } else if (isRecursiveNode(treePath)) {
            TreePath recurrenceNode = TreePath.child(treePath,
                                                     DummyElement.RECURRENCE_NODE.getName(), 0);
            recurrenceNode.setElement(DummyElement.RECURRENCE_NODE);
            return Collections.singletonList(recurrenceNode);
        }

        // Get element corresponding to current tree element
        Object element = treePath.getElement();

        // Dummy elements are leaves.
        if (element instanceof DummyElement) {
            return result;
        }

        List<Object> children = currentContributor.getChildrenForElement(element, lazyView,
                                                                         isPrependPackage, isAlphabeticalSort, isAlphabeticalSort,
                                                                         project, monitor);
        if (children == null) {
            return result; // invalid element or canceled
        }
        // The range is clamped to the real child count, so callers may pass Integer.MAX_VALUE as
        // the end index; a start past the end yields an empty list.
        for (int i = childStartIndex; i < Math.min(childEndIndex, children.size()); i++) {
            if (monitor.isCanceled()) {
                return Collections.emptyList();
            }

            Object dvtElementWrapper = children.get(i);

            String text = currentContributor.getText(dvtElementWrapper, treePath);
            // The absolute index i is stored in the path, so paths stay stable whatever window was
            // requested.
            TreePath child = TreePath.child(treePath, text, i, fLexicalSorter);
            child.setElement(dvtElementWrapper);
            TreePath prevChild = (result.isEmpty()) ? null : result.get(result.size() - 1);

            // Neighbours that compare equal get their index appended, e.g. a second "clk" at index
            // 3 becomes "clk@(3)@", which keeps sibling paths distinct. Only adjacent duplicates
            // are caught.
            if (child.equals(prevChild, true)) {
                child.append("@(" + i + ")@");
            }
            result.add(child);
        }
        return result;
    }

    /**
     * Returns wrappers for the root elements of the hierarchy, with their
     * children already computed.
     *
     * @param root Root elements.
     * @return The wrapped root elements.
     */
    @Override
    public List<Object> getTreeElementsForRoot(Object root) {
        List<Object> children = new ArrayList<>();
        if (!(lazyView instanceof VerificationHierarchyView)) {
            return children;
        }

        VerificationHierarchyView vhView = (VerificationHierarchyView) lazyView;
        // The contributor is taken from the view here, replacing the one chosen in the
        // constructor; a non-VerificationHierarchyView returns before this and yields an empty
        // list.
        currentContributor = vhView.getCurrentContributor();

        // All root paths are fetched eagerly with a progress monitor that is never cancelled.
        List<TreePath> rootTreePaths = getChildren(TreePath.TOP_DUMMY_TREE_PATH, 0, Integer.MAX_VALUE,
                                                   new NullProgressMonitor());

        for (TreePath rootTreePath : rootTreePaths) {
            DVTTreeElementWrapper rootWrapper = new DVTTreeElementWrapper(rootTreePath);
            // Children are computed before the wrapper is returned, as the contract of this method
            // promises.
            computeChildrenForElement(rootWrapper);
            children.add(rootWrapper);
        }

        return children;
    }

}
