package ro.evvono.dvt.interpreter;

import java.util.List;

/**
 * Holds the elaboration starters contributed through the extension point.
 */
public abstract class XUVMElaborationStartersCommon {
	// extensions point
	public static final String DVT_X_EXTENSION_POINT_ID = "ro.evvono.dvt.XUVMElaborationStarter";
	/**
	 * Only configuration elements with this name are expected under the extension point.
	 */
	public static final String DVT_X_UVM_ELABORATION_MANAGER = "XUVMElaborationStarter";

	/**
	 * Written once by the subclass static initializer, never by this class.
	 */
	protected static List<IXUVMElaborationStarter>  STARTERS ;
}
