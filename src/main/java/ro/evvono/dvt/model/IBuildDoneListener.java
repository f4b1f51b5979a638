/*
 * Declares the callback a build sends when it finishes, with an enum of finish reasons. Static
 * helpers on the enum classify a reason as full, canceled or successful, or derive one from an
 * Eclipse builder kind and a cancel flag.
 */
package ro.evvono.dvt.model;

import org.eclipse.core.resources.IncrementalProjectBuilder;

public interface IBuildDoneListener {

	public static enum BuildFinishReason {

		FULL_BUILD_CANCEL,
		PRECOMPILED_LIB_LOAD_CANCEL,
		PRECOMPILE_DB_CREATION_CANCEL,
		RESTORE_CANCEL,
		BUILD_CANCEL,
		FULL_BUILD_SUCCESS,
		RESTORE_SUCCES,
		BUILD_SUCCESS;
		
		/**
		 * PRECOMPILED_LIB_LOAD_CANCEL counts as a full build, but PRECOMPILE_DB_CREATION_CANCEL,
		 * both restore reasons and null give false.
		 */
		public static boolean isFullBuild (BuildFinishReason reason){
			if(FULL_BUILD_SUCCESS == reason || FULL_BUILD_CANCEL == reason || PRECOMPILED_LIB_LOAD_CANCEL == reason){
				return true;
			}
			return false;
		}
		
		public static boolean isCanceled (BuildFinishReason reason){
			if( FULL_BUILD_CANCEL == reason ||
				BUILD_CANCEL == reason || 
				RESTORE_CANCEL == reason ||
				PRECOMPILED_LIB_LOAD_CANCEL == reason || 
				PRECOMPILE_DB_CREATION_CANCEL == reason) {
				return true;
			}else {
				return false;
			}
		}
		
		public static boolean isSuccessful (BuildFinishReason reason) {
			if ( FULL_BUILD_SUCCESS == reason ||
				 RESTORE_SUCCES == reason ||
				 BUILD_SUCCESS == reason) 
				{
				return true;
			}else {
				return false;
			}
		}
		
		/**
		 * Any kind other than FULL_BUILD maps to BUILD_SUCCESS or BUILD_CANCEL; restore and
		 * precompile reasons are never returned here.
		 */
		public static BuildFinishReason computeBuildFinishReason (int kind, boolean wasCanceled) {
			if (kind == IncrementalProjectBuilder.FULL_BUILD) {
				return wasCanceled ? FULL_BUILD_CANCEL : FULL_BUILD_SUCCESS;
			} else {
				return wasCanceled ? BUILD_CANCEL : BUILD_SUCCESS;
			}
		}
		
	};

	/**
	 * Called when the build is done
	 */
	public void buildDone(BuildFinishReason reason, String errorMsg);
}
