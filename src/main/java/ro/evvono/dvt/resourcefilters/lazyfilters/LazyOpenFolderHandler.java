/*
 * Opens the selected folder one level by delegating to LazyIncludeResourcesHandler with SINGLE;
 * the incoming event is not passed on.
 */
package ro.evvono.dvt.resourcefilters.lazyfilters;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class LazyOpenFolderHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		return new LazyIncludeResourcesHandler(LBRLevel.SINGLE).execute(new ExecutionEvent());
	}

}
