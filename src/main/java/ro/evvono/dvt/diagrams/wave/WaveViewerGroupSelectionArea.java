package ro.evvono.dvt.diagrams.wave;

import java.util.TreeSet;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;

/**
 * Combo box of the signal groups in the viewport. "default" is always listed first and never
 * removed.
 */
public abstract class WaveViewerGroupSelectionArea {

	private WCanvas canvas;
	private Combo groupSelectionCombo;
	private WaveViewerNewGroupNameTextArea newGroupNameTextArea;

	private SelectionListener groupSelectionListener = new SelectionListener() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			updateOnGroupSelectionChanged();
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	};

	/**
	 * Create the area that allows to choose a group using a combo box.
	 * 
	 * @param canvas
	 * @param tb
	 */
	protected WaveViewerGroupSelectionArea(WCanvas canvas, Composite tb) {
		this.canvas = canvas;
		createGroupSelectionArea(tb);
	}

	private void createGroupSelectionArea(Composite tb) {
		groupSelectionCombo = new Combo(tb, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(getGroupSelectionCombo());
		addGroupSelectionComboEntries();
		getGroupSelectionCombo().addSelectionListener(groupSelectionListener);
	}

	/**
	 * Fill the group combo box with the names of existing groups.
	 */
	private void addGroupSelectionComboEntries() {
		WViewport viewport = canvas.getViewport();
		if (viewport == null) {
			return;
		}

		// "default" always exists in the combo
		getGroupSelectionCombo().add("default");
		// Each entry's data is keyed by its own name; getSelectedGroupName reads the name back
		// through this data.
		getGroupSelectionCombo().setData("default", "default");

		// add the all existing groups into the combo
		TreeSet<WSignalsTableElement> signalsTableElements = viewport.getSignalsTableElements();

		for (WSignalsTableElement signalsTableElement : signalsTableElements) {
			// "default" was already added above, so it is skipped here to keep the entries unique.
			if (!(signalsTableElement instanceof WSignalsTableGroup) || signalsTableElement.getName().equals("default")) {
				// not a group or the group is "default" - do not readd it
				continue;
			}

			String groupName = signalsTableElement.getName();
			getGroupSelectionCombo().add(groupName);
			getGroupSelectionCombo().setData(groupName, groupName);
		}
	}

	/**
	 * Add a given group to the group selection combo and make the group appear as
	 * currently selected.
	 * 
	 * @param groupName
	 */
	public void addGroupComboEntry(String groupName) {
		// Duplicate names are ignored, and then the selection does not change either.
		if (groupName == null || getGroupSelectionCombo().indexOf(groupName) != -1) {
			return;
		}

		getGroupSelectionCombo().add(groupName);
		getGroupSelectionCombo().setData(groupName, groupName);
		setGroupSelection(groupName);
	}

	/**
	 * Remove a given group from the group selection combo. If the removed group is
	 * the one currently selected, the "default" group will appear selected.
	 * 
	 * @param groupName
	 */
	public void removeGroupComboEntry(String groupName) {
		if (groupName == null || "default".equals(groupName)) {
			return;
		}

		if (getGroupSelectionCombo().isDisposed() || getGroupSelectionCombo().indexOf(groupName) == -1) {
			return;
		}

		getGroupSelectionCombo().remove(groupName);

		// Empty text means the removed entry was the selected one.
		if (getGroupSelectionCombo().getText().equals("")) {
			setGroupSelection("default");
		}
	}

	/**
	 * Rename a group in the group combo box.
	 * 
	 * @param oldGroupName old group name that will be removed
	 * @param newGroupName new group name that will be added to the combo box
	 */
	public void renameGroupComboEntry(String oldGroupName, String newGroupName) {
		if (oldGroupName == null || getGroupSelectionCombo().indexOf(oldGroupName) == -1) {
			return;
		}

		// "default" stays in the combo even when it is renamed, so the new name is added next to
		// it.
		if (!oldGroupName.equals("default")) {
			getGroupSelectionCombo().remove(oldGroupName);
		}
		addGroupComboEntry(newGroupName);
	}

	/**
	 * Get the currently selected group. If the selected group is the "default"
	 * group the default is created if it does not already exist.
	 * 
	 * @param selectedGroupName name of the currently selected group
	 * @param signalsTableElements all groups or signals that exist in the signals
	 *            table
	 * @return the group matching selectedGroupName if it already exists or new
	 *         created default group, otherwise null
	 */
	public WSignalsTableGroup getSelectedGroup(String selectedGroupName, TreeSet<WSignalsTableElement> signalsTableElements) {
		WSignalsTableGroup group = getExistingGroupWrapper(selectedGroupName, signalsTableElements);
		if (group == null && "default".equals(selectedGroupName)) {
			group = createNewDefaultGroup(signalsTableElements);
		}
		return group;
	}

	/**
	 * Get the group matching groupName if it already exists.
	 * 
	 * @param groupName
	 * @param signalsTableElements
	 * @return the group matching groupName, or null if it does not already exist
	 */
	public WSignalsTableGroup getExistingGroupWrapper(String groupName, TreeSet<WSignalsTableElement> signalsTableElements) {
		// groupName must not be null. The first group with a matching name wins.
		for (WSignalsTableElement element : signalsTableElements) {
			if (element instanceof WSignalsTableGroup) {
				if (groupName.equals(element.getName())) {
					return (WSignalsTableGroup) element;
				}
			}
		}

		return null;
	}

	/**
	 * The default group takes id 0, so every existing element moves up one id: ids 0,1,2 become
	 * 1,2,3. The new group is not inserted into the set here.
	 */
	private WSignalsTableGroup createNewDefaultGroup(TreeSet<WSignalsTableElement> signalsTableElements) {
		// shift all the other elements by one id
		for (WSignalsTableElement element : signalsTableElements) {
			element.setId(element.getId() + 1);
		}

		// add new default group as the first element
		return new WSignalsTableGroup(0, "default", null, null);
	}

	/**
	 * Get the name of the group currently selected in the group combo box.
	 * 
	 * @return name of the selected group or null if no group is selected
	 */
	public String getSelectedGroupName() {
		if (groupSelectionCombo.isDisposed()) {
			return null;
		}

		int selectionIndex = groupSelectionCombo.getSelectionIndex();
		if (selectionIndex == -1) {
			return null;
		}

		String selectedItem = groupSelectionCombo.getItem(selectionIndex);
		if (selectedItem == null || selectedItem.isEmpty()) {
			return null;
		}

		Object selectedItemData = groupSelectionCombo.getData(selectedItem);
		// Entries added without string data count as having no selection.
		if (!(selectedItemData instanceof String)) {
			return null;
		}

		String selectedItemDataString = (String) selectedItemData;
		if (selectedItemDataString.isEmpty()) {
			return null;
		}

		return selectedItemDataString;
	}

	/**
	 * Set the current item of the group combo.
	 * 
	 * @param groupName
	 */
	public void setGroupSelection(String groupName) {
		// A missing "default" entry is re-added and shown without notifying
		// updateOnGroupSelectionChanged.
		if ("default".equals(groupName) && getGroupSelectionCombo().indexOf(groupName) == -1) {
			getGroupSelectionCombo().add(groupName);
			getGroupSelectionCombo().setData(groupName, groupName);
			getGroupSelectionCombo().setText(groupName);

		} else {
			getGroupSelectionCombo().setText(groupName);
			updateOnGroupSelectionChanged();
		}
	}

	public abstract void updateOnGroupSelectionChanged();

	/**
	 * The "Add new group" entry and the name field below the combo are made on first use, so only
	 * the areas that ask for a new group name offer it. The entry is added without data, so
	 * {@link #getSelectedGroupName()} gives null while it is selected.
	 */
	private WaveViewerNewGroupNameTextArea getNewGroupNameTextArea() {
		if (newGroupNameTextArea == null) {
			newGroupNameTextArea = new WaveViewerNewGroupNameTextArea(canvas, groupSelectionCombo.getParent());
			newGroupNameTextArea.getNewGroupText().moveBelow(groupSelectionCombo);
			newGroupNameTextArea.getGroupNameErrorLabel().moveBelow(newGroupNameTextArea.getNewGroupText());
			newGroupNameTextArea.hide();
			groupSelectionCombo.add(DVTVCDUtilsCommon.ADD_NEW_GROUP);
		}
		return newGroupNameTextArea;
	}

	public Text getNewGroupText() {
		return getNewGroupNameTextArea().getNewGroupText();
	}

	public boolean isAddNewGroupSelected() {
		return newGroupNameTextArea != null && DVTVCDUtilsCommon.ADD_NEW_GROUP.equals(groupSelectionCombo.getText());
	}

	public void showNewGroupTextArea() {
		getNewGroupNameTextArea().show();
	}

	public void hideNewGroupTextArea() {
		getNewGroupNameTextArea().hide();
	}

	/**
	 * Validates the new group name on every edit, enabling the given OK button only for a usable
	 * name while the name field is shown.
	 */
	public void addValidateNewGroupListener(Button okButton) {
		getNewGroupText().addModifyListener(e -> newGroupNameTextArea.validateNewGroupText(okButton));
	}

	/**
	 * Gets the group selection combo area SWT control.
	 * 
	 * @return the group selection combo
	 */
	public Combo getGroupSelectionCombo() {
		return groupSelectionCombo;
	}

}
