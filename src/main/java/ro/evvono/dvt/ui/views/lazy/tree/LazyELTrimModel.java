/*
 * Abstract design-hierarchy model that holds a top TreePath and an IProject, both set in the
 * constructor and replaceable later through setters.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.AbstractElDesignHierarchyModel;

public abstract class LazyELTrimModel extends AbstractElDesignHierarchyModel {
    private TreePath topTreePath;
    private IProject project;
    
    

    public void setProject(IProject project) {
        this.project = project;
    }

    public LazyELTrimModel(TreePath topTreePath, IProject project) {
        this.topTreePath = topTreePath;
        this.project = project;
    }

    public TreePath getTopTreePath() {
        return topTreePath;
    }
    
    public void setTopTreePath(TreePath topTreePath) {
        this.topTreePath = topTreePath;
        // Changing the top path calls resetNumOfElements so a count computed for the old top is
        // not reused; the constructor does not make this call.
        resetNumOfElements();
    }
    
    public IProject getProject() {
        return project;
    }
}
