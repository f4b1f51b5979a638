/*
 * Wraps a VHDL package instantiation as a DVTNumber so it can be carried where values are
 * expected. Numeric queries throw, conversion only accepts another package-instantiation value,
 * and every text form is the package element's toString. Equality and hashing go by the wrapped
 * package element.
 */
package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.Objects;

import ro.evvono.dvt.model.reflection.IRfPackageElement;

public class VhdlPackageInstantiation extends DVTNumber {
	private IRfPackageElement packageInst;

	public VhdlPackageInstantiation(IRfPackageElement packageInst) {
		this.packageInst = packageInst;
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
		// Another package-instantiation value is returned as the same instance, not copied, and
		// isCast is ignored.
		if (!(value instanceof VhdlPackageInstantiation)) {
			throw new UnsupportedOperationException("Invalid operation for VHDL interface subprogram!");
		}
		
		return value;
	}

	@Override
	public String toString(int base, boolean stripLeadingZeroes, boolean isQECallerMs) {
		return packageInst.toString();
	}

	@Override
	public String print(int base, boolean stripLeadingZeroes, int paddingWidth,
			boolean toLowerCase, boolean packed) {
		return packageInst.toString();
	}

	@Override
	public String toNiceString(BitVectorContext ctx, int base, boolean stripLeadingZeroes, boolean isQECallerMs) {
		return packageInst.toString();
	}
	
	@Override
	public DVTNumber copy() {
		// The copy shares the same package element; only the wrapper is new.
		return new VhdlPackageInstantiation(packageInst);
	}

	/**
	 * Returns the wrapped package element.
	 */
	public IRfPackageElement getMethodImpl() {
		return packageInst;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// The parent's hash is multiplied by 31 and the element's hash is added; for a null
		// element Objects.hash yields 31.
		result = prime * result + Objects.hash(packageInst);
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
		
		VhdlPackageInstantiation other = (VhdlPackageInstantiation) obj;
		return Objects.equals(packageInst, other.packageInst);
	}
}
