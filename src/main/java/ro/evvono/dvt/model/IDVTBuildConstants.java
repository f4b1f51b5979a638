/*
 * Holds the prompts shown when a build is requested while another job is running, each asking
 * whether to stop that job, plus a cap on incremental changes.
 */
package ro.evvono.dvt.model;

/**
 * Constants for build dialogs
 * 
 */
public interface IDVTBuildConstants {

	public static final String BUILD_IN_PROGRESS = "A build is already in progress. Do you want to stop it and start a new one?";
	public static final String RESTORE_IN_PROGRESS = "A restore is in progress. Do you want to stop it and start a build?";
	public static final String RUNTIME_ELAB_IN_PROGRESS = "A UVM Runtime Elaboration is in progress. Do you want to stop it and start a build?";
	public static final String DEBUG_SESSION_IN_PROGRESS = "A run is in progress. Do you want to stop it and start a build?";
	public static final String LINTING_IN_PROGRESS = "Linting is already in progress. Do you want to stop it and start a build?";
	/**
	 * An int limit of 50 incremental changes.
	 */
	public static final int MAX_INCREMENTAL_CHANGES_ALLOWED = 50;
	
}
