/*
 * Gives the composite in which notifications are placed.
 */
package ro.evvono.dvt.ui;

import org.eclipse.swt.widgets.Composite;

public interface IDVTNotificationsHost {
	
	public Composite getNotificationsHostComposite();

}
