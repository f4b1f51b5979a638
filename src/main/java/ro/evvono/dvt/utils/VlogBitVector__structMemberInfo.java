package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XNamedComputedSelect;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidNameAndSelects;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.optimized.collections.ListContainer;

/**
 * This class is used for selecting members from a <code>struct/union</code> bit vector
 * value.
 *
 */
public class VlogBitVector__structMemberInfo extends VlogBitVector implements IDVTMemberSelectable {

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
	private final boolean isUnion;


	/**
	 * Creates a bit vector instance for the specified struct member info.
	 */
	public VlogBitVector__structMemberInfo(boolean signed, int left, int right, int[] packed, boolean is4State,
			boolean isUnion, Map<String, StructMemberContextInfo> memberInfoByName) {
		// The member map is kept as given, not copied.
		super(signed, left, right, packed, is4State);
		this.memberInfoByName = memberInfoByName;
		this.isUnion = isUnion;
	}

	/**
	 * Creates a bit vector instance for the specified struct member info.
	 * This constructor should be used when the final number has to be known at creation time.
	 */
	public VlogBitVector__structMemberInfo(boolean signed, int left, int right, int[] packed, boolean is4State,
			boolean isUnion, Map<String, StructMemberContextInfo> memberInfoByName, BigInteger number) {
		// Use this form when the number must be set at creation.
		super(signed, left, right, packed, is4State, number);
		this.memberInfoByName = memberInfoByName;
		this.isUnion = isUnion;
	}

	@Override
	public ElementPath getInstancePath() {
		// Overrides only to delegate; behavior is the parent's.
		return super.getInstancePath();
	}

	@Override
	public boolean is4State() {
		// the 4-state status is derived only from the members
		// -> check the members' 4State status
		for (java.util.Map.Entry<String, StructMemberContextInfo> entry : memberInfoByName.entrySet()) {
			if ((entry.getValue().context != null) && (entry.getValue().context.getContextNumber() != null)) {
				if (entry.getValue().context.getContextNumber().is4State()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isStruct(boolean isStructOrUnion) {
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
		// The cache holds only positive sizes; zero is recomputed each call.
		if (structSize <= 0) {
			if (packed.length == 2) {
				structSize = getSize();
			} else {
				structSize = 0;
				// -> can be recursive function
				for (java.util.Map.Entry<String, StructMemberContextInfo> entry : memberInfoByName.entrySet()) {
					// Throws when a member lacks a context or context number.
					int memberSize = entry.getValue().context.getContextNumber().getSize();
					structSize = isUnion ? Math.max(structSize, memberSize) : structSize + memberSize;
				}
			}
		}
		return structSize;
	}

	@Override
	public DVTNumber getDefaultValue(boolean force4State) {
		// Offsets run down from left, so an ascending range is rejected.
		if (left < right) {
			throw new UnsupportedOperationException("Packed structs bit vectors should have decreasing packed dimension!");
		}
		int structSize = getSizeIgnoreDimensions();
		// force4State is passed through here, so a caller can force 4-state members.
		VlogBitVector structInitialValue = getStructInitialValue(structSize, force4State);
		if (packed.length == 2) {
			return structInitialValue;
		} else {
			// Outer packed dimensions replicate the single struct value into an array.
			return VlogBitVector.createArrayFromStructValue(this, structInitialValue, structSize);
		}
	}

	private VlogBitVector getStructInitialValue(int structSize,	boolean force4State) {
		boolean hasExtraPacked = packed.length > 2;
		boolean is4StateStruct = force4State || is4State();
		int[] newPacked = new int[2];
		// Keeps only the innermost pair, the struct's own bounds.
		System.arraycopy(packed, hasExtraPacked ? packed.length - 2 : 0, newPacked, 0, 2);

		VlogBitVector result = new VlogBitVector__structMemberInfo(sign, structSize - 1, 0, newPacked, is4StateStruct, false,
				memberInfoByName);

		for (java.util.Map.Entry<String, StructMemberContextInfo> entry : memberInfoByName.entrySet()) {
			String name = entry.getKey();
			StructMemberContextInfo info = entry.getValue();

			// Members get their defaults one by one through a named update.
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
		if (left < right) {
			throw new UnsupportedOperationException("Packed structs bit vectors should have decreasing packed dimension!");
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

				if (nextContext.isUnion()) {
					// For a union the top moves by the member's start while the low bound stays,
					// then the member's selects are applied.
					dimensionHigh -= memberContextInfo.startingIndex;
					nextContext = memberContextInfo.context.getContextNumber();
					extraPackedIndex = 0;

					isNotStruct = !((VlogBitVector)nextContext).isStruct(true);
					if ((i != nameSelects.size() - 1) && isNotStruct) {
						continue;
					}
				} else {
					// ! for structs we assume that at this point all struct's members are packed bit vectors
					nextContext = memberContextInfo.context.getContextNumber();
					dimensionHigh -= memberContextInfo.startingIndex;
					// Start 8 and size 8 with top 31 narrow the slice to [23:16].
					dimensionLow = dimensionHigh - memberContextInfo.context.getSize() + 1;
					extraPackedIndex = 0;

					isNotStruct = !((VlogBitVector)nextContext).isStruct(true);
					// A scalar member before the last name defers its selects to the end.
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
					// Each select consumes the next bound pair of the array dimensions.
					int leftPacked = extraPacked[extraPackedIndex];
					int rightPacked = extraPacked[extraPackedIndex + 1];

					boolean isReversed = leftPacked < rightPacked;

					// when we have "96-0" number of elements will be (96-0)+1
					int sizeOfRemainingPartForEachElement = (Math.abs(dimensionLow - dimensionHigh) +1) / (Math.abs(rightPacked - leftPacked)+1);
					int select0IntValue = select.computedValues[0].intValue();
					int select1IntValue = (select.computedValues.length == 2) ? select.computedValues[1].intValue() : select0IntValue;
					// Indexes outside the array are clamped to its nearest bound.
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

		// Unlike the masked variant, the update value is cast without a type check and must be a
		// bit vector.
		return updateSlice(dimensionLow, dimensionHigh, (VlogBitVector) updateValue, 0, 0);
 	}

	@Override
	public DVTNumber updateSelects(DVTNumber updateValue, ListContainer<XComputedSelect> computedSelects) {
		List<HidNameAndSelects> namesAndSelects = new ArrayList<HidNameAndSelects>();
		for (XComputedSelect select : computedSelects) {
			if (select instanceof XNamedComputedSelect) {
				// Named selects that are not hierarchical ids make the result undefined.
				if ((select.getSelectObject() != null) && (HidUtils.isHid(select.getSelectObject()))) {
					namesAndSelects.add(new HidNameAndSelects(((Hid)select.getSelectObject()).getName()));
				} else {
					// error
					return DVTNumber.UNDEFINED;
				}
			}
			else {
				// Index selects carry a null name and act on the current context.
				namesAndSelects.add(new HidNameAndSelects(null,
						OptimizedUtils.listContainerCreate(Arrays.asList(select), true)));
			}
		}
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
				// Union members always overlay the full range.
				return memberContextInfo.context.transform(getRange(dimensionHigh, dimensionLow));
			} else {
				// Start 8, size 8, left 31 give the range [23:16].
				int lh = dimensionHigh - memberContextInfo.startingIndex;
				int rh = dimensionHigh - (memberContextInfo.startingIndex + memberContextInfo.context.getSize()) + 1;

				return memberContextInfo.context.transform(getRange(lh, rh));
			}
		}
	}
}
