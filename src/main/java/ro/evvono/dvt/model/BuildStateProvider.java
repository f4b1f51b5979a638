/*
 * Holds one shared build phase, created lazily with double-checked locking on a volatile field so
 * every thread gets the same provider.
 */
package ro.evvono.dvt.model;

public class BuildStateProvider {
	
	private static volatile BuildStateProvider INSTANCE=null;
	private static final Object SYNC_OBJECT = new Object();
	
	/**
	 * Starts as NOT_BUILDING until a caller sets another phase.
	 */
	private BuildState buildState = BuildState.NOT_BUILDING;
	
	private BuildStateProvider() {}
	
	public static BuildStateProvider getInstance() {
		if(BuildStateProvider.INSTANCE == null) {
			synchronized(SYNC_OBJECT) {
				if(BuildStateProvider.INSTANCE == null) {
					BuildStateProvider.INSTANCE = new BuildStateProvider();
				}
			}
		}
		return BuildStateProvider.INSTANCE;
	}
	
	public void setBuildState(BuildState buildState) {
		this.buildState = buildState;
	}
	
	public BuildState getBuildState() {
		return this.buildState;
	}

}
