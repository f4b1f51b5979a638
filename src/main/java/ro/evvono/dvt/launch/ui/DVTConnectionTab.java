package ro.evvono.dvt.launch.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.launch.DVTDebugConnectionPortValidator;
import ro.evvono.dvt.launch.DVTDebugConnectionTimeoutValidator;
import ro.evvono.dvt.launch.IDVTDebugConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;

/**
 * Tab that describes Debug Connection parameters (host, port, timeout)
 * 
 */
public class DVTConnectionTab extends AbstractLaunchConfigurationTab {

    /**
     * The defaults are strings because every value is stored and read back as the text typed in
     * the field, not as a number.
     */
    private static final String DEFAULT_PORT = "3333";
    private static final String DEFAULT_HOST = "127.0.0.1";
    private static final String DEFAULT_DELTA = "30";
    private static final String DEFAULT_TIMEOUT = "10000";

    private DVTDebugConnectionPortValidator fPortValidator;
    private DVTDebugConnectionTimeoutValidator fTimeoutValidator;

    // Host Text
    private Text fHostText;

    // Port Text
    private Text fPortText;

    private DVTSyncBreakpointsPolicyGroup fSyncBreakpointsPolicyGroup;

    // Time control
    private Text fTimeoutText;
    private Text fTimeoutDeltaSendText;

    // Has Connection Group?
    private boolean fHasConnectionGroup;

    /**
     * Constructor that takes an argument indicating whether the host and port controls should be shown in the tab.
     * 
     * @param hasConnectionGroup
     */
    public DVTConnectionTab(boolean hasConnectionGroup) {
        fHasConnectionGroup = hasConnectionGroup;
        setDirty(false);
    }

    /**
     * 
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getImage()
     */
    @Override
    public Image getImage() {
        return DVTImages.imageCache.getImage(DVTImages.IMG_TAB_CONNECTION);
    }

