/*
 * Edits four settings of an external tools builder configuration: the full, auto and clean command
 * texts, each with a button that inserts a string variable, and a working directory with
 * workspace, file-system and variable choosers. createControl builds the widgets. Only after it
 * may setDefaults copy the configuration into them and performApply write the raw texts back. One
 * shared WidgetListener sends every button press to its handler and every text edit into
 * validation. Validation checks the working directory alone and enables or disables the parent
 * dialog's OK button. Errors and messages are forwarded to the parent dialog.
 */
package ro.evvono.dvt.externaltools.ui;

import java.io.File;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.ui.StringVariableSelectionDialog;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

import ro.evvono.dvt.externaltools.IExternalToolsConfiguration;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;

/**
 * Main tab of the external tools builder configuration: edits the full, auto and clean commands and the working
 * directory.
 */
@SuppressWarnings("restriction")
public final class ExternalToolsMainTab extends ExternalToolsAbstractTab {

	// Working directory UI widgets
	protected Text fWorkDirectoryField;
	/**
	 * WidgetListener.widgetSelected tells these three buttons and the three command variable
	 * buttons apart by identity. Each field must therefore hold the exact button that fListener
	 * was added to.
	 */
	protected Button fFileWorkDirectoryButton;
	protected Button fWorkspaceWorkDirectoryButton;
	protected Button fVariablesWorkDirectoryButton;

	protected Text fFullField;
	protected Button fFullVariablesButton;

	protected Text fCleanField;
	protected Button fCleanVariablesButton;

	protected Text fAutoField;
	protected Button fAutoVariablesButton;

	// The parent dialog
	private EditBuilderConfiguration fParentDialog;

	protected SelectionAdapter fSelectionAdapter;

	/**
	 * Widget listener
	 */
	protected class WidgetListener extends SelectionAdapter implements ModifyListener {
		/**
		 * Fires for all four text fields, yet only the working directory is checked, and only when
		 * it is non-blank after trimming. Clearing that field leaves the OK button state and any
		 * earlier message untouched. When the OK button does not exist yet or is disposed,
		 * validation still runs so that its error message is still shown.
		 */
		@Override
		public void modifyText(ModifyEvent e) {
			if (fWorkDirectoryField.getText().trim().length() > 0) {

				Button okButton = fParentDialog.getButton(IDialogConstants.OK_ID);

				if (okButton == null || okButton.isDisposed()) {
					isValid(); // Invoke the side effect
				} else {
					okButton.setEnabled(isValid()); // And Establish its expected behaviour
				}
			}
		}

		/**
		 * Dispatches by event source; a source that matches none of the six buttons is ignored.
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			Object source = e.getSource();
			if (source == fVariablesWorkDirectoryButton) {
				handleVariablesButtonSelected(fWorkDirectoryField);
			} else if (source == fFileWorkDirectoryButton) {
				handleFileWorkingDirectoryButtonSelected();
			} else if (source == fWorkspaceWorkDirectoryButton) {
				handleWorkspaceWorkingDirectoryButtonSelected();
			} else if (source == fFullVariablesButton) {
				handleVariablesButtonSelected(fFullField);
			} else if (source == fAutoVariablesButton) {
				handleVariablesButtonSelected(fAutoField);
			} else if (source == fCleanVariablesButton) {
				handleVariablesButtonSelected(fCleanField);
			}
		}
	}

	/**
	 * One instance serves as the modify listener on all four text fields and the selection
	 * listener on all six buttons. It is created during field initialization, before the
	 * constructor body runs and before createControl attaches it.
	 */
	protected WidgetListener fListener = new WidgetListener();

	/**
	 * Constructs a new main tab
	 */
	public ExternalToolsMainTab(EditBuilderConfiguration parentDialog, Shell parentShell) {
		super(parentShell);
		// setErrorMessage, setMessage and modifyText all dereference this reference, so a null
		// parent dialog fails on the first edit or validation.
		fParentDialog = parentDialog;
	}

