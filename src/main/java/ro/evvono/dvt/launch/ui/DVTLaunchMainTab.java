/*
 * Builds the main tab of the launch configuration dialog and moves values between its widgets and
 * the configuration's attributes. createControl builds the groups top to bottom, initializeFrom
 * fills the widgets from a configuration, performApply writes them back, and isValid checks what
 * the widgets hold right now. A single WidgetListener handles every edit and button. It opens the
 * browse and variable dialogs, then asks the dialog to revalidate. The session widgets are built
 * only when not on Windows, so each method that touches them first checks fSameSessionButton for
 * null. The combo lists the modes in LaunchMode.values() order, so an ordinal doubles as a combo
 * index.
 */
package ro.evvono.dvt.launch.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.StringVariableSelectionDialog;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.fieldassist.ContentAssistCommandAdapter;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import ro.evvono.dvt.externaltools.ExternalToolsUtil;
import ro.evvono.dvt.externaltools.ui.ExternalToolsMessages;
import ro.evvono.dvt.launch.IDVTLaunchConfigurationConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.StyledTextUndoRedo;
import ro.evvono.dvt.ui.Utils;

/**
 * The main tab of the DVT Generic launch configuration: the project, the working directory, the
 * command (run as a script or as a command line, with string variables), the session it runs in
 * and the launch modes the configuration supports.
 */
public class DVTLaunchMainTab extends DVTBaseLaunchConfigurationTab {

	/**
	 * The launch modes a configuration supports, kept in the LAUNCH_MODE attribute.
	 */
	public enum LaunchMode {
		/**
		 * The declaration order is also the item order of the launch mode combo, and
		 * initializeFrom and performApply map between the two by ordinal. Reordering or inserting
		 * constants therefore changes which stored mode a combo index stands for.
		 */
		RUN("Run", ILaunchManager.RUN_MODE), //$NON-NLS-1$
		DEBUG("Debug", ILaunchManager.DEBUG_MODE), //$NON-NLS-1$
		RUN_AND_DEBUG("Run and Debug", ILaunchManager.RUN_MODE, ILaunchManager.DEBUG_MODE); //$NON-NLS-1$

		/**
		 * Shown in the combo through toString; it is never stored.
		 */
		private final String fLabel;
		/** The launch manager modes, the preferred one first. */
		public final List<String> fModes;

		LaunchMode(String label, String... modes) {
			fLabel = label;
			// The public field is handed out read-only, so callers cannot change which manager
			// modes a constant stands for.
			fModes = Collections.unmodifiableList(Arrays.asList(modes));
		}

		/**
		 * @return the modes of the configuration; RUN_AND_DEBUG when it does not say
		 */
		public static LaunchMode getLaunchMode(ILaunchConfiguration config) {
			try {
				// The stored value is the constant's name(), as setLaunchMode writes it. A missing
				// attribute falls back to RUN_AND_DEBUG's name and so matches that constant in the
				// loop below.
				String name = config.getAttribute(IDVTLaunchConfigurationConstants.ATTR_LAUNCH_MODE, RUN_AND_DEBUG.name());
				// Exact name matching is used instead of valueOf, so an unknown stored value falls
				// through to the RUN_AND_DEBUG return rather than throwing.
				for (LaunchMode mode : values()) {
					if (mode.name().equals(name)) {
						return mode;
					}
				}
			} catch (CoreException e) {
				// A failed read is logged and then treated like a missing attribute.
				DVTLogger.INSTANCE.logError(e);
			}
			return RUN_AND_DEBUG;
		}

		public static void setLaunchMode(ILaunchConfigurationWorkingCopy config, LaunchMode mode) {
			// Stores name() rather than the label, so saved configurations survive a label change
			// but not a constant rename.
			config.setAttribute(IDVTLaunchConfigurationConstants.ATTR_LAUNCH_MODE, mode.name());
		}

		@Override
		public String toString() {
			// Only the combo shows this text; code comparing modes should use the constant or
			// name().
			return fLabel;
		}
	}

