/*
 * Singleton build-done listener that reports canceled or failed full builds. For full-build finish
 * reasons it prints an error block to the project's build console, then passes the same reason to
 * the incremental notification tracker and the Specador manager. The console step runs first, and
 * an early return inside it never skips the two notifications.
 */
package ro.evvono.dvt.builders;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.wizards.specador.SpecadorManager;

/**
 * When build is canceled fire events
 *
 */
public enum DVTBuildCancelManager implements IBuildDoneListener {
	INSTANCE;
	
	public static final String CANCEL_MESSAGE_PATTERN = System.lineSeparator() + "*** Error: {0}" + System.lineSeparator();

	public static final String BUILD_CANCEL_MESSAGE = "Project database is not up to date because build was cancelled by user.";
	public static final String PRECOMPILED_LOAD_FAIL_MESSAGE = "Failed to load precompiled database.";
	
	@Override
	public void buildDone(BuildFinishReason buildFinishReason, String projectName) {
		// Only finish reasons that isFullBuild accepts go on, so incremental build endings produce
		// no output or notification.
		if(!BuildFinishReason.isFullBuild(buildFinishReason)) {
			return;
		}
		
		updateBuildStatus(buildFinishReason, projectName);
	}
	
	/**
	 * Public, so a direct caller skips the full-build filter in buildDone; every reason still
	 * reaches both notification targets.
	 */
	public void updateBuildStatus(BuildFinishReason buildFinishReason, String projectName) {
		updateBuildConsole(buildFinishReason, projectName);
		FIncrementalNotificationTracker.INSTANCE.buildCancelUpdate(projectName, buildFinishReason);
		SpecadorManager.INSTANCE.buildCancelUpdate(projectName, buildFinishReason);
	}
	
	private void updateBuildConsole(BuildFinishReason buildFinishReason, String projectName) {
		// Only these two reasons produce console text; any other reason returns here, but the
		// notifications still run afterwards.
		if(BuildFinishReason.FULL_BUILD_CANCEL != buildFinishReason && BuildFinishReason.PRECOMPILED_LIB_LOAD_CANCEL != buildFinishReason) {
			return;
		}
		IProject project = Utils.getProject(projectName);
		if(project == null) {
			return;
		}
		// The registry creates and stores a console the first time a project asks, so this is
		// never null.
		DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project);
		
		// A full-build cancel yields a line separator, then "*** Error: Project database is not up
		// to date because build was cancelled by user.", then another line separator.
		String message = MessageFormat.format(CANCEL_MESSAGE_PATTERN,
				BuildFinishReason.FULL_BUILD_CANCEL == buildFinishReason ? BUILD_CANCEL_MESSAGE : PRECOMPILED_LOAD_FAIL_MESSAGE);
		console.print(message);
	}
}
