/*
 * Starts clean and full builds of an Eclipse project as background jobs or in a progress dialog,
 * for the whole build, one builder ID, or the mixed-language builder. Before most builds start,
 * shouldContinueRebuilding scans all jobs by name prefix (see JobKind). It cancels conflicting
 * jobs that are not full builds right away, and asks the user before canceling full builds and
 * pending restores. Build methods that take a wait flag either schedule their job or schedule and
 * join it. The only shared state is the flag that turns that conflict check on or off.
 */
package ro.evvono.dvt.utils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.interpreter.IDVTXRuntimeJob;
import ro.evvono.dvt.model.DVTMixedLangBuilder;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;

public class DVTBuildUtils {

	/**
	 * Job names built from these prefixes are matched by prefix in shouldContinueRebuilding; for a
	 * project named "core", getRebuildJobName gives "Rebuilding_core", which matches REBUILD.
	 */
	public static final String CLEANING_JOB_NAME = "Cleaning_";
	public static final String RESTORING_JOB_NAME = "Restoring";
	public static final String REBUILDING_JOB_NAME = "Rebuilding_";
	public static final String REBUILDING_JOB_PLATFORM_NAME = "Building";

	/**
	 * Each kind pairs a job-name prefix, tested with startsWith against existing job names, with
	 * the question shown before such a job is stopped.
	 */
	enum JobKind {
		REBUILD(REBUILDING_JOB_NAME, "A build is already in progress. Do you want to stop it and start a new one?"),
		REBUILD_PLATFORM(REBUILDING_JOB_PLATFORM_NAME, "A build is already in progress. Do you want to stop it and start a new one?"),
		RESTORE(RESTORING_JOB_NAME, "A restore is in progress. Do you want to stop it and start a build?"),
		XSIM("DVT Run All", "A run is in progress. Do you want to stop it and start a build?"),
		UVM_RE("UVM Runtime Elaboration", "A UVM Runtime Elaboration is in progress. Do you want to stop it and start a build?");

		private String jobName;
		private String popupMessage;
		
		JobKind(String jobName, String popupMessage) {
			this.jobName = jobName;
			this.popupMessage = popupMessage;
		}

		public String getJobName() {
			return this.jobName;
		}

		public String getPopupMessage() {
			return this.popupMessage;
		}
	}

	/**
	 * When false, shouldContinueRebuilding returns true at once, so no job is scanned, canceled or
	 * asked about.
	 */
	private static final AtomicBoolean fShowMultipleRebuildMessage = new AtomicBoolean(true);

	/**
	 * Cleans and rebuilds the project.
	 * 
	 * @param project
	 */
	public static void fullBuildWithProgress(final IProject project) {
		fullBuildWithProgress(project, false);
	}

