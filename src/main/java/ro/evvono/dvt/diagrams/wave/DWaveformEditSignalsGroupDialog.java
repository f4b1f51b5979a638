/*
 * Builds the edit variant of the waveform signals dialog for one existing group. The group
 * selection area shows the group's current name in a disabled field, next to a rename button that
 * shows or hides a field for the new name. That field's modify listener validates it against the
 * OK button. On open, copies of the group's child elements fill the selected list and the right
 * panel. OK passes that list and the group to renameGroupAction and then closes, and no selected
 * group name is reported because the group is fixed at construction.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.TreeSet;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;

/**
 * A modal dialog to rename a single selected group
 *
 */
public class DWaveformEditSignalsGroupDialog extends DAbstractWaveformSignalsDialog {
	private static final String SELECTED_GROUP_AREA_TEXT = "Selected Group";
	private static final String RENAME_GROUP_BUTTON_TEXT = "Rename Group";
	/**
	 * It is the group the user selected when the dialog opened 
	 */
	private WSignalsTableGroup selectedGroup;
	/**
	 * Created in createGroupSelectionArea; addValidateListener, getNewGroupName and the rename
	 * button listener all read it, so they rely on that area having been built first.
	 */
	private WaveViewerNewGroupNameTextArea newGroupNameTextArea;
	
	public DWaveformEditSignalsGroupDialog(WCanvas canvas, WSignalsTableGroup selectedGroup, WaveViewerSignalTableView signalsView, int shellStyle,
			boolean takeFocusOnOpen, boolean persistSize, boolean persistLocation, boolean showDialogMenu,
			boolean showPersistActions, String titleText, String infoText) {
		super(canvas, signalsView, shellStyle, takeFocusOnOpen, persistSize, persistLocation, showDialogMenu, showPersistActions, titleText, infoText);
		this.selectedGroup = selectedGroup;
	}

	@Override
	protected void createGroupSelectionArea() {
		// add the selected group in a separate section
		Group selectedGroupArea = new Group(contentsComposite, SWT.SHADOW_ETCHED_IN);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(selectedGroupArea);
		GridLayoutFactory.fillDefaults().margins(10, 10).numColumns(2).applyTo(selectedGroupArea);
		selectedGroupArea.setText(SELECTED_GROUP_AREA_TEXT);
		
		Text selectedGroupText = new Text(selectedGroupArea, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(selectedGroupText);
		selectedGroupText.setText(selectedGroup.getName());
		// Disabled so the current name is shown read-only; the new name is typed in the separate
		// field below.
		selectedGroupText.setEnabled(false);
		
		Button renameGroupButton = new Button(selectedGroupArea, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(renameGroupButton);
		renameGroupButton.setText(RENAME_GROUP_BUTTON_TEXT);
		renameGroupButton.addMouseListener(renameGroupButtonMouseListener);
		
		newGroupNameTextArea = new WaveViewerNewGroupNameTextArea(canvas, selectedGroupArea);
		// Both new-name widgets span the two columns and start excluded, so the layout gives them
		// no space until the rename button toggles the text field in.
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).exclude(true).applyTo(newGroupNameTextArea.getNewGroupText());
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).exclude(true).applyTo(newGroupNameTextArea.getGroupNameErrorLabel());
	}

	

	@Override
	void setSelectSignalsAreaInitialInput() {
		// Passes null for both tree path arguments to the left panel; the group's contents go only
		// to the right panel.
		leftPanelView.updateUsingTreePath(null, null);
		TreeSet<WSignalsTableElement> childElements = selectedGroup.getChildElements();
		for (WSignalsTableElement childElement : childElements) {
			// Adds copies rather than the group's own children; a child for which the factory
			// returns null is skipped, so the list can be shorter than the group.
			WSignalsTableElement elementCopy = WSignalsTableElementsFactory.INSTANCE.createCopyOf(childElement);
			if (elementCopy == null) {
				continue;
			}
			selectedElements.add(elementCopy);
		}
		rightPanelView.update(selectedElements);
		
	}


	@Override
	protected void okButtonAction() {
		// call the action and close the modal dialog
		renameGroupAction(selectedElements, selectedGroup);
		close();
	}
	
	

	@Override
	protected void addValidateListener() {
		newGroupNameTextArea.getNewGroupText().addModifyListener(e -> newGroupNameTextArea.validateNewGroupText(okButton));
	}
	
	@Override
	public String getNewGroupName() {
		return newGroupNameTextArea.getNewGroupText().getText();
	}

	@Override
	protected void setInitialGroupSelection() {
		// no need for initial group selection
	}

	@Override
	public String getSelectedGroupName() {
		// there is no such thing
		return null;
	}
	
private MouseListener renameGroupButtonMouseListener = new MouseListener() {
		
		@Override
		public void mouseUp(MouseEvent e) {
			// toggle edit
			Text newGroupText = newGroupNameTextArea.getNewGroupText();
			GridData layoutData = (GridData) newGroupText.getLayoutData();
			// Each click flips exclude and sets visibility to match it, so clicks alternate
			// between showing and hiding the field. The text is cleared both ways, and
			// requestLayout makes the parent recompute space for it.
			layoutData.exclude = !layoutData.exclude;
			newGroupText.setVisible(!layoutData.exclude);
			newGroupText.setText(""); //$NON-NLS-1$
			newGroupText.requestLayout();
		}
		
		@Override
		public void mouseDown(MouseEvent e) {
		}
		
		@Override
		public void mouseDoubleClick(MouseEvent e) {
		}
	};

}
