/*
 * Declares what a contributor supplies to the XVM browser view: the view input built from a
 * configurator, history items for wrapped elements in a project and operation mode, and the check
 * and action for overriding a method.
 */
package ro.evvono.dvt.ui.views.uvm.hierarchy;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTViewContributor;

public interface IXVMBrowserViewContributor extends IDVTViewContributor {

	public HistoryItem createHistoryItemForWrapper(IDVTElementWrapper dvtElementWrapper, IProject currentProject, int operationMode);

	public void overrideMethod(IDVTElementWrapper parentElement, IDVTElementWrapper selElement);

	public boolean canShowOverrideMethodMenuEntry(IDVTElementWrapper parentElement, IDVTElementWrapper selElement);

	public XVMBrowserViewInput getInput(XVMBrowserViewInputConfigurator configurator);

}
