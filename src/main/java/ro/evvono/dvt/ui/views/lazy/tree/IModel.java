/*
 * Declares the lazy tree model queries: a page of children selected by rangeStart and rangeLength,
 * child existence, last child and end path, each taking a progress monitor, plus two bind hooks
 * that do nothing by default.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.views.designhierarchy.InstancesToBindContainer;

public interface IModel extends IDVTModel {
	List<TreePath> getChildren(TreePath treePath, int rangeStart, int rangeLength,
			IProgressMonitor monitor);
	/**
	 * The result is a boxed Boolean, so callers may receive null as well as true or false.
	 */
	Boolean hasChildren(TreePath treePath, IProgressMonitor monitor);
	TreePath getLastChild(TreePath treePath, IProgressMonitor monitor);
	TreePath getEndTreePath(TreePath topTreePath, IProgressMonitor monitor);
	/**
	 * The default returns null, so callers must handle models that supply no instances to bind.
	 */
	default InstancesToBindContainer getAllInstancesToBind() {
		return null;
	}
	default void setBind(TreePath top) {}
    
}
