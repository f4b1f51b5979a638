package ro.evvono.dvt.model.reflection.util;

import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * Class that encapsulates any item that contains method calls:
 * - function call
 * - task call
 * - operator call
 */
public class MethodCall {
	/** The method */
	public final IHidObject methodHidObject;
	/** RF object of this HID */
	public final IRfNamedElement method;
	/** The actual arguments associated with corresponding formal ports */
	public final Map<IRfFieldElement, Set<IHid>> argumentValuesMap;
	/** Same as argumentValuesMap, just qualifiers are not processed */
	public final Map<IRfFieldElement, IHidObject> argumentValuesMapRaw;
	/** The HID occurrence */
	public final HidOccurrence occurrence;
	/** Evaluator for abstract values */
	public IHidEvaluator methodValueHolder; // init when needed

	/**
	 * Both argument maps may be null when the call has no arguments or cannot match its method.
	 */
	public MethodCall(IHidObject methodHid, IRfNamedElement method, Map<IRfFieldElement, Set<IHid>> argumentValuesMap,
			Map<IRfFieldElement, IHidObject> argumentsValueRaw, HidOccurrence occurrence) {
		
		this.methodHidObject = methodHid;
		this.method = method;
		this.argumentValuesMap = argumentValuesMap;
		this.argumentValuesMapRaw = argumentsValueRaw;
		this.occurrence = occurrence;
	}

	@Override
	public String toString() {
		return new StringBuilder()
				.append(getMethodName())
				.append("(")
				.append(argumentValuesMapRaw != null ? argumentValuesMapRaw.toString() : "")
				.append(")")
				.toString();
	}
	
	/**
	 * Return the method name (handles operators too - unnamed)
	 * 
	 * @return method name or empty string if not processable by this method
	 */
	public String getMethodName() {
		// HID kinds other than plain HID and operator yield an empty name.
		switch (methodHidObject.getHidKind()) {
			case HID:
				return ((IHid) methodHidObject).getName();
			case OPERATOR:
				return ((HidOperator) methodHidObject).getOperatorText();
			default:
				return "";
		}
	}
	
	public Hid getMethodHid() {
		// Null when the object is not a plain HID.
		return HidUtils.isHid(methodHidObject) ? (Hid) methodHidObject : null;
	}
	
	public HidOccurrence getOccurrence() {
		return HidUtils.getOccurrence(methodHidObject);
	}
}