	/**
	 * Creates the command and working directory groups of this tab.
	 */
	public void createControl(Composite parent) {

		// Creation order fixes the vertical order in the parent: full, auto, clean, then working
		// directory.
		createFullComponent(parent);
		createAutoComponent(parent);
		createCleanComponent(parent);
		createWorkDirectoryComponent(parent);
		createVerticalSpacer(parent, 1);
		// Applies the dialog font to every widget created above, so this call must stay after
		// them.
		Dialog.applyDialogFont(parent);
	}

	/**
	 * Returns the label for the specified location field to be used in the dialog
	 *
	 * @return the label
	 */
	protected String getLocationLabel() {
		return ExternalToolsMessages.ExternalToolsMainTab__Location___2;
	}

	/**
	 * Create the Group widget for directory & workspace
	 */
	protected void createWorkDirectoryComponent(Composite parent) {
		// One-column group: the text field fills the first row, and a right-aligned row of three
		// buttons sits beneath it.
		Group group = new Group(parent, SWT.NONE);
		String groupName = ExternalToolsMessages.ExternalToolsMainTab_Working__Directory__5;
		group.setText(groupName);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayout(layout);
		group.setLayoutData(gridData);

		fWorkDirectoryField = new Text(group, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		fWorkDirectoryField.setLayoutData(data);
		fWorkDirectoryField.addModifyListener(fListener);
		// The accessible name is the group label with its '&' mnemonic markers removed, as done in
		// addControlAccessibleListener.
		addControlAccessibleListener(fWorkDirectoryField, group.getText());

		// WorkSpace Button settings
		Composite buttonComposite = new Composite(group, SWT.NONE);
		// The layout object is reused with zero margins, so the button row is not inset further
		// inside the group.
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 3;
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		buttonComposite.setLayout(layout);
		buttonComposite.setLayoutData(gridData);
		buttonComposite.setFont(parent.getFont());

		fWorkspaceWorkDirectoryButton = createPushButton(buttonComposite,
				ExternalToolsMessages.ExternalToolsMainTab_Browse_Wor_kspace____6);
		fWorkspaceWorkDirectoryButton.addSelectionListener(fListener);
		// Button names join the group and button labels with a space, and every '&' is then
		// stripped; for example "&Dir" and "&Browse" give "Dir Browse".
		addControlAccessibleListener(fWorkspaceWorkDirectoryButton,
				group.getText() + " " + fWorkspaceWorkDirectoryButton.getText()); //$NON-NLS-1$

		fFileWorkDirectoryButton = createPushButton(buttonComposite,
				ExternalToolsMessages.ExternalToolsMainTab_Browse_F_ile_System____7);
		fFileWorkDirectoryButton.addSelectionListener(fListener);
		addControlAccessibleListener(fFileWorkDirectoryButton,
				group.getText() + " " + fFileWorkDirectoryButton.getText()); //$NON-NLS-1$

		fVariablesWorkDirectoryButton = createPushButton(buttonComposite, ExternalToolsMessages.ExternalToolsMainTab_32);
		fVariablesWorkDirectoryButton.addSelectionListener(fListener);
		addControlAccessibleListener(fVariablesWorkDirectoryButton,
				group.getText() + " " + fVariablesWorkDirectoryButton.getText()); //$NON-NLS-1$
	}

	/**
	 * Two-column group: a multi-line wrapping text area that grows in both directions, hinted at
	 * 200 by 50 pixels, with a one-button column pinned to the top right beside it. The auto and
	 * clean groups repeat this layout.
	 */
	protected void createFullComponent(Composite parent) {

		Group group = new Group(parent, SWT.NONE);
		group.setText(ExternalToolsMessages.ExternalToolsMainTab_Full);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		GridData gridData = new GridData(GridData.FILL_BOTH);
		group.setLayout(layout);
		group.setLayoutData(gridData);

		fFullField = new Text(group, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 50;
		gridData.widthHint = 200;
		fFullField.setLayoutData(gridData);
		fFullField.addModifyListener(fListener);
		addControlAccessibleListener(fFullField, group.getText());

		Composite buttonComposite = new Composite(group, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING);
		buttonComposite.setLayout(layout);
		buttonComposite.setLayoutData(gridData);
		buttonComposite.setFont(parent.getFont());
		fFullVariablesButton = createPushButton(buttonComposite, ExternalToolsMessages.ExternalToolsMainTab_31);
		fFullVariablesButton.addSelectionListener(fListener);
		addControlAccessibleListener(fFullVariablesButton, group.getText() + " " + fFullVariablesButton.getText()); //$NON-NLS-1$

	}

	/**
	 * Same layout as the full group, bound to fAutoField and fAutoVariablesButton.
	 */
	protected void createAutoComponent(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(ExternalToolsMessages.ExternalToolsMainTab_Auto);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		GridData gridData = new GridData(GridData.FILL_BOTH);
		group.setLayout(layout);
		group.setLayoutData(gridData);

		fAutoField = new Text(group, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 50;
		gridData.widthHint = 200;
		fAutoField.setLayoutData(gridData);
		fAutoField.addModifyListener(fListener);
		addControlAccessibleListener(fAutoField, group.getText());

		Composite buttonComposite = new Composite(group, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING);
		buttonComposite.setLayout(layout);
		buttonComposite.setLayoutData(gridData);
		buttonComposite.setFont(parent.getFont());
		fAutoVariablesButton = createPushButton(buttonComposite, ExternalToolsMessages.ExternalToolsMainTab_31);
		fAutoVariablesButton.addSelectionListener(fListener);
		addControlAccessibleListener(fAutoVariablesButton, group.getText() + " " + fAutoVariablesButton.getText()); //$NON-NLS-1$
	}

	/**
	 * Same layout as the full group, bound to fCleanField and fCleanVariablesButton.
	 */
	protected void createCleanComponent(Composite parent) {

		Group group = new Group(parent, SWT.NONE);
		group.setText(ExternalToolsMessages.ExternalToolsMainTab_Clean);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		GridData gridData = new GridData(GridData.FILL_BOTH);
		group.setLayout(layout);
		group.setLayoutData(gridData);

		fCleanField = new Text(group, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 50;
		gridData.widthHint = 200;
		fCleanField.setLayoutData(gridData);
		fCleanField.addModifyListener(fListener);
		addControlAccessibleListener(fCleanField, group.getText());

		Composite buttonComposite = new Composite(group, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING);
		buttonComposite.setLayout(layout);
		buttonComposite.setLayoutData(gridData);
		buttonComposite.setFont(parent.getFont());
		fCleanVariablesButton = createPushButton(buttonComposite, ExternalToolsMessages.ExternalToolsMainTab_31);
		fCleanVariablesButton.addSelectionListener(fListener);
		addControlAccessibleListener(fCleanVariablesButton, group.getText() + " " + fCleanVariablesButton.getText()); //$NON-NLS-1$
	}

	/**
	 * Fills the fields of this tab from the given configuration.
	 */
	public void setDefaults(IExternalToolsConfiguration config) {
		// Requires createControl to have run first, because the fields are null before it. SWT
		// rejects null text, so each getter must return a non-null string. Every setText fires
		// modifyText, so setting the working directory last validates the loaded value at once and
		// may post an error.
		fAutoField.setText(config.getAutoCommand());
		fFullField.setText(config.getFullCommand());
		fCleanField.setText(config.getCleanCommand());
		fWorkDirectoryField.setText(config.getWorkingDir());
	}

	/**
	 * Stores the fields of this tab into the given configuration.
	 */
	public void performApply(IExternalToolsConfiguration config) {
		// Stores the raw texts, untrimmed and with variables unexpanded; nothing is revalidated
		// here.
		config.setAutoCommand(fAutoField.getText());
		config.setFullCommand(fFullField.getText());
		config.setCleanCommand(fCleanField.getText());
		config.setWorkingDir(fWorkDirectoryField.getText());

	}

	/**
	 * Returns the name of this tab.
	 */
	public String getName() {
		return ExternalToolsMessages.ExternalToolsMainTab__Main_17;
	}

	/**
	 * Is the Current Tab is Valid or not.
	 *
	 * @return if valid <code>true</code>
	 */
	private boolean isValid() {

		// Both messages are cleared first, so an error from an earlier edit disappears once the
		// directory passes. Only the working directory is checked; the command texts are never
		// validated.
		setErrorMessage(null);
		setMessage(null);

		if (!validateWorkDirectory()) {
			return false;
		}

		return true;
	}

	/**
	 * Throws a CoreException if the expression references unknown variables.
	 */
	private void validateVaribles(String expression) throws CoreException {
		// validateStringVariables throws a CoreException describing the problem when the
		// expression references a variable that is not defined.
		IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
		manager.validateStringVariables(expression);
	}

	/**
	 * Expands the variables of the expression; returns null if they are valid but cannot be expanded now.
	 */
	private String resolveValue(String expression) throws CoreException {
		// Tries full expansion first; if that fails, validation decides the outcome. Undefined
		// variables rethrow as a CoreException. Defined variables that cannot be expanded now
		// leave the result null, which callers read as valid but not checkable on disk.
		String expanded = null;
		try {
			expanded = getValue(expression);
		} catch (CoreException e) {
			validateVaribles(expression);
		}
		return expanded;
	}

	/**
	 * The single-argument substitution throws a CoreException both for undefined variables and for
	 * variables that fail to resolve, which resolveValue relies on.
	 */
	private String getValue(String expression) throws CoreException {
		IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
		return manager.performStringSubstitution(expression);
	}

	/**
	 * Returns false with no message for blank text. Expression errors show the exception's status
	 * message, and a valid but unexpandable expression passes unchecked. Otherwise the expanded
	 * path must exist and be a directory. For example, a path to a regular file gets the
	 * not-a-directory error, and a nonexistent path gets the does-not-exist error.
	 */
	protected boolean validateWorkDirectory() {

		String dir = fWorkDirectoryField.getText().trim();
		if (dir.length() <= 0) {
			return false;
		}
		String expandedDir = null;
		try {
			expandedDir = resolveValue(dir);
			if (expandedDir == null)
				return true;
		} catch (CoreException e) {
			setErrorMessage(e.getStatus().getMessage());
			return false;
		}
		// java.io.File resolves a relative expanded path against the process's current directory,
		// not against the workspace.
		File file = new File(expandedDir);
		if (!file.exists()) {
			setErrorMessage(
					ExternalToolsMessages.ExternalToolsMainTab_External_tool_working_directory_does_not_exist_or_is_invalid_21);
			return false;
		}
		if (!file.isDirectory()) {
			setErrorMessage(ExternalToolsMessages.ExternalToolsMainTab_Not_a_directory);
			return false;
		}

		return true;
	}

	/**
	 * Open a resource selection dialog and set the location
	 */
	protected void handleWorkspaceWorkingDirectoryButtonSelected() {
		// The false argument disallows typing a new container name, so only existing workspace
		// containers can be picked.
		ContainerSelectionDialog containerDialog = new ContainerSelectionDialog(getParentShell(),
				ResourcesPlugin.getWorkspace().getRoot(), false, ExternalToolsMessages.ExternalToolsMainTab_23);
		containerDialog.open();
		// getResult is null on cancel. Otherwise the first element is the selected container's
		// workspace path, wrapped in a workspace_loc expression. For a project proj this gives
		// ${workspace_loc:/proj}, with the host separator from toOSString.
		Object[] resource = containerDialog.getResult();
		String text = null;
		if ((resource != null) && (resource.length > 0)) {
			text = newVariableExpression("workspace_loc", ((IPath) resource[0]).toOSString()); //$NON-NLS-1$
		}
		if (text != null) {
			fWorkDirectoryField.setText(text);
		}
	}

	/**
	 * Create a variable expression for the given variable name and argument
	 *
	 * @param varName
	 *            the variable name
	 * @param arg
	 *            the argument to the variable as a literal string (not a variable expression)
	 * @return the full formatted variable expression
	 */
	protected String newVariableExpression(String varName, String arg) {
		// Produces the ${varName:arg} form that the variable manager later expands.
		IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
		return manager.generateVariableExpression(varName, arg);
	}

	/**
	 * Open a directory dialog and set the working directory
	 */
	protected void handleFileWorkingDirectoryButtonSelected() {
		DirectoryDialog dialog = new DirectoryDialog(getParentShell(), SWT.SAVE);
		dialog.setMessage(ExternalToolsMessages.ExternalToolsMainTab_23);

		try {
			// The dialog opens at the current directory with its variables expanded; if expansion
			// yields null, no start path is set. Expansion errors are only logged, so the dialog
			// still opens. A chosen folder is stored as a plain absolute path rather than a
			// variable expression. Cancelling returns null and leaves the field unchanged.
			if (fWorkDirectoryField.getText().length() != 0) {
				dialog.setFilterPath(resolveValue(fWorkDirectoryField.getText()));
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		String text = dialog.open();
		if (text != null) {
			fWorkDirectoryField.setText(text);
		}
	}

	/**
	 * Open a variable type dialog and insert the variable in the text field of the tab.
	 *
	 * @param textField
	 *            the field within which a variable is to be inserted
	 */
	private void handleVariablesButtonSelected(Text textField) {
		// getVariable returns null when the selection dialog is cancelled. insert replaces any
		// selection or adds the text at the caret, and the edit fires the field's modify listener.
		String variable = getVariable();
		if (variable != null) {
			textField.insert(variable);
		}
	}

	private String getVariable() {
		StringVariableSelectionDialog dialog = new StringVariableSelectionDialog(getParentShell());
		dialog.open();
		return dialog.getVariableExpression();
	}

	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.DESC_LAUNCH_MAIN_TAB);
	}

	/**
	 * Accessible listener for UI controls of this tab
	 *
	 * @param control
	 * @param controlName
	 */
	public void addControlAccessibleListener(Control control, String controlName) {
		// Splitting on '&' and rejoining drops every ampersand, doubled ones included; "Browse
		// Wor&kspace" becomes "Browse Workspace".
		String[] strs = controlName.split("&");// removes '&' accelerator characters //$NON-NLS-1$
		StringBuilder stripped = new StringBuilder();
		for (int i = 0; i < strs.length; i++) {
			stripped.append(strs[i]);
		}
		control.getAccessible().addAccessibleListener(new ControlAccessibleListener(stripped.toString()));
	}

	/**
	 * This class provides the accessible name for various SWT controls
	 */
	private static class ControlAccessibleListener extends AccessibleAdapter {
		/**
		 * Fixed name reported to assistive technologies, set once at construction.
		 */
		private String controlName;

		ControlAccessibleListener(String name) {
			controlName = name;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see
		 * org.eclipse.swt.accessibility.AccessibleListener#getName(org.eclipse.swt.accessibility.AccessibleEvent)
		 */
		@Override
		public void getName(AccessibleEvent e) {
			e.result = controlName;
		}
	}

	/**
	 * Set the error message
	 *
	 * @param errorMessage
	 */
	@Override
	public void setErrorMessage(String errorMessage) {
		// All errors of this tab go to the parent dialog; isValid passes null to clear the error.
		fParentDialog.setErrorMessage(errorMessage);
	}

	/**
	 * Set the message
	 *
	 * @param message
	 */
	@Override
	protected void setMessage(String message) {
		// Forwarded the same way as errors; isValid clears it with null on every validation.
		fParentDialog.setMessage(message);
	}
}
