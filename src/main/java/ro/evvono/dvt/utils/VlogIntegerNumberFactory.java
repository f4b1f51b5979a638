package ro.evvono.dvt.utils;

import java.math.BigInteger;

/**
 * Creates <code>VlogBitVector</code> instances correspondent to the supported
 * integer types in SystemVerilog.
 * 
 *
 */
public class VlogIntegerNumberFactory {

	/**
	 * Not meant for instantiation
	 */
	private VlogIntegerNumberFactory() {
	}

	/**
	 * Creates a signed <code>integer</code> instance with the range <code>[31:0]</code>
	 * holding the given number.
	 */
	public static final VlogBitVector createInteger(BigInteger number) {
		// The flags mark it signed and 4-state, as the SystemVerilog integer type is.
		return VlogBitVector.create(true, 31, 0, null, true, false, number);
	}

}
