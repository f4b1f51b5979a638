/*
 * Checks that IELParamValue.clearStrongStrengths returns a value without the strong1 mask while
 * the value passed in keeps its own.
 */
package ro.evvono.dvt.elaboration.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigInteger;
import java.util.EnumMap;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.VlogBitVector;

class IELParamValueTest {

	@Test
	void clearingStrongStrengthsLeavesTheInputAlone() {
		EnumMap<MaskType, BigInteger> masks = new EnumMap<>(MaskType.class);
		masks.put(MaskType.strong1, BigInteger.ONE);
		// The constant 1 is copied together with a mask map whose strong1 entry is 1, so the input
		// starts with that mask set.
		IELParamValue value = ParamValueNumber.of(VlogBitVector.copy(VlogBitVector.createConstant(1), masks));

		IELParamValue cleared = IELParamValue.clearStrongStrengths(value);

		EnumMap<MaskType, BigInteger> clearedMasks = cleared.getDVTNumber().getMasks();
		// The result may have no mask map at all; a null map or one without strong1 both pass.
		assertFalse(clearedMasks != null && clearedMasks.containsKey(MaskType.strong1));
		assertEquals(BigInteger.ONE, value.getDVTNumber().getMasks().get(MaskType.strong1));
	}
}
