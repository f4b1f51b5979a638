/*
 * Gives the ports sub-view a fixed ID and a set of view kinds through getId and getKind.
 */
package ro.evvono.dvt.ui.views.trace.connections;

import java.util.EnumSet;

import ro.evvono.dvt.ui.views.ViewKind;

public abstract class TraceConnectionsPortsViewCommon extends AbstractTraceConnectionsView {

  /**
   * Built from the concrete ports view's simple class name, so renaming that class changes this
   * ID.
   */
  public static final String ID = "ro.evvono.dvt.ui.views." + TraceConnectionsPortsView.class.getSimpleName();
    
  public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(ViewKind.NO_INFORMATION);

  @Override
  public String getId() {
    return ID;
  }

  @Override
  public EnumSet<ViewKind> getKind() {
    return VIEW_KIND;
  }

}
