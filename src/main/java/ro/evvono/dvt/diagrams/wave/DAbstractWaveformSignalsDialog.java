/*
 * Builds a popup dialog in which the user moves waveform signals from an "available" panel on the
 * left to a "selected" panel on the right, with a group area above them and Cancel/OK below. Every
 * add or remove works on the shared selectedElements set, which is ordered by element id. Adding
 * gives each new element the current set size as its id, so it goes to the end, and removing
 * shifts the ids of later elements down by one. createDialogArea builds the group area, then the
 * two panels, then the buttons, and only after that wires validation and the initial group.
 * Subclasses supply those steps and the OK action, and close refreshes the wave viewer before
 * clearing the set and both panels.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.diagrams.editor.DMessages;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.DVTPopupDialog;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.MultipleSelectionTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalScope;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalVar;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;

/**
 * Subclasses fill in the group area, the OK validation, the initial group, the left panel's first
 * input and the OK action.
 */
public abstract class DAbstractWaveformSignalsDialog extends DVTPopupDialog implements IDWaveSignalsGroup {
    private static final String ID = "Wave View Signals Dialog";
    private static final int SIGNALS_SELECTION_WIDTH = 800;
    private static final int SIGNALS_SELECTION_HEIGHT = 600;
    private static final int BUTTONS_CONTAINER_WIDTH = 40;
    private static final int BUTTON_SIZE = 34;
    /**
     * Each side panel gets half the dialog width minus half the button column: floor(800 / 2 - 40
     * / 2) = floor(400 - 20) = 380 pixels.
     */
    private static final int SIGNALS_CONTAINER_WIDTH = (int) Math.floor(((float) SIGNALS_SELECTION_WIDTH / 2) - ((float)
            BUTTONS_CONTAINER_WIDTH / 2));
    protected Composite contentsComposite;
    private Composite signalsSelectionComposite;
    protected WaveViewerLeftSignalsPanelView leftPanelView;
    protected WaveViewerRightSignalsPanelView rightPanelView;
    private MouseAdapter leftPanelMouseListener;

    /**
     * ADD button.
     */
    private Button addButton;
    /**
     * REMOVE button.
     */
    private Button removeButton;
    private MouseAdapter addButtonMouseListener;
    private MouseAdapter removeButtonMouseListener;

    protected WCanvas canvas;
    protected WaveViewerSignalTableView signalsTableView;

    /**
     * Holds the elements shown in the right panel, ordered by id through elementsComparator. The
     * methods below keep these ids in step with each element's position.
     */
    protected TreeSet<WSignalsTableElement> selectedElements;
    protected Set<String> existingGroupNames;

    protected Comparator<Object> elementsComparator;
    protected Comparator<Object> panelsComparators;

    protected Button okButton;

