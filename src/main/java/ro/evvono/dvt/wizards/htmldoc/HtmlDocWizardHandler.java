package ro.evvono.dvt.wizards.htmldoc;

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

public class HtmlDocWizardHandler extends AbstractHandler implements IResourceSelectionChangeListener {
	public static final String ID = "ro.evvono.dvt.wizards.htmldoc.HtmlDocWizardHandler";
	private boolean openWizardDialog;

	/**
	 * Default Constructor : Register as new SelectionChangeListener
	 */
	public HtmlDocWizardHandler() {
		DVTPlugin.getSelectionManager().addResourceSelectionChangeListener(this);
	}

	public void setOpenWizardDialog(boolean openWizardDialog) {

		this.openWizardDialog = openWizardDialog;
	}

	/**
	 * return if the handler is enable or not.
	 */
	@Override
	public boolean isEnabled() {
		// Search for any available project
      	IProject[] projects = DVTUtilsCommon.getProjects();
      	// Enabled whenever any project exists; the selection itself is not checked.
      	if (projects.length == 0)
      	{
      		// No project --> do not activate
      		return false;
      	}
      	
		return true;
	}

	@Override
	public boolean isHandled() {
		return true;
	}

	/**
	 * handler function
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();		
			// Falls back to asking the user when the last selected project is missing, closed or
			// not a DVT project.
			if ((project == null) || (!project.isAccessible()) || (!Utils.hasDvtNature(project))) {
				IProject[] projects = DVTUtilsCommon.getProjects();
				if (projects.length == 0) {
					// No project --> do not open
					return null;
				}
				// Multiple projects --> wizard
				project = ProjectSelectionDialog.selectProject(); 
				if (project == null) {  
					return null;
				}
			}
			// Stops quietly when this check on the project fails.
			if (!DVTPlugin.getDefault().collect().c(project, "F636F7265")) {
				return null;
			}
			// Wait for reparse to be done
			DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VLOG_FAMILY_REPARSE);
			DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VHDL_FAMILY_REPARSE);
			// Initialize the project
			RfMixedLangProject rfProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
			if (rfProject==null) {
				// Wizard with no value
				return null;
			}
			// The project model must have its factory ready before the wizard reads it.
			rfProject.initXvmFactory();		
			// project is known now, start wizard
			return startWizard(project, event);
		} catch (Exception e) {
			// If error: log it
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Identifies if the execution event is triggered by the GUI or by the
	 * popup
	 * 
	 * @param event
	 * @return
	 */
	public static boolean isEditPreferencesEvent(ExecutionEvent event) {
		if (event == null) {
			return false;
		}

		// if perfsFile is given, it is invoked from GUI button
		if (getPreferencesFileForEdit(event) != null) {
			return true;
		}

		// if trigger event has menuText "Edit prefs...", it's from context menu
		Object trigger = event.getTrigger();
		if (!(trigger instanceof Event)) {
			return false;
		}

		if (!(((Event) trigger).widget instanceof MenuItem)) {
			return false;
		}

		MenuItem menuItem = (MenuItem) ((Event) trigger).widget;
		if (menuItem.isDisposed()) {
			return false;
		}

		// Matches the menu text exactly, so renaming the menu item breaks this detection.
		if (HtmlDocWizard.EDIT_PREFERENCES_TRIGGER.equals(menuItem.getText())) {
			return true;
		}

		return false;
	}

	/**
	 * Identifies if the execution event is triggered by the Preview GUI
	 * 
	 * @param event
	 * @return
	 */
	public static boolean isNewPreferencesEvent(ExecutionEvent event) {
		if (event == null) {
			return false;
		}

		//If preferencesFile is given, it is invoked from GUI button of Edit Prefs
		if (getPreferencesFileForEdit(event) != null) {
			return false;
		}

		Object trigger = event.getTrigger();
		// Only a call with no trigger and no preferences file counts as new-preferences mode.
		if (trigger != null) {
			return false;
		}

		return true;
	}

	private static String getPreferencesFileForEdit(ExecutionEvent event) {
		if (event == null) {
			return null;
		}
		return event.getParameter("preferencesFile");
	}

	private DVTPair<Integer, String> startWizard(IProject finalProject, ExecutionEvent event) {
		HtmlDocWizard wizard = new HtmlDocWizard(finalProject, isEditPreferencesEvent(event),
				isNewPreferencesEvent(event), getPreferencesFileForEdit(event));
		wizard.init(PlatformUI.getWorkbench(), null);
		// Plain test mode finishes the wizard without user input and returns null instead of a
		// result pair.
		if (TestHelper.isTestMode() && !TestHelper.isSWTBotSuite()) {
			if (openWizardDialog) {

				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getShell(), wizard);
				// Non-blocking open lets the test call performFinish while the dialog is showing.
				dialog.setBlockOnOpen(false);
				dialog.open();
				wizard.performFinish();
				dialog.close();
			} else {
				wizard.performFinish();
			}
			wizard.dispose();
		} else {

			// if edit preferences was triggered by the GUI, Finish button got Save as text

			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getShell(), wizard) {
				@Override
				protected void createButtonsForButtonBar(Composite parent) {
					super.createButtonsForButtonBar(parent);
					if (HtmlDocWizardHandler.isEditPreferencesEvent(event)
							|| HtmlDocWizardHandler.isNewPreferencesEvent(event)) {
						// finish button (has id 16 in bar)
						Button finishButton = getButton(IDialogConstants.FINISH_ID);
						finishButton.setText("Save");
						// finish button resize
						setButtonLayoutData(finishButton);
					}

				}

				/*
				 * Hide HELP button
				 */
				@Override
				public boolean isHelpAvailable() {
					return false;
				}
			};

			// Only one SpecadorJob may run at a time; if one is running the dialog is never
			// opened.
			Job[] jobs = Job.getJobManager().find(SpecadorJob.class);
			// if there are any currently active SpecadorJob instances,
			// don't start another one
			if (jobs.length > 0) {
				SmartCopyUtils.updateStatusBarWithWarning("Wait for the current Specador documentation to be generated!");
			} else {
				dialog.open();
			}

			// If the dialog was not opened, the return code is its default and the path is null.
			return new DVTPair<Integer, String>(dialog.getReturnCode(), wizard.getPreferenceFilePath());
		}
		return null;
	}

	@Override
	public void resourceSelectionChanged(IResource resource) {
		fireHandlerChanged(new HandlerEvent(this, true, false));
	}

	@Override
	public void dispose() {
		super.dispose();
		// Removal names the active window while registration in the constructor did not, so the
		// two calls differ.
		DVTPlugin.getSelectionManager()
		.removeResourceSelectionChangeListener(ro.evvono.dvt.ui.Utils.getActiveWorkbenchWindow(), this);

	}

}
