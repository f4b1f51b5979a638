package ro.evvono.dvt.diagrams.fsm.rendering;

import ro.evvono.dvt.diagrams.fsm.rendering.batch.FSMDefaultBatchRendering;
import ro.evvono.dvt.diagrams.fsm.rendering.gui.FSMDefaultGUIRendering;

/**
 * Provides the default FSM rendering, choosing the batch or the GUI implementation.
 */
public abstract class FSMDefaultRendering implements IFSMRendering {

    /**
     * Set once and never cleared, so every later caller shares the implementation picked on the
     * first call.
     */
    private static FSMDefaultRendering fInstance;
    /**
     * Never assigned in this class, so only the GUI rendering is created unless the flag is set
     * elsewhere before the first call.
     */
    private static boolean isInBatchMode = false;

    /**
     * @return the shared rendering instance, created on first use
     */
    public static FSMDefaultRendering getInstance() {
        // The null check and the creation share one lock, so concurrent first calls cannot build
        // two instances.
        synchronized (FSMDefaultRendering.class) {
            if (null == fInstance) {
                if (isInBatchMode)
                    fInstance = new FSMDefaultBatchRendering();
                else
                    fInstance = new FSMDefaultGUIRendering();
            }
        }
        return fInstance;
    }
}
