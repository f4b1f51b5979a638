package ro.evvono.dvt.diagrams.editor;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class DMenuCascade extends DMenuCascadeCommon {

	/**
	 * Create a cascade menu with the given text and children.
	 * 
	 * @param text
	 *            the menu text
	 * @param children
	 *            the menu children
	 * @throws IllegalArgumentException
	 *             if the text or the children are <code>null</code>.
	 */
	public DMenuCascade(String text, List<DMenuItem> children) {
		super(text, children);
	}

	@Override
	public void create(Menu menu) {
		MenuItem menuItem = new MenuItem(menu, SWT.CASCADE);
		menuItem.setText(text);
		// A new submenu is built on every call, and children are created in list order.
		Menu subMenu = new Menu(menu);
		menuItem.setMenu(subMenu);
		for (DMenuItem child : children){
			child.create(subMenu);
		}
	}

}
