package ro.evvono.dvt.interpreter;

/**
 * Wrapper interface for an internal iterator
 *
 */
public interface IXIterator {
    /**
     * Advances the iterator and reports whether it moved.
     */
    boolean next();
}
