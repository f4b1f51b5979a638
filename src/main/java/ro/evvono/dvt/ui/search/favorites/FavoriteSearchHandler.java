/*
 * Command handler that pops up a menu of favorite queries for the current project. On execution it
 * looks up the project and its queries and adds one push item per query that runs the query when
 * selected. It then always appends a Customize... item that opens FavoriteSearchDialog. The
 * handler registers with the plugin's selection manager when constructed and unregisters on
 * dispose; each resource selection change fires a handler-changed event marking the enabled state
 * as changed.
 */
package ro.evvono.dvt.ui.search.favorites;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IResourceSelectionChangeListener;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.ui.Utils;

public class FavoriteSearchHandler extends AbstractHandler implements IResourceSelectionChangeListener {

  private static final String CUSTOMIZE_ACTION_BUTTON = "Customize...";
  
  
  public FavoriteSearchHandler() {
    DVTPlugin.getSelectionManager().addResourceSelectionChangeListener(this);
  }
  
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    
    openMenu(RfGUIReferencesUtils.getCurrentProject());

    return null;
  }

  /**
   * The project is captured as final, so each item's listener acts on the project that was current
   * when the menu was built, not when the item is clicked.
   */
  private static void openMenu(final IProject finalProject) {
    List<FavoriteQuery> queriesToBeShown = RfGUIReferencesUtils.getQueries(finalProject);
    Menu menu = new Menu(Utils.getActiveShell(), SWT.POP_UP);
    
    // Items go in at an explicit running index, so queries keep list order and the Customize item
    // lands last, even when there are no queries.
    int menuItemIndex = 0;
    if(queriesToBeShown != null && !queriesToBeShown.isEmpty()) {
      for (final FavoriteQuery query : queriesToBeShown) {
        MenuItem menuItem = new MenuItem(menu, SWT.PUSH, menuItemIndex);
        menuItem.setText(query.getLabel());
        menuItem.addSelectionListener(new SelectionAdapter() {
          @Override
          public void widgetSelected(SelectionEvent e) {
            RfGUIReferencesUtils.run(query, finalProject, Utils.getActiveShell());
          }
        });
        menuItemIndex++;
      }
    }
    
    MenuItem menuItem = new MenuItem(menu, SWT.PUSH, menuItemIndex);
    menuItem.setText(CUSTOMIZE_ACTION_BUTTON);
    menuItem.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        new FavoriteSearchDialog(finalProject).open();
      }
    });
    menu.setVisible(true);
  }
  
  @Override
  public void resourceSelectionChanged(IResource resource) {
    fireHandlerChanged(new HandlerEvent(this, true, false));
  }
  
  @Override
  public void dispose() {
    super.dispose();
    DVTPlugin.getSelectionManager().removeResourceSelectionChangeListener(Utils.getActiveWorkbenchWindow(), this);
  }
}
