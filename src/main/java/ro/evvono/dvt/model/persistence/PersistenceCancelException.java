package ro.evvono.dvt.model.persistence;

/**
 * Exception thrown when a PersistenceTask is interrupted by the user (using the Cancel button)
 * 
 */
public class PersistenceCancelException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Always the same fixed message; no message can be passed in.
     */
    @Override
    public String getMessage() {
        return "Save/Restore canceled by user";
    }

}
