/*
 * Opens the selected folder recursively by delegating to LazyIncludeResourcesHandler with ALL; the
 * incoming event is not passed on.
 */
package ro.evvono.dvt.resourcefilters.lazyfilters;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class LazyOpenFolderRecursivelyHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		return new LazyIncludeResourcesHandler(LBRLevel.ALL).execute(new ExecutionEvent());
	}

}
