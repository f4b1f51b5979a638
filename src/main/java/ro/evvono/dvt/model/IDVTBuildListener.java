package ro.evvono.dvt.model;

/**
 * Notified during the (incremental) build process.
 * 
 * 
 */
public interface IDVTBuildListener {
	/**
	 * Called when the given project is cleaned and all the build artifacts are removed.
	 */
	public default void clean(IDVTProject project, boolean fullElab) {
		// By default the full-elaboration flag is dropped and the single-argument clean is called,
		// so implementors that ignore elaboration need only one method.
		clean(project);
	};

	/**
	 * Called when the given project is only cleaned
	 */
	public void clean(IDVTProject project);

	/**
	 * Notifies the build process that the given file is to be fully compiled (which means its project was cleaned).
	 */
	public void fullBuild(DVTFileInfo fileInfo);

	/**
	 * Notifies the build process that the given project is finished compiling.
	 */
	public void postFullBuild(IDVTProject project, boolean withPredefLib);

	/**
	 * Notifies the build process that the given file produced an update delta.
	 */
	public void clean(IDVTFile dvtFile);

	/**
	 * Notifies the build process that this file was removed from the workspace.
	 */
	public void remove(IDVTFile dvtFile);

	/**
	 * Notifies the build process that an incremental build of the given compilation unit occurred.
	 */
	public void incrementalBuild(DVTFileInfo fileInfo);
	
	/**
	 * Notifies the build process that an incremental build of the given compilation unit finished.
	 */
	public void postIncrementalBuild(DVTFileInfo fileInfo);
}
