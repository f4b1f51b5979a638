/*
 * Checked exception with no message or state of its own.
 */
package ro.evvono.dvt.model.persistence;

public class RestoreOutdatedException extends Exception {

    private static final long serialVersionUID = 1L;
}
