/*
 * Shows a status bar error whose Edit button dismisses this notification's widget, then calls
 * openProtectFile with the line given to the constructor.
 */
package ro.evvono.dvt.ui.statusbarnotifications;

import ro.evvono.dvt.ai.AIUtils;

public class AIProtectedFileAccessErrorNotification extends StatusBarErrorNotification {

  public AIProtectedFileAccessErrorNotification(String message, int timeout, final int line) {
    super(message, timeout, null);

    ButtonAction openProtectFileButtonAction = new ButtonAction("Edit") {

      @Override
      public void run() {
        // Dismissal comes first, so the notification is gone before the protect file opens at the
        // captured line.
        StatusBarNotificationManager.INSTANCE.dismissNotification(AIProtectedFileAccessErrorNotification.this.getWidget());
        AIUtils.getInstance().openProtectFile(line);
      }
    };
    addAction(openProtectFileButtonAction);
  }
}
