package ro.evvono.dvt.model;

/**
 * Phase of the current build, used to decide which files may be queried in the Rf2 model.
 */
public enum BuildState {
	/**
	 * No build is in progress
	 */
	NOT_BUILDING,
	
	/**
	 * The build is in incremental phase. In this phase the parse trees are being computed
	 * and all the files modified are being registered in Rf2 model. During this phase we 
	 * don't have references to other files that are part of the same project. References 
	 * are created after this phase. During this phase you shouldn't call Rf2 model just for 
	 * the files being part of the current build (the files that have been registered/changed 
	 * in this current build). For other files, the ones that are not being touched during this 
	 * build, it is safe to call Rf2 model because they already have references. 
	 */
	PARSING,
	
	/**
	 * After the parse phase has ended the callback {@link IDVTBuildContributor#applyChanges(int, IProgressMonitor, boolean)}
	 * gets called and from within this callback you can create references for your languages files.
	 */
	SEMANTIC,
}
