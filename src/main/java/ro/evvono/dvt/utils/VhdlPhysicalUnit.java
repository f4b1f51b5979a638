package ro.evvono.dvt.utils;

import java.math.BigInteger;

/**
 * Represents a vhd physical unit (time unit or length unit). The value is stored as a 32 bits bit vector.
 * <p>
 * We have to use the existing infrastructure of the bit vectors because of the assignments and
 * even operations that mix physical units value with other bit vector types (such as integer_vector value assigned to a variable with time_width(*)).
 */
public class VhdlPhysicalUnit extends VlogBitVector {

	private final String physicalUnit;

	public VhdlPhysicalUnit(String physicalUnit, int number) {
		// Stored as an unsigned [31:0] vector, so a negative number is kept as its 32-bit two's
		// complement pattern.
		super(false /* unsigned */, 31, 0, null, false, BigInteger.valueOf(number));
		this.physicalUnit = physicalUnit;
	}

	/**
	 * Two physical units are equal if the bit vector content is the same and also
	 * the physical unit has the same string representation.
	 */
	@Override
	public boolean equals(VlogBitVector obj) {
		// The numeric comparison runs first so that a plain bit vector compares equal by content
		// alone, ignoring the unit.
		boolean sameNumber = super.equals(obj);
		if (!(obj instanceof VhdlPhysicalUnit)) {
			return sameNumber;
		}
		// Same number with a different unit string is not equal, so 5 ns and 5 ps differ.
		return sameNumber && physicalUnit.equals(((VhdlPhysicalUnit) obj).physicalUnit);
	}

	@Override
	public DVTNumber getDefaultValue(boolean force4State) {
		// The default keeps the unit and only zeroes the number, so a reset value still prints
		// with its unit.
		return new VhdlPhysicalUnit(physicalUnit, 0);
	}
	
	@Override
	public VlogBitVector copy() {
		// Copies through intValue, so only the low 32 bits of the stored number survive, which
		// matches the [31:0] range.
		return new VhdlPhysicalUnit(physicalUnit, getNumber().intValue());
	}

	@Override
	public String toString() {
		// The value is printed through doubleValue followed by the unit, so 5 ns prints as "5.0
		// ns".
		return Double.toString(doubleValue()) + " " + physicalUnit;
	}

	@Override
	public String toNiceString(BitVectorContext context, int radix, boolean useCharLimit, boolean useLowerCaseMaskType) {
		return super.toString(radix, useCharLimit, useLowerCaseMaskType) + " " + physicalUnit;
	}

	@Override
	public String toString(int radix, boolean useCharLimit, boolean useLowerCaseMaskType) {
		return super.toString(radix, useCharLimit, useLowerCaseMaskType) + " " + physicalUnit;
	}
	
	@Override
	public String print(int radix, boolean stripLeadingZeroes, int width, boolean useLowerCaseMaskType,
			boolean structAssignPattern) {
		return super.print(radix, stripLeadingZeroes, width, useLowerCaseMaskType, structAssignPattern) + " " + physicalUnit;
	}
}