    /**
     * Builds a new signals dialog.
     *
     * @param shellStyle
     * @param takeFocusOnOpen
     * @param persistSize
     * @param persistLocation
     * @param showDialogMenu
     * @param showPersistActions
     * @param titleText
     * @param infoText
     */
    protected DAbstractWaveformSignalsDialog(WCanvas canvas, WaveViewerSignalTableView signalsView, int shellStyle,
                                             boolean takeFocusOnOpen, boolean persistSize, boolean persistLocation,
                                             boolean showDialogMenu, boolean showPersistActions,
                                             String titleText, String infoText) {
        super(canvas.getShell(), shellStyle, takeFocusOnOpen, persistSize, persistLocation, showDialogMenu,
                showPersistActions, titleText, infoText);

        this.canvas = canvas;
        this.signalsTableView = signalsView;

        // Double-clicking the left scope tree adds signals in the same way as the add button.
        leftPanelMouseListener = new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                addSignalsButtonAction();
            }
        };

        // Both arrow buttons react to mouse-up events rather than to selection events.
        addButtonMouseListener = new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                addSignalsButtonAction();
            }
        };

        removeButtonMouseListener = new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                removeSignalsButtonAction();
            }
        };

        // Orders elements by id alone, so the TreeSet treats two elements with the same id as one
        // and ignores the second add. Ids taken from set sizes are never negative, so the
        // subtraction cannot overflow.
        elementsComparator = (o1, o2) -> ((WSignalsTableElement) o1).getId() - ((WSignalsTableElement) o2).getId();

        // The group names are read once, from the elements in the viewport table at construction
        // time.
        existingGroupNames = getExistingGroupNames();

        selectedElements = new TreeSet<>(elementsComparator);
    }

    @Override
    protected String getId() {
        return ID;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        contentsComposite = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(contentsComposite);
        GridLayoutFactory.fillDefaults().margins(5, 5).spacing(5, 5).applyTo(contentsComposite);

        // group management area
        createGroupSelectionArea();

        // m2m select area
        createSignalsSelectionArea();

        // buttons area
        createButtonsArea();

        // Runs after createButtonsArea, because subclasses bind validation to okButton, which
        // exists only from that point.
        addValidateListener();
        setInitialGroupSelection();

        Dialog.applyDialogFont(contentsComposite);
        getShell().setText("Wave View Signal Dialog");
        return contentsComposite;
    }

    protected abstract void createGroupSelectionArea();

    private void createSignalsSelectionArea() {
        signalsSelectionComposite = new Composite(contentsComposite, SWT.NONE);
        signalsSelectionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Three columns: the left panel, a narrow button column and the right panel.
        signalsSelectionComposite.setLayout(new GridLayout(3, false));

        // left panel
        Group leftContainer = new Group(signalsSelectionComposite, SWT.NONE);
        leftContainer.setText("Available Signals");
        GridDataFactory.fillDefaults().grab(true, true).hint(SIGNALS_CONTAINER_WIDTH, SIGNALS_SELECTION_HEIGHT)
                .applyTo(leftContainer);
        GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(leftContainer);
        leftPanelView = createLeftSignalsPanelView(leftContainer);

        // buttons
        Composite buttonContainer = new Composite(signalsSelectionComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(false, true).hint(BUTTONS_CONTAINER_WIDTH, SWT.DEFAULT)
                .align(SWT.CENTER, SWT.CENTER).applyTo(buttonContainer);
        RowLayout rl = new RowLayout(SWT.VERTICAL);
        rl.center = true;
        buttonContainer.setLayout(rl);
        addButton = new Button(buttonContainer, SWT.PUSH);
        addButton.setLayoutData(new RowData(BUTTON_SIZE, BUTTON_SIZE));
        addButton.setImage(DVTImages.imageCache.getImage(DVTImages.ARROW_LEFT_RIGHT_IMG));
        addButton.setToolTipText(DMessages.SelectPanel_Add_Button_TT);
        addButton.addMouseListener(addButtonMouseListener);
        removeButton = new Button(buttonContainer, SWT.PUSH);
        removeButton.setLayoutData(new RowData(BUTTON_SIZE, BUTTON_SIZE));
        removeButton.setImage(DVTImages.imageCache.getImage(DVTImages.ARROW_RIGHT_LEFT_IMG));
        removeButton.setToolTipText(DMessages.SelectPanel_Remove_Button_TT);
        removeButton.addMouseListener(removeButtonMouseListener);

        // right panel
        Group rightContainer = new Group(signalsSelectionComposite, SWT.NONE);
        rightContainer.setText("Selected Signals");
        GridDataFactory.fillDefaults().grab(true, true).hint(SIGNALS_CONTAINER_WIDTH, SIGNALS_SELECTION_HEIGHT)
                .applyTo(rightContainer);
        GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(rightContainer);
        rightPanelView = createRightSignalsPanelView(rightContainer);

        // Runs once both panel views exist, so a subclass can fill either of them.
        setSelectSignalsAreaInitialInput();
    }

    protected void createButtonsArea() {
        Composite buttonsComposite = new Composite(contentsComposite, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(false, false)
                .applyTo(buttonsComposite);
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(buttonsComposite);

        // cancel
        Button cancelbutton = new Button(buttonsComposite, SWT.PUSH);
        GridDataFactory.fillDefaults().applyTo(cancelbutton);
        cancelbutton.setText("Cancel");
        cancelbutton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                DAbstractWaveformSignalsDialog.this.close();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // empty
            }
        });

        // ok
        okButton = new Button(buttonsComposite, SWT.PUSH);
        GridDataFactory.fillDefaults().applyTo(okButton);
        okButton.setText("OK");
        okButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                okButtonAction();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // empty
            }
        });
    }

    protected abstract void addValidateListener();

    protected abstract void setInitialGroupSelection();

    /**
     * The left panel is a scope tree together with a table of signals. A double-click on either
     * one triggers addSignalsButtonAction.
     */
    private WaveViewerLeftSignalsPanelView createLeftSignalsPanelView(Composite container) {
        WaveViewerLeftSignalsPanelView leftSignalsPanel = new WaveViewerLeftSignalsPanelView(
                signalsTableView.getWaveEditor());

        leftSignalsPanel.createPartControl(container);
        Tree panelTree = leftSignalsPanel.getLazyTree().getTree();
        panelTree.addMouseListener(leftPanelMouseListener);
        panelTree.setLinesVisible(true);
        panelTree.setHeaderVisible(false);
        TableViewer table = leftSignalsPanel.getSignalsView().getTable();
        table.addDoubleClickListener(event -> addSignalsButtonAction());
        return leftSignalsPanel;
    }

    private WaveViewerRightSignalsPanelView createRightSignalsPanelView(Composite container) {
        WaveViewerRightSignalsPanelView rightSignalsPanel = new WaveViewerRightSignalsPanelView(
                signalsTableView.getWaveEditor());

        rightSignalsPanel.createPartControl(container);
        Tree panelTree = rightSignalsPanel.getLazyTree().getTree();
        panelTree.setLinesVisible(true);
        panelTree.setHeaderVisible(false);
        return rightSignalsPanel;
    }

    abstract void setSelectSignalsAreaInitialInput();

    /**
     * Adds selected signals to the right panel.
     */
    protected void addSignalsButtonAction() {
        DVTVCDParser vcdParser = canvas.getProvider();
        DVTVCDModel vcdModel = vcdParser.getVcdModel();
        LinkedHashMap<String, DVTVCDSignalWrapper> signalsById = vcdModel.getSignalsByModelId();

        // When the table selection holds a variable followed by some other element, the variables
        // before it stay added and the scope path runs as well.
        if (!addLeafSignals(signalsById)) {
            addAllSignalsInScope(signalsById);
        }

        rightPanelView.update(selectedElements);
    }

    /**
     * If leaf signals are selected then add these first. The signals ids are sequential.
     *
     * @param signalsById
     * @return true if leafs were selected
     */
    private boolean addLeafSignals(LinkedHashMap<String, DVTVCDSignalWrapper> signalsById) {
        IStructuredSelection tableSelection = leftPanelView.getSignalsView().getTable().getStructuredSelection();

        if (tableSelection == null) {
            return false;
        }

        Object[] selectionArray = tableSelection.toArray();
        if (selectionArray.length == 0) {
            return false;
        }

        // The next id is the current size. For example, with ids 0, 1 and 2 already selected, the
        // first new signal gets id 3.
        int elementId = selectedElements.size();
        for (Object element : selectionArray) {
            // The first element that is not a variable ends the loop and returns false, which
            // sends the caller to the scope selection.
            if (!(element instanceof DVTVCDHierarchicalVar)) {
                return false;
            }

            addSignal((DVTVCDHierarchicalVar) element, elementId, signalsById);
            // The id is recomputed from the size instead of being incremented. A signal that
            // addSignal skips therefore leaves no gap in the ids.
            elementId = selectedElements.size();
        }

        return true;
    }

    /**
     * Adds all signals in the selected scope.
     *
     * @param signalsById
     */
    private void addAllSignalsInScope(LinkedHashMap<String, DVTVCDSignalWrapper> signalsById) {
        // Each selected tree item that holds a path to a scope adds all of its child signals,
        // after the signals already in the set.
        TreeItem[] treeItemSelection = leftPanelView.getLazyTree().getTreeItemSelection();
        if (treeItemSelection.length == 0) {
            return;
        }

        for (TreeItem treeItem : treeItemSelection) {
            Object data = treeItem.getData();
            if (!(data instanceof TreePath)) {
                // Returns rather than skips, so a non-path item ends the whole loop while keeping
                // what earlier items added. The same holds for a non-scope element below.
                return;
            }

            Object element = ((TreePath) data).getElement();
            if (!(element instanceof DVTVCDHierarchicalScope)) {
                return;
            }

            // get the signals order
            int nodeOrderId = selectedElements.size();

            Set<DVTVCDHierarchicalVar> childSignals = ((DVTVCDHierarchicalScope) element).getChildSignals();
            for (DVTVCDHierarchicalVar childSignal : childSignals) {
                // A child with no entry in the model is skipped, and nodeOrderId stays at size(),
                // so the ids remain dense.
                addSignal(childSignal, nodeOrderId, signalsById);
                nodeOrderId = selectedElements.size();
            }
        }
    }

    /**
     * Adds a signal to the selectedElements, with the order id.
     *
     * @param vcdhSignal
     * @param elementId
     * @param signalsById
     */
    private void addSignal(DVTVCDHierarchicalVar vcdhSignal, int elementId,
                           LinkedHashMap<String, DVTVCDSignalWrapper> signalsById) {
        // The signal is looked up in the model by its VCD id. A signal with no entry in the model
        // is silently not added.
        DVTVCDSignalWrapper signalWrapper = signalsById.get(vcdhSignal.getVcdId());
        if (signalWrapper == null) {
            return;
        }
        // Because the set compares ids only, selecting a signal that is already on the right adds
        // it again under a new id.
        selectedElements.add(WSignalsTableElementsFactory.INSTANCE.createSignal(elementId, signalWrapper, signalsTableView.getProject()));
    }

    /**
     * Removes the selected signals/groups from the selection area
     */
    protected void removeSignalsButtonAction() {
        // Removes each selected right-panel element, then refreshes the panel and clears the
        // remembered tree selections.
        List<TreePath> selections = rightPanelView.getLazyTree().getSelections();
        if (selections == null || selections.isEmpty()) {
            return;
        }

        for (TreePath selection : selections) {
            Object element = selection.getElement();
            if (!(element instanceof WSignalsTableElement)) {
                // A selection that is not a table element stops the method here, before the panel
                // update and before the selections are cleared.
                return;
            }

            removeSignal((WSignalsTableElement) element);
        }

        rightPanelView.update(selectedElements);

        // Clearing the last and current selections stops a later remove from acting on paths to
        // elements that are already gone.
        AbstractTreeIterator treeIterator = rightPanelView.getLazyTree().getTreeIterator();
        if (!(treeIterator instanceof MultipleSelectionTreeIterator)) {
            return;
        }

        MultipleSelectionTreeIterator multipleSelectionTreeIterator = (MultipleSelectionTreeIterator) treeIterator;
        multipleSelectionTreeIterator.clearLastSelections();
        multipleSelectionTreeIterator.clearSelections();
    }

    /**
     * Removes signal from the model.
     *
     * @param tableSignalWrapper
     */
    private void removeSignal(WSignalsTableElement tableSignalWrapper) {
        // remove the element
        Iterator<WSignalsTableElement> iterator = selectedElements.iterator();
        while (iterator.hasNext()) {
            WSignalsTableElement child = iterator.next();

            if (tableSignalWrapper.equals(child)) {
                iterator.remove();
                break;
            }
        }

        // adjust remaining elements nodeOrderIds
        while (iterator.hasNext()) {
            WSignalsTableElement child = iterator.next();
            child.setId(child.getId() - 1);
        }
    }

    /**
     * Collects the names of the existing groups.
     *
     * @return
     */
    private Set<String> getExistingGroupNames() {
        // Only group entries count; plain signal entries in the viewport table are skipped.
        Set<String> existingGroupNames = new HashSet<>();

        WViewport viewport = canvas.getViewport();
        TreeSet<WSignalsTableElement> signalsTableElements = viewport.getSignalsTableElements();
        for (WSignalsTableElement signalsTableElement : signalsTableElements) {
            if (!(signalsTableElement instanceof WSignalsTableGroup)) {
                continue;
            }

            existingGroupNames.add(signalsTableElement.getName());
        }

        return existingGroupNames;
    }

    protected Control getFocusControl() {
        return contentsComposite;
    }

    @Override
    public boolean close() {
        // Refreshes the wave viewer first, while the dialog and its panels are still intact.
        DVTVCDUtils.refreshWaveViewer(signalsTableView, canvas);

        // The null check lets close run again safely once the set has been released. After this
        // point, add and remove would find no set.
        if (selectedElements != null) {
            selectedElements.clear();
            selectedElements = null;
        }

        if (leftPanelView != null) {
            leftPanelView.clean();
        }

        if (rightPanelView != null) {
            rightPanelView.clean();
        }
        return super.close();
    }

    @Override
    public WCanvas getCanvas() {
        return canvas;
    }

    @Override
    public WSignalsTableGroup getGroup(String selectedGroupName, TreeSet<WSignalsTableElement> signalsTableNodes) {
        return null;
    }

    protected abstract void okButtonAction();

    /**
     * Gets WaveViewerLeftSignalsPanelView in test mode.
     *
     * @return
     */
    public WaveViewerLeftSignalsPanelView testGetWaveViewerLeftSignalsPanelView() {
        // Outside test mode, both test accessors return null.
        if (TestHelper.isTestMode()) {
            return leftPanelView;
        }
        return null;
    }

    /**
     * Gets WaveViewerRightSignalsPanelView in test mode.
     *
     * @return
     */
    public WaveViewerRightSignalsPanelView testGetWaveViewerRightSignalsPanelView() {
        if (TestHelper.isTestMode()) {
            return rightPanelView;
        }
        return null;
    }
}
