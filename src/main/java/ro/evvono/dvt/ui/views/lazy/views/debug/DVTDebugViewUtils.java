package ro.evvono.dvt.ui.views.lazy.views.debug;

/**
 * Utility class for DVT Debug View
 */
public class DVTDebugViewUtils {

	/**
	 * Message displayed on {@link DVTDebugLazyTreeViewer} when no debug session is running
	 */
	public static final String DVT_DEBUG_LAZY_TREE_VIEWER_MESSAGE =
			"Start a debug session to populate this view";

	/**
	 * Text displayed as thread ID when the ID is not available
	 */
	public static final String DVT_DEBUG_THREAD_ID_NOT_AVAILABLE =
			"N/A";

	/**
	 * Text shown when an unknown debug element is encountered
	 */
	public static final String DVT_UNKNOWN_DEBUG_ELEMENT_TEXT =
			"Unknown debug element";

	/**
	 * Exception message that shows that the context provider creation failed 
	 */
	public static final String FAILED_TO_CREATE_CONTEXT_PROVIDER_EXCEPTION_MESSAGE =
			"Failed to create context provider";
	
	/**
	 * {@link DebugCommandAction} for resume execution
	 */
	public static final String DVT_RESUME = "RESUME";

	/**
	 * {@link DebugCommandAction} for suspend execution
	 */
	public static final String DVT_SUSPEND = "SUSPEND";

	/**
	 * {@link DebugCommandAction} for terminate execution
	 */
	public final static String DVT_TERMINATE = "TERMINATE";

	/**
	 * {@link DebugCommandAction} for step into
	 */
	public final static String DVT_STEP_INTO = "STEP INTO";

	/**
	 * {@link DebugCommandAction} for step over
	 */
	public final static String DVT_STEP_OVER = "STEP OVER";

	/**
	 * {@link DebugCommandAction} for step return
	 */
	public final static String DVT_STEP_RETURN = "STEP RETURN";
	
	/**
	 * {@link DebugCommandAction} for drop to frame
	 */
	public final static String DVT_DROP_TO_FRAME = "DROP TO FRAME";
	
	/**
	 * Text shown on {@link DVTResumeCommandAction}
	 */
	public final static String DVT_RESUME_COMMAND_ACTION_TEXT = "Resume";

	/**
	 * Text shown on {@link DVTSuspendCommandAction}
	 */
	public final static String DVT_SUSPEND_COMMAND_ACTION_TEXT = "Suspend";

	/**
	 * Text shown on {@link DVTTerminateCommandAction}
	 */
	public final static String DVT_TERMINATE_COMMAND_ACTION_TEXT = "Terminate";

	/**
	 * Text shown on {@link DVTStepIntoCommandAction}
	 */
	public final static String DVT_STEP_INTO_COMMAND_ACTION_TEXT = "Step Into";

	/**
	 * Text shown on {@link DVTStepOverCommandAction}
	 */
	public final static String DVT_STEP_OVER_COMMAND_ACTION_TEXT = "Step Over";

	/**
	 * Text shown on {@link DVTStepReturnCommandAction}
	 */
	public final static String DVT_STEP_RETURN_COMMAND_ACTION_TEXT = "Step Return";
	
	/**
	 * Text shown on {@link DVTDropToFrameCommandAction}
	 */
	public final static String DVT_DROP_TO_FRAME_COMMAND_ACTION_TEXT = "Drop to Frame";
}
