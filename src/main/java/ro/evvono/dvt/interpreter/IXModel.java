/*
 * Contract for a model that attaches to and detaches from an interpreter debug target, builds
 * itself and can release memory while doing so, reports whether it is already computed, and
 * exposes its run-build-phase handler.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;

/**
 * Base wrapper interface 
 *
 */
public interface IXModel {

    void registerListenerToDebugTarget(IntrpDebugTarget target);

    void removeListenerFromDebugTarget(IntrpDebugTarget intrpDebugTarget);

    boolean build(boolean releaseMemory);

    boolean isAlreadyComputed();
    
    IXRunBuildPhaseHandler getRunBuildPhaseHandler();
}
