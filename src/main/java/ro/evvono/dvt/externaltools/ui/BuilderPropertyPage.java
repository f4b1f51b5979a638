/*
 * Builds a project property page that lists the project's external builder configurations in a
 * checkbox table, with buttons to add, edit, remove and reorder them. On creation it loads a
 * working-copy list from ExternalToolsModelManager, keeps a separate copy of it as the originals,
 * and fills the table. Each check toggle writes the enable flag straight into the configuration
 * object. Every button press goes through one dispatcher, which then recomputes which buttons are
 * enabled. On OK the table's items, in their current order, are handed to the manager together
 * with the originals kept at load time.
 */
package ro.evvono.dvt.externaltools.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.PropertyPage;

import ro.evvono.dvt.externaltools.ExternalToolsModelManager;
import ro.evvono.dvt.externaltools.ExternalToolsReference;
import ro.evvono.dvt.externaltools.IExternalToolsConfiguration;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTExceptionHandler;

public class BuilderPropertyPage extends PropertyPage implements ICheckStateListener {

	private Button fUpButton;
	private Button fDownButton;
	private Button fNewButton;
	private Button fEditButton;
	private Button fRemoveButton;
	/**
	 * The data of each table item is a configuration, and the item order is the order saved in
	 * performOk.
	 */
	private CheckboxTableViewer fViewer;
	
