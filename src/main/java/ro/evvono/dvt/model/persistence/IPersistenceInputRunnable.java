/*
 * Callback that reads one value of type T from a persistence input stream and may throw any
 * exception.
 */
package ro.evvono.dvt.model.persistence;

public interface IPersistenceInputRunnable<T> {
    public T run(PersistenceInputStream input) throws Exception;
}
