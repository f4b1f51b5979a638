/*
 * A main tab that edits one setting, the workspace project a launch runs against, for a launcher
 * with no further dependencies. The text field and the browse button share one WidgetListener.
 * Each text change re-runs isValid and refreshes the dialog, and the button opens a project picker
 * whose choice is written back into the field, which triggers the same validation. setDefaults
 * seeds a new configuration with run-as, command, session and process factory attributes.
 * performApply writes the project name and, only when that project exists, the resource mapping
 * attributes. createControl must run before initializeFrom, isValid or performApply, because they
 * all read fProjectField.
 */
package ro.evvono.dvt.launch.ui;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import ro.evvono.dvt.externaltools.ExternalToolsUtil;
import ro.evvono.dvt.externaltools.ui.ExternalToolsMessages;
import ro.evvono.dvt.launch.IDVTLaunchConfigurationConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;

/**
 * The main tab for Generic Tool
 * <br>
 * <b>This Tab must be used only for the Generic DVT launcher (with no dependencies)</b>
 * <br>
 * This Main Tab will be different from the normal Main Tab because the last one contains
 * information for the launcher trace collecting mechanism
 * <br>
 * Because Generic tool is generic this Tab also contains information for its dependencies (in this case project)
 *
 */
public class DVTLaunchMain2Tab extends DVTBaseLaunchConfigurationTab {

	/**
	 * Project text field
	 */
	private Text fProjectField;

	/**
	 * Project button
	 */
	private Button fProjectButton;

	/**
	 * Widget listener
	 */
	protected WidgetListener fListener= new WidgetListener();

	/// The mapped resource paths.
	public static final String ATTR_MAPPED_RESOURCE_PATHS = DebugPlugin.getUniqueIdentifier() + ".MAPPED_RESOURCE_PATHS"; //$NON-NLS-1$

	/// The mapped resource types.
	public static final String ATTR_MAPPED_RESOURCE_TYPES = DebugPlugin.getUniqueIdentifier() + ".MAPPED_RESOURCE_TYPES"; //$NON-NLS-1$

	/**
	 * Widget listener used by the tab group.
	 *
	 */
	protected class WidgetListener extends SelectionAdapter implements ModifyListener {
		/**
		 * Fires on each change to the project field, including programmatic setText calls, so the
		 * error message follows the text as it changes.
		 */
		public void modifyText(ModifyEvent e) {
			validateAndUpdate();
		}

		/**
		 * Only the browse button is handled here, since it is the only control in this tab that
		 * registers this listener for selection.
		 */
		public void widgetSelected(SelectionEvent e) {
			Object source= e.getSource();
			if (source == fProjectButton) {
				handleProjectButtonSelected();
			}
		}

