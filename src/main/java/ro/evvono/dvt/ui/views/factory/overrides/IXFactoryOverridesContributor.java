package ro.evvono.dvt.ui.views.factory.overrides;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.interpreter.IXContributor;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Extended {@link IXContributor} for Factory Overrides View
 */
public interface IXFactoryOverridesContributor extends IXContributor {

  /**
   * Returns the tree label text.
   *
   * @param hi the history item
   * @return the string
   */
  public String getTreeLabelText(HistoryItem hi);

  /**
   * Perform deep cleaning of the contributor.
   */
  @Override
  public void deepClean();

  /**
   * This method resets the state of the contributor.
   */
  void resetState();

  /**
   * Returns the text of the given element.
   *
   * @param element -
   * @return -
   */
  public String getText(Object element);

  /**
   * @return true if the interpreter has failed
   */
  public boolean hasInterpreterFailed();

  /**
   * Sets just the state of the contributor.
   * 
   * @param isInterpreterProcessFailed true if the interpreter has failed
   */
  public void setHasInterpreterFailed(boolean isInterpreterProcessFailed);

  /**
   * Creates tree path envelopes for the root elements without building them completely.
   * 
   * @param monitor progress monitor
   * @param hideFilters list of xvm hierarchy filters in order to filter some roots
   * @return -
   */
  public List<TreePath> createTreePath(IProgressMonitor monitor, List<FactoryOverridesViewFilters> hideFilters);

  /**
   * Returns the children of the given element
   * 
   * @param element element
   * @param project current project
   * @param monitor progress monitor
   * @return list of children
   */
  public List<Object> getChildrenForElement(Object element, IProject project, IProgressMonitor monitor);

  /**
   * Computes the XVM components affected by factory overrides.
   */
  public void computeAffectedXVMComponents();

  /**
   * Computes the elaborated hierarchy breadcrumb data for the given tree path.
   *
   * @param project the project
   * @param data the data
   */
  public void computeElabVHBreadcrumbData(IProject project, TreePath data);

  /**
   * @return total number of factory overrides
   */
  public long getTotalFactoryOverrides();

}
