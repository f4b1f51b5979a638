/*
 * Holds a left operand together with a list of assignment pattern values, for use as a bit-vector
 * context.
 */
package ro.evvono.dvt.utils;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;

public class XQueueAssignmentPatternBitVectorContext extends XBitVectorContext {
	public ListContainer<IHidObject> apValues;
	public XArrayValueHolder array;


	public XQueueAssignmentPatternBitVectorContext(IELParamValue leftOperand, ListContainer<IHidObject> apValues) {
		super(leftOperand);
		this.apValues = apValues;

		// array stays null unless the left operand is an XArrayValueHolder; in that case it is the
		// same object, cast.
		if(leftOperand instanceof XArrayValueHolder){
			array = (XArrayValueHolder)leftOperand;
		}
	}
}
