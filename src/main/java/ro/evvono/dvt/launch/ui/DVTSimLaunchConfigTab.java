/*
 * A main tab for a simulation launch that adds a multi-line runtime arguments editor to the
 * inherited project and working directory fields. A dedicated listener sends the variables button
 * to insert the chosen variable into the arguments text and passes other selection events to the
 * inherited handling; edits to the arguments text also go through this listener. initializeFrom
 * fills all three fields and puts in a default argument string when none is stored. performApply
 * writes the fields back with a build-phase version stamp and removes the generic command
 * attribute. Validation treats the project as optional but requires non-empty arguments.
 */
package ro.evvono.dvt.launch.ui;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.fieldassist.ContentAssistCommandAdapter;

import ro.evvono.dvt.externaltools.ui.ExternalToolsMessages;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.StyledTextUndoRedo;

/**
 * The main tab for DVT Simulation Launch Configuration 
 *
 */
public class DVTSimLaunchConfigTab extends DVTLaunchMainTab {

	/**
	 * The arguments editor; it is created in createArgumentComponent, so it stays null until
	 * createControl has run.
	 */
	private StyledText fArgumentsText;
	
	/**
	 * Shared by the variables button and the arguments text; it is created with the tab, before
	 * createControl attaches it to either widget.
	 */
	protected BuildPhaseWidgetListener fBuildPhaseListener = new BuildPhaseWidgetListener();

	/**
	 * Insert the currently selected variable into the given styled text field.
	 * @param textField
	 */
	private void handleVariablesButtonSelectedArguments(StyledText textField) {
		// A null variable leaves the text untouched; otherwise StyledText.insert puts the variable
		// at the caret, replacing any selected text.
		String variable= getVariable();
		if (variable != null) {
			textField.insert(variable);
		}
	}

	/**
	 * Widget listener used by the tab group.
	 *
	 */
	private class BuildPhaseWidgetListener extends WidgetListener {
		/**
		 * Intercepts only the variables button, sending the variable to the arguments editor;
		 * every other source falls through to the inherited handling.
		 */
		public void widgetSelected(SelectionEvent e) {
			Object source= e.getSource();
			if (source == fCommandVariablesButton) {
				handleVariablesButtonSelectedArguments(fArgumentsText);
			} else {
				super.widgetSelected(e);
			}
		}
	}
	
	/**
	 * Saves project, working directory and arguments, then stamps the build-phase config version.
	 * No process factory or launch mode is written here.
	 */
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		config.setAttribute("ro.evvono.dvt.launch.PROJECT_ATTR", getAttributeValueFrom(fProjectField)); //$NON-NLS-1$
		config.setAttribute("ro.evvono.dvt.launch.WORKING_DIRECTORY", getAttributeValueFrom(fWorkDirectoryField)); //$NON-NLS-1$
		config.setAttribute("ro.evvono.dvt.launch.ARGUMENTS_BUILD_PHASE_ATTR", getAttributeValueFrom(fArgumentsText)); //$NON-NLS-1$
		// set the build phase version
		DVTSimLaunchConfigTabGroup.setBuildPhaseConfigVersion(config);
				
		// The generic command attribute is removed so that only the build-phase arguments remain
		// as the command input.
		config.removeAttribute("ro.evvono.dvt.launch.GENERIC_COMMAND_ATTR"); //$NON-NLS-1$

