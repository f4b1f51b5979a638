package ro.evvono.dvt.launch;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

import ro.evvono.dvt.externaltools.ExternalToolsUtil;

public abstract class DVTAbstractLaunchConfigurationDelegateCommon extends LaunchConfigurationDelegate {
  /**
   * Performs variable substitution on the given command.
   * 
   * @param genericCommand the command to be executed
   * @return the variables in the <code>genericCommand</code> are replaced with their actual value.
   */
  public static String[] getCommandLine(String genericCommand) {
    // Returns null when substitution is cancelled or fails.
    return ExternalToolsUtil.parseStringIntoList(performStringSubstitution(genericCommand, true));
  }

  /**
   * Performs variable substitution on the given command.
   *
   * @param genericCommand the command to be executed
   * @return the variables in the <code>genericCommand</code> are replaced with their actual value.
   */
  public static String[] getCommandLineWithCancelStatus(String genericCommand, boolean reportCancelStatus) {
    // With reportCancelStatus set, a cancel gives the single token for IStatus.CANCEL instead of
    // null, letting callers tell a cancel from a failure.
    return ExternalToolsUtil.parseStringIntoList(performStringSubstitution(genericCommand, true, reportCancelStatus));
  }

  protected static String performStringSubstitution(String genericCommand, boolean shouldThrowException) {
    return performStringSubstitution(genericCommand, shouldThrowException, false);
  }

  protected static String performStringSubstitution(String genericCommand, boolean shouldThrowException,
      boolean reportCancelStatus) {
    try {
      return ExternalToolsUtil.getStringVariableManager().performStringSubstitution(genericCommand, shouldThrowException);
    } catch (Exception e) {
      // Cancellation is silent: nothing is reported to the user.
      if (e instanceof OperationCanceledException) {
        return null;
      } else if (e instanceof CoreException) {
        IStatus status = ((CoreException)e).getStatus();
        if (status != null) {
          // A CoreException counts as a cancel when it wraps OperationCanceledException or its
          // status has CANCEL severity.
          if (status.getException() instanceof OperationCanceledException || status.matches(IStatus.CANCEL)) {
            if (reportCancelStatus) {
              return Integer.toString(IStatus.CANCEL);
            } else {
              return null;
            }
          }
        }
      }
      // Any other failure is shown to the user asynchronously and null is returned.
      DVTAbstractLaunchConfigurationDelegate.handleException(e);
    }
    return null;
  }
}
