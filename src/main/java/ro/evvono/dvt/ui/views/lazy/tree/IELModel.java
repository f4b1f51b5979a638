/*
 * Declares a model contract that extends IDVTModel with monitored queries: finding the end path
 * and first child of a TreePath, fetching next and previous instances keyed by ElementPath through
 * an ELManager and ElTreeIteratorConfig, and reading or resetting an element count.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;

public interface IELModel extends IDVTModel {
	TreePath getElEndTreePath(TreePath topTreePath, IProgressMonitor monitor);
	Map<ElementPath, ELInstance> getElNextInstances(ElementPath elementPath, ELManager elManager
            , ElTreeIteratorConfig config, IProgressMonitor monitor);
	Map<ElementPath, ELInstance> getElPrevInstances(ElementPath elementPath, ELManager elManager
			, ElTreeIteratorConfig config, IProgressMonitor monitor);
	TreePath getFirstChildOfPath(TreePath treePath, IProgressMonitor monitor);
    long getNumberOfElements();
    void resetNumOfElements();
}
