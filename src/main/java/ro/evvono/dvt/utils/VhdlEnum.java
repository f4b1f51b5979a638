/*
 * Bit-vector value that also carries a VHDL enumeration element. It keeps the parent's bit storage
 * and arithmetic, and passes the element on to every new instance it makes: dimension reductions,
 * defaults and copies. When the element is not an IRfEnumElement, all four text forms print the
 * element's name instead of bits.
 */
package ro.evvono.dvt.utils;

import java.math.BigInteger;

import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class VhdlEnum extends VlogBitVector {
	private final IRfNamedElement enumValueOrType;

	public VhdlEnum(IRfNamedElement enumValue, int sizeInBits, boolean is4State) {
		this(enumValue, sizeInBits, null, BigInteger.ZERO, is4State);
	}
	
	public VhdlEnum(IRfNamedElement enumValueOrType, int sizeInBits, int[] arrDim, BigInteger valueToSet, boolean is4State) {
		// sizeInBits - 1 and 0 go to the parent as its two bound arguments, so an enum of 2 bits
		// passes 1 and 0.
		super(false, sizeInBits - 1, 0, arrDim, is4State, valueToSet);
		this.enumValueOrType = enumValueOrType;
	}
	
	@Override
	public VlogBitVector decreaseDimension() {
		// The parent computes the reduced size and dimensions; the new enum keeps the element and
		// 4-state flag, but its value restarts at zero.
		VlogBitVector decreaseDimension = super.decreaseDimension();
		
		return new VhdlEnum(enumValueOrType, decreaseDimension.getSize(), 
				decreaseDimension.getArrayDimensions(), BigInteger.ZERO, this.is4State());
	}
	
	@Override
	public boolean equals(VlogBitVector obj) {
		boolean equals = super.equals(obj);
		
		if (!(obj instanceof VhdlEnum))
			return equals;

		// Between two enums, both the bit-level result and the enum reference must match.
		return equals && enumValueOrType.equals(((VhdlEnum) obj).getEnumValue());
	}

	public IRfNamedElement getEnumValue() {
		return enumValueOrType;
	}
	
	@Override
	public DVTNumber getDefaultValue(boolean force4State) {
		// The default is 4-state if either force4State or this value is; the inherited packed
		// field is passed as the array dimensions.
		return new VhdlEnum(enumValueOrType, this.getSize(), 
				this.packed, BigInteger.ZERO, (force4State || this.is4State));
	}
	
	@Override
	public VlogBitVector copy() {
		// Unlike the default value, a copy keeps the current number.
		return new VhdlEnum(enumValueOrType, this.getSize(), this.packed, this.getNumber(), this.is4State);
	}

	public IRfNamedElement getEnumValueFromOrdinal(int intValue) {
		// Ordinal lookup is only possible through an IRfEnumElement; any other element gives null.
		if (!(enumValueOrType instanceof IRfEnumElement)) {
			return null;
		}
		
		return ((IRfEnumElement)enumValueOrType).getEnumValueForOrdinal(intValue);
	}
	
	@Override
	public String toString() {
		if (!(enumValueOrType instanceof IRfEnumElement)) {
			// The same rule holds for every text form below: an element that is not an
			// IRfEnumElement prints its name, whatever radix or flags are requested.
			return enumValueOrType.getName();
		} else {
			return super.toString();
		}
	}
	
	@Override
	public String toNiceString(BitVectorContext ctx, int radix, boolean separators, boolean rand5) {
		if (!(enumValueOrType instanceof IRfEnumElement)) {
			return enumValueOrType.getName();
		} else {
			return super.toNiceString(ctx, radix, separators, rand5);
		}
	}
	
	@Override
	public String toString(int radix, boolean autoExpand, boolean enableClipping) {
		if (!(enumValueOrType instanceof IRfEnumElement)) {
			return enumValueOrType.getName();
		} else {
			return super.toString(radix, autoExpand, enableClipping);
		}
	}

	@Override
	public String print(int radix, boolean autoExpand, int fixedSize, boolean showBreaks, boolean evenIfDefault) {
		if (!(enumValueOrType instanceof IRfEnumElement)) {
			return enumValueOrType.getName();
		} else {
			return super.print(radix, autoExpand, fixedSize, showBreaks, evenIfDefault);
		}
	}
}
