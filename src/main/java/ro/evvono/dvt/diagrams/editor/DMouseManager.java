package ro.evvono.dvt.diagrams.editor;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import ro.evvono.dvt.diagrams.DConstants;
import ro.evvono.dvt.draw.DCanvas;
import ro.evvono.dvt.draw.handlers.DClickEvent;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Mouse manager. Expected to handle only mouse clicks. Drag based events are to
 * be handled directly by the selectables by registering themselves for mouse
 * listening. The mouse manager applies after the selectables.
 * 
 */
public class DMouseManager extends DMouseManagerCommon implements DisposeListener {

    /**
     * The canvas that I monitor.
     */
    private final DCanvas canvas;

    /**
     * Local menu field.
     */
    private final Menu menu;

    /**
     * Create a new mouse manager.
     * 
     * @param diagramEditor
     *            diagram editor
     */
    public DMouseManager(DDiagramEditor diagramEditor) {
        this.diagramEditor = diagramEditor;
        this.canvas = this.diagramEditor.getCanvas();
        // The listener disposes the shared context menu when the canvas goes away.
        this.canvas.addDisposeListener(this);
        // One menu is reused for every right-click; its items are rebuilt each time it is shown.
        this.menu = new Menu(canvas);
        this.currentSelection = new HashMap<String, Set<DSelectable>>();
        this.selectionChanged = false;
    }

    @Override
    public void handleEvent(DClickEvent event) {

        // only worry 1 and 3 button
        if ((event.getButton() != 1 && event.getButton() != 3)) {
            return;
        }

        // unfamiliar qualifiers
        if (event.getStateMask() != 0 && event.getStateMask() != SWT.MOD1) {
            return;
        }

        // actually handle interaction
        handleEvent(event.getLastHit(DSelectable.class), event.getButton(), event.getStateMask(), event.getPoint(),
                event);
    }

    /**
     * Test-only method to simulate an event.
     * 
     * @param hit
     *            selectable object, if any.
     * @param addSelection
     *            if adding selection
     */
    public void testHandleEvent(DSelectable hit, boolean addSelection) {
        // A null event is passed, so the key-code actions are skipped and the menu opens only for
        // button 3.
        handleEvent(hit, 1, addSelection ? SWT.MOD1 : 0, new Point(0, 0), null);
    }

