/*
 * Console page for the lazy design hierarchy debug console that adds three menu actions, each
 * printing one statistic to that console: the number of alive tree paths from LazyTreeStatistics,
 * and the match cache and lazy tree cache sizes read from the LazyDesignHierarchyView after
 * showView opens or activates it. The actions keep no state of their own and reach the console
 * through the page's debugConsole field; when the page wraps a console that is not an
 * IDebugConsole, that field is null, no actions are added and nothing is printed.
 */
package ro.evvono.dvt.ui.debug;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.internal.console.IOConsolePage;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.utils.LazyTreeStatistics;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView;

/**
 * A console page for the Lazy Design Hierarchy View debug console.
 * 
 */
@SuppressWarnings("restriction")
public class LazyDesignHierarchyConsolePage extends IOConsolePage {

	/**
	 * Set once in the constructor; null disables both the menu setup and every action.
	 */
	IDebugConsole debugConsole;

	public LazyDesignHierarchyConsolePage(TextConsole console, IConsoleView view) {
		super(console, view);

		debugConsole = console instanceof IDebugConsole ? (IDebugConsole) console : null;
	}

	@Override
	protected void createActions() {
		// Construct custom actions in this method if required
		super.createActions();
	}

	/**
	 * The tool bar manager passed in is not used; the three actions go into the view menu of the
	 * page site, and updateActionBars refreshes the bars so they appear.
	 */
	protected void configureToolBar(IToolBarManager mgr) {
		if (debugConsole == null) {
			return;
		}

		IActionBars actionBars = getSite().getActionBars();
		IMenuManager menuManager = actionBars.getMenuManager();

		menuManager.add(new ShowAliveTreePathsLazyDHView());
		menuManager.add(new ShowMatchCacheSizeAction());
		menuManager.add(new ShowLazyTreeCacheSizeAction());

		actionBars.updateActionBars();
	}

	private class ShowAliveTreePathsLazyDHView extends Action {

		public ShowAliveTreePathsLazyDHView() {
			super("Show alive tree paths");
			setImageDescriptor(DVTImages.DESIGN_HIERARCHY_TOP);
			setToolTipText("Show alive tree paths");
		}

		@Override
		public void runWithEvent(Event event) {
			if (debugConsole == null) {
				return;
			}

			// Statistics are keyed by the view id, the same id the other two actions pass to
			// showView.
			int alive = LazyTreeStatistics.INSTANCE.getAlivePathForView("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");

			debugConsole.print("Design Hierarchy View (Beta) alive paths: " + alive);
		}
	}

	private class ShowMatchCacheSizeAction extends Action {

		public ShowMatchCacheSizeAction() {
			super("Show match cache size");
			setImageDescriptor(DVTImages.ASSERT);
			setToolTipText("Show match cache size");
		}

		@Override
		public void runWithEvent(Event event) {
			if (debugConsole == null) {
				return;
			}

			try {
				// showView opens the view if it is closed and activates it, so running this action
				// brings the view forward; the cast expects that id to give a
				// LazyDesignHierarchyView.
				LazyDesignHierarchyView designHierarchyView = (LazyDesignHierarchyView) PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage().showView("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
				int matchCacheSize = designHierarchyView.getMatchCacheSize();
				debugConsole
						.print("Design Hierarchy View (Beta) match cache size: " + matchCacheSize);
			} catch (PartInitException ex) {
				// If the view cannot be opened the error is only logged and nothing is printed.
				DVTLogger.INSTANCE.logError(ex);
			}
		}
	}

	private class ShowLazyTreeCacheSizeAction extends Action {

		public ShowLazyTreeCacheSizeAction() {
			super("Show lazy tree cache size");
			setImageDescriptor(DVTImages.ASSUME);
			setToolTipText("Show lazy tree cache size");
		}

		@Override
		public void runWithEvent(Event event) {
			if (debugConsole == null) {
				return;
			}

			try {
				LazyDesignHierarchyView designHierarchyView = (LazyDesignHierarchyView) PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage().showView("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
				int lazyTreeCacheSize = designHierarchyView.getLazyTreeCacheSize();
				debugConsole.print(
						"Design Hierarchy View (Beta) lazy tree cache (tree path by children) size: " + lazyTreeCacheSize);
			} catch (PartInitException ex) {
				DVTLogger.INSTANCE.logError(ex);
			}
		}
	}
}
