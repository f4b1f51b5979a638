/*
 * Bit-vector context that carries a left-hand parameter value together with the values of a struct
 * assignment pattern.
 */
package ro.evvono.dvt.utils;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;

public class XStructAssignmentPatternBitVectorContext extends XBitVectorContext {

	public ListContainer<IHidObject> apValues;

	/**
	 * Stores the caller's list reference as given, so later changes to that list show through
	 * apValues.
	 */
	public XStructAssignmentPatternBitVectorContext(IELParamValue leftValue, ListContainer<IHidObject> apValues) {
		super(leftValue);
		this.apValues = apValues;
	}

}
