package ro.evvono.dvt.ui.actions;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.guifilters.GUIFiltersHandler;
import ro.evvono.dvt.ui.guifilters.DVTPredefinedGUIFilters;
import ro.evvono.dvt.ui.views.DVTViewManager;

/**
 * This action is used to display a modal dialog so that the user can select
 * which categories he/she wants to see in the corresponding views.
 *
 */
public class CategorySelectAction extends Action {

	private Composite fParent;
	private IPreferenceStore fStore;
	/**
	 * The key is the label shown in the dialog and the value is the preference key; the
	 * LinkedHashMap keeps rows in insertion order, though the constructor replaces it with the
	 * caller's map.
	 */
	private Map<String, String> fFieldNames = new LinkedHashMap<String, String>();
	private LanguageKind fLanguageKind;
	private String fTitle;
	private String fPreferenceName;

	/**
	 * Create the action.
	 * 
	 * @param parent
	 *            - the parent composite on which to create the dialog.
	 * @param store
	 *            - a preference store containing the current preferences.
	 * @param fieldNames
	 *            - a map that contains the names of the columns the user has
	 *            the option to select AND the preference stores IDs.
	 * @param title
	 *            - the title of the dialog.
	 */
	public CategorySelectAction(Composite parent, IPreferenceStore store, Map<String, String> fieldNames, String title,
			LanguageKind languageKind, String preferenceName) {
		super("&Filters..."); //$NON-NLS-1$
		// Handle icon
		setImageDescriptor(DVTImages.FILTER);

		fParent = parent;
		fStore = store;
		fFieldNames = fieldNames;
		fLanguageKind = languageKind;
		fPreferenceName = preferenceName;
		fTitle = title;
	}

	@Override
	/**
	 * Run the action.
	 */
	public void run() {

		// Create the modal dialog
		StatusDialog dialog = new StatusDialog(fParent.getShell()) {

			private CheckboxTableViewer fCheckBoxList;

			protected Control createDialogArea(Composite parent) {
				Composite container = new Composite(parent, SWT.NONE);
				GridLayout layout = new GridLayout();
				layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
				layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
				layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
				layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
				container.setLayout(layout);
				GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
				container.setLayoutData(gridData);
				container.setFont(parent.getFont());

				// Add an explanation label
				Label info = new Label(container, SWT.LEFT);
				info.setText("S&elect the elements to include on the view:"); //$NON-NLS-1$

				// Add the list containing the check boxes
				fCheckBoxList = CheckboxTableViewer.newCheckList(container, SWT.BORDER);
				fCheckBoxList.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				fCheckBoxList.setLabelProvider(createLabelProvider());
				fCheckBoxList.setContentProvider(new ArrayContentProvider());
				// The labels themselves are the table elements, so checked states below are looked
				// up by label and labels must be unique.
				fCheckBoxList.setInput(fFieldNames.keySet());

				/**
				 * Sets the value for each check box depending on the value
				 * associated to it in the preferences store There's a pair for
				 * each entry in fFieldNames (the key is always the name, the
				 * value is always the id).
				 */
				for (Map.Entry<String, String> entry : fFieldNames.entrySet()) {
					String fieldName = entry.getKey();
					// Each box starts from the stored boolean; an unset preference reads as the
					// store default.
					fCheckBoxList.setChecked(fieldName, fStore.getBoolean(entry.getValue()));
				}

				// Add the buttons 'Select All' and 'Deselect All'
				Composite buttons = new Composite(container, SWT.NONE);
				// Two columns place the Select All and Deselect All buttons side by side.
				GridLayout buttonsLayout = new GridLayout(2, false);
				buttonsLayout.marginWidth = 0;
				buttonsLayout.marginHeight = 0;
				buttons.setLayout(buttonsLayout);
				// Spans two columns and aligns right, so the buttons sit under the list at its
				// right edge.
				buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, false, 2, 1));

				// 'Select All'
				Button selectAll = new Button(buttons, SWT.NONE);
				selectAll.setText("Select All"); //$NON-NLS-1$
				selectAll.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Changes only the check marks; nothing is stored until OK.
						for (String fieldName : fFieldNames.keySet()) {
							fCheckBoxList.setChecked(fieldName, true);
						}
					}
				});

				// 'Deselect All'
				Button deselectAll = new Button(buttons, SWT.NONE);
				deselectAll.setText("Deselect All"); //$NON-NLS-1$
				deselectAll.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						for (String fieldName : fFieldNames.keySet()) {
							fCheckBoxList.setChecked(fieldName, false);
						}
					}
				});

				applyDialogFont(container);
				return container;
			}

			/**
			 * Creates the label provider for the check boxes. Each element is a
			 * field name (a key from the map) and is shown as its own label.
			 * 
			 * @return - a label provider that shows no image and returns null
			 *         text for non-String elements.
			 */
			private IBaseLabelProvider createLabelProvider() {
				return new LabelProvider() {
					@Override
					public Image getImage(Object element) {
						return null;
					}

					@Override
					public String getText(Object element) {
						if (element instanceof String) {
							return (String) element;
						}
						return null;
					}
				};
			}

			/**
			 * Set the new values for the preference store.
			 */
			@Override
			protected void okPressed() {

				// Tracks whether any preference changed, so the filters are recomputed and the
				// event fired at most once however many boxes changed.
				boolean setValues = false;

				// Set the values from the table to the store and fire an
				// event if needed
				for (Map.Entry<String, String> entry : fFieldNames.entrySet()) {
					String fieldName = entry.getKey();

					// Has the value changed?
					if (fCheckBoxList.getChecked(fieldName) != fStore.getBoolean(entry.getValue())) {

						// Set the value
						fStore.setValue(entry.getValue(), fCheckBoxList.getChecked(fieldName));

						// Make sure we set this to true, so that a change was
						// made in the
						// preference page
						setValues = true;
					}
				}

				// Fire the event only once, if needed
				if (setValues) {

					// If this is a outline change, let's recompute the new
					// predefined gui filter
					if (fPreferenceName.equals("outline.prefs_changed")) { //$NON-NLS-1$
						// Outline filters are recomputed from the updated store, so the
						// preferences must be written first.
						DVTPredefinedGUIFilters.putOutlinePredefinedGUIFilter(fLanguageKind, fStore);
					}
					// Propagate the new GuiFilters through DVTViewManager
					final boolean filtering = GUIFiltersHandler.isFilteringEnabled();

					// Reloaded for the last selected project with the current global filtering
					// state.
					DVTViewManager.loadGuiFilters(DVTPlugin.getSelectionManager().getLastSelectedProject(), filtering);

					// Fire a preference change to this view so the content
					// providers and labels are updated
					fStore.firePropertyChangeEvent(fPreferenceName, fStore.getBoolean(fPreferenceName), true);
				}

				// Called last, so the dialog closes only after the store and views are updated;
				// Cancel writes nothing.
				super.okPressed();
			}

		};

		// Configure the dialog
		dialog.setTitle(fTitle);
		dialog.setHelpAvailable(false);

		// Open the dialog
		dialog.open();
	}

}
