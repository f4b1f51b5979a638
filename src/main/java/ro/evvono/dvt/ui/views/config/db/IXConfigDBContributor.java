package ro.evvono.dvt.ui.views.config.db;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.interpreter.IXContributor;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetGetCallInfo;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViews;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * This is an interface implemented by all interpreters supporting the
 * config_db tool.
 *
 */
public interface IXConfigDBContributor extends IXContributor {

	/**
	 * Gets the label for an item in a tree
	 * @param item
	 *        a <code>HistoryItem</code> with an item from the tree
	 * @return
	 *        a <code>String</code> with the label from the tree element
	 */
	String getTreeLabelText(final HistoryItem item);
	
	/**
	 * Removes all data held by the contributor in order to start a fresh
	 * new analysis.
	 */
	@Override
	void deepClean();
	
	/**
	 * Resets the contributor in case it is reused for another
	 * analysis. 
	 */
	void resetState();
	
	/**
	 * Gets the item label from the label provider
	 * 
	 * @param item
	 * 		An <code>Object</code> with the selected item
	 * @return
	 * 		A <code>String</code> with the item label
	 */
	String getText(final Object item);
	
	/**
	 * Checks if the interpreter fails for the current analysis
	 * 
	 * @return
	 * 		<code>true</code> if the interpreter has failed, otherwise returns <code>false</code>
	 */
	public boolean hasInterpreterFailed(); 
	
	/**
	 * Sets the flag showing if the interpreter fails or not for the current analysis
	 * 
	 * @param isInterpreterProcessFailed
	 * 		<code>true</code> if the interpreter has failed, otherwise <code>false</code>
	 */
	public void setHasInterpreterFailed(boolean isInterpreterProcessFailed);
	
	/**
	 * Creates the tree elements and shows the data
	 * 
	 * @param monitor
	 * 		A progress monitor to handle the process
	 * @param project
	 * 		The currently opened Eclipse project
	 * @param filters
	 * 		A <code>List</code> with the selected filters
	 * @param groupSgWrappers
	 * 		<code>boolean</code>
	 * @return
	 * 		The data tree as a list
	 */
	List<TreePath> createTreePath(IProgressMonitor monitor, IProject project,
			List<ConfigDBViewFilters> filters, boolean groupSgWrappers);

	/**
	 * Gets the associated children for a specific model element
	 * @param rfElement
	 * 		The model reference element.
	 * @param project
	 * 		The currently opened Eclipse project
	 * @param monitor
	 * 		A progress monitor to handle the process
	 * @param hideReadOnlySetters
	 * 		A <code>boolean</code> value defining if read only setters should be hidden or not.
	 * @return
	 * 		A <code>List</code> containing the element's children
	 */
	List<Object> getChildrenForElement(Object rfElement, IProject project,
			IProgressMonitor monitor, boolean hideReadOnlySetters);
	
	/**
	 * Computes the setters or the getters associated with the item selected
	 * 
	 * @param goToInfo
	 *        a <code>GoToInfoWithRevealType</code> describing the association
	 *        to be revealed for the selected item
	 * @param lazyView
	 *        a <code>IInterpreterViews</code> the config_db view
	 */
	public void computeAssociatedReveal(final XViewsUtils.GoToInfoWithRevealType goToInfo, IInterpreterViews lazyView);
	
	/**
	 * Sets the specific object with data for creating the breadcrumb
	 * that will associate the selected item in the ConfigDBView. 
	 * 
	 * @param element
	 * 		<code>Object</code> with the selected item
	 * @param project
	 * 		The currently opened <code>IProject</code> for the current analysis
	 */
	public void setBreadcrumbData(final Object element, final IProject project);
	
	/**
	 * Computes the breadcrumb segments from the set or
	 * get object selected.
	 * 
	 * @param object
	 * 		<code>IXXVMConfigDBSetGetCallInfo</code> that will contain the data.
	 * @param project
	 * 		The currently opened <code>IProject</code> for the current analysis.
	 * @param fileWithError
	 * 		The <code>IFile</code> currently opened in the associated editor
	 */
	public List<BreadcrumbSegment> computeBreadcrumbSegmentsFromConfigDBCall(IXXVMConfigDBSetGetCallInfo object,
			IProject project, IFile fileWithError);
	
}
