/*
 * Checks that the default value of a four-state packed union of two 8-bit members, arrayed over
 * two elements, prints as X in each of its 16 bits.
 */
package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class VlogBitVector__structMemberInfoTest {

	@Test
	void defaultValueOfFourStateUnionArrayIsUnknownInEveryElement() {
		// union packed { logic [7:0] a; logic [7:0] b; } [1:0]
		Map<String, StructMemberContextInfo> members = new LinkedHashMap<>();
		members.put("a", new StructMemberContextInfo(0, "a", BitVectorContext.of(VlogBitVector.create(false, 7, 0, null, true), null)));
		members.put("b", new StructMemberContextInfo(0, "b", BitVectorContext.of(VlogBitVector.create(false, 7, 0, null, true), null)));
		// Bits 15 down to 0 give 16 bits, two elements of 8; the int array pairs as 1,0 and 7,0,
		// matching the [1:0] and [7:0] ranges.
		VlogBitVector__structMemberInfo unions = new VlogBitVector__structMemberInfo(false, 15, 0, new int[] { 1, 0, 7, 0 }, true,
				true, members);
		assertEquals("XXXXXXXXXXXXXXXX", ((VlogBitVector) unions.getDefaultValue(false)).toString(2, false, false));
	}
}