	/**
	 * Cleans and rebuilds the project, optionally waiting for the build job.
	 * 
	 * @param project
	 * @param waitForBuildDone
	 */
	public static void fullBuildWithProgress(final IProject project, boolean waitForBuildDone) {
		if (!DVTNature.updateDeprecatedProject(project)) return;
		if (!shouldContinueRebuilding(project)) return;
		Job job = new Job(DVTBuildUtils.getRebuildJobName(project)) {
			@Override
			public IStatus run(IProgressMonitor monitor) {
				try {
					boolean autobuild;
					// The clean step gets a 100-tick sub-monitor. An explicit FULL_BUILD is
					// requested only when workspace auto-building is off, so with auto-build on
					// the job only cleans.
					project.build(IncrementalProjectBuilder.CLEAN_BUILD, new SubProgressMonitor(monitor, 100));
					autobuild = ResourcesPlugin.getWorkspace().isAutoBuilding();
					if (!autobuild) {
						project.build(IncrementalProjectBuilder.FULL_BUILD, monitor);
					}
				} catch (CoreException e) {
					return e.getStatus();
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};
		// No scheduling rule, so the job is not held back by rules of other jobs.
		job.setRule(null);
		if (waitForBuildDone)
			DVTJobsUtils.scheduleAndJoin(job);
		else
			job.schedule();
	}

	/**
	 * Unlike the other build entry points, this one does not run the conflict check before
	 * scheduling.
	 */
	public static void testFullBuildWithProgress(final IProject project) {
		if (!DVTNature.updateDeprecatedProject(project)) return;
		Job job = new Job(DVTBuildUtils.getRebuildJobName(project)) {
			@Override
			public IStatus run(IProgressMonitor monitor) {
				boolean autobuild;
				IEclipsePreferences preferences = DVTPlugin.getDefault().getPreferences(ResourcesPlugin.PI_RESOURCES);
				autobuild = ResourcesPlugin.getWorkspace().isAutoBuilding();
				// Writes auto-building as false into the preferences node before building; the
				// locally read autobuild value is overwritten before it is used.
				preferences.putBoolean(ResourcesPlugin.PREF_AUTO_BUILDING, false);
				try {
					monitor.beginTask("", 100);
					project.build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
					project.build(IncrementalProjectBuilder.FULL_BUILD, monitor);
				} catch (CoreException e) {
					return e.getStatus();
				} finally {
					monitor.done();
					// Removes the written key afterwards only if the workspace then reports
					// auto-building off.
					autobuild = ResourcesPlugin.getWorkspace().isAutoBuilding();
					if (!autobuild) preferences.remove(ResourcesPlugin.PREF_AUTO_BUILDING);
				}
				return Status.OK_STATUS;
			}
		};
		// Does not lock the workspace
		job.setRule(null);
		job.schedule();
	}

	/**
	 * External Builder build method.
	 * 
	 * @param project
	 */
	public static void externalBuildWithProgress(final IProject project, boolean waitForBuildDone) {
		builderIDBuildWithProgress("ro.evvono.dvt.DVTExternBuilder", project, new HashMap<>(), waitForBuildDone);
	}

	/**
	 * External Builder build method.
	 * 
	 * @param project
	 */
	public static void externalBuildWithProgress(final IProject project) {
		builderIDBuildWithProgress("ro.evvono.dvt.DVTExternBuilder", project, new HashMap<>(), false);
	}

	/**
	 * External Builder build method.
	 * 
	 * @param project
	 * @param args:
	 *            arguments to be passed to external builder
	 */
	public static void externalBuildWithProgress(final IProject project, final Map<String, String> args) {
		builderIDBuildWithProgress("ro.evvono.dvt.DVTExternBuilder", project, args, false);
	}

	/**
	 * Generic builder clean and build method
	 * 
	 * @param builderID
	 *            The builder ID
	 * @param project
	 *            DVT Project to build
	 * @param args
	 *            Arguments passed to the builder
	 * 
	 * @param waitForBuildDone
	 *            Wait for build done
	 * 
	 */
	private static void builderIDBuildWithProgress(final String builderID, final IProject project,
			final Map<String, String> args, boolean waitForBuildDone) {
		if (!DVTNature.updateDeprecatedProject(project)) return;
		if (!shouldContinueRebuilding(project)) return;
		Job job = new Job(DVTBuildUtils.getRebuildJobName(project)) {
			@Override
			public IStatus run(IProgressMonitor monitor) {
				try {
					boolean autobuild;
					project.build(IncrementalProjectBuilder.CLEAN_BUILD, builderID, args,
							new SubProgressMonitor(monitor, 100));
					autobuild = ResourcesPlugin.getWorkspace().isAutoBuilding();
					// A non-empty args map forces the FULL_BUILD even with auto-building on. A
					// null or empty map follows the auto-build setting, the same as
					// fullBuildWithProgress.
					if ((args != null && args.size() > 0) || !autobuild) {
						project.build(IncrementalProjectBuilder.FULL_BUILD, builderID, args, monitor);
					}
				} catch (CoreException e) {
					return e.getStatus();
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};
		job.setRule(null);
		if (waitForBuildDone)
			DVTJobsUtils.scheduleAndJoin(job);
		else
			job.schedule();
	}

	/**
	 * Waits in three phases inside DVTJobsUtils.runWithBusyIndicator: join the auto-build family,
	 * restart the given family's idle jobs, then join that family.
	 */
	public static void waitForAllBuildJobsDone(Object family) {
		DVTJobsUtils.runWithBusyIndicator(() -> {
			try {
				int tries = 0;
				do {
					try {
						// Only an interrupt leads to another try, up to 5 joins in all.
						// Cancellation ends the loop, and any other exception is logged and ends
						// it.
						Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, new NullProgressMonitor());
						break;
					} catch (InterruptedException e) {
					} catch (OperationCanceledException e) {
						break;
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
						break;
					}
					tries++;
				} while (tries < 5);

				Job [] jobs = Job.getJobManager().find(family);
				// Jobs of the family that are not running are canceled and scheduled again, so
				// waiting or sleeping ones are queued anew before the join.
				for (Job job : jobs)
					if (job.getState() != Job.RUNNING) {
						job.cancel();
						job.schedule();
					}

				tries = 0;
				do {
					try {
						Job.getJobManager().join(family, new NullProgressMonitor());
						break;
					} catch (InterruptedException e) {
					} catch (OperationCanceledException e) {
						break;
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
						break;
					}
					tries++;
				} while (tries < 5);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		});
	}

	/**
	 * Requests clean plus build for the mixed-language builder; any exception from scheduling is
	 * dropped.
	 */
	public static void runInternalBuilder(IProject project, boolean waitForBuildDone) {
		if (!shouldContinueRebuilding(project)) return;
		try {
			builderIDCommandWithProgress("ro.evvono.dvt.MixedLangBuilder", project.getProject(), true, true, waitForBuildDone, false);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Generic builder build/clean method
	 * 
	 * @param builderID
	 *            The builder ID
	 * @param project
	 *            DVT Project to build
	 * @param clean
	 *            Clean project first if true
	 * @param build
	 *            Rebuild elaborates
	 * 
	 * @param waitForBuildDone
	 *            Wait for build done
	 * 
	 */
	public static void builderIDCommandWithProgress(final String builderID, final IProject project,
			final boolean clean, final boolean build, final boolean waitForBuildDone, final boolean testsOnly) {
		// The job is named as a rebuild when build is set, otherwise as a clean, so the conflict
		// scan sees clean-only jobs under the CLEANING_JOB_NAME prefix.
		if (!DVTNature.updateDeprecatedProject(project)) return;
		final Map<String, String> args = new HashMap<>();
		Job job = new Job(build ? DVTBuildUtils.getRebuildJobName(project) : DVTBuildUtils.getCleanJobName(project)) {
			@Override
			public IStatus run(IProgressMonitor monitor) {
				try {
					boolean autobuild;
					if (testsOnly)
						args.put("testsOnly", "true");
					// Flag combinations: clean+build passes no extra argument; clean alone adds
					// justClean=true; build alone fails the job with an ERROR status via the catch
					// below; neither ends with OK and builds nothing.
					if (clean && build) { // Will rebuild all elaborates
					} else if (clean && !build) { // Will only clean elaborates
						args.put("justClean", "true");
					} else if (!clean && build) { // Rebuild all elaborates without cleaning
						throw new CoreException(new Status(IStatus.ERROR,
								"ro.evvono.dvt", "Unsupported Operation"));
					} else if (!clean && !build) { // No Rebuild at all
						return Status.OK_STATUS;
					}
					// In tests-only mode the CLEAN_BUILD call is skipped, and only the FULL_BUILD
					// below runs, with testsOnly=true.
					if (!testsOnly)
						project.build(IncrementalProjectBuilder.CLEAN_BUILD, builderID, args,
								new SubProgressMonitor(monitor, 100));
					autobuild = ResourcesPlugin.getWorkspace().isAutoBuilding();
					// Only the two clean=true cases get this far, so this FULL_BUILD always runs
					// here whatever the auto-build setting.
					if (clean || !autobuild) {
						project.build(IncrementalProjectBuilder.FULL_BUILD, builderID, args, monitor);
					}
				} catch (CoreException e) {
					return e.getStatus();
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};
		job.setRule(null);
		if (waitForBuildDone)
			DVTJobsUtils.scheduleAndJoin(job);
		else
			job.schedule();
	}

	/**
	 * Clean plus build of the mixed-language builder in tests-only mode, which skips the clean
	 * call.
	 */
	public static void testsInternalBuilder(IProject project) {
		internalBuilderAction(project, true, false, false, true);
	}

	/**
	 * Unlike the two-argument overload, this queues the work on the UI thread and never waits for
	 * the build.
	 */
	public static void runInternalBuilder(IProject project) {
		 	internalBuilderAction(project, true, false, false, false);
	}

	/**
	 * Posts to the UI thread twice: once here and once inside internalBuilderAction. The conflict
	 * check then runs on the UI thread, and RESTORING jobs are handled like any other job.
	 */
	public static void asyncExecInternalBuilder(IProject project) {
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> internalBuilderAction(project, true, false, true, false));
	}

	/**
	 * Clean=true and rebuild=false, so the mixed-language builder gets justClean=true.
	 */
	public static void cleanInternalBuilder(IProject project) {
		internalBuilderAction(project, false, false, false, false);
	}

	/**
	 * The conflict check runs on the calling thread; only after it passes is the build started
	 * from a Display.asyncExec runnable. Exceptions there are dropped. The builder is always
	 * cleaned, and rebuild decides whether elaborates are rebuilt.
	 */
	private static void internalBuilderAction(IProject project, boolean rebuild, boolean waitForBuildDone, boolean skipRestoreCheck, boolean testsOnly) {
		if (!shouldContinueRebuilding(skipRestoreCheck, project)) return;
		PlatformUI.getWorkbench().getDisplay().asyncExec(() ->{
			try {
				List<String> builderIDs = new ArrayList<>();
				builderIDs.add("ro.evvono.dvt.MixedLangBuilder");
				if (!builderIDs.isEmpty()) {
					builderIDCommandWithProgress("ro.evvono.dvt.MixedLangBuilder", project.getProject(), true, rebuild, waitForBuildDone, testsOnly);
				}
			} catch (Exception e) {
			}
		});
	}

	/**
	 * Runs on the caller's thread and monitor, with no job and no conflict check; failures are
	 * logged, not thrown.
	 */
	public static void buildFull(final IProject project, final IProgressMonitor monitor) {
		try {
			project.build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
			if (!ResourcesPlugin.getWorkspace().isAutoBuilding()) {
				project.build(IncrementalProjectBuilder.FULL_BUILD, monitor);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Project building progress bar method.
	 * 
	 * @param project
	 * 
	 * @return True if not canceled by user.
	 */
	public static boolean buildWithProgressDialog(final IProject project) {
		// The dialog is parented to the active workbench window's shell.
		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		try {
			// Runs the build on a forked thread, and the dialog's Cancel button can cancel its
			// monitor.
			progressDialog.run(true, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						// The clean targets only the mixed-language builder, while the FULL_BUILD
						// below runs every builder of the project.
						project.build(IncrementalProjectBuilder.CLEAN_BUILD, "ro.evvono.dvt.MixedLangBuilder",
								Collections.emptyMap(), new SubProgressMonitor(monitor, 100));
						boolean autobuild = ResourcesPlugin.getWorkspace().isAutoBuilding();
						if (!autobuild) {
							project.build(IncrementalProjectBuilder.FULL_BUILD, new SubProgressMonitor(monitor, 100));
						}
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
				}
			});
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// Reports the monitor's cancel state even when the build failed and only logged its error.
		return !progressDialog.getProgressMonitor().isCanceled();
	}

	/** Clean external builder only */
	public static void cleanExternalBuilders(IProject project) {
		// Queued on the UI thread without a conflict check; clean=true and build=false make it a
		// justClean pass of the external builder.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			try {
				builderIDCommandWithProgress("ro.evvono.dvt.DVTExternBuilder", project.getProject(), true, false, false, false);
			} catch (Exception e) {
			}
		});
	}

	/** Clean all builders */
	public static void cleanAllBuilders(IProject project) {
		// Both cleans are queued asynchronously, so neither has finished when this returns.
		cleanInternalBuilder(project);
		cleanExternalBuilders(project);
	}

	private static boolean shouldContinueRebuilding(IProject project) {
		return shouldContinueRebuilding(false, project);
	}
	
	private static boolean shouldContinueRebuilding(boolean skipRestoreCheck, IProject project) {
		if (!fShowMultipleRebuildMessage.get()) return true;
		List<JobWrapper> jobsToStopCandidate = new ArrayList <> ();
		// Collect the running or waiting jobs that conflict with a new build, asking the user before canceling them
		for (final Job job : Job.getJobManager().find(null)) {
			final String currJobName = job.getName();
			// A job is matched against the other kinds if restore checks are skipped, its name
			// lacks the RESTORING prefix, or it already has a result. An unfinished restore job
			// goes straight to the candidates and is never canceled without asking.
			if (skipRestoreCheck || !currJobName.startsWith(RESTORING_JOB_NAME) || job.getResult() != null) {
				for (JobKind jobKind : JobKind.values()) {
					if (jobKind != JobKind.RESTORE) {
						String jobKindName = jobKind.getJobName();
						// Sleeping jobs are ignored. A job whose name starts with several kind
						// prefixes is handled once per matching kind.
						if (currJobName.startsWith(jobKindName) && job.getState() != Job.SLEEPING) {
							// The build kind comes from the job property
							// DVTMixedLangBuilder.BUILD_KIND_QNAME; only the string "FULL_BUILD"
							// counts as a full build.
							boolean jobIsFullBuild = "FULL_BUILD".equals(job.getProperty(DVTMixedLangBuilder.BUILD_KIND_QNAME));
							if (!jobIsFullBuild)
							// Jobs that are not full builds are canceled right away
								job.cancel();
							else {
								// For full builds, only jobs of other projects are skipped
								if (job instanceof IDVTXRuntimeJob) {
									IProject jobProject = ((IDVTXRuntimeJob) job).getProject();
									// A full-build job that names a different project object is
									// left alone. Jobs without a project, or that are not
									// IDVTXRuntimeJob, become candidates.
									if (jobProject != null && jobProject != project)
										continue;
								}
								jobsToStopCandidate.add(new JobWrapper(job, jobKind));
							}
						}
					}
				}
			} else
				jobsToStopCandidate.add(new JobWrapper(job, JobKind.RESTORE));
		}

		if (jobsToStopCandidate.isEmpty())
			return true;
		
		// -1 stays unless a dialog result is set; it is treated like "No".
		AtomicInteger option = new AtomicInteger(-1);
		// Off the UI thread the dialog is opened through syncExec on the active workbench shell's
		// display, which blocks until the user answers.
		if (Display.getCurrent() == null) {
			Shell shell = DVTUiUtils.getActiveWorkbenchShell();
			// Only the first candidate's kind chooses the message, even when several jobs of
			// different kinds are waiting.
			shell.getDisplay().syncExec(() -> option.set(popStopDialog(shell, jobsToStopCandidate.get(0))));
		} else
			option.set(popStopDialog(Display.getCurrent().getActiveShell(), jobsToStopCandidate.get(0)));
		// "Yes" (index 1) cancels every candidate and allows the new build.
		if (option.get() == 1) {
			for (JobWrapper jobWrapper: jobsToStopCandidate) {
				Job job = jobWrapper.getJob();
				if (job != null)
					job.cancel();
			}
			return true;
		}

		// 0 ("No") or -1 stops the new build; any other value allows it without canceling the
		// candidates.
		return option.get() == 0 || option.get() == -1 ? false : true;
	}

	protected static int popStopDialog(Shell shell, JobWrapper job) {
		MessageDialog dialog;
		String messageText = job.getJobKind().getPopupMessage();
		// Buttons are "No" at index 0 and "Yes" at index 1, with "No" as the default; open()
		// returns the chosen index.
		dialog = new MessageDialog(shell, "", null, messageText, MessageDialog.INFORMATION, new String[] { "No", "Yes" }, 0);
		return dialog.open();
	}

	public static void showMultipleRebuildMessage(boolean state) {
		fShowMultipleRebuildMessage.set(state);
	}

	public static String getRebuildJobName(IProject project) {
		return REBUILDING_JOB_NAME + project.getName();
	}
	
	public static String getCleanJobName(IProject project) {
		return CLEANING_JOB_NAME + project.getName();
	}

	public static String getRebuildJobName(String projectName) {
		return REBUILDING_JOB_NAME + projectName;
	}
	
	public static String getCleanJobName(String projectName) {
		return CLEANING_JOB_NAME + projectName;
	}

	public static String getRestoreJobName(String projectName) {
		return RESTORING_JOB_NAME + projectName;
	}

	/**
	 * Pairs a candidate job with the kind it matched, so the dialog can pick that kind's message.
	 */
	static class JobWrapper {

		private JobKind jobKind;
		private Job job;

		public JobWrapper(Job job, JobKind jobKind) {
			this.job = job;
			this.jobKind = jobKind;
		}

		public Job getJob() {
			return this.job;
		}

		public JobKind getJobKind() {
			return jobKind;
		}
	}
}
