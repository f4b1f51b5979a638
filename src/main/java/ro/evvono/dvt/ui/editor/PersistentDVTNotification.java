/*
 * Keeps a notification up indefinitely by returning Integer.MAX_VALUE as its timeout. destroy
 * disposes the notification's composite and then lays out the host's parent again, unless the host
 * or the parent is already disposed.
 */
package ro.evvono.dvt.ui.editor;

import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.ui.IDVTNotificationsHost;
import ro.evvono.dvt.ui.SimpleDVTNotification;

public class PersistentDVTNotification extends SimpleDVTNotification {

    public PersistentDVTNotification(IDVTNotificationsHost host, int style, String family) {
        super(host, style, family);
    }

    @Override
    protected int getNotificationTimeout() {

        return Integer.MAX_VALUE;
    }

    @Override
    public void destroy() {

        fNotificationComposite.dispose();

        if (fHostComposite.isDisposed())
            return;

        Composite parent = fHostComposite.getParent();
        if (parent.isDisposed())
            return;

        parent.layout(true);
    }
}
