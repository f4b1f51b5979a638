package ro.evvono.dvt.fsm.debug;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * All FSMDebug levels likewise {@link VPDebugConstants}
 *
 */
public class FSMDebugConstants {

    /**
     * Level ONE debugging enable/disable.
     * Relevant for messages, very important such as time spent with the construction of the model.
     */
    public static final boolean DEBUG_ONE = DVTLogger.INSTANCE.isDebugMode();

    /**
     * Level TWO debugging enable/disable.
     * Relevant for messages, not very important such as model visualization, state propagation.
     */
    public static final boolean DEBUG_TWO = DVTLogger.INSTANCE.isDebugMode();

    /**
     * Level THREE debugging enable/disable.
     * Relevant for messages, not very important such as model visualization, state propagation.
     */
    public static final boolean DEBUG_THREE = DVTLogger.INSTANCE.isDebugMode();


}
