/*
 * A drop-down action that lists each available emulation mode as a radio menu item and, when the
 * user picks one, writes that mode's name into the plugin preferences under editor_emulation_mode.
 * The menu is built lazily on the first getMenu call and cached in one field that both getMenu
 * overloads share; dispose clears it so the next getMenu rebuilds it. setDefaults reads the stored
 * name back from the plugin preference store and checks the matching item through setSelection,
 * which can also relabel the action and redraw its toolbar.
 */
package ro.evvono.dvt.ui.editor.emulation;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;

/**
 * EditorEmulationAction is a IMenuCreator.
 */
public class EditorEmulationAction extends Action implements IMenuCreator {

  /**
   * When true, setSelection replaces the action label with the selected mode's name.
   */
  private final boolean updateText;

  /**
   * Built by whichever getMenu overload runs first and reused afterwards, even for a different
   * parent; null until then and after dispose.
   */
  private Menu menu;

  /**
   * Instantiates a new editor emulation action.
   *
   * @param updateText
   *          the update text
   */
  public EditorEmulationAction(boolean updateText) {
    super("Editor Emulation Mode", IAction.AS_DROP_DOWN_MENU); //$NON-NLS-1$

    setToolTipText("Switch Editor Emulation Mode (Ctrl + Alt + =)"); //$NON-NLS-1$
    setEnabled(true);
    setMenuCreator(this);

    setImageDescriptor(DVTImages.EDITOR_EMULATION);
    this.updateText = updateText;
  }

  @Override
  public void run() {
    // Requires getMenu to have built the menu first.
    menu.setVisible(true);
  }

  @Override
  public void dispose() {
    if (menu != null) {
      menu.dispose();
    }
    // Clearing the reference makes the next getMenu create a fresh menu.
    menu = null;
  }

  @Override
  public Menu getMenu(Control parent) {
    // Returns the cached menu without checking that it belongs to this parent.
    if (menu != null) {
      return menu;
    }
    menu = new Menu(parent);
    createMenu();
    return menu;
  }

  @Override
  public Menu getMenu(Menu parent) {
    if (menu != null) {
      return menu;
    }
    menu = new Menu(parent);
    createMenu();
    return menu;
  }

  private void createMenu() {
    SelectionListener selectionListener = new SelectionListener() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // SWT sends selection events to both the item being unchecked and the one being checked,
        // so only the now-selected item writes the preference.
        if (((MenuItem) e.widget).getSelection()) {
          Object editorEmulationMode = e.widget.getData();
          if (editorEmulationMode == null || !(editorEmulationMode instanceof EditorEmulationMode)) {
            return;
          }
          EditorEmulationMode emulationMode = (EditorEmulationMode) editorEmulationMode;
          // Only the name is stored, e.g. "vi"; valueOfAvailable maps it back to the mode, and
          // nothing is activated here.
          DVTPlugin.getDefault().getPreferences().put("editor_emulation_mode", emulationMode.getName()); //$NON-NLS-1$
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    };
    // Only modes whose handler reported itself available when EditorEmulationMode was initialised
    // get an item.
    List<EditorEmulationMode> availableEmulationsModes = EditorEmulationMode.getAvailableModes();
    for (EditorEmulationMode emulationMode : availableEmulationsModes) {
      MenuItem item = new MenuItem(menu, SWT.RADIO);
      item.setText(emulationMode.getName());
      item.setData(emulationMode);
      item.addSelectionListener(selectionListener);
    }
  }

  private void setActionText(EditorEmulationMode emulationMode, boolean refresh) {
    if (updateText) {
      // For the VI mode the label becomes " vi", with a leading space.
      setText(new StringBuilder(" ").append(emulationMode.getName()).toString()); //$NON-NLS-1$
    }
    if (refresh) {
      // Redraws the toolbar with this id so the new label becomes visible.
      DVTUiUtils.redrawToolbarInCoolbar("ro.evvono.dvt.ui.editor.emulation.toolbar"); //$NON-NLS-1$
    }
  }

  /**
   * Sets the selection.
   *
   * @param editorEmulationMode
   *          the editor emulation mode
   * @param refresh
   *          the refresh
   */
  public void setSelection(EditorEmulationMode editorEmulationMode, boolean refresh) {
    // Before getMenu has built the menu there are no items to check, so the call has no effect.
    if (menu == null) {
      return;
    }
    MenuItem[] items = menu.getItems();
    for (MenuItem item : items) {
      Object data = item.getData();
      // Enum constants are compared by identity; every other item is unchecked, so at most one
      // radio item stays checked.
      if (data != null && data instanceof EditorEmulationMode && (data == editorEmulationMode)) {
        item.setSelection(true);
        setActionText(editorEmulationMode, refresh);
      } else {
        item.setSelection(false);
      }
    }
  }

  /**
   * Sets the defaults.
   */
  public void setDefaults() {
    // An unknown or missing name maps to ECLIPSE in valueOfAvailable; refresh is false, so no
    // toolbar redraw is requested.
    String emulationModePreference = DVTPlugin.getDefault().getPreferenceStore().getString("editor_emulation_mode"); //$NON-NLS-1$
    EditorEmulationMode emulationMode = EditorEmulationMode.valueOfAvailable(emulationModePreference);
    if (emulationMode != null) {
      setSelection(emulationMode, false);
    }
  }
}
