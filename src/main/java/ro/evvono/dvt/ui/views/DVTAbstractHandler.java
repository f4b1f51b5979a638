/*
 * Lets command handlers open a quick lazy view while keeping at most one open per command id,
 * tracked in a static set.
 */
package ro.evvono.dvt.ui.views;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

import ro.evvono.dvt.ui.views.lazy.views.quick.DVTQuickLazyView;

public abstract class DVTAbstractHandler extends AbstractHandler {

	/**
	 * Static and shared by every handler subclass; an entry lives from the view's opening until
	 * its dispose listener runs.
	 */
	private static Set<String> activeQuickViews = new HashSet<String>();
	
	public <T extends DVTQuickLazyView> void openQuickLazyView(final ExecutionEvent event, final Class<T> clazz) {
		if (event.getCommand() == null)
			return;

		final String commandId = event.getCommand().getId();

		if (activeQuickViews.contains(commandId))
			return;

		activeQuickViews.add(commandId);

		DVTQuickLazyView openedQuickView = ViewsUtils.openQuickLazyView(clazz);
		openedQuickView.addDisposeListener(e -> {
			activeQuickViews.remove(commandId);
		});
	}
}
