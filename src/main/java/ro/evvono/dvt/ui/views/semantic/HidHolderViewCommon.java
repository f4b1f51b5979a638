/*
 * Gives hid holder views a shared view ID and kind set. getId and getKind return the same static
 * constants for every instance, marking the view as project information that can handle all build
 * events.
 */
package ro.evvono.dvt.ui.views.semantic;

import java.util.EnumSet;

import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.ViewKind;

public abstract class HidHolderViewCommon extends AbstractFilteredView {
  public static final String ID = "ro.evvono.dvt.tests.ui.views.HidHolderView";

  public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(
      ViewKind.PROJECT_INFORMATION,
      ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS);

  /**
   * The ID of the view as specified by the extension.
   */
  @Override
  public String getId() {
    return HidHolderViewCommon.ID;
  }

  @Override
  public EnumSet<ViewKind> getKind() {
    return VIEW_KIND;
  }
}
