/*
 * Handles the Performance Exploration command by opening the exploration dialog over the active
 * workbench window's shell, and returns null.
 */
package ro.evvono.dvt.exploratory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.startup.core.DVTUiUtils;

/**
 * Implements a handler for the Performance Exploration action.
 *
 */
public class PerformanceExplorationHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		PerformanceExplorationDialog dialog = new PerformanceExplorationDialog(DVTUiUtils.getActiveWorkbenchWindow().getShell());
	    dialog.open();
	    
		return null;
	}
}