	/**
	 * Shared by every button made in createButton; handleButtonPressed tells the buttons apart by
	 * identity.
	 */
	private SelectionListener fButtonListener= new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			handleButtonPressed((Button)e.widget);
		}
	};
	
	/**
	 * The configurations as loaded, passed to saveBuilderConfigs next to the edited list; it is an
	 * empty list, not null, when the manager returns no configurations.
	 */
	private List<IExternalToolsConfiguration> fOriginalConfigs;
	
	public BuilderPropertyPage() {
		// Only OK and Cancel remain, so changes are saved solely through performOk.
		noDefaultAndApplyButton();
	}
	
	private void addBuildersToTable() {
		List<IExternalToolsConfiguration> configs= ExternalToolsModelManager.getInstance().getBuilderConfigsWorkingCopy(getProject(), false);
		// The copy is taken before the null check, so a null result still leaves fOriginalConfigs
		// as an empty list.
		fOriginalConfigs= copyConfigs(configs);
		if (configs == null) {
			return;
		}
		
		for (IExternalToolsConfiguration config: configs) {
			if(config == null){ 
				continue;
			}
			
			fViewer.add(config);
			// setChecked matches table items by name, so every item whose name equals this one
			// gets this state.
			setChecked(config, config.getEnable());
		}
	}
	
	private List<IExternalToolsConfiguration> copyConfigs(List<IExternalToolsConfiguration> configs) {
		ArrayList<IExternalToolsConfiguration> workingCopy = new ArrayList<IExternalToolsConfiguration>();
		
		if (configs == null)
			return workingCopy;
		
		for (IExternalToolsConfiguration config: configs) {
			// Stores each entry's getWorkingCopy() result rather than the entry itself.
			workingCopy.add(config.getWorkingCopy());
		}
		return workingCopy;
	}

	
	
	/**
	 * Creates and returns a SWT push button.
	 * 
	 * @param parent the parent for the new button
	 * @param key the key name used to extract the button's label text
	 * @return the new button
	 */
	private Button createButton(Composite parent, String key) {
		Button button = new Button(parent, SWT.PUSH);
		GridData data = new GridData();
		// The width is given in dialog units and converted to pixels, so buttons scale with the
		// font.
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		button.setLayoutData(data);
		button.setFont(parent.getFont());
		button.setText(JFaceResources.getString(key));
		// All buttons start disabled; New is enabled after creation, and the rest follow the table
		// selection in handleTableSelectionChanged.
		button.setEnabled(false);
		button.addSelectionListener(fButtonListener);
		return button;
	}

	@Override
	protected Control createContents(Composite parent) {
		try {
			IProject project = getProject();

			// The help context depends on the project nature; if hasNature or getProject fails,
			// the other help id is used instead, and a project without the nature gets no help
			// context at all.
			if (project.hasNature("ro.evvono.vlogdt.VlogNature")) { //$NON-NLS-1$
				PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "ro.evvono.vlogdt.help.external_builder"); //$NON-NLS-1$
			}
			
		} catch (Exception e) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "ro.evvono.edt.help.external_builder"); //$NON-NLS-1$
		}
		
		Font font= parent.getFont();
		Composite topLevel= new Composite(parent, SWT.NONE);
		GridLayout layout= new GridLayout();
		layout.marginHeight= 0;
		layout.marginWidth= 0;
		topLevel.setLayout(layout);
		topLevel.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label description= new Label(topLevel, SWT.WRAP);
		description.setText("Configure the builders for the &project:"); //$NON-NLS-1$
		GridData gd= new GridData(GridData.FILL_HORIZONTAL);
		description.setLayoutData(gd);
		description.setFont(font);
		
		Composite tableAndButtons= new Composite(topLevel, SWT.NONE);
		tableAndButtons.setLayoutData(new GridData(GridData.FILL_BOTH));
		layout= new GridLayout();
		layout.marginHeight= 0;
		layout.marginWidth= 0;
		// Two columns: the table on the left and the button column on the right.
		layout.numColumns= 2;
		tableAndButtons.setLayout(layout);

		int style= SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION;
		fViewer= CheckboxTableViewer.newCheckList(tableAndButtons, style);
		fViewer.setLabelProvider(new BuilderLabelProvider(false));
		fViewer.addCheckStateListener(this);
		
		Table builderTable= fViewer.getTable();
		builderTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		builderTable.setFont(font);
		builderTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleTableSelectionChanged();
			}
		});
		// A double-click calls the edit handler directly rather than through handleButtonPressed,
		// so the button states are not recomputed afterwards.
		builderTable.addListener(SWT.MouseDoubleClick, event -> handleEditButtonPressed());
		
		Composite buttonArea = new Composite(tableAndButtons, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttonArea.setLayout(layout);
		buttonArea.setFont(font);
		buttonArea.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		fNewButton = createButton(buttonArea, "ListEditor.add"); //$NON-NLS-1$
		fEditButton = createButton(buttonArea, "&Edit..."); //$NON-NLS-1$
		fRemoveButton = createButton(buttonArea, "ListEditor.remove"); //$NON-NLS-1$
		// An empty label used as a spacer between Add/Edit/Remove and Up/Down.
		new Label(buttonArea, SWT.LEFT); // filler
		fUpButton = createButton(buttonArea, "ListEditor.up"); //$NON-NLS-1$
		fDownButton = createButton(buttonArea, "ListEditor.down"); //$NON-NLS-1$
		
		fNewButton.setEnabled(true);
		
		// This must run after fViewer exists, because it adds items to the table and sets their
		// checks.
		addBuildersToTable();
		return topLevel;
	}
	
	private void handleButtonPressed(Button button) {
		if (button == fNewButton) {
			handleNewButtonPressed();
		} else if (button == fEditButton) {
			handleEditButtonPressed();
		} else if (button == fRemoveButton) {
			handleRemoveButtonPressed();
		} else if (button == fUpButton) {
			moveSelectionUp();
		} else if (button == fDownButton) {
			moveSelectionDown();
		}
		
		//The code can get here after the control has been disposed
		//of in a callback.
		if(getControl().isDisposed()){
			return;	
		}
		// Adding, removing or moving rows changes the selection, so the button states are
		// recomputed here.
		handleTableSelectionChanged();
		fViewer.getTable().setFocus();
	}

	/**
	 * @see org.eclipse.jface.viewers.ICheckStateListener#checkStateChanged(org.eclipse.jface.viewers.CheckStateChangedEvent)
	 */
	public void checkStateChanged(CheckStateChangedEvent event) {
		Object element= event.getElement();
		boolean checked= event.getChecked();
		// The enable flag is stored on the configuration at once, and move() later reads it back
		// to restore the check.
		if (element instanceof IExternalToolsConfiguration) {
			((IExternalToolsConfiguration) element).setEnable(checked);
		}
	}
	
	/**
	 * Remove the selected builder configurations from the table
	 */
	private void handleRemoveButtonPressed() {
		IStructuredSelection selection= (IStructuredSelection)fViewer.getSelection();
		if (selection != null) {
			Iterator iterator= selection.iterator();
			while (iterator.hasNext()) {
				Object next= iterator.next();
				// Rows are only removed from the viewer; the removal reaches the model when
				// performOk saves the remaining items.
				fViewer.remove(next);
			}
			return;
		}
	}
	
	/**
	 * Launch a dialog with which the user can create a new builder configuration
	 */
	private void handleNewButtonPressed() {
		try {
			// Yields a working copy of the chosen builder type, or null when the chooser was
			// closed without a choice.
			IExternalToolsConfiguration configType= promptForConfigurationType();
			if (configType == null) {
				return;
			}
			
			int configResult= editConfiguration(configType, false);
			if (configResult == Window.CANCEL) {
				return;
			}
			// A new configuration is appended at the end of the table, and only if the dialog was
			// not cancelled.
			fViewer.add(configType);
			setChecked(configType, configType.getEnable());
		} catch (Exception e) {
			// Any failure is only logged; no dialog is shown.
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	private void setChecked(IExternalToolsConfiguration config, boolean state) {
		// Items are matched by configuration name, not by object identity.
		TableItem[] items= fViewer.getTable().getItems();
		for (TableItem item: items) {
			if (item.getData() != null) {
				IExternalToolsConfiguration cnf= (IExternalToolsConfiguration)item.getData();
				if (cnf.getName().equals(config.getName())) {
					item.setChecked(state);
				}
			}
		}
	}
	/**
	 * Returns the checked state of the table item whose configuration has
	 * the same name as the given configuration.
	 * 
	 * @param configuration
	 * @return whether the matching table item is checked
	 */
	private boolean getChecked(IExternalToolsConfiguration configuration) {
		// Returns the check state of the first item with a matching name, and false when no item
		// matches.
		TableItem[] items= fViewer.getTable().getItems();
		for (TableItem item: items) {
			if (item.getData() != null) {
				IExternalToolsConfiguration cnf= (IExternalToolsConfiguration)item.getData();
				if (cnf.getName().equals(configuration.getName())) {
					return item.getChecked();
				}
			}
		}
		return false;
	}

	/**
	 * Open the builder configuration dialog for the given configuration
	 * @return the dialog return code
	 */
	private int editConfiguration(IExternalToolsConfiguration configuration, boolean isEdit) {
		Shell parentShell= getShell();
		// The overridden getShell returns null once the page control is disposed, and this case is
		// reported as a cancel.
		if (parentShell == null) {
			return Window.CANCEL;
		}
			
		EditBuilderConfiguration dialog= new EditBuilderConfiguration(parentShell, isEdit, fViewer, getProject(), configuration);
		return dialog.open();
	}
	
	private IExternalToolsConfiguration promptForConfigurationType() {
		List<IExternalToolsConfiguration> types= ExternalToolsModelManager.getInstance().getBuilderTypes();
		if (types == null) {
			return null;
		}
		Shell shell= getShell();
		if (shell == null) {
			return null;
		}
		
		// true makes the chooser list builder types rather than names.
		ElementListSelectionDialog dialog= new ElementListSelectionDialog(shell, new BuilderLabelProvider(true));
		dialog.setElements(types.toArray());
		dialog.setMultipleSelection(false);
		dialog.setTitle("New External Builder"); //$NON-NLS-1$
		dialog.setMessage("&Choose an external builder type to create:"); //$NON-NLS-1$
		// The dialog's return code is ignored; a cancel shows up as a null or empty result.
		dialog.open();
		Object[] configs= dialog.getResult();
		if (configs == null || configs.length == 0 || configs[0] == null) {
			return null;
		}

		// The chosen entry's working copy is returned instead of the type-list entry itself.
		return ((IExternalToolsConfiguration)configs[0]).getWorkingCopy();
	}
	
	/**
	 * Launch a dialog to edit an existing builder configuration
	 */
	private void handleEditButtonPressed() {
		TableItem[] tableItem= fViewer.getTable().getSelection();
		if (tableItem.length == 0) {
			return;
		}
		// Only the first selected row is edited, even when several are selected.
		TableItem item= tableItem[0];
		if (item != null) {
			Object data= item.getData();
			if (data instanceof IExternalToolsConfiguration) {
				IExternalToolsConfiguration orig= (IExternalToolsConfiguration)data;
				// The dialog edits a working copy, so orig is untouched unless the edit is
				// confirmed below.
				IExternalToolsConfiguration config= orig.getWorkingCopy();
				int configResult= editConfiguration(config, true);
				if (configResult == Window.CANCEL) {
					return;
				}
				
				// If the name changed and the user answers Yes, the copy is added as an extra
				// builder and takes its check state from the original. If the answer is No, or the
				// name is unchanged, the fields are copied back into the original.
				if (!orig.getName().equals(config.getName()) && 
					MessageDialog.openQuestion(getShell(), "Edit External Builder", "The name of the builder has been changed. Click 'Yes' to create an additional builder with the new name or 'No' to rename the existing one.")) { //$NON-NLS-1$

					fViewer.add(config);
					setChecked(config, orig.getEnable());
				} else {
					// Every field is copied one by one, so any new configuration field must be
					// added here or a rename-in-place will drop it.
					orig.setName(config.getName());
					orig.setAutoCommand(config.getAutoCommand());
					orig.setCleanCommand(config.getCleanCommand());
					orig.setEnable(config.getEnable());
					orig.setFullCommand(config.getFullCommand());
					orig.setPatterns(config.getPatterns());
					orig.setFilterKinds(config.getFilterKinds());
					orig.setWorkingDir(config.getWorkingDir());
					orig.setAttributes(config.getAttributes());
					// The row is refreshed so its label shows the new name.
					fViewer.refresh(orig, true, true);
				}
			}
		}
	}

	/**
	 * Refresh the buttons when the table selection changes
	 */
	private void handleTableSelectionChanged() {
		fNewButton.setEnabled(true);
		
		Table builderTable= fViewer.getTable();
		TableItem[] items= builderTable.getSelection();
		boolean enableEdit=  items != null && items.length > 0 ;
		boolean enableRemove= enableEdit;
		boolean enableUp= enableEdit;
		boolean enableDown= enableEdit;

		if (enableEdit) {
			// Edit applies only to a single row; Remove, Up and Down also allow multiple rows.
			if (items != null && items.length > 1) {
				enableEdit= false;
			}
			if (items != null) {
				for (int i= 0; i < items.length; i++) {
					// Remove is disabled when any selected row is a global reference.
					if (items[i] != null && (items[i].getData() instanceof ExternalToolsReference)) {
						enableRemove= false;
					}
				}
			}
			int[] indices= builderTable.getSelectionIndices();
			int max= builderTable.getItemCount();
			// For example, with 5 items and selection [0, 2], Up is disabled because the first
			// selected row is at 0, and Down is enabled because 2 < 4.
			enableUp= (indices[0] != 0);
			enableDown= (indices[indices.length - 1] < (max - 1));
		}

		
		fEditButton.setEnabled(enableEdit);
		fRemoveButton.setEnabled(enableRemove);
		fUpButton.setEnabled(enableUp);
		fDownButton.setEnabled(enableDown);
	}

	private void move(TableItem item, int target) {
		Object data= item.getData();
		// Disposing the item loses its check, so after inserting the data at the target the check
		// is restored from getEnable().
		item.dispose();
		fViewer.insert(data, target);
		IExternalToolsConfiguration config = (IExternalToolsConfiguration) data;
		setChecked(config, config.getEnable());
	}

	private void moveSelectionDown() {
		Table builderTable= fViewer.getTable();
		int[] indices= builderTable.getSelectionIndices();
		if (indices.length < 1) {
			return;
		}
		int[] newSelection= new int[indices.length];
		int max= builderTable.getItemCount() - 1;
		// Moving runs from the bottom row upward, so shifting a lower row does not change the
		// indices of rows still to be moved. For example, with selection [1, 2] of 4 items, row 2
		// moves to 3 first, then row 1 moves to 2.
		for (int i= indices.length - 1; i >= 0; i--) {
			int index= indices[i];
			// A row already at the bottom is not moved.
			if (index < max) {
				move(builderTable.getItem(index), index + 1);
				newSelection[i]= index + 1;
			}
		}
		// The moved rows are selected again at their new positions.
		builderTable.setSelection(newSelection);
	}
	
	private void moveSelectionUp() {
		Table builderTable= fViewer.getTable();
		int[] indices= builderTable.getSelectionIndices();
		int[] newSelection= new int[indices.length];
		// Moving runs from the top row downward, mirroring moveSelectionDown; with an empty
		// selection the loop does nothing.
		for (int i= 0; i < indices.length; i++) {
			int index= indices[i];
			if (index > 0) {
				move(builderTable.getItem(index), index - 1);
				newSelection[i]= index - 1;
			}
		}
		builderTable.setSelection(newSelection);
	}
	
	public boolean performOk() {
		Table builderTable= fViewer.getTable();
		// The table order at this point becomes the saved builder order.
		TableItem[] items= builderTable.getItems();
		ArrayList<IExternalToolsConfiguration> orderedToolsToSave= new ArrayList<IExternalToolsConfiguration>();
		
		for (TableItem item: items) {
			IExternalToolsConfiguration config= (IExternalToolsConfiguration)item.getData();
			orderedToolsToSave.add(config);
		}
		try {
			ExternalToolsModelManager.getInstance().saveBuilderConfigs(getProject(), orderedToolsToSave, fOriginalConfigs);
		} catch (CoreException e) {
			// A CoreException goes to DVTExceptionHandler; any other exception is logged and shown
			// in an error dialog. In both cases the page still returns super.performOk().
			DVTExceptionHandler.handle(e, getShell(), getTitle(), "Error occured during external builder save. Please see .log file for more details."); //$NON-NLS-1$
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			ErrorDialog.openError(getShell(), getTitle(), "Error occured during external builder save. Please see .log file for more details.", Status.OK_STATUS); //$NON-NLS-1$
		}
		return super.performOk();
	}
	
	/*
	 * @see IPreferencePage#performCancel
	 */
	public boolean performCancel() {
		return super.performCancel();
	}

	@Override
	public Shell getShell() {
		// Returns null once the page control is disposed; editConfiguration and
		// promptForConfigurationType check for this.
		if (getControl().isDisposed())
			return null;
		
		return super.getShell();
	}

	private IProject getProject() {
		// The page element is adapted to the project; every model call in this page is keyed on
		// the result.
		return getElement().getAdapter(IProject.class);
	}

}
