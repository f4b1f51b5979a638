package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XNamedComputedSelect;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidNameAndSelects;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.optimized.collections.ListContainer;

/**
 * This class is used for selecting members from a struct bit vector
 * value. This class is extended from <code>VlogBitVector__mask</code>.
 *
 */
public class VlogBitVector__mask__structMemberInfo extends VlogBitVector.VlogBitVector__mask implements IDVTMemberSelectable {

	/** Map with the information about the members identified by their name */
	private final Map<String, StructMemberContextInfo> memberInfoByName;
	/**
	 * Caches the size of the struct. While it is not positive the size will
	 * be computed at the next call.
	 */
	private int structSize;
	
	/**
	 * Set to <code>true</code> if the struct is actually an union.
	 */
	private boolean isUnion;

	/**
	 * Creates a bit vector instance for the specified struct member info.
	 */
	public VlogBitVector__mask__structMemberInfo(boolean signed, int left, int right, int[] packed, boolean is4State,
			boolean isUnion, Map<String, StructMemberContextInfo> memberInfoByName, EnumMap<MaskType, BigInteger> masks) {
		super(signed, left, right, packed, is4State, masks);
		this.memberInfoByName = memberInfoByName;
		this.isUnion = isUnion;
	}

	/**
	 * Creates a bit vector instance for the specified struct member info.
	 * This constructor should be used when the final number has to be known at creation time.
	 */
	public VlogBitVector__mask__structMemberInfo(boolean signed, int left, int right, int[] packed, boolean is4State,
			boolean isUnion, Map<String, StructMemberContextInfo> memberInfoByName, EnumMap<MaskType, BigInteger> masks,
			BigInteger number) {
		super(signed, left, right, packed, is4State, masks, number);
		this.memberInfoByName = memberInfoByName;
		this.isUnion = isUnion;
	}

