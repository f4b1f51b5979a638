package ro.evvono.dvt.debug.ui.connection;

import java.net.InetAddress;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.launch.DVTDebugConnectionPortValidator;
import ro.evvono.dvt.launch.ui.DVTSyncBreakpointsPolicyGroup;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * Debug connection dialog.
 * 
 */
public class DebugConnectionDialog extends Dialog {

	// Dialog title.
	private String fTitle;

	// Initial host.
	private String fHost;

	// Initial port.
	private String fPort;

	// Initial synchronize breakpoints policy.
	private int fSyncBreakpointsPolicy;

	// initial error message
	private String fInitialErrorMessage;

	// default validator
	private DVTDebugConnectionPortValidator fValidator;

	// the text widget used to input host
	private Text fHostText;

	// the text widget used to input port
	private Text fPortText;

	// the group used to input breakpoints policy
	private DVTSyncBreakpointsPolicyGroup fSyncBreakpointsPolicyGroupWrapper;

	// error
	private Label fError;

	// OK button
	private Button fOkButton;

	// flag used to clear previous error only when needed
	private boolean fFirstPass;

	/**
	 * Construct a new input dialog.
	 * 
	 * @param parentShell   the parent shell
	 * @param dialogTitle   the dialog title, or <code>null</code> if none
	 * @param host          the initial input value, or <code>null</code> if none
	 *                      (equivalent to the empty string)
	 * @param port          the initial port value, or <code>null</code> if none
	 * @param initialErrorMessage  the initial message error, empty if none  
	 * @param validator     the port validator
	 * 
	 */
	public DebugConnectionDialog(Shell parentShell,
			String dialogTitle, String host, String port, int syncBreakpointsPolicy, 
			String initialErrorMessage, IInputValidator validator) {

		super(parentShell);
		fTitle = dialogTitle;
		fHost = host;
		fPort = port;
		fSyncBreakpointsPolicy = syncBreakpointsPolicy;
		fInitialErrorMessage = initialErrorMessage;
		// The cast fails at construction if the validator is not a
		// DVTDebugConnectionPortValidator; a null validator passes and disables port validation.
		fValidator = (DVTDebugConnectionPortValidator)validator;
	}

	/**
	 * Returns the host.
	 */
	public String getHost() {
		return fHost;
	}

	/**
	 * Returns the port.
	 */
	public String getPort() {
		return fPort;
	}

	/**
	 * Returns the synchronize breakpoints policy.
	 */
	public int getSyncBreakpointsPolicy() {
		return fSyncBreakpointsPolicy;
	}

	// (non-Javadoc)
	// Method declared on Dialog.
	protected void buttonPressed(int buttonId) {
		// aggregate information
		fHost = fHostText.getText();
		// Fields are refreshed from the widgets on any button, including Cancel, so the getters
		// then return the edited values rather than the initial ones.
		fPort = fPortText.getText();
		fSyncBreakpointsPolicy = fSyncBreakpointsPolicyGroupWrapper.getSyncBreakpointsPolicy();

		super.buttonPressed(buttonId);
	}

