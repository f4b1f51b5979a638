package ro.evvono.dvt.precompiled;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyReason;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyResource;
import ro.evvono.dvt.model.floatingwidgets.FReportIssueDirtyResource;
import ro.evvono.dvt.model.floatingwidgets.FReportIssueNotificationTracker;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.PrecompiledDatabaseRebuildDialog;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.utils.DVTBuildUtils;

public class PrecompiledDBUtils extends PrecompiledDBUtilsCommon {

	/**
	 * Shows the rebuild dialog and regenerates the libraries in a background job, then runs a full
	 * build only when every invocation's rebuild succeeded.
	 */
	public static void regeneratePrecompiledLibraries(IProject project, String title, String message,
			BuildConfigManagerCommon.PersistenceModeWrapper persistenceModeWrapper, List<Invocation> invocations) {
		stopIfManualLoadFailedInLastBuild();
		// build the precompiled library in a background job
		Job job = new Job("Regenerate precompiled library") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				String jobsInParallelMessage = null;
				// The parallel-jobs note is added only when no persistence mode is given.
				if (persistenceModeWrapper == null) {
					// inform the user about the jobs that will run in parallel
					jobsInParallelMessage = PrecompiledDBUtils.getJobsInParallelMessage(project, invocations.size());
				}

				// Declining the dialog, or running in non-SWTBot test mode where it returns false,
				// ends the job without rebuilding.
				if (!openFailDialogWithActions(title, message, jobsInParallelMessage)) {
					return Status.OK_STATUS;
				}

				Map<Integer, Boolean> rebuildSuccess = regeneratePrecompiledLibrariesInternal(project, title, message,
						persistenceModeWrapper, invocations, monitor);

				// A null result or any false entry counts as failure, and then no build is
				// triggered.
				if (rebuildSuccess != null && !rebuildSuccess.containsValue(false)) {
					// regeneration was successful, trigger a new build
					boolean isPrecompileAutoReadRfProjectFail = persistenceModeWrapper != null
							&& persistenceModeWrapper.libraryName != null;
					
					// A non-null library name marks the automatic-read failure path; the flag is
					// reset only after all libraries rebuilt, not on failure.
					if (isPrecompileAutoReadRfProjectFail) {
						// clear only after all precompiled were rebuilt
						PrecompiledDBUtils.setWasBuildTriggeredAutomatically(false);
					}

					// trigger full build
					DVTBuildUtils.fullBuildWithProgress(project);
				}

				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Asynchronously opens a warning dialog having the active workbench window as
	 * parent. See also {@link #openFailDialogWithActions(String, String)}.
	 */
	public static void openFailDialog(final String title, final String body) {
		if (TestHelper.isTestMode() && (!TestHelper.isSWTBotSuite())) {
			// the dialogs are irritating in normal test mode
			return;
		}

		// Runs on the UI thread because the job thread cannot create SWT widgets.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			MessageDialog dialog = new MessageDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), title, null, body,
					MessageDialog.WARNING, new String[] { "OK" }, 0);

			dialog.open();
		});
	}

	/**
	 * Opens the precompiled database rebuild dialog.
	 * 
	 * @param titleText  The title text that will be displayed in the dialog.
	 * @param message    The message text representing the error message to be
	 *                   displayed.
	 * @return the result of the rebuild dialog, {@code false} in non-SWTBot test mode
	 */
	public static boolean openFailDialogWithActions(String titleText, String message) {
		return openFailDialogWithActions(titleText, message, null);
	}

	/**
	 * Opens the precompiled database rebuild dialog.
	 * 
	 * @param titleText  The title text that will be displayed in the dialog.
	 * @param message    The message text representing the error message to be
	 *                   displayed.
	 * @param selectableText Additional text passed to the dialog, may be {@code null}.
	 * @return the result of the rebuild dialog, {@code false} in non-SWTBot test mode
	 */
	public static boolean openFailDialogWithActions(String titleText, String message, String selectableText) {
		if (TestHelper.isTestMode() && (!TestHelper.isSWTBotSuite())) {
			// the dialogs are irritating in normal test mode
			return false;
		}
		return PrecompiledDatabaseRebuildDialog.openWarning(titleText, message, selectableText);
	}

	/**
	 * Records the failure message as a report-issue resource for the project and repaints that
	 * floating widget.
	 */
	public static void showAutoInfiniteLoopFloatingNotification(IProject project, String failedLibrariesMessage) {
		FNotificationDirtyResource reason = new FReportIssueDirtyResource(
				FNotificationDirtyReason.PRECOMPILED_AUTO_INFINITE_LOOP, failedLibrariesMessage);
		FReportIssueNotificationTracker.INSTANCE.addDirtyResource(project, reason);
		FWidgetFactory.INSTANCE.paint(true, FWidgetType.REPORT_ISSUE);
	}

	/**
	 * Refreshes the build-config problems and then schedules their objections to be cleared for
	 * the project.
	 */
	protected static void updateProblemsView(IProject project) {
		DVTProblemsUiUpdaterRegistry.get(DVTProblemCategories.BUILDCONFIG.getId()).update(project);
		DVTProblemsUiUpdaterRegistry.get(DVTProblemCategories.BUILDCONFIG.getId()).scheduleObjectionsClear(project);
	}

}
