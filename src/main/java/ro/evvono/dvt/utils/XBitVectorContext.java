package ro.evvono.dvt.utils;

import ro.evvono.dvt.elaboration.model.IELParamValue;

/**
 * A context in which the datatype of an expression depends on a parent expression.
 * You can retrieve the parent type when evaluating the bit vector.
 */
public class XBitVectorContext extends BitVectorContext {
	public IELParamValue leftValue;

	public XBitVectorContext(IELParamValue leftValue){
		// Starts with no parent context and takes its named element from the left value, so
		// leftValue must not be null.
		super(BitVectorContext.NO_CONTEXT, leftValue.getNamedElement(), null);

		this.leftValue = leftValue;
	}

	/**
	 * @return the leftValue
	 */
	public IELParamValue getLeftValue() {
		return leftValue;
	}


}