		final String projectName = getAttributeValueFrom(fProjectField);
		IProject project = null;
		// Any failure while resolving the project is swallowed, leaving project null, so the
		// mapping attributes are simply not written.
		try {
			if (projectName != null  && !projectName.isEmpty()) {
				project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			}
		} catch (Exception e) {
			// ignore
		}
		// The mapping is written only for an existing project; otherwise any existing mapping
		// attributes stay unchanged.
		if (project != null  &&  project.exists()) {
			config.setAttribute(ATTR_MAPPED_RESOURCE_PATHS, Arrays.asList(project.getName()));
			config.setAttribute(ATTR_MAPPED_RESOURCE_TYPES, Arrays.asList(Integer.toString(IResource.PROJECT)));
		}
	}
	
	@Override
	public void initializeFrom(ILaunchConfiguration config) {
		try {
			// initialize arguments
			String command = config.getAttribute("ro.evvono.dvt.launch.ARGUMENTS_BUILD_PHASE_ATTR", ""); //$NON-NLS-1$ //$NON-NLS-2$
			// A null stored value is turned into an empty string before setText.
			fArgumentsText.setText(command != null ? command : ""); //$NON-NLS-1$
			// initialize project
			fProjectField.setText(config.getAttribute("ro.evvono.dvt.launch.PROJECT_ATTR", "")); //$NON-NLS-1$ //$NON-NLS-2$
			// initialize working directory
			fWorkDirectoryField.setText(config.getAttribute("ro.evvono.dvt.launch.WORKING_DIRECTORY", "")); //$NON-NLS-1$ //$NON-NLS-2$

			// if no value for arguments then it will be set to a default value
			if(("").equals(fArgumentsText.getText())){
				// A missing or empty stored value is replaced with this default string, so a fresh
				// configuration already passes the arguments check in isValid.
				fArgumentsText.setText("${dvt_dialog_prompt:RunAllDefaultCustomDialog.swtxml}");
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	@Override
	public void createControl(Composite parent) {
		// Stacks the project, working directory and arguments groups in one column; the arguments
		// group fills in both directions, so it takes the remaining space.
		Composite composite= new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		GridLayout compositeLayout= new GridLayout(1, false);
		composite.setLayout(compositeLayout);
		createProjectComponent(composite);
		createWorkDirectoryComponent(composite);
		createArgumentComponent(composite);
		createVerticalSpacer(composite, 1);
		setControl(composite);
		Dialog.applyDialogFont(composite);
	}
	
	/**
	 * Places the label on the left and the variables button at the right edge; the end-aligned
	 * composite grabs the spare width to push it there. The arguments editor comes below, 150 by
	 * 200 pixels by default.
	 */
	private void createArgumentComponent(Composite parent) {
		Group group= new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		
    	// Run with custom arguments group
        Label runWithCustomArguments = new Label(group, SWT.NONE);
        runWithCustomArguments.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));		
        runWithCustomArguments.setText("Runtime arguments:"); //$NON-NLS-1$
		
		Composite buttonComposite = new Composite(group, SWT.NONE);
		GridLayout gl = new GridLayout(1, true);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		buttonComposite.setLayout(gl);
		buttonComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));

		fCommandVariablesButton = createPushButton(buttonComposite, ExternalToolsMessages.ExternalToolsMainTab_31);
		// The button uses the build-phase listener, so a click inserts into the arguments editor
		// instead of going through the inherited handler.
		fCommandVariablesButton.addSelectionListener(fBuildPhaseListener);
		addControlAccessibleListener(fCommandVariablesButton, group.getText() + " " + fCommandVariablesButton.getText()); //$NON-NLS-1$			
		
		fArgumentsText = new StyledText(group, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1);
		gd.heightHint = 150;
		gd.widthHint = 200;
		fArgumentsText.setLayoutData(gd);
		addControlAccessibleListener(fArgumentsText, group.getText());
		// Edits reach the inherited modify handling through this same listener.
		fArgumentsText.addModifyListener(fBuildPhaseListener);
		fArgumentsText.setFont(JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT));
		fArgumentsText.addLineStyleListener(new StyledTextVariableStyleListener());
        StyledTextUndoRedo.install(fArgumentsText);
		
		// Binds content assist to the standard content-assist command id, with proposals from
		// VariableProposalProvider; the final true installs the indicator that assist is
		// available.
		ContentAssistCommandAdapter adapter = new ContentAssistCommandAdapter(
				fArgumentsText,
				new StyledTextContentAdapter(),
				new VariableProposalProvider(),
				"org.eclipse.ui.edit.text.contentAssist.proposals", //$NON-NLS-1$
				null,
				true);
		adapter.setPopupSize(new Point(300,300));
	}
	
	/**
	 * Checks that the project, if one is given, is valid and exists and that
	 * runtime arguments are specified.
	 * 
	 * @return if the launch-able part of the view is valid
	 */
	
	public boolean isValid(ILaunchConfiguration config) {
		// The project is checked only when it is non-blank after trimming, using the same segment
		// and existence tests as elsewhere. The arguments text is not trimmed, so only a truly
		// empty editor fails and a single space passes. A failed check sets the message and
		// returns false, and any exception is logged and also returns false.
		try {
			setErrorMessage(null);
			setMessage(null);
			
			// Check the project
			String projectName  = fProjectField.getText().trim();
			if (projectName.length() != 0) {
				IPath projectPath = new Path(null, projectName);
				if (!projectPath.isValidSegment(projectName)) {
					setErrorMessage("Project name '"+projectName+"' not valid.");
					return false;
				}
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
				if (project == null || !project.exists()) {
					setErrorMessage("Project '"+projectName+"' does not exist.");
					return false;
				}
			}
			
			// Check the runtime arguments
			String argumentsSpecified = fArgumentsText.getText();
			if (argumentsSpecified != null && argumentsSpecified.length() == 0) {
				setErrorMessage("Runtime arguments not specified.");
				return false;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
		return true;
	}
}
