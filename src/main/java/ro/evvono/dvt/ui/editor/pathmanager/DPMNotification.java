/*
 * Carries to a design path listener the listener it was built for and the notification kind. The
 * kind is null for plain notifications, which are scheduled with a delay.
 */
package ro.evvono.dvt.ui.editor.pathmanager;

public class DPMNotification {
    
    public enum DPMNotificationKind {
        /**
         * FORCE_UPDATE also bypasses the inhibit session property check in DPMListenerManager.
         */
        FORCE_UPDATE, SHOW_BC_NOTIFICATIONS
    }
    private IDesignPathListener associatedConsumer;
    private DPMNotificationKind kind;

    public DPMNotification(IDesignPathListener consumer,
            DPMNotificationKind kind) {
        this.associatedConsumer = consumer;
        this.kind=kind;
    }

    public IDesignPathListener getAssociatedConsumer() {
        return associatedConsumer;
    }

    public DPMNotificationKind getKind() {
        return kind;
    }
}
