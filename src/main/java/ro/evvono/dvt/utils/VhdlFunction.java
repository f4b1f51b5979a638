/*
 * Wraps a VHDL subprogram as a DVTNumber so it can be carried where values are expected. Numeric
 * queries throw, conversion only accepts another function value, and every text form is the method
 * element's toString. Equality and hashing go by the wrapped method element.
 */
package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.Objects;

import ro.evvono.dvt.model.reflection.IRfMethodElement;

public class VhdlFunction extends DVTNumber {
	/**
	 * Shared instance with no method element; under equals it matches any VhdlFunction built with
	 * null.
	 */
	public static final VhdlFunction FUNCTION_CONTEXT = new VhdlFunction(null);
	private IRfMethodElement methodImpl;

	public VhdlFunction(IRfMethodElement methodImpl) {
		this.methodImpl = methodImpl;
	}
	
	@Override
	public DVTNumber getDefaultValue(boolean force4State) {
		// There is no numeric default, so the shared UNDEFINED value is returned.
		return DVTNumber.UNDEFINED;
	}

	@Override
	public double doubleValue() {
		throw new UnsupportedOperationException("Invalid operation for VHDL interface subprogram!");
	}

	@Override
	public BigInteger bigIntegerValue() {
		throw new UnsupportedOperationException("Invalid operation for VHDL interface subprogram!");
	}

	@Override
	public int getSize() {
		throw new UnsupportedOperationException("Invalid operation for VHDL interface subprogram!");
	}

	@Override
	public DVTNumber from(DVTNumber value, boolean isCast) {
		// Another function value is returned as the same instance, not copied, and isCast is
		// ignored.
		if (!(value instanceof VhdlFunction)) {
			throw new UnsupportedOperationException("Invalid operation for VHDL interface subprogram!");
		}
		
		return value;
	}

	@Override
	public String toString(int base, boolean stripLeadingZeroes, boolean isQECallerMs) {
		return methodImpl.toString();
	}

	@Override
	public String print(int base, boolean stripLeadingZeroes, int paddingWidth,
			boolean toLowerCase, boolean packed) {
		return methodImpl.toString();
	}

	@Override
	public String toNiceString(BitVectorContext ctx, int base, boolean stripLeadingZeroes, boolean isQECallerMs) {
		return methodImpl.toString();
	}
	
	@Override
	public DVTNumber copy() {
		return new VhdlFunction(methodImpl);
	}

	public IRfMethodElement getMethodImpl() {
		return methodImpl;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// The parent's hash is multiplied by 31 and the element's hash is added; for a null
		// element Objects.hash yields 31.
		result = prime * result + Objects.hash(methodImpl);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass rather than instanceof keeps subclasses unequal to this class.
		if (getClass() != obj.getClass())
			return false;
		
		VhdlFunction other = (VhdlFunction) obj;
		return Objects.equals(methodImpl, other.methodImpl);
	}

}
