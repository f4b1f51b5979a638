/*
 * Contract for a model manager that also listens to build events. It tracks registration and
 * computation state, refreshes dependent views, forwards resource changes for a project, and
 * supplies that project's history item.
 */
package ro.evvono.dvt.interpreter;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;

public interface IDVTXModelManager extends IBuildEventManagerListener {

	boolean isRegistered();

	boolean isComputed();

	void refreshVHDependentViews(IProject project);

	void notifyXModelListenerResourceChanges(IProject project, XUpdateEvent event);

	void registerLastModel(IProject project, String prjName);
	
	HistoryItem getXVHHistoryItem(IProject project);
	
	void setIsRegistered();
}
