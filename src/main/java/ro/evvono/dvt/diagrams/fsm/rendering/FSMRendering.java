package ro.evvono.dvt.diagrams.fsm.rendering;

import ro.evvono.dvt.diagrams.fsm.rendering.batch.FSMBatchRendering;
import ro.evvono.dvt.diagrams.fsm.rendering.gui.FSMGUIRendering;

/**
 * Provides the FSM rendering, choosing the batch or the GUI implementation.
 */
public abstract class FSMRendering implements IFSMRendering{

    /**
     * Separate from the default rendering instance, so the two classes can hold different
     * implementations at once.
     */
    private static FSMRendering fInstance;
    /**
     * Never assigned in this class, so the GUI rendering is chosen unless the flag is set before
     * the first call.
     */
    private static boolean isInBatchMode = false;

    /**
     * @return the shared rendering instance, created on first use
     */
    public static FSMRendering getInstance() {
        // Locking the class keeps the check and creation atomic, so one instance is created.
        synchronized (FSMRendering.class) {
            if (null == fInstance) {
                if (isInBatchMode)
                    fInstance = new FSMBatchRendering();
                else
                    fInstance = new FSMGUIRendering();
            }
        }
        return fInstance;
    }
    

}