	/** The resources the configuration is mapped to (for the launch shortcuts and filters). */
	public static final String ATTR_MAPPED_RESOURCE_PATHS = DebugPlugin.getUniqueIdentifier() + ".MAPPED_RESOURCE_PATHS"; //$NON-NLS-1$
	/**
	 * Holds one type per mapped path, as a decimal string and in the same order. performApply
	 * writes the string form of IResource.PROJECT for its single project.
	 */
	public static final String ATTR_MAPPED_RESOURCE_TYPES = DebugPlugin.getUniqueIdentifier() + ".MAPPED_RESOURCE_TYPES"; //$NON-NLS-1$

	/**
	 * Must match the id given for DVTProcessFactory. setDefaults and performApply both put it in
	 * DebugPlugin.ATTR_PROCESS_FACTORY_ID, so launches from this configuration get that factory's
	 * console-backed process.
	 */
	private static final String PROCESS_FACTORY_ID = "ro.evvono.dvt.launch.DVTProcessFactory"; //$NON-NLS-1$

	/**
	 * Protected so subclasses can reach the project and working directory widgets. All widget
	 * fields are null until createControl runs.
	 */
	protected Text fProjectField;
	protected Button fProjectButton;
	protected Text fWorkDirectoryField;
	protected Button fWorkspaceWorkDirectoryButton;
	protected Button fFileWorkDirectoryButton;
	protected Button fVariablesWorkDirectoryButton;
	protected Button fCommandVariablesButton;

	/**
	 * initializeFrom always selects exactly one of this radio pair, and performApply reads only
	 * the script button to decide between the two values.
	 */
	private Button fRunAsScriptButton;
	private Button fRunAsCommandButton;
	private StyledText fCommandText;
	/**
	 * These six session widgets stay null on Windows, where createSessionComponent returns before
	 * building them.
	 */
	private Button fSameSessionButton;
	private Button fNewSessionButton;
	private Button fXtermSessionButton;
	private Button fTerminateOnExitButton;
	private Button fXtermHoldButton;
	private Button fXtermRedirectButton;
	private Combo fLaunchModeCombo;

	/**
	 * Created with the tab so that every create method can register this one instance on its
	 * controls.
	 */
	protected WidgetListener fListener = new WidgetListener();

	/**
	 * Listens to the controls of the tab: buttons open their dialogs, every change revalidates.
	 */
	protected class WidgetListener extends SelectionAdapter implements ModifyListener {

		@Override
		public void modifyText(ModifyEvent e) {
			// Every keystroke in a text field makes the dialog call isValid again and refresh its
			// messages and buttons.
			updateLaunchConfigurationDialog();
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Controls are told apart by identity against the fields. A new button needs its own
			// branch here to do anything beyond the two updates at the end.
			Object source = e.getSource();
			if (source == fProjectButton) {
				handleProjectButtonSelected();
			} else if (source == fWorkspaceWorkDirectoryButton) {
				handleWorkspaceWorkingDirectoryButtonSelected();
			} else if (source == fFileWorkDirectoryButton) {
				handleFileWorkingDirectoryButtonSelected();
			} else if (source == fVariablesWorkDirectoryButton) {
				insertVariable(fWorkDirectoryField);
			} else if (source == fCommandVariablesButton && fCommandText != null) {
				String variable = getVariable();
				if (variable != null) {
					fCommandText.insert(variable);
				}
			}
			// Runs after every selection, including radio and check box toggles, so the dependent
			// session check boxes follow the chosen session type before revalidation.
			updateSessionEnablement();
			updateLaunchConfigurationDialog();
		}
	}

	@Override
	public String getName() {
		// Drops the ampersand mnemonic markers from the shared message, so a label such as "&Main"
		// becomes the tab title "Main".
		return ExternalToolsMessages.ExternalToolsMainTab__Main_17.replace("&", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.DESC_LAUNCH_MAIN_TAB);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		// One column. Each component method below adds its own full-width group, in the order
		// called.
		composite.setLayout(new GridLayout(1, false));
		createProjectComponent(composite);
		createWorkDirectoryComponent(composite);
		createCommandComponent(composite);
		// Adds nothing on Windows.
		createSessionComponent(composite);
		createLaunchModeComponent(composite);
		createVerticalSpacer(composite, 1);
		// The launch dialog takes this composite as the tab's control. applyDialogFont then sets
		// the dialog font on all the children created above.
		setControl(composite);
		Dialog.applyDialogFont(composite);
	}

