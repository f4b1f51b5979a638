/*
 * Provides an empty property page that acts only as a holder, with no content, blank description
 * and message, and no Default or Apply buttons.
 */
package ro.evvono.dvt.ui.properties;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * A property page holder.
 *
 */

public class DVTProjectHolderPropertyPage extends PropertyPage {
  @Override
  public String getDescription() {
    return "";
  }

  @Override
  public String getMessage() {
    return "";
  }

  public DVTProjectHolderPropertyPage() {
    // This must run before the page controls are built, which is why it sits in the constructor.
    this.noDefaultAndApplyButton();
  }

  @Override
  protected Control createContents(Composite parent) {
    return null;
  }
}
