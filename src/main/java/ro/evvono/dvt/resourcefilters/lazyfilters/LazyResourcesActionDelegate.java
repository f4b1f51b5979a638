/*
 * View action that includes the last selected resource one level deep, both when it is run and on
 * double-click in the Project Explorer. Inclusion happens only if the action is enabled and the
 * lazy model reports the resource can be included. Handler failures are logged.
 */
package ro.evvono.dvt.resourcefilters.lazyfilters;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.navigator.resources.ProjectExplorer;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;

public class LazyResourcesActionDelegate extends Action implements IViewActionDelegate {
	@Override
	public void init(IViewPart aIViewPart) {
		if (aIViewPart instanceof ProjectExplorer) {
			ProjectExplorer projectExplorer = (ProjectExplorer) aIViewPart;
			// The listener passes this delegate as the action, so double-clicks go through the
			// same enabled and canInclude checks.
			projectExplorer.getCommonViewer().addDoubleClickListener(event -> run(LazyResourcesActionDelegate.this));
		}
	}

	@Override
	public void run(IAction action) {
		if (action.isEnabled() && LazyResourcesModelManager.INSTANCE
				.canInclude(DVTPlugin.getSelectionManager().getLastSelectedResource())) {
			try {
				new LazyIncludeResourcesHandler(LBRLevel.SINGLE).execute(new ExecutionEvent());
			} catch (ExecutionException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	/**
	 * Left empty because run reads the selection from the plugin's selection manager.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