	protected void createProjectComponent(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(ExternalToolsMessages.ExternalToolsMainTab_Project);
		// Two columns: the name field stretches and the browse button sits to its right.
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fProjectField = new Text(group, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 200;
		fProjectField.setLayoutData(gridData);
		fProjectField.addModifyListener(fListener);
		// Screen readers get the group title as the field's name, since the field has no label of
		// its own.
		addControlAccessibleListener(fProjectField, group.getText());

		fProjectButton = createPushButton(group, ExternalToolsMessages.ExternalToolsMainTab__Browse_Workspace____3);
		fProjectButton.addSelectionListener(fListener);
		addControlAccessibleListener(fProjectButton, group.getText() + " " + fProjectButton.getText()); //$NON-NLS-1$
	}

	protected void createWorkDirectoryComponent(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(ExternalToolsMessages.ExternalToolsMainTab_Working__Directory__5);
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fWorkDirectoryField = new Text(group, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 200;
		fWorkDirectoryField.setLayoutData(gridData);
		fWorkDirectoryField.addModifyListener(fListener);
		addControlAccessibleListener(fWorkDirectoryField, group.getText());

		// The three browse and variable buttons share one row, aligned to the right edge below the
		// field.
		Composite buttonComposite = new Composite(group, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		buttonComposite.setLayout(layout);
		buttonComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		fWorkspaceWorkDirectoryButton = createPushButton(buttonComposite, ExternalToolsMessages.ExternalToolsMainTab_Browse_Wor_kspace____6);
		fWorkspaceWorkDirectoryButton.addSelectionListener(fListener);
		fFileWorkDirectoryButton = createPushButton(buttonComposite, ExternalToolsMessages.ExternalToolsMainTab_Browse_F_ile_System____7);
		fFileWorkDirectoryButton.addSelectionListener(fListener);
		fVariablesWorkDirectoryButton = createPushButton(buttonComposite, ExternalToolsMessages.ExternalToolsMainTab_32);
		fVariablesWorkDirectoryButton.addSelectionListener(fListener);
	}

	private void createCommandComponent(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("Command"); //$NON-NLS-1$
		// Three columns: the "Run as:" label, the radio pair and the variables button. The command
		// text below spans all three.
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		new Label(group, SWT.NONE).setText("Run as:"); //$NON-NLS-1$
		Composite runAs = new Composite(group, SWT.NONE);
		GridLayout runAsLayout = new GridLayout(2, false);
		runAsLayout.marginWidth = 0;
		runAsLayout.marginHeight = 0;
		runAs.setLayout(runAsLayout);
		runAs.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fRunAsScriptButton = createRadioButton(runAs, "Script"); //$NON-NLS-1$
		fRunAsScriptButton.addSelectionListener(fListener);
		fRunAsCommandButton = createRadioButton(runAs, "Command line"); //$NON-NLS-1$
		fRunAsCommandButton.addSelectionListener(fListener);

		fCommandVariablesButton = createPushButton(group, ExternalToolsMessages.ExternalToolsMainTab_31);
		fCommandVariablesButton.addSelectionListener(fListener);

		// Multi-line with wrapping, so long command lines and scripts stay visible without
		// horizontal scrolling.
		fCommandText = new StyledText(group, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gridData.heightHint = 150;
		gridData.widthHint = 200;
		fCommandText.setLayoutData(gridData);
		// Uses the text editor font from the JFace registry rather than the dialog font.
		fCommandText.setFont(JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT));
		fCommandText.addModifyListener(fListener);
		// Highlights each ${...} reference as the user types.
		fCommandText.addLineStyleListener(new StyledTextVariableStyleListener());
		addControlAccessibleListener(fCommandText, group.getText());
		StyledTextUndoRedo.install(fCommandText);
		// Content assist is bound to the standard content assist proposals command, with no
		// auto-activation characters and with a decoration cue shown. StyledTextContentAdapter
		// lets it work on the StyledText, and VariableProposalProvider supplies the variables.
		ContentAssistCommandAdapter adapter = new ContentAssistCommandAdapter(fCommandText, new StyledTextContentAdapter(),
				new VariableProposalProvider(), "org.eclipse.ui.edit.text.contentAssist.proposals", null, true); //$NON-NLS-1$
		adapter.setPopupSize(new Point(300, 300));
	}

	private void createSessionComponent(Composite parent) {
		// Returning here leaves every session field null, and the null checks in
		// updateSessionEnablement, initializeFrom and performApply rely on that.
		if (ExternalToolsUtil.IS_WINDOWS) {
			return;
		}
		Group group = new Group(parent, SWT.NONE);
		group.setText("Launch Session"); //$NON-NLS-1$
		// Three columns put the three session radios on one row. Each check box below spans all
		// three columns so that it gets a row of its own.
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fSameSessionButton = createRadioButton(group, "Same session as DVT"); //$NON-NLS-1$
		fSameSessionButton.addSelectionListener(fListener);
		fNewSessionButton = createRadioButton(group, "New session"); //$NON-NLS-1$
		fNewSessionButton.addSelectionListener(fListener);
		fXtermSessionButton = createRadioButton(group, "New xterm session"); //$NON-NLS-1$
		fXtermSessionButton.addSelectionListener(fListener);
		fTerminateOnExitButton = createCheckButton(group, "Terminate the session when the command ends"); //$NON-NLS-1$
		fTerminateOnExitButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		fTerminateOnExitButton.addSelectionListener(fListener);
		fXtermHoldButton = createCheckButton(group, "Keep the xterm window open"); //$NON-NLS-1$
		fXtermHoldButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		fXtermHoldButton.addSelectionListener(fListener);
		fXtermRedirectButton = createCheckButton(group, "Show the xterm output in the console"); //$NON-NLS-1$
		fXtermRedirectButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		fXtermRedirectButton.addSelectionListener(fListener);
	}

	private void createLaunchModeComponent(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		composite.setLayout(layout);
		new Label(composite, SWT.NONE).setText("Supported launch modes:"); //$NON-NLS-1$
		// Read-only, so the selection is always one of the listed modes or none. A selection index
		// of -1 is handled in performApply.
		fLaunchModeCombo = new Combo(composite, SWT.READ_ONLY);
		for (LaunchMode mode : LaunchMode.values()) {
			// Adds the labels in values() order, which keeps combo index and ordinal equal.
			fLaunchModeCombo.add(mode.toString());
		}
		fLaunchModeCombo.addSelectionListener(fListener);
	}

	private void updateSessionEnablement() {
		// There are no session widgets on Windows.
		if (fSameSessionButton == null) {
			return;
		}
		// The new session and xterm choices can only be picked where the platform supports them.
		fNewSessionButton.setEnabled(ExternalToolsUtil.HAS_SESSION_SUPPORT);
		fXtermSessionButton.setEnabled(ExternalToolsUtil.HAS_XTERM_SUPPORT);
		// Terminating on exit only makes sense for a new or xterm session, not for DVT's own
		// session.
		boolean separateSession = !fSameSessionButton.getSelection();
		fTerminateOnExitButton.setEnabled(separateSession);
		fXtermHoldButton.setEnabled(fXtermSessionButton.getSelection());
		// Redirecting xterm output needs both an xterm session and session support.
		fXtermRedirectButton.setEnabled(fXtermSessionButton.getSelection() && ExternalToolsUtil.HAS_SESSION_SUPPORT);
	}

	/**
	 * Mnemonic markers are removed from the accessible name.
	 */
	public void addControlAccessibleListener(Control control, String controlName) {
		// The listener keeps this stripped copy, so later changes to the control's text do not
		// change its accessible name.
		String stripped = controlName.replace("&", ""); //$NON-NLS-1$ //$NON-NLS-2$
		control.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = stripped;
			}
		});
	}

