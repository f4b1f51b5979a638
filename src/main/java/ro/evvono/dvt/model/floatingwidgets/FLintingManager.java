package ro.evvono.dvt.model.floatingwidgets;

import ro.evvono.dvt.linter.ILintingListener;

/***
 * Bridge between UI part of the feature and elaboration part.
 * @see ILintingListener
 */
public class FLintingManager {
	
	/**
	 * Null until setInstance runs; callers of getInstance must handle null.
	 */
	private static ILintingListener fInstance;

	public static void setInstance(ILintingListener instance){
		fInstance = instance;
	}
	
	public static ILintingListener getInstance(){
		return fInstance;
	}
	
}
