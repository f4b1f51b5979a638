/*
 * Gives the trace connections view a fixed ID, built from its concrete class's simple name, and a
 * set of view kinds.
 */
package ro.evvono.dvt.ui.views.trace.connections;

import java.util.EnumSet;

import ro.evvono.dvt.ui.views.ViewKind;

public abstract class TraceConnectionsViewCommon extends AbstractTraceConnectionsView {

  public static final String ID = "ro.evvono.dvt.ui.views." + TraceConnectionsView.class.getSimpleName();
    
  /**
   * Marks the view as showing fixed element information and as handling both full and clean
   * builds; getKind returns this same set instance on every call.
   */
  public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(ViewKind.FIXED_ELEMENT_INFORMATION, ViewKind.CAN_HANDLE_FULL_BUILD, 
      ViewKind.CAN_HANDLE_CLEAN_BUILD);

  @Override
  public String getId() {
    return ID;
  }

  @Override
  public EnumSet<ViewKind> getKind() {
    return VIEW_KIND;
  }

}
