/*
 * Lets a command open the workbench quick menu by wrapping createMenu in a handler; the class
 * stays abstract, so subclasses supply the menu entries.
 */
package ro.evvono.dvt.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.actions.QuickMenuCreator;

/**
 * This class is used to create programatically a quick menu.
 */
public abstract class DVTQuickMenuCreator extends QuickMenuCreator {

	/**
	 * Each call returns a new handler bound to this creator; it has no result of its own.
	 */
	public IHandler createHandler() {
		return new AbstractHandler() {
			public Object execute(final ExecutionEvent event) throws ExecutionException {
				// The qualified this is the enclosing creator, not the anonymous handler.
				DVTQuickMenuCreator.this.createMenu();
				return null;
			}
		};
	}

}
