/*
 * Builds a workbench preference page with checkboxes for automatic build, cancelling an ongoing
 * incremental build and a startup check for disabled incremental build, plus an editable combo for
 * the automatic build delay in seconds. init binds the plugin preference store, which performOk
 * later writes through getPreferenceStore. createContents loads current values into the widgets,
 * performDefaults reloads them from the store's defaults, and performOk writes all four back and
 * saves. The delay combo is enabled only while the automatic build checkbox is selected, and its
 * text is re-validated on every edit.
 */
package ro.evvono.dvt.ui.buildconfig.preferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;

public class BCGeneralPage extends PreferencePage implements
    IWorkbenchPreferencePage, IDialogConstants
{
    /** Holds the autobuild delay in seconds */
    private Combo fTriggerAutobuild;
    /** Holds switch to activate automatic build */
    private Button fAutoBuildButton;
    /** Holds switch to activate automatic incremental build checking */
    private Button fPerformAutoBuildCheckButton;
    /** Holds switch to cancel ongoing incremental builds */
    private Button fEnableCancelOngoingIncremental;

    /**
     * The workbench calls this before createContents, so the store set here is the one performOk
     * later writes to.
     */
    public void init(IWorkbench workbench)
    {
        setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
    }

    @Override
    protected Control createContents(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        // The size hint is the parent's preferred size, computed before any control of this page
        // exists.
        GridDataFactory.fillDefaults()
            .hint(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT)).applyTo(
                composite);
        
        Group autoBuildGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
        autoBuildGroup.setFont(parent.getFont());
        // Three columns put the checkbox, the delay combo and the "seconds." label on one row;
        // later controls span or wrap into following rows.
        autoBuildGroup.setLayout(new GridLayout(3, false));
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(
            true, false).applyTo(autoBuildGroup);
        autoBuildGroup.setText("Build Automatically");
        
        fAutoBuildButton = new Button(autoBuildGroup, SWT.CHECK);
        fAutoBuildButton.setFont(parent.getFont());
        fAutoBuildButton.setText("Build automatically after ");
        fAutoBuildButton.setSelection(DVTPlugin.getDefault()
            .getPreferenceStore().getBoolean(
                "ro.evvono.dvt.TRIGGER_AUTOBUILD_ENABLE"));
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(
            false, false).applyTo(fAutoBuildButton);
        
        // SWT.BORDER without SWT.READ_ONLY leaves the combo editable, so any typed text reaches
        // the modify listener below.
        fTriggerAutobuild = new Combo(autoBuildGroup, SWT.BORDER);
        fTriggerAutobuild.setFont(parent.getFont());
        // Starts in step with the checkbox; the listener below keeps it so whenever the user
        // toggles the checkbox.
        fTriggerAutobuild.setEnabled(fAutoBuildButton.getSelection());
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(
            false, false).hint(65, SWT.DEFAULT).applyTo(fTriggerAutobuild);
        fAutoBuildButton.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e)
            {
                fTriggerAutobuild.setEnabled(fAutoBuildButton
                    .getSelection());
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {}
        });
        // The listed values 1 to 20 are only suggestions; other values can still be typed.
        fTriggerAutobuild.setItems(new String[]
        { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
                "13", "14", "15", "16", "17", "18", "19", "20" });
        // The delay is stored as a number and read back in its string form; setText on an editable
        // combo shows it even when it is not among the listed items.
        fTriggerAutobuild.setText(DVTPlugin.getDefault().getPreferenceStore()
            .getString("ro.evvono.dvt.TRIGGER_AUTOBUILD_VALUE"));

        // With at most three characters, the largest value that can be entered is 999 seconds.
        fTriggerAutobuild.setTextLimit(3);
        // Each edit first clears any earlier error, then checks the whole text again: "15" parses
        // and passes, "0" or "-5" parse but fail the value < 1 test, and "abc" or an empty field
        // throws NumberFormatException. While invalid, the page reports itself invalid, which the
        // preference dialog uses to disable OK.
        fTriggerAutobuild.addModifyListener(e -> {
            setValid(true);
            setErrorMessage(null);
            String autoBuildTime = fTriggerAutobuild.getText();
            int value = 0;
            try
            {
                value = Integer.parseInt(autoBuildTime);
                if (value < 1)
                {
                    setErrorMessage("Build automatic time must be valid, positive number!");
                    setValid(false);
                }
            }
            catch (NumberFormatException e1)
            {
                setErrorMessage("'" + autoBuildTime + "' is not a valid number!");
                setValid(false);
            }
        });

        // Fills the third cell of the first row, after the combo.
        Label textInfoLabel = new Label(autoBuildGroup, SWT.NONE);
        textInfoLabel.setFont(parent.getFont());
        textInfoLabel.setText("seconds.");
        Label infoLabel1 = new Label(autoBuildGroup, SWT.NONE);
        infoLabel1.setFont(parent.getFont());
        infoLabel1
            .setText("When changed, the current file is re-built after the specified number of inactivity seconds.");
        // Spanning all three columns gives the long explanation its own row.
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.TOP).span(
            3, 1).grab(true, false).applyTo(infoLabel1);
        // Takes the first cell of the row after the explanation.
        fEnableCancelOngoingIncremental = new Button(autoBuildGroup,
            SWT.CHECK);
        fEnableCancelOngoingIncremental.setFont(parent.getFont());
        fEnableCancelOngoingIncremental
            .setToolTipText("Cancel ongoing incremental build when a new one is triggered.");
        fEnableCancelOngoingIncremental
            .setText("Non-blocking incremental build");
        // Its initial state is read through PreferenceUtils.INSTANCE, under the same key that
        // performOk writes to getPreferenceStore().
        fEnableCancelOngoingIncremental
            .setSelection(PreferenceUtils.INSTANCE
                .getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE"));
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(
            false, false).applyTo(fEnableCancelOngoingIncremental);
        
        Group autoBuildCheckGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
        autoBuildCheckGroup.setFont(parent.getFont());
        autoBuildCheckGroup.setLayout(new GridLayout());
        autoBuildCheckGroup.setText("Check for Disabled Incremental Build");
        fPerformAutoBuildCheckButton = new Button(autoBuildCheckGroup,
            SWT.CHECK);
        fPerformAutoBuildCheckButton.setFont(parent.getFont());
        fPerformAutoBuildCheckButton
            .setText("Check and report if incremental build is disabled at platform startup");
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(
            true, false).applyTo(fPerformAutoBuildCheckButton);
        fPerformAutoBuildCheckButton.setSelection(DVTPlugin.getDefault()
            .getPreferenceStore().getBoolean(
                "ro.evvono.dvt.PERFORM_AUTOBUILD_DISABLED_CHECK"));
        // The width hint is computed before the explanation label exists, so the group's preferred
        // width follows the checkbox text rather than the long explanation.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(
            true, false).hint(
                autoBuildCheckGroup.computeSize(SWT.DEFAULT, SWT.DEFAULT).x,
                SWT.DEFAULT).applyTo(autoBuildCheckGroup);
        // SWT.WRAP lets the explanation break into lines within the width fixed above.
        Label explanation = new Label(autoBuildCheckGroup, SWT.WRAP);
        explanation.setFont(parent.getFont());
        explanation
            .setText("When incremental build is disabled, DVT's advanced functionality is reduced: errors are not signaled as you type, autocomplete and hyperlinks are innaccurate and views content is incomplete.");
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(
            true, false).hint(
                SWT.DEFAULT,
                autoBuildCheckGroup.computeSize(SWT.DEFAULT, SWT.DEFAULT).y)
            .applyTo(explanation);

        
        // Runs after every control exists so that the dialog font reaches all of them.
        Dialog.applyDialogFont(parent);
        return composite;
    }

    @Override
    protected void performDefaults()
    {
        super.performDefaults();
        // Only the widgets are reset here; nothing reaches the store until performOk runs.
        fPerformAutoBuildCheckButton
            .setSelection(DVTPlugin
                .getDefault()
                .getPreferenceStore()
                .getDefaultBoolean(
                    "ro.evvono.dvt.PERFORM_AUTOBUILD_DISABLED_CHECK"));
        fAutoBuildButton
            .setSelection(DVTPlugin.getDefault().getPreferenceStore()
                .getDefaultBoolean(
                    "ro.evvono.dvt.TRIGGER_AUTOBUILD_ENABLE"));
        fEnableCancelOngoingIncremental
            .setSelection(DVTPlugin.getDefault().getPreferenceStore()
                .getDefaultBoolean(
                    "ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE"));
        // A programmatic setSelection does not fire the checkbox's selection listener, so the
        // combo's enabled state is synced here by hand.
        fTriggerAutobuild.setEnabled(fAutoBuildButton.getSelection());
        // The default is stored as an int and converted to text; setText also fires the modify
        // listener, which re-validates the field and clears any earlier error.
        fTriggerAutobuild.setText(Integer.toString(DVTPlugin.getDefault()
            .getPreferenceStore().getDefaultInt(
                "ro.evvono.dvt.TRIGGER_AUTOBUILD_VALUE")));
    }

    @Override
    public boolean performOk()
    {

        getPreferenceStore()
            .setValue(
                "ro.evvono.dvt.PERFORM_AUTOBUILD_DISABLED_CHECK",
                fPerformAutoBuildCheckButton.getSelection());
        getPreferenceStore().setValue(
            "ro.evvono.dvt.TRIGGER_AUTOBUILD_ENABLE",
            fAutoBuildButton.getSelection());
        getPreferenceStore()
            .setValue(
                "ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE",
                fEnableCancelOngoingIncremental.getSelection());
        // The combo text is converted back to the int form in which the delay is stored.
        getPreferenceStore().setValue(
            "ro.evvono.dvt.TRIGGER_AUTOBUILD_VALUE",
            Integer.parseInt(fTriggerAutobuild.getText()));
        // Persists the store only after all four values are set; returning true lets the dialog
        // close.
        DVTPlugin.getDefault().savePreferences();
        return true;
    }

}