		/**
		 * Validate the page and update
		 */
		private void validateAndUpdate() {
			// The boolean result is discarded; the call is made so that isValid sets or clears the
			// tab's error message, which the dialog update then shows.
			isValid(getCurrentLaunchConfiguration());
			updateLaunchConfigurationDialog();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getName()
	 */
	@Override
	public String getName() {
		return "Main"; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getImage()
	 */
	@Override
	public Image getImage() {
		return DVTImages.imageCache
				.getImage(DVTImages.DESC_LAUNCH_MAIN_TAB);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#dispose()
	 */
	@Override
	public void dispose() {
		// Widgets stay null if createControl never ran, hence the null checks before disposing.
		if(fProjectField!=null)
			fProjectField.dispose();

		if(fProjectButton!=null)
			fProjectButton.dispose();

		fListener = null;

		super.dispose();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		// A one-column grid stacks the project group above a spacer; setControl hands the root
		// composite to the dialog, and applyDialogFont then applies the dialog font to the whole
		// tree.
		Composite composite= new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		GridLayout compositeLayout= new GridLayout(1, false);
		composite.setLayout(compositeLayout);
		createProjectComponent(composite);
		createVerticalSpacer(composite, 1);
		setControl(composite);
		Dialog.applyDialogFont(composite);
	}

	/**
	 * Creates the GUI for the Project location specification.
	 *
	 * @param parent the parent composite
	 */
	protected void createProjectComponent(Composite parent) {
		// The group has three columns but only two children, the text field and the button
		// composite, so both sit in one row.
		Group group= new Group(parent, SWT.NONE);
		String groupName =  ExternalToolsMessages.ExternalToolsMainTab_Project;
		group.setText(groupName);
		GridLayout layout= new GridLayout();
		layout.numColumns= 3;
		GridData gridData= new GridData(GridData.FILL_HORIZONTAL);
		group.setLayout(layout);
		group.setLayoutData(gridData);

		fProjectField= new Text(group,SWT.BORDER);
		gridData= new GridData(GridData.FILL_HORIZONTAL);
		// The preferred width is 200 pixels; FILL_HORIZONTAL still lets the field stretch when the
		// group is wider.
		gridData.widthHint= 200;
		fProjectField.setLayoutData(gridData);
		fProjectField.addModifyListener(fListener);
		// The accessible name is the group caption, so screen readers announce the field by that
		// caption.
		addControlAccessibleListener(fProjectField, group.getText());

		Composite buttonComposite= new Composite(group, SWT.NONE);
		layout= new GridLayout();
		layout.marginWidth= 0;
		// Zero margins stop the nested composite from adding padding around the button.
		layout.marginHeight= 0;
		layout.numColumns= 1;
		gridData= new GridData(GridData.HORIZONTAL_ALIGN_END);
		buttonComposite.setLayout(layout);
		buttonComposite.setLayoutData(gridData);
		buttonComposite.setFont(parent.getFont());
		fProjectButton= createPushButton(buttonComposite, ExternalToolsMessages.ExternalToolsMainTab__Browse_Workspace____3);
		fProjectButton.addSelectionListener(fListener);
		addControlAccessibleListener(fProjectButton, group.getText() + " " + fProjectButton.getText()); //$NON-NLS-1$
	}

	/**
	 * Builds the accessible name from controlName with every '&' removed, so mnemonic markers are
	 * not read aloud. For example, "&Browse" becomes "Browse" and "A&B&C" becomes "ABC", while a
	 * name with no '&' passes through unchanged.
	 */
	public void addControlAccessibleListener(Control control, String controlName) {
		//strip out the '&' from controlName
		String[] strs = controlName.split("&");//$NON-NLS-1$
		StringBuilder stripped = new StringBuilder();
		for (int i = 0; i < strs.length; i++) {
			stripped.append(strs[i]);
		}
		control.getAccessible().addAccessibleListener(new ControlAccessibleListener(stripped.toString()));
	}

	/**
	 * An adapter that answers only the accessible-name query, always with the name fixed at
	 * construction.
	 */
	private static	class ControlAccessibleListener extends AccessibleAdapter {
		private String controlName;

		ControlAccessibleListener(String name) {
			controlName = name;
		}

		public void getName(AccessibleEvent e) {
			e.result = controlName;
		}
	}

	/**
	 * Reads the project field, not the config argument, and checks in order that the name is
	 * non-blank after trimming, that it is a legal single path segment, and that the project
	 * exists. The first check that fails sets the error message and returns false. For example,
	 * "a/b" fails the segment check because '/' separates path segments. Any exception, such as
	 * one raised when the field was never created, is logged and the result is false.
	 */
	@Override
	public boolean isValid(ILaunchConfiguration config) {
		try {
			// Both messages are cleared first so that an earlier failure does not stay on screen
			// once the input is valid.
			setErrorMessage(null);
			setMessage(null);
			String projectName = fProjectField.getText().trim();
			if (projectName.length() == 0) {
				setErrorMessage("Project name not specified."); //$NON-NLS-1$
				return false;
			} else {
				IPath projectPath = new Path(null, projectName);
				if (!projectPath.isValidSegment(projectName)) {
					setErrorMessage("Project name '"+projectName+"' not valid."); //$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}
				// getProject returns a handle whether or not the project exists, so exists() is
				// the check that actually decides.
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
				if (project == null || !project.exists()) {
					setErrorMessage("Project '"+projectName+"' does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
		return true;
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {

		// Project and working directory are set with null values so that a new configuration
		// starts with neither.
		config.setAttribute("ro.evvono.dvt.launch.PROJECT_ATTR", (String)null); //$NON-NLS-1$
		config.setAttribute("ro.evvono.dvt.launch.WORKING_DIRECTORY", (String)null); //$NON-NLS-1$

		config.setAttribute("ro.evvono.dvt.launch.RUN_AS", "script"); //$NON-NLS-1$ //$NON-NLS-2$
		config.setAttribute("ro.evvono.dvt.launch.GENERIC_COMMAND_ATTR", IDVTLaunchConfigurationConstants.ATTR_DEFAULT_GENERIC_COMMAND_AS_SCRIPT); //$NON-NLS-1$

        // launch sessions are configured only on non-Windows platforms
        if ( !ExternalToolsUtil.IS_WINDOWS ) {
        	// Only reached on non-Windows platforms, so on Windows no session attributes are
        	// written at all. With session support the launch uses a "new" session and
        	// SESSION_TERMINATE_ON_EXIT is set to true; without it the launch uses the "same"
        	// session.
        	if (ExternalToolsUtil.HAS_SESSION_SUPPORT) {
				config.setAttribute("ro.evvono.dvt.launch.LAUNCH_SESSION", "new"); //$NON-NLS-1$ //$NON-NLS-2$
				config.setAttribute("ro.evvono.dvt.launch.SESSION_TERMINATE_ON_EXIT", true); //$NON-NLS-1$
			} else {
				config.setAttribute("ro.evvono.dvt.launch.LAUNCH_SESSION", "same"); //$NON-NLS-1$ //$NON-NLS-2$
			}
        }

        // The same process factory id is written again on every performApply.
        config.setAttribute(DebugPlugin.ATTR_PROCESS_FACTORY_ID, "ro.evvono.dvt.launch.DVTProcessFactory"); //$NON-NLS-1$

		// Launch mode is set to DEBUG both here and in performApply; this tab has no control to
		// change it.
		DVTLaunchMainTab.LaunchMode.setLaunchMode(config, DVTLaunchMainTab.LaunchMode.DEBUG);
	}

	/**
	 * Fills the field from the stored project name, defaulting to empty, and then records the
	 * configuration with setCurrentLaunchConfiguration. setText fires the modify listener, so
	 * validation already runs while the tab is being initialised.
	 */
	@Override
	public void initializeFrom(ILaunchConfiguration config) {
		try {
			fProjectField.setText(config.getAttribute("ro.evvono.dvt.launch.PROJECT_ATTR", "")); //$NON-NLS-1$ //$NON-NLS-2$

			setCurrentLaunchConfiguration(config);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Writes the project name, the fixed process factory id and DEBUG launch mode on every apply.
	 * The resource mapping attributes hold one project name and its IResource.PROJECT type as a
	 * decimal string. They are written only when the named project exists; otherwise any mapping
	 * already in the configuration is left as it was.
	 */
	@Override
    public void performApply(ILaunchConfigurationWorkingCopy config) {
		config.setAttribute("ro.evvono.dvt.launch.PROJECT_ATTR", getAttributeValueFrom(fProjectField)); //$NON-NLS-1$
		
		final String processFactoryId = "ro.evvono.dvt.launch.DVTProcessFactory"; //$NON-NLS-1$
		config.setAttribute(DebugPlugin.ATTR_PROCESS_FACTORY_ID, processFactoryId);

		final String projectName = getAttributeValueFrom(fProjectField);
		IProject project = null;
		// Both null and empty values are excluded, so no workspace lookup is made without a name.
		if (projectName != null  && !projectName.isEmpty()) {
			project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		}
		if (project != null  &&  project.exists()) {
			config.setAttribute(ATTR_MAPPED_RESOURCE_PATHS, Arrays.asList(project.getName()));
			config.setAttribute(ATTR_MAPPED_RESOURCE_TYPES, Arrays.asList(Integer.toString(IResource.PROJECT)));
		}
		DVTLaunchMainTab.LaunchMode.setLaunchMode(config, DVTLaunchMainTab.LaunchMode.DEBUG);
	}

	/**
	 * Show a dialog that lets the user select one of the DVT projects
	 * in the workspace.
	 */
	protected void handleProjectButtonSelected() {
		// Offers the projects that Utils.getNatureMatchingProjects returns for the nature ids
		// below, shown with workbench labels and icons.
		WorkbenchLabelProvider labelProvider= new WorkbenchLabelProvider();
		ElementListSelectionDialog dialog= new ElementListSelectionDialog(getShell(), labelProvider);
		dialog.setTitle("Project"); //$NON-NLS-1$
		dialog.setMessage("Select the project"); //$NON-NLS-1$
		final String[] validNatures = new String[] {
				"ro.evvono.vhdldt.VhdlNature", //$NON-NLS-1$
				"ro.evvono.vlogdt.VlogNature", //$NON-NLS-1$
				"ro.evvono.edt.enature", //$NON-NLS-1$
				"ro.evvono.slndt.slnnature", //$NON-NLS-1$
				"ro.evvono.msdldt.msdlnature", //$NON-NLS-1$
				"ro.evvono.pssdt.pssnature", //$NON-NLS-1$
				"ro.evvono.dvt.dvtnature" //$NON-NLS-1$
		};
		ArrayList<IProject> dvtProjects = Utils.getNatureMatchingProjects(validNatures);
		// A null result shows an empty list instead of failing on toArray.
		if(dvtProjects == null) {
			dialog.setElements(new IProject[0]);
		} else {
			dialog.setElements(dvtProjects.toArray());
		}
		// On OK the first selected element is taken; setting the field text fires the modify
		// listener, which revalidates the tab.
		if (dialog.open() == Window.OK) {
			IProject project= (IProject) dialog.getFirstResult();
			fProjectField.setText(project.getName());
		}
	}

}
