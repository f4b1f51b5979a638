/*
 * Callback that writes to a persistence output stream and may throw any exception.
 */
package ro.evvono.dvt.model.persistence;

public interface IPersistenceOutputRunnable {
    public void run(PersistenceOutputStream output) throws Exception;
}
