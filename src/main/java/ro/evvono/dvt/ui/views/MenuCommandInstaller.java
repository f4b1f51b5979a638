package ro.evvono.dvt.ui.views;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.part.IPageBookViewPage;

import ro.evvono.dvt.ui.editor.lazy.outline.DVTLazyOutlinePage;

/**
 * Creates the context menu of a view or outline control and registers it with the workbench, so
 * the commands contributed to the menu of the part (popup:&lt;part id&gt;) show up in it.
 */
public class MenuCommandInstaller {

	/**
	 * @return the menu manager of the new context menu; null for a null or disposed control
	 */
	public static MenuManager installContextMenu(IWorkbenchPart part, Control control) {
		MenuManager menuManager = createContextMenu(control);
		if (menuManager == null) {
			return null;
		}
		IWorkbenchPartSite site = part.getSite();
		// Without a site the menu is set on the control but not registered, so no contributed
		// commands reach it.
		if (site != null) {
			// A part that is itself a selection provider wins over the provider of its site.
			ISelectionProvider selectionProvider = part instanceof ISelectionProvider ? (ISelectionProvider) part
					: site.getSelectionProvider();
			site.registerContextMenu(menuManager, selectionProvider);
		}
		return menuManager;
	}

	/**
	 * Outline pages register their menu under the outline view id.
	 */
	public static MenuManager installContextMenu(IPageBookViewPage page, Control control) {
		MenuManager menuManager = createContextMenu(control);
		if (menuManager == null) {
			return null;
		}
		// A page that is not a selection provider keeps an unregistered menu.
		if (page.getSite() != null && page instanceof ISelectionProvider) {
			// Registered under the outline view id rather than an id of the page, so popup
			// contributions for the outline view apply.
			page.getSite().registerContextMenu(DVTLazyOutlinePage.ID, menuManager, (ISelectionProvider) page);
		}
		return menuManager;
	}

	private static MenuManager createContextMenu(Control control) {
		if (control == null || control.isDisposed()) {
			return null;
		}
		MenuManager menuManager = new MenuManager();
		// Replaces any menu the control had before.
		control.setMenu(menuManager.createContextMenu(control));
		return menuManager;
	}
}
