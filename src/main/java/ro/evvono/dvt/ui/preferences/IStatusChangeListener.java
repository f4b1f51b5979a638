/*
 * Single-method callback through which a listener is handed a new IStatus.
 */
package ro.evvono.dvt.ui.preferences;

import org.eclipse.core.runtime.IStatus;

public interface IStatusChangeListener {
  public void statusChanged(IStatus newStatus);
}
