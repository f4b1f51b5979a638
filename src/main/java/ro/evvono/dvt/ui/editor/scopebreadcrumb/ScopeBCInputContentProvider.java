/*
 * Gives the breadcrumb bar its tree structure. The utilities are looked up from the viewer's
 * editor on each call, and the inherited bcInput holds the ordered segments. hasChildren decides
 * whether a segment offers a drop-down. getParent walks back through bcInput to the nearest
 * segment that should be shown, and it can call hasChildren on that parent to decide whether the
 * parent is hidden.
 */
package ro.evvono.dvt.ui.editor.scopebreadcrumb;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.BCInputContentProvider;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;

public class ScopeBCInputContentProvider extends BCInputContentProvider {

    private ScopeBreadcrumbViewer breadcrumbViewer;

    ScopeBCInputContentProvider(ScopeBreadcrumbViewer viewer) {
        this.breadcrumbViewer = viewer;
    }

    /**
     * Anything other than a breadcrumb element, a missing utilities object, a null or empty child
     * list, or a thrown error all yield false.
     */
    @Override
    public boolean hasChildren(Object element) {

        try {

            if (!(element instanceof IRfBreadcrumbElement)) {
                return false;
            }

            IDVTBreadcrumbHost editor = this.breadcrumbViewer.getEditor();

            final ScopeBreadcrumbUtils breadcrumbUtils = (ScopeBreadcrumbUtils) editor
                    .getBreadcrumbUtils(ScopeBreadcrumbViewer.class);

            if (breadcrumbUtils == null) {
                return false;
            }

            // The third argument, 2, is passed unchanged to computeScopeChildren.
            List<? extends IRfBreadcrumbElement> children = breadcrumbUtils
                    .computeScopeChildren((IRfBreadcrumbElement) element,
                            editor.getProject(), 2);

            if (children == null || children.isEmpty()) {
                return false;
            }

            // A root item with exactly one child is reported as childless, so it offers no
            // drop-down. Two or more children, or any non-root item with at least one child,
            // yields true.
            if (breadcrumbUtils.isRootItem(element) && children.size() == 1) {

                return false;

            }

            return true;

        } catch (Throwable t) {
            DVTLogger.INSTANCE.logError(t);
        }

        return false;

    }

    /**
     * Returns null for the first segment, for elements outside the current input, and when no
     * input is set.
     */
    @Override
    public Object getParent(Object element) {

        try {
            if (!(element instanceof IRfBreadcrumbElement)) {
                return null;
            }

            if (bcInput == null) {
                return null;
            }

            int indexof = bcInput.indexOfSegment(((IRfBreadcrumbElement) element));
            // Reaching past this check means the element is not the first segment, so the helper
            // starts its search at indexof - 1.
            if (indexof == 0) {
                return null;
            }

            final ScopeBreadcrumbUtils breadcrumbUtils = (ScopeBreadcrumbUtils) breadcrumbViewer
                    .getEditor().getBreadcrumbUtils(ScopeBreadcrumbViewer.class);

            if (breadcrumbUtils == null) {
                return null;
            }

            IRfBreadcrumbElement parentElement = getFirstValidParent(
                    bcInput, indexof, breadcrumbUtils);

            // A childless root parent is dropped, unless the element sits inside a macro, in which
            // case the root is still returned.
            if (breadcrumbUtils.isRootItem(parentElement)
                    && !hasChildren(parentElement)
                    && !breadcrumbUtils.isInsideMacro(element)) {
                return null;
            }

            return parentElement;

        } catch (Throwable t) {
            DVTLogger.INSTANCE.logError(t);
        }

        return null;
    }

    /**
     * When unnamed action blocks are shown, the parent is simply the previous segment. Otherwise
     * the loop walks backward past anonymous segments. For example, with segments [m, anonymous
     * begin, anonymous if, x] and indexof 3, it checks indexes 2, 1 and 0 and returns m.
     */
    private IRfBreadcrumbElement getFirstValidParent(BreadcrumbInput input,
            int indexof, ScopeBreadcrumbUtils breadcrumbUtils) {
        int parentIndex = indexof - 1;

        if (breadcrumbUtils.getShowUnnamedActionBlocks()) {
            return input.getSegment((parentIndex));
        }

        // Skip anonymous segments when unnamed action blocks are hidden
        IRfBreadcrumbElement parentElement = null;
        boolean validParent = false;

        // The check comes before the decrement, so the returned element is the last one tested and
        // parentIndex ends one below it.
        while (!validParent) {

            parentElement = input.getSegment((parentIndex));
            if (!breadcrumbUtils.isAnonymousElement(parentElement)) {
                validParent = true;
            }
            parentIndex--;

        }
        return parentElement;
    }
}
