/*
 * Signals that no evaluator exists for a hid object, and keeps that object so callers can read it
 * back through getCauseObject.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

/**
 * Thrown when evaluator does not exist for the evaluated hid object
 */
public class UnknownHidObjectEvaluationException extends UnknownEvaluationException {

    private static final long serialVersionUID = 1L;

    IHidObject causeObject;
    
    public UnknownHidObjectEvaluationException(IHidObject cause) {
    	// With no message given, the text comes from HidUtils.toNiceString of the object.
    	super(HidUtils.toNiceString(cause));
    	causeObject = cause;
    }
    
    public UnknownHidObjectEvaluationException(IHidObject cause, String message) {
    	super(message);
    	causeObject = cause;
    }

    public IHidObject getCauseObject() {
    	return causeObject;
    }
}
