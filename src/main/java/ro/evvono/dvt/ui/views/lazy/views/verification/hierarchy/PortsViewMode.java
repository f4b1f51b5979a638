/*
 * The three placements of the ports pane, each with the label shown for it in menus.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

public enum PortsViewMode {
  HIDE("Hide Ports"), BELOW("Show Ports Below"), RIGHT("Show Ports to the Right");

  private String label;

  private PortsViewMode(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