	// (non-Javadoc)
	// Method declared on Dialog.
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons
		fOkButton = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);

		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);

		// focus on port text field
		fPortText.setFocus();
	}

	// (non-Javadoc)
	// Method declared on Dialog.
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);

		// check if there was an initial error
		fError = new Label(composite, SWT.CENTER);
		DVTColorUtil.INSTANCE.setForeground(fError, 
				DVTColorUtil.INSTANCE.getColor(255, 1, 1), 
				true);
		fError.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Label.setText rejects null, so the initial error message must be a string, empty when
		// there is no error.
		fError.setText(fInitialErrorMessage);

		createConnectionGroup(composite);

		fSyncBreakpointsPolicyGroupWrapper = new DVTSyncBreakpointsPolicyGroup(true);
		fSyncBreakpointsPolicyGroupWrapper.createGroup(composite, fSyncBreakpointsPolicy);
		// Set after the label shows the initial error, so the first valid port check keeps that
		// message instead of blanking it.
		fFirstPass = true;

		applyDialogFont(composite);
		// Returns the parent rather than the inner composite.
		return parent;
	}

	/**
	 * Creates and adds all components of the connection group.
	 * 
	 * @param composite
	 *            - container.
	 * 
	 * 
	 */
	private void createConnectionGroup(Composite composite) {

		Group fConnectionGroup = new Group(composite, SWT.NONE);
		fConnectionGroup.setText("Connection: ");
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;

		fConnectionGroup.setLayout(layout);
		fConnectionGroup.setLayoutData(gd);

		createHostText(fConnectionGroup);

		// Host widgets are created first so the two-column grid places the host row above the port
		// row.
		Label Port = new Label(fConnectionGroup, SWT.WRAP);
		Port.setText("Port:");
		fPortText = new Text(fConnectionGroup, getInputTextStyle());
		fPortText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (fPort != null) {
			fPortText.setText(fPort);
			fPortText.selectAll();
		}

		// The port field accepts at most seven characters.
		fPortText.setTextLimit(7);

		fPortText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Validation runs before fPort is updated; the field value is stored whatever the
				// result, and only the OK button state reflects validity.
				validateInput();
				fPort = fPortText.getText();
			}
		});

		fHostText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// aggregate information
				fHost = fHostText.getText();
			}
		});
	}

	/**
	 * Creates and adds Host text to the connection group.
	 * 
	 * @param connectionGroup
	 *            - connection group container.
	 * 
	 */
    private void createHostText(Composite connectionGroup)
    {
        Label host = new Label(connectionGroup, SWT.NONE);
        fHostText = new Text(connectionGroup, getInputTextStyle());
        fHostText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        host.setText("Host:");
        if (fHost == null)
        {
            return;
        }
        // A literal localhost is shown as is, without a lookup of the local machine name.
        if (fHost.equals("localhost"))
        {
            fHostText.setText("localhost");
            fHostText.selectAll();
            return;
        }
        try
        {
            // the local machine's own host name is shown as localhost
            String userHost = InetAddress.getLocalHost().getHostName();
            // When the stored host is this machine's own name the field shows localhost and the
            // label keeps the real name, for example "Host (mybox):".
            if (fHost.equals(userHost))
            {
                host.setText("Host (" + fHost + "):");
                fHostText.setText("localhost");
                fHostText.selectAll();
                return;
            }
        }
        catch (Exception e)
        {
            DVTLogger.INSTANCE.logError(e);
        }

        fHostText.setText(fHost);
        fHostText.selectAll();
    }

	/**
	 * Validate port value.
	 */
	private void validateInput() {

		String errorMessage = null;
		if (fValidator != null) {
			errorMessage = fValidator.isValid(fPortText.getText());
		}

		// important not to treat "" (blank error) the same as null
		// (no error)
		setErrorMessage(errorMessage);
	}

	/**
	 * Update the dialog to display the given error message. The <code>OK</code>
	 * button is enabled/disabled depending on whether the error message is
	 * <code>null</code> or not.
	 * 
	 * @param errorMessage
	 *            the message to display or <code>null</code>
	 */
	private void setErrorMessage(String errorMessage) {

		if (errorMessage != null) {
			fError.setText(errorMessage);
			fOkButton.setEnabled(false);
		} else {
			// The first check after the dialog opens leaves the initial error visible; later valid
			// checks clear the label.
			if (!fFirstPass) {
				fError.setText("");
			}
			fOkButton.setEnabled(true);
		}

		fFirstPass = false;
	}

	/**
	 * @see Window#configureShell(Shell)
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (fTitle != null) {
			shell.setText(fTitle);
		}
	}

	/**
	 * Text styles.
	 */
	private int getInputTextStyle() {
		return SWT.SINGLE | SWT.BORDER;
	}
}
