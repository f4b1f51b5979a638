/*
 * Presents a launch-configuration tab with four check boxes that choose whether an internal and/or
 * an external builder runs before and/or after the launch command, each stored as a boolean
 * attribute. initializeFrom loads the four attributes into the boxes and folds in two legacy
 * combined flags. It also sets the second note and records the configuration through
 * setCurrentLaunchConfiguration. performApply compares the boxes with that recorded configuration,
 * so it relies on initializeFrom having run first. The listeners keep the second note in step with
 * the two after-run boxes, and isValid accepts every state.
 */
package ro.evvono.dvt.launch.ui;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;

/**
 * The recorded current configuration is shared by performApply, the check-box listeners and
 * initializeFrom, which is the only method here that sets it.
 */
public class DVTBuildTab extends DVTBaseLaunchConfigurationTab {

    /**
     * Shown in the second note whenever at least one after-run box is checked, set both in
     * initializeFrom and in the after-run listeners.
     */
    private static final String NOTE_PROJECT_REFRESHED = "Note! When the launch command modifies resources please make sure the project is refreshed\n"
            + "before build (see Refresh tab).";

    // -------------------------------------------------------
    // Fields
    // -------------------------------------------------------
    private Button fInternalBuildBeforeRun;
    private Button fInternalBuildAfterRun;
    private Button fExternalBuildBeforeRun;
    private Button fExternalBuildAfterRun;

    private Group fGroup;

    private Label fNote1Label;
    /**
     * Unlike the first note, this label starts empty and switches between NOTE_PROJECT_REFRESHED
     * and the empty string.
     */
    private Label fNote2Label;

    @Override
    public void dispose() {
        // Each widget is null-checked because dispose can run on a tab whose createControl never
        // built its controls.
        if (fNote1Label != null) {
            fNote1Label.dispose();
        }
        if (fNote2Label != null) {
            fNote2Label.dispose();
        }
        if (fInternalBuildBeforeRun != null) {
            fInternalBuildBeforeRun.dispose();
        }
        if (fInternalBuildAfterRun != null) {
            fInternalBuildAfterRun.dispose();
        }
        if (fExternalBuildBeforeRun != null) {
            fExternalBuildBeforeRun.dispose();
        }
        if (fExternalBuildAfterRun != null) {
            fExternalBuildAfterRun.dispose();
        }
        if (fGroup != null) {
            fGroup.dispose();
        }
        super.dispose();
    }

