/*
 * Unchecked exception for a failed restore, with an optional reason message. isPrintToConsole
 * returns true exactly when a non-null reason was supplied.
 */
package ro.evvono.dvt.model.persistence;

public class RestoreFailedException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    String reasonMessage;
    
    public RestoreFailedException() {
        
    }
    
    public RestoreFailedException(String messageReason) {
        reasonMessage = messageReason;
    }
    
    public String getReasonMessage() {
        return reasonMessage;
    }
    
    public boolean isPrintToConsole() {
        if (reasonMessage != null) {
            return true;
        }
        return false;
    }
}