    /**
     * This method is used to display the Connection properties
     * 
     * 
     * @param parent
     *            the composite to draw to
     */
    @Override
    public void createControl(Composite parent) {

        // top level composite
        Composite composite = new Composite(parent, SWT.NONE);
        // add the control to the parent composite
        setControl(composite);

        // set the layout of the top level composite
        GridLayout topLayout = new GridLayout();
        topLayout.numColumns = 1;
        composite.setLayout(topLayout);
        composite.setFont(parent.getFont());

        // create the controls that will be used to
        // display the properties on the screen
        if (fHasConnectionGroup) {
            createConnectionGroup(composite);
            // The empty labels only add vertical space between the groups.
            new Label(composite, SWT.NONE);
        }
        createTimingGroup(composite);
        new Label(composite, SWT.NONE);

        // Adding the controls for the breakpoints sync policy.
        fSyncBreakpointsPolicyGroup = new DVTSyncBreakpointsPolicyGroup(false);

        fSyncBreakpointsPolicyGroup.createGroup(composite, IDVTDebugConstants.USE_ECLIPSE_BREAKPOINTS);

        fSyncBreakpointsPolicyGroup.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                widgetDefaultSelected(e);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                setDirty(true);
                updateLaunchConfigurationDialog();
            }
        });

        new Label(composite, SWT.NONE);
        // The tab starts dirty, which makes isValid false until initializeFrom validates the
        // loaded values.
        setDirty(true);
    }

    /**
     * Adds the Connection group
     * 
     * @param composite
     */
    private void createConnectionGroup(Composite composite) {
        // The validator exists only when the connection group is built, so validateInput skips the
        // port check when there are no host or port fields.
        fPortValidator = new DVTDebugConnectionPortValidator();
        Group group = new Group(composite, SWT.NONE);
        group.setText("Connection: ");
        
        GridData connectionData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        group.setLayout(layout);
        group.setLayoutData(connectionData);

        // Host
        Label hostLabel = new Label(group, SWT.NONE);
        hostLabel.setText("Host:");

        fHostText = new Text(group, getInputTextStyle());
        fHostText.setText(DEFAULT_HOST);
        
        fHostText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fHostText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // The host has no validator, so an edit marks the tab dirty and makes it invalid
                // until another field runs validateInput.
                setDirty(true);
                updateLaunchConfigurationDialog();
            }
        });

        // Port
        Label portLabel = new Label(group, SWT.WRAP);
        portLabel.setText("Port:");

        fPortText = new Text(group, getInputTextStyle());
        fPortText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Seven characters is the input cap; the range of valid ports is left to the port
        // validator.
        fPortText.setTextLimit(7);
        fPortText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                validateInput();
            }
        });

    }

    /**
     * Adds the time out padding group
     * 
     */
    private void createTimingGroup(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText("Connection Parameters: ");
        GridData connectionData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        group.setLayout(layout);
        group.setLayoutData(connectionData);

        // Timeout
        Label timeoutLabel = new Label(group, SWT.NONE);
        timeoutLabel.setText("Message timeout [ms]:");

        fTimeoutValidator = new DVTDebugConnectionTimeoutValidator();
        fTimeoutText = new Text(group, getInputTextStyle());
        fTimeoutText.setText(DEFAULT_TIMEOUT);
        fTimeoutText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fTimeoutText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // setDirty(true) after validation makes the tab invalid after every timeout edit,
                // even a valid one, until apply or the next validation.
                validateInput();
                setDirty(true);
                updateLaunchConfigurationDialog();
            }
        });

        // Delta between messages
        Label timeoutDeltaLabel = new Label(group, SWT.NONE);
        timeoutDeltaLabel.setText("Delta between messages [ms]:");

        fTimeoutDeltaSendText = new Text(group, getInputTextStyle());
        fTimeoutDeltaSendText.setText(DEFAULT_DELTA);
        fTimeoutDeltaSendText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        fTimeoutDeltaSendText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                validateInput();
                setDirty(true);
                updateLaunchConfigurationDialog();
            }
        });
    }

    /**
     * Validates the user's input for the port and timeout.
     */
    private void validateInput() {

        String errorMessage = null;

        // see if input port String results in an error
        if (fPortValidator != null) {
            errorMessage = fPortValidator.isValid(fPortText.getText());
        }
        // Only the first error is reported; the port is checked before the timeout, and the delta
        // field is never validated.
        if (errorMessage == null && fTimeoutValidator != null) {
            errorMessage = fTimeoutValidator.isValid(fTimeoutText.getText());
        }

        setErrorMessage(errorMessage);

        // Dirty here means the input is invalid: isValid returns !isDirty, so any error blocks the
        // launch.
        setDirty((errorMessage != null));

        updateLaunchConfigurationDialog();
    }

    protected int getInputTextStyle() {
        return SWT.SINGLE | SWT.BORDER;
    }

    /**
     * @see ILaunchConfigurationTab#setDefaults(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
    }

    /**
     * @see ILaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
     */
    @Override
    public void initializeFrom(ILaunchConfiguration configuration) {
        try {
            if (fHasConnectionGroup) {
                // Host and port controls exist only when the connection group was requested;
                // touching them otherwise would hit null fields.
                fHostText.setText(configuration.getAttribute("debug host", DEFAULT_HOST));
                fPortText.setText(configuration.getAttribute("debug port", DEFAULT_PORT));
            }
            fTimeoutText.setText(configuration.getAttribute("debug timeout", DEFAULT_TIMEOUT));
            fTimeoutDeltaSendText.setText(configuration.getAttribute("debug timeout delta", DEFAULT_DELTA));
            // The breakpoint policy defaults to USE_ECLIPSE_BREAKPOINTS when the configuration has no value for it.
            int syncBreakpointsPolicy = configuration.getAttribute("breakpoint use", IDVTDebugConstants.USE_ECLIPSE_BREAKPOINTS);
            fSyncBreakpointsPolicyGroup.setSyncBreakpointsPolicy(syncBreakpointsPolicy);
            setErrorMessage(null);
            // Runs after the fields are filled, so the dirty and error state match the loaded
            // values rather than the defaults.
            validateInput();
        } catch (CoreException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    public void activated(ILaunchConfigurationWorkingCopy workingCopy) {
    }

    @Override
    public void deactivated(ILaunchConfigurationWorkingCopy workingCopy) {
    }

    /**
     * A method that programmatically adds the properties from the GUI components to the 'configuration' object
     * 
     * @param configuration
     *            an object to apply the attributes to
     * 
     */
    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        // set the host and port
        // get the text from the control (GUI component)
        if (fHasConnectionGroup) {
            configuration.setAttribute("debug host", fHostText.getText());
            configuration.setAttribute("debug port", fPortText.getText());
        }
        int syncBreakpointsPolicy = fSyncBreakpointsPolicyGroup.getSyncBreakpointsPolicy();
        configuration.setAttribute("breakpoint use", syncBreakpointsPolicy);
        // Applying clears the dirty flag only when the last validation reported no error, so
        // invalid text keeps the tab invalid.
        setDirty(getErrorMessage() != null);
        // set the timeout
        // get the text from the control (GUI component)
        configuration.setAttribute("debug timeout", fTimeoutText.getText());
        // set the time padding
        // get the text from the control (GUI component)
        configuration.setAttribute("debug timeout delta", fTimeoutDeltaSendText.getText());
    }

    /**
     * @see ILaunchConfigurationTab#getName()
     */
    @Override
    public String getName() {
        return "Connection";
    }

    @Override
    public boolean isValid(ILaunchConfiguration launchConfig) {
        return !isDirty();
    }
    
    @Override
    protected void setDirty(boolean dirty) {
        super.setDirty(dirty);
    }
}
