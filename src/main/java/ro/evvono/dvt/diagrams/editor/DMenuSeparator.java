/*
 * One shared item that adds an SWT separator line to each menu it is given.
 */
package ro.evvono.dvt.diagrams.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public enum DMenuSeparator implements DMenuItem {
	
	INSTANCE;

	@Override
	public void create(Menu menu) {
		new MenuItem(menu, SWT.SEPARATOR);		
	}

}