    /**
     * Handle a user event registered on the selectable or nothing, if hit is
     * null. Will compute the selectable group and add it to the selection
     * depending on stateMask.
     * 
     * @param hit
     *            selectable object hit
     * @param button
     *            button pressed
     * @param stateMask
     *            modifiers used
     * @param point
     *            point clicked, in canvas' coordinates
     * @param event
     *            the event object - null if from no event.
     */
    @Override
    protected void handleEvent(DSelectable hit, int button, int stateMask, Point point, DClickEvent event) {

        // compute selection request
        Map<String, Set<DSelectable>> selection = null;
        if (hit == null) {
            selection = Collections.emptyMap();
        } else {
            selection = diagramEditor.getInput().getSelectionContributor().getSelectedObjects(diagramEditor, hit);
        }

        // compute new selection:
        // 1. not holding CTRL -> replace entire selection
        // 2. holding CTRL -> xor new group with selection
        // 3. always promote the (last) hit element to the top of itself

        if (stateMask == 0) {
            if (button == 1) {
                internalSetSelection(selection);
            } else if (button == 3) {
                // A right-click on an element already in the main selection keeps the current
                // selection, so the context menu acts on the whole group.
                if (hit == null || !DSelectionContributor.getMainSelection(this.currentSelection).contains(hit)) {
                    internalSetSelection(selection);
                }
            }

        } else if (stateMask == SWT.MOD1) {
            if (button == 1) {
                xorSelection(selection);
            } else if (button == 3) {
                // A MOD1 right-click that selects nothing clears the selection; clicking an
                // element already selected leaves it unchanged, so the menu still covers it.
                if (DSelectionContributor.getMainSelection(selection).isEmpty()) {
                    internalSetSelection(selection);
                } else if (hit == null || !DSelectionContributor.getMainSelection(this.currentSelection).contains(hit)) {
                    xorSelection(selection);
                }
            }
        }

        // promote hits
        promoteLastSelection(hit);

        // log
        if (DConstants.DEBUG) {
            diagramEditor.getCanvas().getDebug().clear("editor/selection");
            for (Map.Entry<String, Set<DSelectable>> entry : this.currentSelection.entrySet()) {
                for (DSelectable object : entry.getValue()) {
                    if (object instanceof DObject) {
                        diagramEditor.getCanvas().getDebug().log("editor/selection/" + entry.getKey() + "/"
                                + ((DObject) object).nameString(), ((DObject) object).valueString());
                    }
                }
            }
        }

        // run a mouse-key action or show the context menu
        if (event == null) {
            if (button == 3) {
                showMenu(point, diagramEditor.getInput().getMenuContributor()
                        .getMenuItems(diagramEditor, DSelectionContributor.getMainSelection(this.currentSelection)));
            }
        } else {
            Runnable mkcRunnable = null;
            // Key-code actions take precedence; the context menu is shown only when no such action
            // applies to a right-click.
            if (!event.getKeyCodes().isEmpty()) {
                mkcRunnable = diagramEditor.getInput().getMKCContributor().getMKCActions(diagramEditor,
                        DSelectionContributor.getMainSelection(this.currentSelection), event.getButton(),
                        event.getStateMask(), event.getKeyCodes());
            }
            if (mkcRunnable != null) {
                // syncExec blocks until the action finishes, so the selection event and render
                // below happen after it.
                canvas.getDisplay().syncExec(mkcRunnable);
            } else if (event.getButton() == 3) {
                showMenu(event.getPoint(),
                        diagramEditor.getInput().getMenuContributor().getMenuItems(diagramEditor,
                                DSelectionContributor.getMainSelection(this.currentSelection)));
            }
        }

        // fire event & refresh
        fireSelectionChanged();
        diagramEditor.getCanvas().getRenderer().render();
    }

    /**
     * Show a menu with the provided menu items.
     * 
     * @param location
     *            point to show at
     * @param dMenuItems
     *            items to show
     */
    private void showMenu(final Point location, final List<DMenuItem> dMenuItems) {
        if (dMenuItems == null || dMenuItems.isEmpty()) {
            return;
        }
        // Checked both before and inside syncExec, because the canvas may be disposed before the
        // runnable is executed.
        if (canvas.isDisposed()) {
            return;
        }
        this.canvas.getDisplay().syncExec(new Runnable() {

            @Override
            public void run() {

                if (canvas.isDisposed()) {
                    return;
                }
                // Old items, and their submenus too, must be disposed before new ones are added,
                // or entries from earlier right-clicks would pile up in the shared menu.
                disposeMenuItems(menu.getItems());
                for (DMenuItem dMenuItem : dMenuItems) {
                    dMenuItem.create(menu);
                }
                // The point is given in canvas coordinates, but the menu location must be in
                // display coordinates.
                menu.setLocation(canvas.toDisplay(location));
                menu.setVisible(true);
            }
        });
    }

    /**
     * Dispose all the menu items in use.
     * 
     * @param items
     *            menu items
     */
    private void disposeMenuItems(MenuItem[] items) {
        MenuItem[] mitems = items;
        for (MenuItem mi : mitems) {
            Menu mim = mi.getMenu();
            if (mim != null) {
                // Each submenu is disposed depth first, before the item that owns it, so nested
                // cascades are removed completely.
                this.disposeMenuItems(mim.getItems());
                mim.dispose();
            }
            mi.dispose();
        }

    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        if (this.menu != null && !this.menu.isDisposed()) {
            this.menu.dispose();
        }
    }

}
