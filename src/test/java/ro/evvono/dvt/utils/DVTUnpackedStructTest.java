/*
 * Tests DVTUnpackedStruct assignment: a copy is independent of its original, a nested struct
 * member keeps the exact object assigned, and a VHDL record's default value finds members whatever
 * the case. Each context comes from structOf, which pairs a proxy type with a one-member map.
 */
package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidNameAndSelects;

class DVTUnpackedStructTest {

	/** A struct type (not a union) whose only member is the given one, at index 0. */
	private static UnpackedStructContext structOf(String memberName, BitVectorContext memberContext) {
		// The proxy answers false to every boolean query and null to everything else.
		IRfCompositeTypeElement type = (IRfCompositeTypeElement) Proxy.newProxyInstance(
				IRfCompositeTypeElement.class.getClassLoader(), new Class<?>[] { IRfCompositeTypeElement.class },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
		Map<String, StructMemberContextInfo> members = new LinkedHashMap<>();
		// The member sits at index 0 under its own name.
		members.put(memberName, new StructMemberContextInfo(0, memberName, memberContext));
		return new UnpackedStructContext(null, type, members, null);
	}

	private static VlogBitVector byteOf(int value) {
		// An unsigned [7:0] vector holding the value.
		return VlogBitVector.create(false, 7, 0, BigInteger.valueOf(value));
	}

	@Test
	void assigningAMemberOfACopyLeavesTheOriginal() {
		UnpackedStructContext context = structOf("a", BitVectorContext.of(byteOf(0), null, null));
		DVTUnpackedStruct original = new DVTUnpackedStruct(context, new LinkedHashMap<>(Map.of("a", byteOf(5))));
		DVTUnpackedStruct copy = (DVTUnpackedStruct) original.copy();
		// Writes 7 to member a of the copy through a select path that names only the member.
		copy.updateMemberSelects(null, byteOf(7), Collections.singletonList(new HidNameAndSelects("a")), null);
		// The original still holds 5, so the copy did not share its member map with it.
		assertEquals(5, original.getMembersByName().get("a").intValue());
		assertEquals(7, copy.getMembersByName().get("a").intValue());
	}

	@Test
	void assigningAWholeNestedStructMemberKeepsTheNewValue() {
		UnpackedStructContext inner = structOf("a", BitVectorContext.of(byteOf(0), null, null));
		// The outer struct starts with no member values.
		DVTUnpackedStruct outer = new DVTUnpackedStruct(structOf("inner", inner), new LinkedHashMap<>());
		DVTUnpackedStruct newInner = new DVTUnpackedStruct(inner, new LinkedHashMap<>(Map.of("a", byteOf(7))));
		outer.updateMemberSelects(null, newInner, Collections.singletonList(new HidNameAndSelects("inner")), null);
		// assertSame requires the stored member to be the very object passed in, not a copy or a
		// merge.
		assertSame(newInner, outer.getMembersByName().get("inner"));
	}

	@Test
	void theDefaultValueOfAVhdlRecordFindsMembersInAnyCase() {
		UnpackedStructContext context = structOf("A", BitVectorContext.of(byteOf(0), null, null));
		// CASE_INSENSITIVE_ORDER makes "A" and "a" the same key.
		Map<String, StructMemberContextInfo> members = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		members.putAll(context.getMembersInfo());
		// The struct is built with null member values and asked for its default value.
		DVTUnpackedStruct record = (DVTUnpackedStruct) new DVTUnpackedStruct(new UnpackedStructContext(null,
				(IRfCompositeTypeElement) context.getContextType(), members, null), null).getDefaultValue(false);
		VlogBitVector seven = byteOf(7);
		record.updateMemberSelects(null, seven, Collections.singletonList(new HidNameAndSelects("A")), null);
		// The member is written as "A" but read as "a", and the test expects to get the same
		// object back.
		assertSame(seven, record.getMembersByName().get("a"));
	}
}
