/*
 * Singleton memory monitor for the IDE that reacts to memory issues reported by its common base
 * class. It decides whether to show a popup, opens the warning or error dialog on the UI thread
 * and keeps the project's memory problem marker in step with the monitor state. Popups are never
 * shown in test mode, and outside it error popups always appear. Warning popups follow a
 * preference read when the instance is built, and setDisplayWarning can change that choice later.
 * Failures are logged rather than thrown.
 */
package ro.evvono.dvt.memorymonitor;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.Utils;

public class MemoryMonitor extends AMemoryMonitorCommon {

	private boolean displayWarning = DVTPlugin.getDefault().getPreferenceStore().getBoolean("ro.evvono.dvt.MEMORY_MONITOR_DISPLAY_WARNING_POPUP");
	private static final MemoryMonitor INSTANCE = new MemoryMonitor();

	private MemoryMonitor() {
	}

	// Init empty method to be used at startup for loading purpose
	public static void loadMonitor() {
	};

	public static MemoryMonitor getInstance() {
		return INSTANCE;
	}

	@Override
	protected void notifyMemoryIssue() {
		// The popup decision comes before the base notification, and an exception from either is
		// caught and logged here.
		try {
			if (shouldDisplayPopup()) {
				openDialog();
			}

			super.notifyMemoryIssue();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private boolean shouldDisplayPopup() {
		if (TestHelper.isTestMode()) {
			return false;
		}

		// Always display error popups, since the operation is stopped for these run out of memory issues
		if (MemoryMonitorState.ERROR.equals(monitorState)) {
			return true;
		}

		return displayWarning;
	}

	@Override
	protected String computeProjectName(String projectName) {
		return projectName == null ? MemoryMonitorConstantsCommon.UNKNOWN_PROJECT_DEFAULT_NAME : projectName;
	}

	@Override
	protected void memoryWarning(long heapFreeSize) {
		// If the base call throws, the notification is skipped and the exception is only logged.
		try {
			super.memoryWarning(heapFreeSize);
			notifyMemoryIssue();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	protected void addProblemMarker() {
		try {
			DVTProblemCategory problemCategory = DVTProblemCategories.MEMORY_MONITOR;
			// Old memory markers are deleted from the project resource itself (depth zero, no
			// subtypes) before a new one is made, so this method leaves at most one. Any state
			// other than warning or error only clears the marker.
			IProject project = Utils.getProject(projectName);
			project.deleteMarkers(problemCategory.getMarkerId(), false, IResource.DEPTH_ZERO);

			if (MemoryMonitorState.WARNING.equals(monitorState) || MemoryMonitorState.ERROR.equals(monitorState)) {
				// create a new mem problems marker
				IMarker memMarker = project.createMarker(problemCategory.getMarkerId());
				memMarker.setAttribute(IMarker.SEVERITY, MemoryMonitorState.WARNING.equals(monitorState) ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_ERROR);
				memMarker.setAttribute(IMarker.MESSAGE, computeProblemMarkerMessage());
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void openDialog() {
		// Runs later on the display thread. Any state other than WARNING takes the error branch,
		// which closes an open warning dialog first so the error dialog replaces it.
		Display.getDefault().asyncExec(() -> {
			if (MemoryMonitorState.WARNING.equals(monitorState)) {
				MemoryWarningDialog.openMemoryMonitorWarningDialog(projectName);
			} else {
				MemoryWarningDialog.closeMemoryDialog();
				MemoryMonitorErrorDialog.openMemoryMonitorErrorDialog(projectName);
			}
		});
	}

	public void setDisplayWarning(boolean displayWarning) {
		this.displayWarning = displayWarning;
	}

}
