/*
 * Unknown-hid-object evaluation exception that carries no statement, since its only constructor
 * passes null.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;

public class XEventListenerException extends UnknownHidObjectEvaluationException {
	private static final long serialVersionUID = 1L;

	public XEventListenerException() {
		super(null);
	}

}
