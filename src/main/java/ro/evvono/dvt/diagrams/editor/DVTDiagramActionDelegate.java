/*
 * Workbench toolbar pulldown whose menu items come from providers registered under the diagram
 * toolbar extension point. selectionChanged records the selection passed to providers, falling
 * back to the active resource, and marks the menu as stale. populateMenu rebuilds a menu from
 * scratch: it instantiates the providers, sorts them and lets each add its entries. The toolbar
 * variant gets a fresh menu on every request. The menu-bar variant is reused and refreshed when it
 * is shown after a selection change.
 */
package ro.evvono.dvt.diagrams.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.actions.DVTEditorActionDelegate;

public class DVTDiagramActionDelegate extends DVTEditorActionDelegate implements IActionDelegate2, IWorkbenchWindowPulldownDelegate2 {

	public static final String DIAGR_TOOLBAR_MENU_ITEM_EXTENSION_POINT_ID = "ro.evvono.dvt.diagramToolbarMenuItemContributors";

	public static final String DIAGR_TOOLBAR_MENU_ITEM_ELEMENT_1 = "diagramToolbarMenuItemContributor";

	public static final String DIAGR_TOOLBAR_MENU_ITEM_ELEMENT_2 = "toolbarMenuItemContributor";

	private Menu fToolbarMenu;
	private Menu fMenuMenu;
	private IStructuredSelection fSelection;
	/**
	 * Set by every selection change and cleared once the menu-bar menu has been rebuilt on show.
	 */
	private boolean fRecreateMenu;

	@Override
	public void dispose() {
		super.dispose();

		// Both menus are owned here and are disposed with the delegate.
		fSelection = null;
		if (fToolbarMenu != null) {
			fToolbarMenu.dispose();
		}
		if (fMenuMenu != null) {
			fMenuMenu.dispose();
		}
	}

	@Override
	public void run(IAction action) {
		// Running the action opens the toolbar menu, parented to the workbench window's shell.
		Shell parent = getWindow().getShell();

		getMenu(parent).setVisible(true);
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first so that, with no structured selection and no resource, providers receive
		// null.
		fSelection = null;
		fRecreateMenu = true;

		super.selectionChanged(action, selection);

		if (selection instanceof IStructuredSelection) {
			fSelection = (IStructuredSelection) selection;
		} else {
			IResource resource = getResource();
			if (resource == null) {
				return;
			}
			if (resource instanceof IFile) {
				// For a file, its parent container is passed, so providers act on the folder that
				// holds it.
				fSelection = new StructuredSelection(((IFile) resource).getParent());
			} else {
				fSelection = new StructuredSelection(resource);
			}
		}
	}

	public void populateMenu(Menu menu) {

		if (menu == null || menu.isDisposed()) {
			return;
		}

		// Old items are disposed so that repeated population does not duplicate entries.
		MenuItem[] items = menu.getItems();
		for (MenuItem item : items) {
			item.dispose();
		}

		List<IDiagramToolbarMenuItemProvider> providers = new ArrayList<>();

		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(DIAGR_TOOLBAR_MENU_ITEM_EXTENSION_POINT_ID);
		for (IExtension extension : extensionPoint.getExtensions()) {
			for (IConfigurationElement configurationElement : extension.getConfigurationElements()) {
				// An element with an unexpected name is logged, and its class attribute is still
				// instantiated below.
				if (!DIAGR_TOOLBAR_MENU_ITEM_ELEMENT_1.equals(configurationElement.getName()) && !DIAGR_TOOLBAR_MENU_ITEM_ELEMENT_2.equals(configurationElement.getName())) {
					DVTLogger.INSTANCE.logError(new Exception("Invalid element: " + configurationElement + "for extension point: " + DIAGR_TOOLBAR_MENU_ITEM_EXTENSION_POINT_ID));
				}

				try {
					// Providers are created anew on each population; one whose class fails to load
					// is logged and left out.
					final IDiagramToolbarMenuItemProvider provider = (IDiagramToolbarMenuItemProvider) configurationElement.createExecutableExtension("class");

					providers.add(provider);
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}

		// Menu order follows the providers' natural ordering, not their registration order.
		Collections.sort(providers);

		for (IDiagramToolbarMenuItemProvider provider : providers) {
			provider.addMenuEntry(menu, fSelection, getWindow());
		}
	}

	public Menu getMenu(Control parent) {
		// The previous toolbar menu is disposed, so each request shows a menu built from the
		// current selection.
		if (fToolbarMenu != null) {
			fToolbarMenu.dispose();
		}
		fToolbarMenu = new Menu(parent);

		populateMenu(fToolbarMenu);
		return fToolbarMenu;
	}

	public Menu getMenu(Menu parent) {
		if (fMenuMenu == null) {
			fMenuMenu = new Menu(parent);
		}

		populateMenu(fMenuMenu);

		// When the menu is shown after a selection change, its items are rebuilt and the stale
		// flag is reset; otherwise the existing items stay.
		fMenuMenu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				if (fRecreateMenu) {
					Menu m = (Menu) e.widget;

					MenuItem[] items = m.getItems();
					for (int i = 0; i < items.length; i++) {
						items[i].dispose();
					}
					populateMenu(m);
					fRecreateMenu = false;
				}
			}
		});

		return fMenuMenu;
	}

	public void init(IAction action) {
	}

	public void runWithEvent(IAction action, Event e) {
		// Only an event from a ToolItem opens the menu; events from other widgets are ignored.
		if (e.widget instanceof final ToolItem ti) {

			Menu menu = getMenu(ti.getParent());

			if (menu != null) {
				Rectangle rect = ti.getBounds();
				// Places the menu's top-left corner at the tool item's bottom-left corner. For
				// example, bounds x=40, y=0, height=22 give (40, 22) in toolbar coordinates, which
				// are then converted to display coordinates.
				Point point = ti.getParent().toDisplay(new Point(rect.x, rect.y + rect.height));
				menu.setLocation(point.x, point.y);
				menu.setVisible(true);
			}
		}
	}
}