    // -------------------------------------------------------
    // Methods
    // -------------------------------------------------------
    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        // isValid always returns true in this class, so in practice only a read-only configuration
        // blocks the write.
        if (isValid(configuration) && !configuration.isReadOnly()) {
            try {
                ILaunchConfiguration currentConfig = getCurrentLaunchConfiguration();
                // Compares against the configuration recorded by initializeFrom, not the working
                // copy passed in, with absent attributes read as false; e.g. a stored config
                // lacking INTERNAL_BUILD_BEFORE_RUN and a checked box gives true != false, so the
                // branch is taken.
                if (fInternalBuildBeforeRun.getSelection() != currentConfig.getAttribute("ro.evvono.dvt.launch.INTERNAL_BUILD_BEFORE_RUN", false)
                        || fInternalBuildAfterRun.getSelection() != currentConfig.getAttribute("ro.evvono.dvt.launch.INTERNAL_BUILD_AFTER_RUN", false)
                        || fExternalBuildBeforeRun.getSelection() != currentConfig.getAttribute("ro.evvono.dvt.launch.EXTERNAL_BUILD_BEFORE_RUN", false)
                        || fExternalBuildAfterRun.getSelection() != currentConfig.getAttribute("ro.evvono.dvt.launch.EXTERNAL_BUILD_AFTER_RUN", false)) {
                    // Once any one box differs, all four attributes are written together, not only
                    // the changed one; when none differ the working copy is left untouched.
                    configuration.setAttribute("ro.evvono.dvt.launch.INTERNAL_BUILD_BEFORE_RUN", fInternalBuildBeforeRun.getSelection());
                    configuration.setAttribute("ro.evvono.dvt.launch.INTERNAL_BUILD_AFTER_RUN", fInternalBuildAfterRun.getSelection());
                    configuration.setAttribute("ro.evvono.dvt.launch.EXTERNAL_BUILD_BEFORE_RUN", fExternalBuildBeforeRun.getSelection());
                    configuration.setAttribute("ro.evvono.dvt.launch.EXTERNAL_BUILD_AFTER_RUN", fExternalBuildAfterRun.getSelection());
                }
            } catch (Exception e) {
                // Any failure, including one thrown by the widget or attribute calls above, is
                // only logged, so some attributes may already have been written.
                DVTLogger.INSTANCE.logError(e);
            }
        }
    }

    @Override
    public void initializeFrom(ILaunchConfiguration configuration) {
        try {
            // disable the fields for read-only configurations
            fInternalBuildBeforeRun.setEnabled(!configuration.isReadOnly());
            fInternalBuildAfterRun.setEnabled(!configuration.isReadOnly());
            fExternalBuildBeforeRun.setEnabled(!configuration.isReadOnly());
            fExternalBuildAfterRun.setEnabled(!configuration.isReadOnly());

            // A missing attribute reads as false, which matches the unchecked default set in
            // createControl and setDefaults.
            fInternalBuildBeforeRun.setSelection(configuration.getAttribute("ro.evvono.dvt.launch.INTERNAL_BUILD_BEFORE_RUN", false));
            fInternalBuildAfterRun.setSelection(configuration.getAttribute("ro.evvono.dvt.launch.INTERNAL_BUILD_AFTER_RUN", false));
            fExternalBuildBeforeRun.setSelection(configuration.getAttribute("ro.evvono.dvt.launch.EXTERNAL_BUILD_BEFORE_RUN", false));
            fExternalBuildAfterRun.setSelection(configuration.getAttribute("ro.evvono.dvt.launch.EXTERNAL_BUILD_AFTER_RUN", false));

            // compatibility with older versions
            if (configuration.getAttribute("ro.evvono.dvt.launch.BUILD_BEFORE_RUN", false)) {
                fInternalBuildBeforeRun.setSelection(true);
                fExternalBuildBeforeRun.setSelection(true);
            }
            // Only a working copy is passed to the inherited setAttribute helper for the legacy
            // key; for a plain configuration the flag is left in place, so this merge happens
            // again on every initialization.
            if (configuration instanceof ILaunchConfigurationWorkingCopy) {
                setAttribute("ro.evvono.dvt.launch.BUILD_BEFORE_RUN", (ILaunchConfigurationWorkingCopy) configuration, false, false);
            }

            // The after-run legacy flag is merged the same way, turning on both after-run boxes.
            if (configuration.getAttribute("ro.evvono.dvt.launch.BUILD_AFTER_RUN", false)) {
                fInternalBuildAfterRun.setSelection(true);
                fExternalBuildAfterRun.setSelection(true);
            }
            if (configuration instanceof ILaunchConfigurationWorkingCopy) {
                setAttribute("ro.evvono.dvt.launch.BUILD_AFTER_RUN", (ILaunchConfigurationWorkingCopy) configuration, false, false);
            }

            // Evaluated after the legacy merge so the note matches the final boxes; e.g. a legacy
            // BUILD_AFTER_RUN of true checks both after-run boxes and shows the note.
            if (fInternalBuildAfterRun.getSelection() || fExternalBuildAfterRun.getSelection()) {
                fNote2Label.setText(NOTE_PROJECT_REFRESHED);
            } else {
                fNote2Label.setText("");
            }

            // Recorded last, after the boxes are filled, and used later by performApply and the
            // selection listeners.
            setCurrentLaunchConfiguration(configuration);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        composite.setLayout(layout);
        GridData gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
        composite.setLayoutData(gd);

        composite.setFont(parent.getFont());

        // The group, notes and check boxes are built inside a nested composite under this one.
        createMainCompositeContents(composite);

        // Applied after the children exist so the dialog font reaches every label and button in
        // the tree.
        Dialog.applyDialogFont(composite);

        // This call replaces the control set inside createMainCompositeContents, so the outer
        // composite is the tab's final control.
        setControl(composite);
    }

    private void createMainCompositeContents(Composite parent) {

        Composite mainComposite = new Composite(parent, SWT.NONE);
        // Overridden by setControl(composite) in createControl once this method returns.
        setControl(mainComposite);
        GridLayout gridLayout;
        GridData gr;

        gridLayout = new GridLayout();
        gr = new GridData(GridData.FILL_HORIZONTAL);
        mainComposite.setLayout(gridLayout);
        mainComposite.setLayoutData(gr);
        mainComposite.setFont(parent.getFont());

        fGroup = new Group(mainComposite, SWT.NONE);
        fGroup.setFont(mainComposite.getFont());

        gridLayout = new GridLayout();
        fGroup.setLayout(gridLayout);

        gr = new GridData(GridData.FILL_HORIZONTAL);
        fGroup.setLayoutData(gr);

        fGroup.setText("Project Build");

        // SWT.WRAP together with the horizontal fill lets the two-line text wrap to the group
        // width.
        fNote1Label = new Label(fGroup, SWT.WRAP);
        fNote1Label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        fNote1Label.setVisible(true);
        fNote1Label.setFont(mainComposite.getFont());
        fNote1Label.setText(
                "Perform a build of the specified project if any (see Main tab),\n" + "or of the project enclosing the last selected resource.");

        // Creation order sets the display order: internal before-run, external before-run,
        // internal after-run, external after-run, then the second note.
        fInternalBuildBeforeRun = new Button(fGroup, SWT.CHECK);
        fInternalBuildBeforeRun.setText("Run internal builder before the launch command");
        fInternalBuildBeforeRun.setSelection(false);
        fInternalBuildBeforeRun.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        fInternalBuildBeforeRun.setFont(mainComposite.getFont());
        fInternalBuildBeforeRun.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The isValid result is not used, only its clearing of the messages, before the
                // dialog is asked to refresh.
                isValid(getCurrentLaunchConfiguration());
                updateLaunchConfigurationDialog();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });


        fExternalBuildBeforeRun = new Button(fGroup, SWT.CHECK);
        fExternalBuildBeforeRun.setText("Run external builder(s) before the launch command");
        fExternalBuildBeforeRun.setSelection(false);
        fExternalBuildBeforeRun.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        fExternalBuildBeforeRun.setFont(mainComposite.getFont());
        fExternalBuildBeforeRun.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                isValid(getCurrentLaunchConfiguration());
                updateLaunchConfigurationDialog();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });

        fInternalBuildAfterRun = new Button(fGroup, SWT.CHECK);
        fInternalBuildAfterRun.setText("Run internal builder after the launch command");
        fInternalBuildAfterRun.setSelection(false);
        fInternalBuildAfterRun.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        fInternalBuildAfterRun.setFont(mainComposite.getFont());
        fInternalBuildAfterRun.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The note is touched only when the external after-run box is unchecked, because
                // that box alone keeps the note needed; e.g. with external checked, unchecking
                // internal leaves the note showing.
                if (!fExternalBuildAfterRun.getSelection()) {
                    // A read-only current configuration clears the note even when this box is
                    // checked.
                    boolean selected = fInternalBuildAfterRun.getSelection() && !getCurrentLaunchConfiguration().isReadOnly();
                    if (selected) {
                        fNote2Label.setText(NOTE_PROJECT_REFRESHED);
                    } else {
                        fNote2Label.setText("");
                    }
                }
                isValid(getCurrentLaunchConfiguration());
                updateLaunchConfigurationDialog();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });

        fExternalBuildAfterRun = new Button(fGroup, SWT.CHECK);
        fExternalBuildAfterRun.setText("Run external builder(s) after the launch command");
        fExternalBuildAfterRun.setSelection(false);
        fExternalBuildAfterRun.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        fExternalBuildAfterRun.setFont(mainComposite.getFont());
        fExternalBuildAfterRun.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Mirror of the internal after-run handler: the note changes only while the
                // internal after-run box is unchecked.
                if (!fInternalBuildAfterRun.getSelection()) {
                    boolean selected = fExternalBuildAfterRun.getSelection()
                            && !getCurrentLaunchConfiguration().isReadOnly();
                    if (selected) {
                        fNote2Label.setText(NOTE_PROJECT_REFRESHED);
                    } else {
                        fNote2Label.setText("");
                    }
                }
                isValid(getCurrentLaunchConfiguration());
                updateLaunchConfigurationDialog();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });

        // Created last and left empty, so its text comes from initializeFrom or the after-run
        // listeners.
        fNote2Label = new Label(fGroup, SWT.WRAP);
        fNote2Label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        fNote2Label.setFont(mainComposite.getFont());
        fNote2Label.setVisible(true);
    }

    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
        // Only the widgets are reset, and only after createControl has built them; the
        // configuration passed in is not written.
        if (fInternalBuildBeforeRun != null && fInternalBuildAfterRun != null && fExternalBuildBeforeRun != null && fExternalBuildAfterRun != null) {
            fInternalBuildBeforeRun.setSelection(false);
            fInternalBuildAfterRun.setSelection(false);
            fExternalBuildBeforeRun.setSelection(false);
            fExternalBuildAfterRun.setSelection(false);
        }

    }

    @Override
    public String getName() {
        return "Build";
    }

    @Override
    public boolean isValid(ILaunchConfiguration launchConfig) {
        // Clears any earlier error and info message, then accepts every configuration.
        setErrorMessage(null);
        setMessage(null);
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getImage()
     */
    @Override
    public Image getImage() {
        return DVTImages.imageCache.getImage(DVTImages.REBUILD_FULL);
    }
}
