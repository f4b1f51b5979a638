package ro.evvono.dvt.wizards.specador;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.IResourceSelectionChangeListener;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.actions.ProjectSelectionDialog;
import ro.evvono.dvt.ui.smartcopy.SmartCopyUtils;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.Utils;

/**
 * Handler for Specador Generate html Documentation.
 */
public class SpecadorWizardHandler extends AbstractHandler implements
		IResourceSelectionChangeListener {

	public static final String ID = "ro.evvono.dvt.wizards.htmldoc.HtmlDocWizardHandler";
	
	private boolean openWizardDialog;


	/**
	 * Default constructor.
	 */
	public SpecadorWizardHandler() {
		// Registers for selection changes so the handler state is re-evaluated whenever the
		// selected resource changes.
		DVTPlugin.getSelectionManager()
				.addResourceSelectionChangeListener(this);
	}

	/**
	 * In test mode, this method sets whether the SpecadorWizardDialog will be
	 * opened on executing the command or not
	 * 
	 * @param openWizardDialog
	 *            boolean that could be True or False
	 */
	public void setOpenWizardDialog(boolean openWizardDialog) {
		this.openWizardDialog = openWizardDialog;
	}

	/**
	 * Enabled whenever at least one project exists, whatever is currently selected.
	 */
	@Override
	public boolean isEnabled() {
		IProject[] projects = DVTUtilsCommon.getProjects();
			if (projects.length == 0) {
				// disable the context menu item if there is no available dvt
				// project
				return false;
			}

		return true;
	}

	@Override
	public boolean isHandled() {
		return true;
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			IProject project = DVTPlugin.getSelectionManager()
					.getLastSelectedProject();
			// A missing, closed or non-DVT last selection means the command did not come from a
			// project context, so the user picks a project instead.
			if ((null == project || !project.isAccessible() || !Utils.hasDvtNature(project))) {
				// if the last selected project is not set or it is not the
				// correct one
				// the shortcut was called from the main menu so we need to open
				// the project selection
				IProject[] projects = DVTUtilsCommon.getProjects();
				// With no projects there is nothing to pick, so the command ends before showing
				// the dialog.
				if (projects.length == 0) {
					return null;
				}
				// If there are multiple possible projects select one of them
				// from the dialog
				project = ProjectSelectionDialog.selectProject();
			}

			if (project == null) {
				// project selection dialog was cancelled
				return null;
			}

			// Stops quietly when this check fails for the project.
			if (!DVTPlugin.getDefault().collect()
					.c(project, "F636F7265")) {
				return null;
			}
			
			// Waits for pending Verilog and VHDL reparse jobs so the wizard reads a complete
			// model.
			DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VLOG_FAMILY_REPARSE);
			DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VHDL_FAMILY_REPARSE);
			
			
			RfMixedLangProject rfProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
			// Without a mixed-language project there is nothing to document, so no wizard opens.
			if (rfProject == null) {
				return null;
			}
			rfProject.initXvmFactory();

			final IProject finalProject = project;
			return startWizard(finalProject, event);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	/**
	 * Returns true if the event was triggered from Menu Edit Preferences context menu
	 * @param event
	 * @return
	 */
	public static boolean isEditPreferencesEvent(ExecutionEvent event) {
		if (event == null) {
			return false;
		}
		// An explicit preferencesFile parameter alone counts as an edit request, whatever
		// triggered the event.
		if (getPreferencesFileForEdit(event) != null) {
			return true;
		}
		Object obj = event.getTrigger();
		
		if (!(obj instanceof Event)) {
			return false;
		}
		
		if (!(((Event) obj).widget instanceof MenuItem)) {
			return false;
		}

		MenuItem item = (MenuItem) ((Event) obj).widget;
		if (item.isDisposed()) {
			return false;
		}
		
		// Otherwise an edit is recognised only by the text of the menu item that fired the event.
		if (SpecadorWizard.EDIT_PREFERENCES_TRIGGER.equals(item.getText())) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns true if the event has no trigger and no preferences file to edit, i.e. new preferences are requested
	 * @param event
	 * @return
	 */
	public static boolean isNewPreferencesEvent(ExecutionEvent event) {
		if (event == null) {
			return false;
		}
		if (getPreferencesFileForEdit(event) != null) {
			return false;
		}
		Object obj = event.getTrigger();
		
		// Any trigger, including a menu click, rules out new-preferences mode; only triggerless
		// executions without the parameter qualify.
		if (obj != null) {
			return false;
		}

		return true;
	}
	
	/**
	 * Gets the "preferencesFile" parameter of the event. If it exists it means the wizard was requested to edit
	 * the preferences of this file.
	 * @param event
	 * @return
	 */
	private static String getPreferencesFileForEdit(ExecutionEvent event) {
		if (event == null) {
			return null;
		}

		return event.getParameter("preferencesFile");
	}

	private DVTPair<Integer, String> startWizard(final IProject finalProject, final ExecutionEvent event) {
		// Create the wizard and initialise it
		SpecadorWizard wizard = new SpecadorWizard(finalProject, isEditPreferencesEvent(event), isNewPreferencesEvent(event), getPreferencesFileForEdit(event));
		wizard.init(PlatformUI.getWorkbench(), null);

		// Unit tests run the wizard headless: finish is called directly, optionally with a
		// non-blocking dialog open, and null is returned instead of a result pair.
		if (TestHelper.isTestMode() && !TestHelper.isSWTBotSuite()) {
			if (openWizardDialog) {
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(), wizard);

				dialog.setBlockOnOpen(false);
				dialog.open();
				wizard.performFinish();

				dialog.close();
			} else {
				wizard.performFinish();
			}

			wizard.dispose();
			return null;
		}
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), wizard) {

			@Override
			protected void createButtonsForButtonBar(Composite parent) {
				super.createButtonsForButtonBar(parent);
				// In edit and new-preferences modes Finish only saves, so its label changes to
				// Save.
				if (isEditPreferencesEvent(event) || isNewPreferencesEvent(event)) {
					Button button = getButton(IDialogConstants.FINISH_ID);
					button.setText("Save");
					setButtonLayoutData(button);
				}
			}

			@Override
			public boolean isHelpAvailable() {
				return false;
			}
		};
		
		Job[] jobs = Job.getJobManager().find(SpecadorJob.class);
		// While a Specador job is running the dialog is not opened; only a status-bar warning is
		// shown, and the returned code comes from a dialog that was never opened.
		if (jobs.length > 0) {
			SmartCopyUtils
					.updateStatusBarWithWarning("Wait for the current Specador documentation to be generated!");
		}  else {
			dialog.open();
		}

		// Pairs the dialog return code with the saved preference path, which stays null outside
		// new-preferences mode.
		return new DVTPair<Integer, String>(dialog.getReturnCode(), wizard.getPreferenceFilePath());
	}


	@Override
	public void resourceSelectionChanged(IResource resource) {
		// Signals an enabled-state change so the framework queries isEnabled again.
		fireHandlerChanged(new HandlerEvent(this, true, false));
	}

	@Override
	public void dispose() {
		super.dispose();
		DVTPlugin.getSelectionManager().removeResourceSelectionChangeListener(
				ro.evvono.dvt.ui.Utils.getActiveWorkbenchWindow(), this);
	}

}
