package ro.evvono.dvt.resourcemonitor.preferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTPlugin;

/**
 * The DVT Resource Monitor preference page
 *
 */
public class ResourceMonitorPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * Preference page id
	 */
	public static final String ID = "ro.evvono.dvt.ResourceMonitorPreferencePage";
	
	//button for enabling the directory scan timeout
	private Button fResourceMonitorDirectoryTimeoutButton;
	//widget holding the directory scan timeout
	private Combo  fResourceMonitorDirectoryTimeout;
	//widget holding the directory watch children count threshold
	private Combo  fResourceMonitorThreshold;
	
	/**
	 * Master switch: the timeout combo and the threshold combo follow its state through the
	 * listeners below.
	 */
	private Button fResourceMonitorEnableButton;


	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		setDescription("DVT Resource Monitor Settings");
	}

	@Override
	protected Control createContents(Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		
		// Width and height hints come from the parent's preferred size, so the composite does not
		// shrink below its contents.
		GridDataFactory.fillDefaults().hint(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT))
			.applyTo(composite);
		
		//button declaration
		fResourceMonitorEnableButton = new Button(composite, SWT.CHECK);
		fResourceMonitorEnableButton.setFont(parent.getFont());
		fResourceMonitorEnableButton.setText("Enable the Resource Monitor");
		//set button selection
		fResourceMonitorEnableButton.setSelection(DVTPlugin.getDefault()
				.getPreferenceStore().getBoolean("ro.evvono.dvt.RESOURCE_MONITOR_ENABLE"));
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER)
			.span(3, 1).grab(false, false).applyTo(fResourceMonitorEnableButton);
		//add listener
		fResourceMonitorEnableButton.addSelectionListener(new SelectionListener() {


			@Override
			public void widgetSelected(SelectionEvent e) {
				// The timeout combo is enabled only when both the master switch and its own
				// checkbox are selected; the threshold combo depends only on the master switch.
				fResourceMonitorDirectoryTimeout.setEnabled(fResourceMonitorEnableButton.getSelection()
						&& fResourceMonitorDirectoryTimeoutButton.getSelection());
				fResourceMonitorThreshold.setEnabled(fResourceMonitorEnableButton.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		//button declaration
		fResourceMonitorDirectoryTimeoutButton = new Button(composite, SWT.CHECK);
		fResourceMonitorDirectoryTimeoutButton.setFont(parent.getFont());
		fResourceMonitorDirectoryTimeoutButton.setText("Timeout scanning a directory after: ");
		//set button selection
		fResourceMonitorDirectoryTimeoutButton.setSelection(DVTPlugin.getDefault()
				.getPreferenceStore().getBoolean("ro.evvono.dvt.RESOURCE_MONITOR_TIMEOUT_ENABLE"));
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER)
			.grab(false, false).applyTo(fResourceMonitorDirectoryTimeoutButton);
		
		//combo declaration
		fResourceMonitorDirectoryTimeout = new Combo(composite, SWT.BORDER);
		fResourceMonitorDirectoryTimeout.setFont(parent.getFont());
		// This only reflects the timeout checkbox and ignores the master switch, so when the
		// monitor is disabled the combo can still start enabled until a checkbox is toggled.
		fResourceMonitorDirectoryTimeout.setEnabled(fResourceMonitorDirectoryTimeoutButton.getSelection());
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER)
			.grab(false, false).hint(65, SWT.DEFAULT).applyTo(fResourceMonitorDirectoryTimeout);
		//add listener
		fResourceMonitorDirectoryTimeoutButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				fResourceMonitorDirectoryTimeout.setEnabled(fResourceMonitorEnableButton.getSelection()
						&& fResourceMonitorDirectoryTimeoutButton.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		//add items
		fResourceMonitorDirectoryTimeout.setItems(new String[] {"1", "2", "3", "4", "5", "10"});
		// The stored value is shown as a string; a stored value that is not a number will flag the
		// page as invalid through the modify listener below.
		fResourceMonitorDirectoryTimeout.setText(DVTPlugin.getDefault().
				getPreferenceStore().getString("ro.evvono.dvt.RESOURCE_MONITOR_TIMEOUT"));
		//limit to 3 digits
		fResourceMonitorDirectoryTimeout.setTextLimit(3);
		// set while one combo's listener runs the other combo's check, so that check does not come back
		boolean[] checkingOther = { false };
		//modify listener
		fResourceMonitorDirectoryTimeout.addModifyListener(e -> {
			
			//assume valid
			setValid(true);
			// Each edit clears the previous state first, so a fixed value removes an earlier error
			// without another step.
			setErrorMessage(null);
			
			//check if the text is valid
			String resourceMonitorTimeout = fResourceMonitorDirectoryTimeout.getText();
			
			try
			{
				//attempt parsing
				int value = Integer.parseInt(resourceMonitorTimeout);
				
				// Zero and negative numbers parse but are rejected; for example "0" or "-5" give
				// this message, and "abc" gives the format message.
				if(value < 1)
				{
					//adapt message
					setErrorMessage("Resource monitor timeout must be a "
										+ "valid, positive number!");
					//flag page as invalid
					setValid(false);
				}
			}
			//if wrong format
			catch(NumberFormatException exc)
			{
				//adapt message
				setErrorMessage("'" + resourceMonitorTimeout + "' is not a valid number!");
				//flag page as invalid
				setValid(false);
			}
			// the page stays invalid while the threshold combo holds invalid text: its check runs again
			if(isValid() && !checkingOther[0])
			{
				checkingOther[0] = true;
				fResourceMonitorThreshold.notifyListeners(SWT.Modify, new Event());
				checkingOther[0] = false;
			}
		});
		
		//label declaration
		Label resourceMonitorTimeoutLabel = new Label(composite, SWT.NONE);
		resourceMonitorTimeoutLabel.setFont(parent.getFont());
		resourceMonitorTimeoutLabel.setText("seconds.");
		
		//label declaration
		Label infoLabel4 = new Label(composite, SWT.NONE);
		infoLabel4.setFont(parent.getFont());
		infoLabel4.setText("Directory children count threshold:");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false)
			.applyTo(infoLabel4);
		
		//combo declaration
		fResourceMonitorThreshold = new Combo(composite, SWT.BORDER);
		fResourceMonitorThreshold.setFont(parent.getFont());
		// Starts enabled whatever the master switch says, because no enable call based on the
		// switch happens until it is toggled or defaults are restored.
		fResourceMonitorThreshold.setEnabled(true);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER)
			.grab(false, false).hint(65, SWT.DEFAULT).applyTo(fResourceMonitorThreshold);

		//add items
		fResourceMonitorThreshold.setItems(new String[] {"10", "20", "30", "40", "50", "100", "200", "500", "1000"});
		// The three-digit limit on the timeout and the five-digit limit on the threshold keep any
		// accepted entry far below Integer.MAX_VALUE, so parsing cannot overflow.
		fResourceMonitorThreshold.setText(DVTPlugin.getDefault().
				getPreferenceStore().getString("ro.evvono.dvt.RESOURCE_MONITOR_THRESHOLD"));
		//limit to 5 digits
		fResourceMonitorThreshold.setTextLimit(5);
		//modify listener
		fResourceMonitorThreshold.addModifyListener(e -> {
			
			//assume valid
			setValid(true);
			// Both combos share the page's single valid flag and error message: an error of the
			// timeout combo cleared here is set again below.
			setErrorMessage(null);
			
			//check if the text is valid
			String resourceMonitorThreshold = fResourceMonitorThreshold.getText();
			
			try
			{
				//attempt parsing
				int value = Integer.parseInt(resourceMonitorThreshold);
				
				if(value < 1)
				{
					//adapt message
					setErrorMessage("Resource monitor threshold must be a "
										+ "valid, positive number!");
					//flag page as invalid
					setValid(false);
				}
			}
			//if wrong format
			catch(NumberFormatException exc)
			{
				//adapt message
				setErrorMessage("'" + resourceMonitorThreshold + "' is not a valid number!");
				//flag page as invalid
				setValid(false);
			}
			// the page stays invalid while the timeout combo holds invalid text: its check runs again
			if(isValid() && !checkingOther[0])
			{
				checkingOther[0] = true;
				fResourceMonitorDirectoryTimeout.notifyListeners(SWT.Modify, new Event());
				checkingOther[0] = false;
			}
		});
		
		//label declaration
		Label resourceMonitorFilesLabel = new Label(composite, SWT.NONE);
		resourceMonitorFilesLabel.setFont(parent.getFont());
		resourceMonitorFilesLabel.setText("files.");

		// Applied last so every widget created above picks up the dialog font.
		Dialog.applyDialogFont(parent);

		return composite;
	}
	
	@Override
	protected void performDefaults() {
		// The widgets are reset from the store's defaults but nothing is written until performOk
		// runs.
		super.performDefaults();
		
		//restore the buttons' default selection
		fResourceMonitorEnableButton.setSelection(DVTPlugin.getDefault()
				.getPreferenceStore().getDefaultBoolean("ro.evvono.dvt.RESOURCE_MONITOR_ENABLE"));
		fResourceMonitorDirectoryTimeoutButton.setSelection(DVTPlugin.getDefault()
				.getPreferenceStore().getDefaultBoolean("ro.evvono.dvt.RESOURCE_MONITOR_TIMEOUT_ENABLE"));
		// The enabled states are recomputed here because setSelection does not fire the selection
		// listeners.
		fResourceMonitorDirectoryTimeout.setEnabled(fResourceMonitorEnableButton.getSelection()
				&& fResourceMonitorDirectoryTimeoutButton.getSelection());
		//set the text to default value
		fResourceMonitorDirectoryTimeout.setText("" + DVTPlugin.getDefault()
				.getPreferenceStore().getDefaultInt("ro.evvono.dvt.RESOURCE_MONITOR_TIMEOUT"));
		
		//set the combo text to default value
		fResourceMonitorThreshold.setText("" + DVTPlugin.getDefault()
				.getPreferenceStore().getDefaultInt("ro.evvono.dvt.RESOURCE_MONITOR_THRESHOLD"));
		
		// Set after the texts so it reflects the restored master switch value.
		fResourceMonitorThreshold.setEnabled(fResourceMonitorEnableButton.getSelection());
	}

	/**
	 * The combo texts are stored as strings, while performDefaults reads the defaults with
	 * getDefaultInt, so both keys are expected to hold integer text.
	 */
	@Override
	public boolean performOk() {
		//update preference storage with current values
		getPreferenceStore().setValue("ro.evvono.dvt.RESOURCE_MONITOR_ENABLE"
										, fResourceMonitorEnableButton.getSelection());
		//update preference storage with current values
		getPreferenceStore().setValue("ro.evvono.dvt.RESOURCE_MONITOR_TIMEOUT_ENABLE"
										, fResourceMonitorDirectoryTimeoutButton.getSelection());
		//update preference storage with current values
		getPreferenceStore().setValue("ro.evvono.dvt.RESOURCE_MONITOR_TIMEOUT"
										, fResourceMonitorDirectoryTimeout.getText());
		
		//update preference storage with current values
		getPreferenceStore().setValue("ro.evvono.dvt.RESOURCE_MONITOR_THRESHOLD"
										, fResourceMonitorThreshold.getText());
		
		//ask the DVT plugin to save preferences
		DVTPlugin.getDefault().savePreferences();
		// Always accepts. An invalid entry is blocked earlier by setValid(false), not here.
		return true;
	}

}
