/*
 * Lets the user build a new signal group or change the children of an existing one, using the
 * two-panel selection of the base dialog. When the group choice changes, the right panel is
 * emptied and refilled with copies of the chosen group's children, or left empty when "add new
 * group" is picked, which shows a name field instead. On OK, a new group is appended to the
 * viewport table with the selection as its children, while an existing group is handed to
 * createOrEditGroupSignalsAction. The dialog closes in either case, and closing refreshes the
 * viewer.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.TreeSet;

import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;

public class DWaveformCreateSignalsGroupDialog extends DAbstractWaveformSignalsDialog {
    private static final String ID = "Add Signals Group";
    private WaveViewerGroupSelectionArea groupSelectionArea;

    public DWaveformCreateSignalsGroupDialog(WCanvas canvas, WaveViewerSignalTableView signalsView, int shellStyle,
                                             boolean takeFocusOnOpen, boolean persistSize, boolean persistLocation,
                                             boolean showDialogMenu, boolean showPersistActions, String titleText,
                                             String infoText) {
        super(canvas, signalsView, shellStyle, takeFocusOnOpen, persistSize, persistLocation, showDialogMenu,
                showPersistActions, titleText, infoText);
    }

    @Override
    protected String getId() {
        return ID;
    }

    @Override
    protected void createGroupSelectionArea() {
        // The group area is built before the signal panels, so this callback may run while
        // rightPanelView is still null.
        groupSelectionArea = new WaveViewerGroupSelectionArea(canvas, contentsComposite) {
            @Override
            public void updateOnGroupSelectionChanged() {
                Text newGroupText = getNewGroupText();
                // Clearing first means that switching groups never mixes the children of two
                // groups.
                DWaveformCreateSignalsGroupDialog.this.selectedElements.clear();

                if (isAddNewGroupSelected()) {
                    showNewGroupTextArea();
                } else {
                    hideNewGroupTextArea();

                    // Fill the selected group with nodes in case this group already exist.
                    String selectedGroupName = getSelectedGroupName();
                    if (selectedGroupName == null) {
                        return;
                    }

                    WViewport viewport = DWaveformCreateSignalsGroupDialog.this.canvas.getViewport();
                    TreeSet<WSignalsTableElement> signalsTableElements = viewport.getSignalsTableElements();
                    WSignalsTableGroup selectedGroup = getExistingGroupWrapper(selectedGroupName,
                            signalsTableElements);

                    if (selectedGroup != null) {
                        TreeSet<WSignalsTableElement> childElements = selectedGroup.getChildElements();
                        for (WSignalsTableElement child : childElements) {
                            // A child for which the factory returns no copy is left out of the
                            // selection.
                            WSignalsTableElement copyOfChild = WSignalsTableElementsFactory.INSTANCE
                                    .createCopyOf(child);
                            if (copyOfChild == null) {
                                continue;
                            }
                            DWaveformCreateSignalsGroupDialog.this.selectedElements.add(copyOfChild);
                        }
                    } else {
                        DWaveformCreateSignalsGroupDialog.this.selectedElements.clear();
                    }
                }

                // The name field is reset on every group change, including the switch to a new
                // group.
                newGroupText.setText("");

                // Guards against the callback firing before createSignalsSelectionArea has created
                // the right panel.
                if (DWaveformCreateSignalsGroupDialog.this.rightPanelView != null) {
                    DWaveformCreateSignalsGroupDialog.this.rightPanelView
                            .update(DWaveformCreateSignalsGroupDialog.this.selectedElements);
                }

                // Re-lays out the field after it has been shown or hidden.
                newGroupText.requestLayout();
            }
        };
    }

    @Override
    protected void setSelectSignalsAreaInitialInput() {
        // The left panel starts without any tree path.
        leftPanelView.updateUsingTreePath(null, null);
    }

    @Override
    protected void okButtonAction() {
        if (groupSelectionArea.isAddNewGroupSelected()) {
            // A new group goes to the end of the table and takes the selection as its children.
            WViewport viewport = canvas.getViewport();
            // The new group is created with the current table elements and table size, and its
            // children are taken from the dialog's selected elements.
            WSignalsTableGroup group = createNewGroup(viewport.getSignalsTableElements(), viewport.getSignalsTableSize());
            if (group != null) {
                updateGroupChildElements(group, selectedElements);
                // The table values are rendered again only when a primary cursor exists.
                if (viewport.getPrimaryCursor() != null) {
                    viewport.renderAndUpdateTableValues();
                }
            }
        } else {
            createOrEditGroupSignalsAction(selectedElements);
        }
        close();
    }

    @Override
    public String getSelectedGroupName() {
        return groupSelectionArea.getSelectedGroupName();
    }

    @Override
    protected void addValidateListener() {
        groupSelectionArea.addValidateNewGroupListener(okButton);
    }

    @Override
    protected void setInitialGroupSelection() {
        // At startup the dialog selects the group named "default".
        groupSelectionArea.setGroupSelection("default");
    }

    @Override
    public String getNewGroupName() {
        // The new group name is read from the text field exactly as typed.
        return groupSelectionArea.getNewGroupText().getText();
    }
}
