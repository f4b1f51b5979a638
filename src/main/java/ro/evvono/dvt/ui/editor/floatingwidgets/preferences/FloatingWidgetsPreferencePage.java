/*
 * Builds the editor-notification preference page: a checkbox with an editable combo for the
 * database update timeout in seconds, plus two checkboxes for the report-issue and external-plugin
 * notifications, all loaded from the plugin preference store. A modify listener on the combo marks
 * the page invalid while its text is not a positive integer. performDefaults reloads the controls
 * from the store defaults without saving, and performOk writes all four values back and saves the
 * store.
 */
package ro.evvono.dvt.ui.editor.floatingwidgets.preferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;

/**
 * {@link FloatingWidgetsPreferencePage} is used for setting preferences for the editor notifications.
 */
public class FloatingWidgetsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	public static final String ID = "ro.evvono.dvt.FloatingWidgetsPreferencePage";

	/**
	 * Editable timeout combo, enabled only while the checkbox below is selected.
	 */
	private Combo fDatabaseUpdateTimeout;
	private Button fDatabaseUpdateTimeoutButton;
	private Button fEnableReportIssueNotification;
	private Button fEnableExternalPluginNotification;

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		// Sizes the page to the parent's preferred size.
		GridDataFactory.fillDefaults().hint(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT)).applyTo(composite);

		Group databaseUpdate = new Group(composite, SWT.SHADOW_ETCHED_IN);
		databaseUpdate.setFont(parent.getFont());
		// Three columns hold the checkbox, the combo and the "seconds." label, in the order they
		// are added to the group.
		databaseUpdate.setLayout(new GridLayout(3, false));
		GridDataFactory.fillDefaults().applyTo(databaseUpdate);
		databaseUpdate.setText("Database Update from Editor Notification");

		fDatabaseUpdateTimeoutButton = new Button(databaseUpdate, SWT.CHECK);
		fDatabaseUpdateTimeoutButton.setFont(parent.getFont());
		fDatabaseUpdateTimeoutButton.setText("Timeout after ");
		fDatabaseUpdateTimeoutButton
				.setSelection(DVTPlugin.getDefault().getPreferenceStore().getBoolean("ro.evvono.dvt.DATABASE_UPDATE_ENABLE"));
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(fDatabaseUpdateTimeoutButton);

		fDatabaseUpdateTimeout = new Combo(databaseUpdate, SWT.BORDER);
		fDatabaseUpdateTimeout.setFont(parent.getFont());
		// Starts in step with the checkbox; the selection listener below keeps it in step
		// afterwards.
		fDatabaseUpdateTimeout.setEnabled(fDatabaseUpdateTimeoutButton.getSelection());
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).hint(65, SWT.DEFAULT).applyTo(fDatabaseUpdateTimeout);
		fDatabaseUpdateTimeoutButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				fDatabaseUpdateTimeout.setEnabled(fDatabaseUpdateTimeoutButton.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do nothing
			}
		});

		// The combo is not read-only, so the stored value shown by setText need not be one of
		// these items.
		fDatabaseUpdateTimeout.setItems(new String[] {"10", "20", "30", "60", "120", "240", "300"});
		fDatabaseUpdateTimeout.setText(DVTPlugin.getDefault().getPreferenceStore().getString("ro.evvono.dvt.DATABASE_UPDATE"));
		// Three characters cap the typed value at 999.
		fDatabaseUpdateTimeout.setTextLimit(3);
		// The listener is added after the initial setText, so the stored value is not checked when
		// the page opens, only on later edits, including the setText in performDefaults.
		fDatabaseUpdateTimeout.addModifyListener(e -> {

			// Reset state for correct error display.
			setValid(true);
			setErrorMessage(null);

			String databaseUpdateTime = fDatabaseUpdateTimeout.getText();

			try {
				int value = Integer.parseInt(databaseUpdateTime);
				if (value < 1) {
					setErrorMessage("Build automatic time must be valid, positive number!");
					setValid(false);
				}
			} catch (NumberFormatException e1) {
				setErrorMessage('\'' + databaseUpdateTime + "' is not a valid number!");
				setValid(false);
			}
		});

		// Created in the outer composite, so it sits below the group rather than inside it.
		fEnableReportIssueNotification = new Button(composite, SWT.CHECK);
		fEnableReportIssueNotification.setFont(parent.getFont());
		fEnableReportIssueNotification.setToolTipText("Suggest sending an Issue Report when an incremental build takes longer than expected.");
		fEnableReportIssueNotification.setText("Report an Issue Editor Notification");
		fEnableReportIssueNotification.setSelection(PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.REPORT_AN_ISSUE_NOTIFICATION_ENABLED"));
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(fEnableReportIssueNotification);

		fEnableExternalPluginNotification = new Button(composite, SWT.CHECK);
		fEnableExternalPluginNotification.setFont(parent.getFont());
		fEnableExternalPluginNotification.setText("External Plugin Editor Notification");
		fEnableExternalPluginNotification.setSelection(PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.EXTERNAL_PLUGIN_NOTIFICATION_ENABLED"));
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(fEnableExternalPluginNotification);

		// Added to the group after the checkbox and combo, so the layout places it in the third
		// column next to the combo.
		Label databaseUpdateLabel = new Label(databaseUpdate, SWT.NONE);
		databaseUpdateLabel.setFont(parent.getFont());
		databaseUpdateLabel.setText("seconds.");

		Dialog.applyDialogFont(parent);
		return composite;
	}

	@Override
	public void init(IWorkbench workbench) {
		// Same store the controls read from, so performOk writes back to where the values came
		// from.
		setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		setDescription("General settings for all DVT Editor Notifications");
	}

	@Override
	protected void performDefaults() {
		// Only the controls change here; nothing reaches the store until performOk runs.
		super.performDefaults();

		IPreferenceStore preferenceStore = DVTPlugin.getDefault().getPreferenceStore();
		fDatabaseUpdateTimeoutButton.setSelection(preferenceStore.getDefaultBoolean("ro.evvono.dvt.DATABASE_UPDATE_ENABLE"));
		// Re-syncs the combo's enabled state, because setSelection does not fire the checkbox's
		// selection listener.
		fDatabaseUpdateTimeout.setEnabled(fDatabaseUpdateTimeoutButton.getSelection());
		fDatabaseUpdateTimeout.setText(preferenceStore.getDefaultString("ro.evvono.dvt.DATABASE_UPDATE"));
		fEnableReportIssueNotification.setSelection(preferenceStore.getDefaultBoolean("ro.evvono.dvt.REPORT_AN_ISSUE_NOTIFICATION_ENABLED"));
		fEnableExternalPluginNotification.setSelection(preferenceStore.getDefaultBoolean("ro.evvono.dvt.EXTERNAL_PLUGIN_NOTIFICATION_ENABLED"));
	}

	@Override
	public boolean performOk() {
		// The timeout is stored as an int, though the page reads it back as a string when it
		// opens.
		getPreferenceStore().setValue("ro.evvono.dvt.DATABASE_UPDATE_ENABLE", fDatabaseUpdateTimeoutButton.getSelection());
		getPreferenceStore().setValue("ro.evvono.dvt.DATABASE_UPDATE", Integer.parseInt(fDatabaseUpdateTimeout.getText()));
		getPreferenceStore().setValue("ro.evvono.dvt.REPORT_AN_ISSUE_NOTIFICATION_ENABLED", fEnableReportIssueNotification.getSelection());
		getPreferenceStore().setValue("ro.evvono.dvt.EXTERNAL_PLUGIN_NOTIFICATION_ENABLED", fEnableExternalPluginNotification.getSelection());

		// Saves the store right away so the new values persist without waiting for the workbench
		// to save it.
		DVTPlugin.getDefault().savePreferences();
		return true;
	}

	@Override
	public void dispose() {
		// Disposes each control and clears its field before the superclass releases the rest of
		// the page.
		fDatabaseUpdateTimeout.dispose();
		fDatabaseUpdateTimeoutButton.dispose();
		fEnableReportIssueNotification.dispose();
		fEnableExternalPluginNotification.dispose();

		fDatabaseUpdateTimeout = null;
		fDatabaseUpdateTimeoutButton = null;
		fEnableReportIssueNotification = null;
		fEnableExternalPluginNotification = null;

		super.dispose();
	}

}
