/*
 * Contribution item for EditorEmulationAction that always shows the action's text next to its
 * icon. Right after the widget is created in a toolbar or menu, it asks the action's menu creator
 * to build the drop-down menu and then calls setDefaults, so the stored mode is checked and the
 * label set before the user opens the menu. Disposing the item also disposes the menu creator,
 * which releases the cached menu.
 */
package ro.evvono.dvt.ui.editor.emulation;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

/**
 * EditorEmulationContributionItem.
 */
public class EditorEmulationContributionItem extends ActionContributionItem {

  /**
   * Instantiates a new editor emulation contribution item.
   *
   * @param action
   *          the action
   */
  public EditorEmulationContributionItem(EditorEmulationAction action) {
    super(action);
    // Forces the label to appear in toolbars too, so the mode name set by setSelection is visible
    // beside the image.
    setMode(ActionContributionItem.MODE_FORCE_TEXT);
  }

  @Override
  public void fill(ToolBar parent, int index) {
    super.fill(parent, index);

    Widget widget = getWidget();
    if (widget instanceof ToolItem) {
      IAction action = getAction();
      IMenuCreator mcr = action.getMenuCreator();
      if (mcr != null) {
        // The menu has to exist before setDefaults, because setSelection does nothing while the
        // action has no menu.
        mcr.getMenu(((ToolItem) widget).getParent());
        if (action instanceof EditorEmulationAction) {
          ((EditorEmulationAction) action).setDefaults();
        }
      }
    }
  }

  @Override
  public void fill(Menu parent, int index) {
    super.fill(parent, index);

    Widget widget = getWidget();
    if (widget instanceof MenuItem) {
      IAction action = getAction();
      IMenuCreator mcr = action.getMenuCreator();
      if (mcr != null) {
        mcr.getMenu(((MenuItem) widget).getParent());
        if (action instanceof EditorEmulationAction) {
          ((EditorEmulationAction) action).setDefaults();
        }
      }
    }
  }

  @Override
  public void dispose() {
    super.dispose();
    IMenuCreator mcr = getAction().getMenuCreator();
    if (mcr != null) {
      // The action acts as its own menu creator, so this disposes its cached menu.
      mcr.dispose();
    }
  }
}
