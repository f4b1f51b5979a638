package ro.evvono.dvt.startup.core;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.ui.PlatformUI;

/**
 * Project session properties and run-wide flags shared by the start-up, build and restore code.
 */
public class DVTStartupConstants {

	/**
	 * The id of this plug-in (DVTPlugin.PLUGIN_ID), repeated here so that this package does not
	 * depend on the plug-in class.
	 */
	private static final String PLUGIN_ID = "ro.evvono.dvt"; //$NON-NLS-1$

	/** Skip restoring the persisted project database on the next build (cleared when read). */
	public static final QualifiedName QN_DVT_DONT_RESTORE = new QualifiedName(PLUGIN_ID, "dontRestore"); //$NON-NLS-1$

	/** Try to restore the persisted project database on the next full build (cleared when read). */
	public static final QualifiedName QN_DVT_TRY_RESTORE = new QualifiedName(PLUGIN_ID, "tryRestore"); //$NON-NLS-1$

	/** Set on a project just created by the wizard, until its first build. */
	public static final QualifiedName QN_DVT_FIRST_BUILD_AFTER_CREATION = new QualifiedName(PLUGIN_ID,
			"firstBuildAfterCreation"); //$NON-NLS-1$

	/** The linter options to run with the next full build (cleared when read). */
	public static final QualifiedName QN_DVT_START_LINTING = new QualifiedName(PLUGIN_ID, "startLinting"); //$NON-NLS-1$

	/** Skip auto-config on the next build configuration parse (cleared when read). */
	public static final QualifiedName QN_DVT_DONT_RUN_AUTOCONFIG = new QualifiedName(PLUGIN_ID,
			"dontRunAutoconfig"); //$NON-NLS-1$

	/**
	 * Set when the project databases are restored in the background (RestoreJob), as in the workbench: a failed
	 * restore then leaves the project NOT_RESTORED for a full build; unset, it throws RestoreFailedException.
	 */
	public static final AtomicBoolean isAsyncRestore = new AtomicBoolean(true);

	/** Set when DVT runs behind a language server instead of the workbench GUI. */
	public static final AtomicBoolean isLSRunning = new AtomicBoolean(false);

	/**
	 * Batch mode is a run without the workbench GUI, so nothing can be shown to the user and
	 * messages go to the console.
	 */
	public static boolean isBatchMode(IProject project) {
		// Decided by the workbench alone. This is also true before the workbench is created and
		// after it has closed, so start-up and shutdown code counts as batch. Messages from then
		// on go to the console instead of dialogs.
		return !PlatformUI.isWorkbenchRunning();
	}
}
