package ro.evvono.dvt.model.reflection.util;

/**
 * Listener notified when the platform is idle.
 */
public interface IIdleListener {

    /**
     * Invoked when the platform is idle.
     */
    void platformIsIdle();

    /**
     * Queried by callers alongside the idle notification; the answer comes from the
     * implementation.
     */
    boolean isWriteDone();

}
