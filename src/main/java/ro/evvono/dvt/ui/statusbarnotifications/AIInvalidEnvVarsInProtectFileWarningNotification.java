/*
 * Shows a status bar warning whose Edit button dismisses this notification's widget, then passes
 * the constructor's line to openProtectFile.
 */
package ro.evvono.dvt.ui.statusbarnotifications;

import ro.evvono.dvt.ai.AIUtils;

public class AIInvalidEnvVarsInProtectFileWarningNotification extends StatusBarWarningNotification {

  public AIInvalidEnvVarsInProtectFileWarningNotification(String message, int timeout, final int line) {
    super(message, timeout, null);

    ButtonAction openProtectFileButtonAction = new ButtonAction("Edit") {

      @Override
      public void run() {
        // The outer instance's widget is dismissed before openProtectFile runs, and line is final
        // so this anonymous action can capture it.
        StatusBarNotificationManager.INSTANCE.dismissNotification(AIInvalidEnvVarsInProtectFileWarningNotification.this.getWidget());
        AIUtils.getInstance().openProtectFile(line);
      }
    };
    addAction(openProtectFileButtonAction);
  }
}
