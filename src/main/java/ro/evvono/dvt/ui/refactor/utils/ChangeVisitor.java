package ro.evvono.dvt.ui.refactor.utils;

import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;

/**
 * Visitor for Change objects.
 */
public abstract class ChangeVisitor {
    /**
     * Called on each Change. Return false to skip its children, true to visit them.
     * 
     * @param change
     *            change or null
     * @return true: visit children, false: don't visit children
     */
    public abstract boolean visit(Change change);

    /**
     * Accept the visitor
     * 
     * @param change
     *            change
     * @param visitor
     *            visitor
     */
    public static void accept(Change change, ChangeVisitor visitor) {
        // The visitor sees every change, including null and non-composite ones, before any
        // children are considered.
        if (!visitor.visit(change)) {
            return;
        }

        if (!(change instanceof CompositeChange)) {
            return;
        }

        // Recursion is depth-first in child order; a false from visit prunes only that subtree.
        for (Change c : ((CompositeChange) change).getChildren()) {
            accept(c, visitor);
        }
    }
}
