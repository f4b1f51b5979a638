/*
 * Evaluation error for a cast between arrays whose dimensions do not match. It keeps the source,
 * the destination and an optional element, and builds its own message from the source and
 * destination.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.text.MessageFormat;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

public class IllegalBitstreamCastException extends UnknownHidObjectEvaluationException {

	private static final long serialVersionUID = 1L;
	private IRfNamedElement element;
	private IHidObject destObject, sourceObject;

	public IllegalBitstreamCastException(IHidObject destObject,
		IHidObject sourceObject, IRfNamedElement element) {
		// The destination is also handed to the parent as the object that caused the failure.
		super(destObject);
		this.destObject = destObject;
		this.sourceObject = sourceObject;
		this.element = element;
	}

	public String getErrorMessage() {
		// In MessageFormat the doubled quotes print single quotes around the values, and the
		// source comes first, as in "Cannot cast 'a' to 'b'".
		return MessageFormat.format("ILLEGAL_CAST_OPERATION: Cannot cast ''{0}'' to ''{1}'' (arrays have incompatible dimensions)",
			HidUtils.toNiceString(sourceObject), HidUtils.toNiceString(destObject));
	}

	public IHidObject getDestObject() {
		return destObject;
	}

	public IHidObject getSourceObject() {
		return sourceObject;
	}

	public IRfSingleLangProject getRfProject() {
		// Null when no element was given.
		return element != null ? element.getRfProject() : null;
	}

	public IRfNamedElement getElement() {
		return element;
	}
}
