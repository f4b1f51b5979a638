/*
 * Toolbar action that toggles the ports view of a LazyDesignHierarchyView, with a drop-down from
 * PortsViewMenuCreator for choosing where it appears. A click hides the ports view when it is
 * shown and otherwise shows it in the mode read from preferences.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Event;

import ro.evvono.dvt.ui.DVTImages;

public class LazyPortsViewAction extends Action {

  private LazyDesignHierarchyView view;

  public LazyPortsViewAction(LazyDesignHierarchyView view) {
    super("Show/Hide Ports", 5);

    setImageDescriptor(DVTImages.SHOW_HIDE_PORTS);
    setMenuCreator(new PortsViewMenuCreator(view));

    this.view = view;
  }

  @Override
  public void run() {

    PortsViewMode portsMode = view.getPortsViewMode();
    if (portsMode != PortsViewMode.HIDE)
      view.hidePortsView();
    else
      view.showPortsView(view.getPortsModeFromPref(true));

    // Setting checked after every toggle keeps the button looking pressed, whichever way the view
    // went.
    setChecked(true);
  }

  @Override
  public void runWithEvent(Event event) {
    // Checked is forced both before and after the base handling, so no state change during the
    // click leaves the button unchecked.
    setChecked(true);
    super.runWithEvent(event);
    setChecked(true);
  }

}
