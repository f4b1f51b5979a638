/*
 * Builds a two-column editor of strings: a multi-select list on the left and Add, Remove, Up and
 * Down buttons on the right, all sharing one selection listener that dispatches by which widget
 * fired. Add asks the input provider for new strings, skips those already present and warns about
 * them in a dialog. Remove deletes the selected entries, and Up and Down move them by one. Each
 * insertion or removal notifies the registered listeners with 1 or 2, and after every change
 * selectionChanged recomputes which buttons are enabled. The list must be created before the
 * button box, because building the box already calls selectionChanged on the list.
 */
package ro.evvono.dvt.ui;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

/**
 * List configurator composite. Create a list with buttons for adding, removing, moving an element inside the list.
 * Provide functionality for direct remove of the selected elements from the list.
 */
public class ListConfiguratorComposite extends Composite {
    /** List control */
    private List fList;
    /** Composite to group the buttons */
    private Composite fButtonBox;
    /** Add button */
    private Button fAddButton;
    /** Remove button */
    private Button fRemoveButton;
    /** Up Button */
    private Button fUpButton;
    /** Down button */
    private Button fDownButton;
    /** Listener for all the buttons and the list itself */
    private SelectionListener fSelectionListener;
    /** Provide input val for the add button */
    private IListConfiguratorInputProvider fProvider;
    /**
     * Created on first registration; while it is null, notifications are skipped.
     */
    private ArrayList<IListChangedListener> fListChangeListeners;
    /**
     * Plural noun used in the duplicate warning; the value "variables" also makes duplicates match
     * on the name before '='.
     */
    private String fContentKind = "files";

    /**
     * The provider is stored after the controls are built; it is read only when Add is pressed.
     */
    public ListConfiguratorComposite(Composite parent, int style, IListConfiguratorInputProvider provider) {
        super(parent, style);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 8;
        this.setLayout(layout);
        this.setFont(parent.getFont());
        doFillIntoGrid(this, layout.numColumns);
        this.fProvider = provider;

    }

    public void setItems(String[] items) {
        if (fList == null) {
            return;
        }
        if (items == null) {
            return;
        }
        fList.setItems(items);
        // Refreshes the button states, since the item count has changed.
        selectionChanged();

    }

    /**
     * Returns null once the list control has been disposed.
     */
    public String[] getItems() {
        return fList == null ? null : fList.getItems();
    }

    protected void doFillIntoGrid(Composite parent, int numColumns) {
        fList = getListControl(parent);
        GridData gd = new GridData(GridData.FILL_BOTH);
        // Horizontal dialog units are applied to a height here: with an 8-pixel average character
        // width, 5 units give a 10-pixel hint, and FILL_BOTH lets the list grow beyond it.
        gd.heightHint = convertHorizontalDLUsToPixels(fList, 5);
        fList.setLayoutData(gd);
        fList.setFont(parent.getFont());

        fButtonBox = getButtonBoxControl(parent);
        gd = new GridData();
        gd.verticalAlignment = GridData.BEGINNING;
        fButtonBox.setLayoutData(gd);
    }

