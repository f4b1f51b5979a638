/*
 * Builds the drop-down menu for the ports action. It has three radio items, for below, right and
 * hide. Each item's checked state mirrors the view's current PortsViewMode, and selecting one
 * calls showPortsView or hidePortsView. A new menu is built on every getMenu(Control) call, while
 * the Menu-parent form returns null.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

class PortsViewMenuCreator implements IMenuCreator {

  private LazyDesignHierarchyView view;

  public PortsViewMenuCreator(LazyDesignHierarchyView view) {
    this.view = view;
  }

  /**
   * Nothing to release, since no built menu is kept.
   */
  @Override
  public void dispose() {
  }

  @Override
  public Menu getMenu(Control parent) {

    Menu menu = new Menu(parent);
    Action dhBelow = new Action(PortsViewMode.BELOW.getLabel(), Action.AS_RADIO_BUTTON) {
      @Override
      public void run() {
        // JFace also runs a radio action when it becomes unchecked, so returning here lets only
        // the newly selected item act.
        if (!isChecked()) {
          return;
        }

        view.showPortsView(PortsViewMode.BELOW);
      }
    };
    dhBelow.setChecked(view.getPortsViewMode() == PortsViewMode.BELOW);
    ActionContributionItem dhBelowCI = new ActionContributionItem(dhBelow);
    // An index of -1 appends, so the items appear in the order they are created.
    dhBelowCI.fill(menu, -1);

    Action dhRight = new Action(PortsViewMode.RIGHT.getLabel(), Action.AS_RADIO_BUTTON) {
      @Override
      public void run() {
        if (!isChecked()) {
          return;
        }

        view.showPortsView(PortsViewMode.RIGHT);
      }
    };

    dhRight.setChecked(view.getPortsViewMode() == PortsViewMode.RIGHT);
    ActionContributionItem dhRightCI = new ActionContributionItem(dhRight);
    dhRightCI.fill(menu, -1);

    Action hide = new Action(PortsViewMode.HIDE.getLabel(), Action.AS_RADIO_BUTTON) {
      @Override
      public void run() {
        if (!isChecked()) {
          return;
        }

        view.hidePortsView();
      }
    };

    hide.setChecked(view.getPortsViewMode() == PortsViewMode.HIDE);
    ActionContributionItem hideCP = new ActionContributionItem(hide);
    hideCP.fill(menu, -1);

    return menu;
  }

  /**
   * Offers no cascading form; only the Control-parent menu is provided.
   */
  @Override
  public Menu getMenu(Menu parent) {

    return null;
  }

}