	@Override
	public boolean is4State() {
		// -> check the members' 4State status
		for (java.util.Map.Entry<String, StructMemberContextInfo> entry : memberInfoByName.entrySet()) {
			// Members without a context or context number are skipped rather than failing.
			if ((entry.getValue().context != null) && (entry.getValue().context.getContextNumber() != null)) {
				if (entry.getValue().context.getContextNumber().is4State()) {
					// One 4-state member makes the whole struct 4-state.
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isStruct(boolean isStructOrUnion) {
		// A union reports as a struct only when the caller accepts unions too.
		if (isUnion) {
			// -> a struct is always a struct, but a union is a struct only when requested
			if (!isStructOrUnion) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isUnion() {
		return isUnion;
	}

	@Override
	public Map<String, StructMemberContextInfo> getMemberInfoByName() {
		return memberInfoByName;
	}

	@Override
	public int getSizeIgnoreDimensions() {
		// Cached once positive; a zero-sized result is recomputed on every call.
		if (structSize <= 0) {
			// Two packed bounds mean no extra array dimension, so the vector size is the struct
			// size; otherwise member sizes are summed, or the largest is taken for a union.
			if (packed.length == 2) {
				structSize = getSize();
			} else {
				structSize = 0;
				// -> can be recursive function
				for (java.util.Map.Entry<String, StructMemberContextInfo> entry : memberInfoByName.entrySet()) {
					// Every member must have a context and a context number here, or this throws.
					int memberSize = entry.getValue().context.getContextNumber().getSize();
					structSize = isUnion ? Math.max(structSize, memberSize) : structSize + memberSize;
				}
			}
		}
		return structSize;
	}

	@Override
	public DVTNumber getDefaultValue(boolean force4State) {
		// Member offsets are counted down from left, so an ascending range cannot be laid out.
		if (left < right) {
			throw new UnsupportedOperationException("Packed structs bit vectors should have decreasing packed dimension!");
		}
		int structSize = getSizeIgnoreDimensions();
		// force4State is not passed on here; the result is 4-state only when a member is 4-state.
		VlogBitVector structInitialValue = getStructInitialValue(structSize, false);
		if (packed.length == 2) {
			return structInitialValue;
		} else {
			// With extra packed dimensions the single struct value is repeated into an array.
			return VlogBitVector.createArrayFromStructValue(this, structInitialValue, structSize);
		}
	}

	private VlogBitVector getStructInitialValue(int structSize,	boolean force4State) {
		boolean hasExtraPacked = packed.length > 2;
		boolean is4StateStruct = force4State || is4State();
		int[] newPacked = new int[2];
		// Keeps only the innermost two bounds, the struct's own range, dropping the outer array
		// dimensions.
		System.arraycopy(packed, hasExtraPacked ? packed.length - 2 : 0, newPacked, 0, 2);

		VlogBitVector result = new VlogBitVector__mask__structMemberInfo(sign, structSize - 1, 0, newPacked, is4State, false,
				memberInfoByName, null);

		for (java.util.Map.Entry<String, StructMemberContextInfo> entry : memberInfoByName.entrySet()) {
			String name = entry.getKey();
			StructMemberContextInfo info = entry.getValue();

			// Each member's default is written into the struct by name, one member per pass.
			DVTNumber structMemberUpdateValue = info.context.getContextNumber().getDefaultValue(is4StateStruct);
			// 1. create a bit vector with the correct size
			// 2. update its value in the struct
			result = (VlogBitVector) ((IDVTMemberSelectable) result).updateMemberSelects(
					new IHidEvaluator.NullHidEvaluator(), structMemberUpdateValue, Arrays.asList(new HidNameAndSelects(name)), null);
		}

		return result;
	}

	@Override
	public DVTNumber updateMemberSelects(IHidEvaluator evaluator, DVTNumber updateValue,
			List<HidNameAndSelects> nameSelects, IHidEvaluationGuardian guardian) {
		// Offsets are subtracted from left, which requires left not below right.
		if (left < right) {
			throw new UnsupportedOperationException("Packed structs bit vectors should have decreasing packed dimension!");
		}

		if (!(updateValue instanceof VlogBitVector)) {
			// Non-vector update values leave the struct unchanged.
			return this;
		}

		DVTNumber nextContext = this;
		int dimensionHigh = left;
		int dimensionLow = right;
		int extraPackedIndex = 0;

		for (int i=0; i<nameSelects.size(); i++) {
			HidNameAndSelects hidNameAndSelects = nameSelects.get(i);

			String name = hidNameAndSelects.name;
			boolean isNotStruct = false;

			if (name != null) {
				if (!(nextContext instanceof VlogBitVector)) {
					return this;
				}
				Map<String, StructMemberContextInfo> memberInfoByName = ((VlogBitVector) nextContext).getMemberInfoByName();
				if (memberInfoByName == null) {
					return this;
				}

				StructMemberContextInfo memberContextInfo = memberInfoByName.get(name);
				if ((memberContextInfo == null) || (memberContextInfo.context == null)) {
					// TODO: report warning
					if (i == 0) {
						continue;
					}
					return this;
				}

				// A union member starts at the union's top bit, so the range is not narrowed; the
				// context changes and the member's selects are applied.
				if (nextContext.isUnion()) {
					nextContext = memberContextInfo.context.getContextNumber();
					extraPackedIndex = 0;

					isNotStruct = !((VlogBitVector)nextContext).isStruct(true);
					if ((i != nameSelects.size() - 1) && isNotStruct) {
						continue;
					}
				} else {
					// ! for structs we assume that at this point all struct's members are packed bit vectors
					nextContext = memberContextInfo.context.getContextNumber();
					// Narrow to the member: with left 31, starting index 8 and member size 8, the
					// slice becomes [23:16].
					dimensionHigh -= memberContextInfo.startingIndex;
					dimensionLow = dimensionHigh - memberContextInfo.context.getSize() + 1;
					extraPackedIndex = 0;

					isNotStruct = !((VlogBitVector)nextContext).isStruct(true);
					// A scalar member in the middle of the path skips its selects; they apply at
					// the final element.
					if ((i != nameSelects.size() - 1) && isNotStruct) {
						// this is not the last computed select and the selected context is not a struct
						continue;
					}
				}
			}

			if (hidNameAndSelects.selects != null) {
				if (isNotStruct) {
					// error. You cannot select into a non-struct
					return this;
				}

				int[] extraPacked = ((VlogBitVector) nextContext).getArrayDimensions();
				if ((extraPacked == null) || (extraPacked.length == 0)) {
					return this;
				}
				for (XComputedSelect select : hidNameAndSelects.selects) {
					// Each select consumes the next pair of array bounds.
					int leftPacked = extraPacked[extraPackedIndex];
					int rightPacked = extraPacked[extraPackedIndex + 1];

					boolean isReversed = leftPacked < rightPacked;

					// when we have "96-0" number of elements will be (96-0)+1
					int sizeOfRemainingPartForEachElement = (Math.abs(dimensionLow - dimensionHigh) +1) / (Math.abs(rightPacked - leftPacked)+1);
					int select0IntValue = select.computedValues[0].intValue();
					int select1IntValue = (select.computedValues.length == 2) ? select.computedValues[1].intValue() : select0IntValue;
					// Selects are clamped to the array bounds, so out-of-range indexes hit the
					// nearest element.
					select0IntValue = isReversed ? Math.max(leftPacked, select0IntValue) : Math.min(leftPacked, select0IntValue);
					select1IntValue = isReversed ? Math.min(rightPacked, select1IntValue) : Math.max(rightPacked, select1IntValue);

					// number of bits to skip from each end of the range to reach the selected elements
					int skipHigh = Math.abs(select0IntValue - leftPacked) * sizeOfRemainingPartForEachElement;
					int skipLow = Math.abs(select1IntValue - rightPacked) * sizeOfRemainingPartForEachElement;
					dimensionHigh -= skipHigh;
					dimensionLow += skipLow;

					extraPackedIndex += 2;
				}
			}
		}

		// Only the narrowed slice is rewritten; the return value is the updated vector.
		return updateSlice(dimensionLow, dimensionHigh, (VlogBitVector) updateValue, 0, 0);
 	}

	@Override
	public DVTNumber updateSelects(DVTNumber updateValue, ListContainer<XComputedSelect> computedSelects) {
		List<HidNameAndSelects> namesAndSelects = new ArrayList<HidNameAndSelects>();
		for (XComputedSelect select : computedSelects) {
			if (select instanceof XNamedComputedSelect) {
				// A named select must resolve to a hierarchical id, otherwise the whole update is
				// undefined.
				if ((select.getSelectObject() != null) && (HidUtils.isHid(select.getSelectObject()))) {
					namesAndSelects.add(new HidNameAndSelects(((Hid)select.getSelectObject()).getName()));
				} else {
					// error
					return DVTNumber.UNDEFINED;
				}
			}
			else {
				// Index selects get a null name so the update walk treats them as selects on the
				// current context.
				namesAndSelects.add(new HidNameAndSelects(null,
						OptimizedUtils.listContainerCreate(Arrays.asList(select), true)));
			}
		}
		// No evaluator or guardian is passed, so the walk must not depend on either.
		return updateMemberSelects(null, updateValue, namesAndSelects, null);
	}

	@Override
	public DVTNumber getMemberSelect(IHid hidSelect, boolean evaluateForSize) {
		if (left < right) {
			throw new UnsupportedOperationException("Packed structs bit vectors should have decreasing packed dimension!");
		}

		Map<String, StructMemberContextInfo> membersInfo = getMemberInfoByName();
		if ((hidSelect == null) || (membersInfo == null) || (membersInfo.isEmpty()) ||
				(packed == null) || (packed.length == 0)) {
			return DVTNumber.UNDEFINED;
		}

		int dimensionHigh = left;
		int dimensionLow = right;
		String selectedName = hidSelect.getName();

		StructMemberContextInfo memberContextInfo = membersInfo.get(selectedName);
		if ((memberContextInfo == null) || (memberContextInfo.context == null)) {
			return DVTNumber.UNDEFINED;
		} else {
			if (isUnion) {
				// Every union member overlays the whole range.
				return memberContextInfo.context.transform(getRange(dimensionHigh, dimensionLow));
			} else {
				// Struct member spans from left minus its start down by its size; start 8, size 8,
				// left 31 gives [23:16].
				int lh = dimensionHigh - memberContextInfo.startingIndex;
				int rh = dimensionHigh - (memberContextInfo.startingIndex + memberContextInfo.context.getSize()) + 1;

				return memberContextInfo.context.transform(getRange(lh, rh));
			}
		}
	}
}