	/**
	 * Lets the user pick a string variable.
	 *
	 * @return the variable expression, or <code>null</code> if cancelled
	 */
	protected String getVariable() {
		// Parented to the tab's shell so the dialog stays modal over the launch dialog.
		StringVariableSelectionDialog dialog = new StringVariableSelectionDialog(getShell());
		if (dialog.open() != Window.OK) {
			return null;
		}
		// Returns the full expression, with any argument the user entered, ready to paste into a
		// field.
		return dialog.getVariableExpression();
	}

	private void insertVariable(Text text) {
		String variable = getVariable();
		if (variable != null) {
			// Inserts at the caret, replacing any selected text.
			text.insert(variable);
		}
	}

	protected void handleProjectButtonSelected() {
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), new WorkbenchLabelProvider());
		dialog.setTitle("Project"); //$NON-NLS-1$
		dialog.setMessage("Select the project"); //$NON-NLS-1$
		// Only projects that the helper matches against at least one of these nature ids are
		// offered.
		ArrayList<IProject> dvtProjects = Utils.getNatureMatchingProjects(new String[] { "ro.evvono.vhdldt.VhdlNature", //$NON-NLS-1$
				"ro.evvono.vlogdt.VlogNature", "ro.evvono.edt.enature", "ro.evvono.slndt.slnnature", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"ro.evvono.msdldt.msdlnature", "ro.evvono.pssdt.pssnature", "ro.evvono.dvt.dvtnature" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// A null result is shown as an empty list rather than passed on to the dialog.
		dialog.setElements(dvtProjects == null ? new IProject[0] : dvtProjects.toArray());
		if (dialog.open() == Window.OK) {
			// The dialog is single-selection, so the first result is the choice. Setting the field
			// text triggers modifyText and revalidation.
			fProjectField.setText(((IProject) dialog.getFirstResult()).getName());
		}
	}

	protected void handleWorkspaceWorkingDirectoryButtonSelected() {
		// Passing false means the user can pick only an existing folder and cannot type a new one.
		ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(), ResourcesPlugin.getWorkspace().getRoot(),
				false, ExternalToolsMessages.ExternalToolsMainTab_23);
		// The return code is ignored; the result check below decides whether anything was picked.
		dialog.open();
		Object[] result = dialog.getResult();
		if (result != null && result.length > 0) {
			// Stores the path as a variable reference, so it stays workspace-relative. For
			// example, folder /soc/sim becomes ${workspace_loc:/soc/sim}, which is resolved at
			// launch.
			fWorkDirectoryField.setText(VariablesPlugin.getDefault().getStringVariableManager()
					.generateVariableExpression("workspace_loc", ((IPath) result[0]).toString())); //$NON-NLS-1$
		}
	}

	protected void handleFileWorkingDirectoryButtonSelected() {
		DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.SAVE);
		dialog.setMessage(ExternalToolsMessages.ExternalToolsMainTab_23);
		String current = fWorkDirectoryField.getText();
		if (!current.isEmpty()) {
			// Resolves variables in the current text so the dialog can start in that folder. An
			// undefined variable throws; the error is only logged and the dialog keeps its default
			// start.
			try {
				dialog.setFilterPath(VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(current));
			} catch (CoreException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		// null means the dialog was cancelled, which leaves the field unchanged.
		String directory = dialog.open();
		if (directory != null) {
			fWorkDirectoryField.setText(directory);
		}
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		// Setting null removes the attribute, so a new configuration has no project and no working
		// directory.
		config.setAttribute(IDVTLaunchConfigurationConstants.ATTR_PROJECT_NAME, (String) null);
		config.setAttribute(IDVTLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY, (String) null);
		// New configurations start as a script with the default script command.
		config.setAttribute(IDVTLaunchConfigurationConstants.ATTR_RUN_AS, IDVTLaunchConfigurationConstants.VALUE_RUN_AS_SCRIPT);
		config.setAttribute(IDVTLaunchConfigurationConstants.ATTR_GENERIC_COMMAND, IDVTLaunchConfigurationConstants.ATTR_DEFAULT_GENERIC_COMMAND_AS_SCRIPT);
		// Session attributes are written only off Windows, matching the widgets
		// createSessionComponent builds.
		if (!ExternalToolsUtil.IS_WINDOWS) {
			if (ExternalToolsUtil.HAS_SESSION_SUPPORT) {
				// Where separate sessions are supported, the default is a new session that ends
				// when the command ends. Otherwise the command runs in DVT's own session.
				config.setAttribute(IDVTLaunchConfigurationConstants.ATTR_LAUNCH_SESSION, IDVTLaunchConfigurationConstants.VALUES_NEW_SESSION);
				config.setAttribute(IDVTLaunchConfigurationConstants.ATTR_SESSION_TERMINATE_ON_EXIT, true);
			} else {
				config.setAttribute(IDVTLaunchConfigurationConstants.ATTR_LAUNCH_SESSION, IDVTLaunchConfigurationConstants.VALUES_SAME_SESSION);
			}
		}
		config.setAttribute(DebugPlugin.ATTR_PROCESS_FACTORY_ID, PROCESS_FACTORY_ID);
		LaunchMode.setLaunchMode(config, LaunchMode.RUN_AND_DEBUG);
	}

	@Override
	public void initializeFrom(ILaunchConfiguration config) {
		try {
			fProjectField.setText(config.getAttribute(IDVTLaunchConfigurationConstants.ATTR_PROJECT_NAME, "")); //$NON-NLS-1$
			fWorkDirectoryField.setText(config.getAttribute(IDVTLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY, "")); //$NON-NLS-1$
			// A missing run-as attribute counts as command line here, while setDefaults writes
			// script. This path only applies to configurations saved without the attribute.
			boolean script = IDVTLaunchConfigurationConstants.VALUE_RUN_AS_SCRIPT
					.equals(config.getAttribute(IDVTLaunchConfigurationConstants.ATTR_RUN_AS, IDVTLaunchConfigurationConstants.VALUE_RUN_AS_COMMAND));
			fRunAsScriptButton.setSelection(script);
			fRunAsCommandButton.setSelection(!script);
			fCommandText.setText(config.getAttribute(IDVTLaunchConfigurationConstants.ATTR_GENERIC_COMMAND, "")); //$NON-NLS-1$
			// Skipped on Windows, where the session widgets do not exist.
			if (fSameSessionButton != null) {
				// A missing session attribute selects the same-session radio.
				String session = config.getAttribute(IDVTLaunchConfigurationConstants.ATTR_LAUNCH_SESSION, IDVTLaunchConfigurationConstants.VALUES_SAME_SESSION);
				fSameSessionButton.setSelection(IDVTLaunchConfigurationConstants.VALUES_SAME_SESSION.equals(session));
				fNewSessionButton.setSelection(IDVTLaunchConfigurationConstants.VALUES_NEW_SESSION.equals(session));
				fXtermSessionButton.setSelection(IDVTLaunchConfigurationConstants.VALUES_XTERM_SESSION.equals(session));
				// Terminate on exit defaults to on and the two xterm options to off, the same
				// defaults setDefaults gives for a new session.
				fTerminateOnExitButton.setSelection(config.getAttribute(IDVTLaunchConfigurationConstants.ATTR_SESSION_TERMINATE_ON_EXIT, true));
				fXtermHoldButton.setSelection(config.getAttribute(IDVTLaunchConfigurationConstants.ATTR_XTERM_HOLD, false));
				fXtermRedirectButton.setSelection(config.getAttribute(IDVTLaunchConfigurationConstants.ATTR_XTERM_REDIRECT, false));
				// Called after the selections are set, because the enablement is computed from
				// them.
				updateSessionEnablement();
			}
			// The ordinal works as the combo index because the combo lists the modes in values()
			// order.
			fLaunchModeCombo.select(LaunchMode.getLaunchMode(config).ordinal());
			// Only reached when every read succeeds. A CoreException leaves the later widgets and
			// the remembered configuration as they were before this call.
			setCurrentLaunchConfiguration(config);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		// Blank fields become null, which removes the attribute instead of storing an empty
		// string.
		config.setAttribute(IDVTLaunchConfigurationConstants.ATTR_PROJECT_NAME, getAttributeValueFrom(fProjectField));
		config.setAttribute(IDVTLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY, getAttributeValueFrom(fWorkDirectoryField));
		config.setAttribute(IDVTLaunchConfigurationConstants.ATTR_RUN_AS, fRunAsScriptButton.getSelection()
				? IDVTLaunchConfigurationConstants.VALUE_RUN_AS_SCRIPT : IDVTLaunchConfigurationConstants.VALUE_RUN_AS_COMMAND);
		// The command is stored as typed, including surrounding whitespace, unlike the project and
		// directory.
		config.setAttribute(IDVTLaunchConfigurationConstants.ATTR_GENERIC_COMMAND, fCommandText.getText());
		if (fSameSessionButton != null) {
			// The new session is checked first, then xterm. Anything else, including no radio
			// selected, is saved as the same session.
			String session = fNewSessionButton.getSelection() ? IDVTLaunchConfigurationConstants.VALUES_NEW_SESSION
					: fXtermSessionButton.getSelection() ? IDVTLaunchConfigurationConstants.VALUES_XTERM_SESSION
							: IDVTLaunchConfigurationConstants.VALUES_SAME_SESSION;
			config.setAttribute(IDVTLaunchConfigurationConstants.ATTR_LAUNCH_SESSION, session);
			// Check boxes are saved even while disabled, so their values return if the user
			// switches back to a session type that uses them.
			config.setAttribute(IDVTLaunchConfigurationConstants.ATTR_SESSION_TERMINATE_ON_EXIT, fTerminateOnExitButton.getSelection());
			config.setAttribute(IDVTLaunchConfigurationConstants.ATTR_XTERM_HOLD, fXtermHoldButton.getSelection());
			config.setAttribute(IDVTLaunchConfigurationConstants.ATTR_XTERM_REDIRECT, fXtermRedirectButton.getSelection());
		}
		config.setAttribute(DebugPlugin.ATTR_PROCESS_FACTORY_ID, PROCESS_FACTORY_ID);
		int modeIndex = fLaunchModeCombo.getSelectionIndex();
		// -1 means nothing is selected, which is saved as RUN_AND_DEBUG, the same mode
		// getLaunchMode falls back to.
		LaunchMode.setLaunchMode(config, modeIndex < 0 ? LaunchMode.RUN_AND_DEBUG : LaunchMode.values()[modeIndex]);

		String projectName = getAttributeValueFrom(fProjectField);
		// The mapping is written only for a valid, existing project. Otherwise any mapped resource
		// attributes already in the configuration stay as they were.
		if (projectName != null && new Path(null, projectName).isValidSegment(projectName)) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			if (project.exists()) {
				// One entry, the project name, paired with one type entry below.
				config.setAttribute(ATTR_MAPPED_RESOURCE_PATHS, Arrays.asList(project.getName()));
				config.setAttribute(ATTR_MAPPED_RESOURCE_TYPES, Arrays.asList(Integer.toString(IResource.PROJECT)));
			}
		}
	}

	@Override
	public boolean isValid(ILaunchConfiguration config) {
		// Clears earlier messages so a problem the user has fixed stops being shown.
		setErrorMessage(null);
		setMessage(null);
		// Checks the widget text, not the config argument, so it judges unsaved edits. An empty
		// project is allowed.
		String projectName = fProjectField.getText().trim();
		if (!projectName.isEmpty()) {
			// Rejects names that cannot be a single path segment, such as "a/b".
			if (!new Path(null, projectName).isValidSegment(projectName)) {
				setErrorMessage("Project name '" + projectName + "' not valid."); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
			if (!ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).exists()) {
				setErrorMessage("Project '" + projectName + "' does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
		}
		String workingDirectory = fWorkDirectoryField.getText().trim();
		// Paths containing a variable reference are not checked, because they only resolve at
		// launch. For example, ${workspace_loc:/soc} passes, while a plain path must be an
		// existing directory.
		if (!workingDirectory.isEmpty() && !workingDirectory.contains("${")) { //$NON-NLS-1$
			File directory = new File(workingDirectory);
			if (!directory.isDirectory()) {
				setErrorMessage(ExternalToolsMessages.ExternalToolsMainTab_External_tool_working_directory_does_not_exist_or_is_invalid_21);
				return false;
			}
		}
		// A command of only whitespace counts as empty.
		if (fCommandText.getText().trim().isEmpty()) {
			setErrorMessage("Command not specified."); //$NON-NLS-1$
			return false;
		}
		return true;
	}
}