    /**
     * Creates the list only once; the dispose listener resets the field, so getItems and setItems
     * return early afterwards.
     */
    public List getListControl(Composite parent) {
        if (fList == null) {
            fList = new List(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
            fList.setFont(parent.getFont());
            fList.addSelectionListener(getSelectionListener());
            fList.addDisposeListener(new DisposeListener() {

                @Override
                public void widgetDisposed(DisposeEvent e) {
                    fList = null;

                }
            });
        }
        return fList;
    }

    /**
     * Built once per box; disposing the box nulls the buttons and the box, so a later call builds
     * them again. It ends with selectionChanged, which reads the list and the buttons, so the list
     * must already exist.
     */
    public Composite getButtonBoxControl(Composite parent) {
        if (fButtonBox == null) {
            fButtonBox = new Composite(parent, SWT.NONE);
            GridLayout layout = new GridLayout();
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            fButtonBox.setLayout(layout);
            fButtonBox.setFont(parent.getFont());
            createButtons(fButtonBox);
            fButtonBox.addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    fAddButton = null;
                    fRemoveButton = null;
                    fUpButton = null;
                    fDownButton = null;
                    fButtonBox = null;
                }
            });
        }
        selectionChanged();
        return fButtonBox;
    }

    private void createButtons(Composite box) {
        fAddButton = createPushButton(box, "ListEditor.add"); //$NON-NLS-1$
        fRemoveButton = createPushButton(box, "ListEditor.remove"); //$NON-NLS-1$
        fUpButton = createPushButton(box, "ListEditor.up"); //$NON-NLS-1$
        fDownButton = createPushButton(box, "ListEditor.down"); //$NON-NLS-1$
    }

    private Button createPushButton(Composite parent, String key) {
        Button button = new Button(parent, SWT.PUSH);
        // The label is looked up in the JFace resource bundle by this key, not shown as given.
        button.setText(JFaceResources.getString(key));
        button.setFont(parent.getFont());
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        int widthHint = convertHorizontalDLUsToPixels(button, IDialogConstants.BUTTON_WIDTH);
        // The width is the larger of the standard button width in dialog units and the label's
        // preferred width, so a long label is not cut off.
        data.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        button.setLayoutData(data);
        button.addSelectionListener(getSelectionListener());
        return button;
    }

    /**
     * One listener instance serves every button and the list; it is created on first use.
     */
    private SelectionListener getSelectionListener() {
        if (fSelectionListener == null)
            createSelectionListener();
        return fSelectionListener;
    }

    public void createSelectionListener() {
        fSelectionListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                Widget widget = event.widget;
                // Dispatch compares widget identity with the fields, so a button is recognised
                // only while it is stored in its field.
                if (widget == fAddButton) {
                    addPressed();
                } else if (widget == fRemoveButton) {
                    removePressed();
                } else if (widget == fUpButton) {
                    upPressed();
                } else if (widget == fDownButton) {
                    downPressed();
                } else if (widget == fList) {
                    selectionChanged();
                }
            }
        };
    }

    public void addListChangeListener(IListChangedListener listener) {
        if (fListChangeListeners == null) {
            fListChangeListeners = new ArrayList<IListChangedListener>();
        }
        fListChangeListeners.add(listener);
    }

    /**
     * Creating the empty list here only makes removing a listener that was never added a no-op.
     */
    public void removeListChangeListener(IListChangedListener listener) {

        if (fListChangeListeners == null) {
            fListChangeListeners = new ArrayList<IListChangedListener>();
        }
        fListChangeListeners.remove(listener);
    }

    private void addPressed() {
        if (fProvider == null)
            return;
        // The provider may return several strings, or null to abort the add entirely.
        String input[] = fProvider.getNewInput();

        if (input == null) {
            return;
        }
        StringBuilder message = new StringBuilder();
        /*
         * check if the elements you are trying to add already exist in the list
         */
        for (int i = 0; i < input.length; i++) {
            String inputItem = input[i];

            // no justification for empty items
            if (inputItem == null) {
                continue;
            }
            // Only the copy used for comparison is trimmed; the untrimmed input string is what
            // gets inserted.
            inputItem = inputItem.trim();

            // the user is trying to add an already added file in the list
            boolean alreadyInList = false;
            // The scan does not stop at the first match, so an input that matches several entries
            // is listed that many times in the warning.
            for (int j = 0; j < fList.getItemCount(); j++) {
                String listItem = fList.getItem(j).trim();
                if (listItem.equals(inputItem)) {
                    message.append("\t").append(inputItem).append("\n");
                    alreadyInList = true;
                    continue;
                }

                // if content kind is variables, treat them differently
                // if exists a var with the same name then display warning
                if (fContentKind.equals("variables")) {
                    // In variables mode both sides are cut to the text before the first '=': list
                    // "A=1" and input "A = 2" both become "A" and count as a duplicate. inputItem
                    // keeps the cut name for the rest of this scan.
                    listItem = listItem.indexOf("=") == -1 ? listItem : listItem.substring(0, listItem.indexOf("=")).trim();
                    inputItem = inputItem.indexOf("=") == -1 ? inputItem : inputItem.substring(0, inputItem.indexOf("=")).trim();
                    if (listItem.equals(inputItem)) {
                        message.append("\t").append(inputItem).append("\n");
                        alreadyInList = true;
                        continue;
                    }
                }

            }

            if (!alreadyInList) {
                // add the items in the list
                fList.add(input[i], fList.getSelectionIndex() + 1);
                // Listeners get type 1 once per inserted item.
                notifyListChangeListeners(1);
            }
        }

        selectionChanged();

        // popup a asynchronous dialog with the items that already exist

        if (message.length() > 0) {
            // Posted with asyncExec, so the warning opens after the add handler returns and the
            // list is already updated; its title is built from the content kind, for example
            // "Existing files!".
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

                @Override
                public void run() {
                    MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                            "Existing " + fContentKind + "!", null,
                            "One or more " + fContentKind + " you are trying to add are already in the list! These " + fContentKind + " are:\n"
                                    + message.toString(),
                            MessageDialog.WARNING, new String[] { "OK" }, 0);
                    dialog.open();
                }
            });
        }
    }

    private void removePressed() {
        // The loop runs once per entry selected at the start, and each pass removes the lowest
        // selected index that is left.
        int index = fList.getSelectionIndex();
        int count = fList.getSelectionCount();
        while (count > 0) {
            fList.remove(index);
            notifyListChangeListeners(2);
            selectionChanged();
            count--;

            index = fList.getSelectionIndex();
        }
    }

    /**
     * Type 1 is sent for each added item and 2 for each removed one; moves send nothing.
     */
    private void notifyListChangeListeners(int type) {
        if (fListChangeListeners == null) {
            return;
        }
        for (IListChangedListener listener : fListChangeListeners) {
            listener.notifyListChanged(type);
        }
    }

    private void upPressed() {
        swap(-1);
    }

    private void downPressed() {
        swap(1);
    }

    /**
     * Moves every selected entry by offset and selects them again at their new places. With
     * entries 2 and 3 selected, moving down takes 3 to 4 first and then 2 to 3, so no entry lands
     * on a selected one that has not moved yet; moving up walks the array from the start for the
     * same reason.
     */
    private void swap(int offset) {
        int[] indices = fList.getSelectionIndices();
        // A down move is refused as a whole when the last selected entry would pass the end. There
        // is no such check for up; selectionChanged disables Up while the first selected index is
        // 0.
        if (offset > 0 && indices.length > 0 && indices[indices.length - 1] + offset >= fList.getItemCount()) {
            return;
        }
        for (int n = 0; n < indices.length; n++) {
            int i = offset > 0 ? indices.length - 1 - n : n;
            String current = fList.getItem(indices[i]);
            fList.remove(indices[i]);
            indices[i] += offset;
            fList.add(current, indices[i]);
        }
        fList.select(indices);
        selectionChanged();
    }

    /**
     * Enablement follows only the first selected index: with three items and entry 2 selected,
     * Remove and Up are enabled and Down is not. Add is never disabled here.
     */
    private void selectionChanged() {
        int index = fList.getSelectionIndex();
        int size = fList.getItemCount();

        fRemoveButton.setEnabled(index >= 0);
        fUpButton.setEnabled(size > 1 && index > 0);
        fDownButton.setEnabled(size > 1 && index >= 0 && index < size - 1);
    }

    /**
     * Returns the pixel size corresponding to the given number of dialog units horizontally.
     *
     * @param control the control for which the dialog units are meant
     * @param dlus the horizontal dialog units
     * @return horizontal distance in pixels
     */
    public static int convertHorizontalDLUsToPixels(Control control, int dlus) {
        GC gc = new GC(control);
        gc.setFont(control.getFont());
        int averageWidth = gc.getFontMetrics().getAverageCharWidth();
        // The GC holds a native resource and is disposed as soon as the metric is read.
        gc.dispose();

        // One horizontal dialog unit is a quarter of the average character width: with 8 pixels
        // per character, 61 units give 8 * 0.25 * 61 = 122 pixels.
        double horizontalDialogUnitSize = averageWidth * 0.25;
        return (int) Math.round(dlus * horizontalDialogUnitSize);
    }

    /**
     * Takes effect on the next Add press; entries already in the list are not checked again.
     */
    public void setContentKind(String kind) {
        fContentKind = kind;

    }
}
