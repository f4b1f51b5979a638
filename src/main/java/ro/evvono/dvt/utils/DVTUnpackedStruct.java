/*
 * Represents an unpacked struct or union value as a map from member names to values. A shared
 * context supplies each member's layout: its name, starting bit index and type context. A member
 * with no stored value is read as its context number's default value, so reads, equals and
 * hashCode treat an unset member like one set to its default. Casts to and from bit vectors go
 * through pack, which concatenates member bits in starting-index order, and unpack, which slices a
 * source vector back into members. Updates through member selects write into the value map, which
 * is created lazily.
 */
package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidNameAndSelects;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.optimized.collections.ListContainer;

public class DVTUnpackedStruct extends DVTNumber implements IDVTMemberSelectable {
	/**
	 * Holds the member layout, type and origin; copy() passes the same context object to the new
	 * struct, and nearly every method reads member info through it, so it must not be null.
	 */
	private UnpackedStructContext context;
	/**
	 * May be null, empty or partial; a member missing here falls back to its default value in
	 * reads, equals and hashCode.
	 */
	private Map<String, DVTNumber> membersByName;
	
	public DVTUnpackedStruct(UnpackedStructContext context, Map<String, DVTNumber> membersByName) {
		this.context = context;
		this.membersByName = membersByName;
	}
	
	public UnpackedStructContext getContext() {
		return context;
	}
	
	@Override
	public double doubleValue() {
		// FIXME: should we throw a runtime exception?
		return 0;
	}

	@Override
	public BigInteger bigIntegerValue() {
		return BigInteger.ZERO;
	}

	/**
	 * A cast from a bit vector unpacks the bits into this struct's layout. A cast from an unpacked
	 * array or struct first packs the source to bits and then unpacks them. A struct passed
	 * without a cast is returned unchanged. Everything else, including a bit vector without a
	 * cast, yields UNDEFINED.
	 */
	@Override
	public DVTNumber from(DVTNumber number, boolean isCast) {
		if (isCast && number instanceof VlogBitVector) {
			DVTNumber undef = unpack(this, number);
			return undef;
		}
		if(isCast && number instanceof DVTUnpackedArray) {
			return unpack(this, pack(number));
		}
		if (number instanceof DVTUnpackedStruct) {
			if (isCast)
				return unpack(this, pack(number));
			else
				return number;
		}
		return DVTNumber.UNDEFINED;
	}

	@Override
	public boolean isUnion() {
		return context.isUnion();
	}

	/**
	 * Decided by the kind of the context's member-info map: a TreeMap marks VHDL, and the value
	 * maps built here for VHDL then use case-insensitive name order.
	 */
	public boolean isVhdl() {
		return getMembersInfoByName() instanceof TreeMap;
	}

	/**
	 * With no stored values the context's size is used. Otherwise member sizes are summed for a
	 * struct and maxed for a union. Example: members of 8 and 16 bits give 24 for a struct and 16
	 * for a union. A member without a context gives -1.
	 */
	@Override
	public int getSize() {
		if (membersByName == null || membersByName.isEmpty()) {
			return context.getSize();
		}
		int size = 0;
		for (StructMemberContextInfo contextInfo : getMembersInfoByName().values()) {
			if (contextInfo.context == null) {
				return -1;
			}
			DVTNumber contextNumber = getMemberByName(contextInfo.name, false);
			if (contextNumber == null) {
				return -1;
			}
			int memberSize = contextNumber.getSize();
			// The first negative member size becomes the result, so an unknown width propagates
			// instead of being added.
			if (memberSize < 0) {
				size = memberSize;
				break;
			}
			if (!isUnion()) {
				size += memberSize;
			} else {
				size = Math.max(size, memberSize);
			}
		}
		return size;
	}

	/**
	 * Each member is shifted in at the low end after the accumulated bits move left by its width,
	 * so the first member in map order ends in the most significant bits. Example: a=2'b10 then
	 * b=3'b011 gives 10, then 10000 | 011 = 10011. Members whose bit vector is null add no bits.
	 */
	@Override
	public VlogBitVector toBitVector() {
		DVTNumber result = VlogBitVector.BIT_ZERO;
		int nofBits = 0;
		for (Entry<String, StructMemberContextInfo> entry : getMembersInfoByName().entrySet()) {
			DVTNumber memberByName = getMemberByName(entry.getKey(), false);
			VlogBitVector memberBitVector = memberByName.toBitVector();
			if (memberBitVector == null) {
				continue;
			}
			result = shiftLeft(result, memberBitVector.getSize(), nofBits + memberBitVector.getSize());
			result = DVTNumber.or(result, memberBitVector);
			nofBits += memberBitVector.getSize();
		}
		return (VlogBitVector) result;
	}

	/**
	 * Produces "[name:value,...]" over every member named in the context, printing unset members
	 * with their default values; only the last comma is removed.
	 */
	@Override
	public String toString(int radix, boolean useCharLimit, boolean useLowerCaseMaskType) {
		if (membersByName == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder("[");
		for (Entry<String, StructMemberContextInfo> entry : getMembersInfoByName().entrySet()) {
			sb.append(entry.getKey()).append(':').append(getMemberByName(entry.getKey(), false).toString(radix, useCharLimit, useLowerCaseMaskType)).append(",");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.append("]").toString();
	}

	/**
	 * Same bracketed layout as toString, but each member is rendered by its own print with the
	 * same formatting arguments.
	 */
	@Override
	public String print(int radix, boolean stripLeadingZeroes, int width,
					    boolean useLowerCaseMaskType, boolean structAssignPattern) {
		if (membersByName == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder("[");
		for (Entry<String, StructMemberContextInfo> entry : getMembersInfoByName().entrySet()) {
			sb.append(entry.getKey()).append(':').
			   append(getMemberByName(entry.getKey(), false).
					   print(radix, stripLeadingZeroes, width, useLowerCaseMaskType, structAssignPattern)).
			   append(",");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.append("]").toString();
	}

	@Override
	public String toNiceString(BitVectorContext context, int radix, boolean useCharLimit, boolean useLowerCaseMaskType) {
		if (membersByName == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder("[");
		
		// Member names and member contexts come from the given context's struct when it is one,
		// otherwise from this struct; each value is then printed with its own member context.
		Map<String, StructMemberContextInfo> contextByName =
				context != null && context.getContextNumber() instanceof DVTUnpackedStruct ?
						((DVTUnpackedStruct)context.getContextNumber()).getMembersInfoByName() : getMembersInfoByName();
		// Without member info there is nothing to lay out, so a fixed "N/A" is returned instead of
		// empty brackets.
		if(contextByName == null || contextByName.isEmpty()) {
			return "N/A";
		}
		for (Entry<String, StructMemberContextInfo> entry : contextByName.entrySet()) {
			// The limit is checked before each member is appended, so the text can exceed 8100
			// characters by one member's rendering before it is cut with "...]".
			if (useCharLimit && sb.length() > 8100) {
				sb.append("...]");
				return sb.toString();
			}
			StructMemberContextInfo structMemberContextInfo = entry.getValue();
			if(structMemberContextInfo == null) {
				// TODO error?
				return "";
			}
			sb.append(entry.getKey()).
			   append(":").
			   append(getMemberByName(entry.getKey(), false).
			   toNiceString(structMemberContextInfo.context,
					   						  radix,
					   						  useCharLimit,
					   						  useLowerCaseMaskType)).
					   						  append(",");
		}
		// Needs more than just "[" before removing a character, so the opening bracket is never
		// deleted.
		if (sb.length() > 1) {
			sb.deleteCharAt(sb.length() - 1);
		}
		
		return sb.append("]").toString();
	}

	/**
	 * Succeeds only when startPos falls exactly on a stored member's boundary and the size fits
	 * inside that member. Offsets are accumulated from stored values in map order. Example: with
	 * members of 8 and 16 bits, (8,16) returns the second member itself, (8,4) returns its bits
	 * from getBitSelect(0,4), and (4,4) returns null because the offset jumps from 0 to 8.
	 */
	@Override
	public DVTNumber getBitSelect(int startPos, int size) {
		int myBitSize = getSize();
		if (startPos < 0 || startPos + size - 1 >= myBitSize) {
			return null;
		}
		if (membersByName == null || membersByName.isEmpty()) {
			return null;
		}
		int counter = 0;
		for (DVTNumber number : membersByName.values()) {
			if (counter == startPos) {
				if (size > number.getSize()) {
					return null;
				}
				if (size == number.getSize()) {
					return number;
				} else {
					return number.getBitSelect(0, size);
				}
			} else if (counter > startPos) {
				return null;
			}
			counter += number.getSize();
		}
		
		return null;
	}

	/**
	 * Reading for size passes update=false, so a missing member's default is returned without
	 * being stored; a normal read stores the default in the value map.
	 */
	@Override
	public DVTNumber getMemberSelect(IHid hidSelect, boolean evaluateForSize) {
        if (hidSelect == null) {
            return DVTNumber.UNDEFINED;
        }
        String selectedName = hidSelect.getName();
		return getMemberByName(selectedName, !evaluateForSize);
	}

	/**
	 * The context is consulted first: an unknown name, or a member without a context or context
	 * number, yields UNDEFINED even if a value is stored. Otherwise the stored value is returned,
	 * or else a fresh default. With update set, that default is also stored, so later reads return
	 * the same object.
	 */
	private DVTNumber getMemberByName(String selectedName, boolean update) {
		// first get the member context
		StructMemberContextInfo contextInfo = getMembersInfoByName().get(selectedName);
		if (contextInfo == null || contextInfo.context == null) {
			return DVTNumber.UNDEFINED;
		}
		DVTNumber contextNumber = contextInfo.context.getContextNumber();
		if(contextNumber == null) {
			return DVTNumber.UNDEFINED;
		}
		if (membersByName == null || membersByName.isEmpty()) {
        	DVTNumber initializeDefaultValue = contextNumber.getDefaultValue(false);
        	if(update) {
        		updateName(selectedName, initializeDefaultValue);
        	}
        	return initializeDefaultValue;
		} 
		
		DVTNumber result = membersByName.get(selectedName);
		if (result != null) {
			return result;
		} else {
        	DVTNumber initializeDefaultValue = contextNumber.getDefaultValue(false);
        	if(update) {
        		updateName(selectedName, initializeDefaultValue);
        	}
        	return initializeDefaultValue;
		}
	}

	@Override
	public int getSizeIgnoreDimensions() {
		return getSize();
	}

	@Override
	public boolean equals(Object obj) {	
		if (this == obj)
			return true;
		if (!(obj instanceof DVTUnpackedStruct))
			return false;
	
		DVTUnpackedStruct other = (DVTUnpackedStruct) obj;
		// A null value map makes this equal only to another struct whose map is also null,
		// whatever its members; otherwise member info is compared position by position in
		// iteration order.
		if(membersByName != null) {
			/* the lhs member names always gets all the names from the context
			 * - even if one name has no associated value it must consider the default value
			 * and compare it with the rhs. */
			Set<Entry<String, StructMemberContextInfo>> thisEntries = getMembersInfoByName().entrySet();
			Set<Entry<String, StructMemberContextInfo>> otherEntries = other.getMembersInfoByName().entrySet();
			int thisEntriesSize = thisEntries.size();
			int otherEntriesSize = otherEntries.size();
			if(thisEntriesSize != otherEntriesSize) {
				return false;
			}
			if(thisEntriesSize == 0 && otherEntriesSize == 0) {
				return true;
			}
			
			/* iterate through both member sets */
			Iterator<Entry<String, StructMemberContextInfo>> thisIterator = thisEntries.iterator();
			Iterator<Entry<String, StructMemberContextInfo>> otherIterator = otherEntries.iterator();
			while(thisIterator.hasNext()) {
				Entry<String, StructMemberContextInfo> thisEntry = thisIterator.next();
				Entry<String, StructMemberContextInfo> otherEntry = otherIterator.next();
				/* the names should be the same */
				if(!thisEntry.getKey().equals(otherEntry.getKey())) {
					return false;
				}
				DVTNumber thisNumber = membersByName.get(thisEntry.getKey());
				DVTNumber otherNumber = other.membersByName != null ?
						other.membersByName.get(otherEntry.getKey()): null;
				// Two unset members count as equal without building their defaults.
				if(thisNumber == null && otherNumber == null) {
					/* both null, it's ok */
					continue;
				}
				/* one of the members has no value: use its default value */
				if(thisNumber == null) {
					StructMemberContextInfo memberInfo = thisEntry.getValue();
					if(memberInfo.context != null && memberInfo.context.getContextNumber() != null) {
						thisNumber = memberInfo.context.getContextNumber().getDefaultValue(false);
					} else {
						thisNumber = DVTNumber.UNDEFINED;
					}
				}
				if(otherNumber == null) {
					StructMemberContextInfo memberInfo = otherEntry.getValue();
					if(memberInfo.context != null && memberInfo.context.getContextNumber() != null) {
						otherNumber = memberInfo.context.getContextNumber().getDefaultValue(false);
					} else {
						otherNumber = DVTNumber.UNDEFINED;
					}
				}
				if(!thisNumber.equals(otherNumber)) {
					return false;
				}
			}
			return true;
		} else {
			if(other.membersByName != null) {
				return false;
			}
			return true;
		}	
	}
	
	@Override
	public boolean internalEquals(Object obj) {	
		if (!(obj instanceof DVTUnpackedStruct))
			return false;
	
		DVTUnpackedStruct other = (DVTUnpackedStruct) obj;
		if(membersByName != null) {
			/* the lhs member names always gets all the names from the context;
			 * here every member must have an associated value on both sides. */
			Set<Entry<String, StructMemberContextInfo>> thisEntries = getMembersInfoByName().entrySet();
			Set<Entry<String, StructMemberContextInfo>> otherEntries = other.getMembersInfoByName().entrySet();
			int thisEntriesSize = thisEntries.size();
			int otherEntriesSize = otherEntries.size();
			if(thisEntriesSize != otherEntriesSize) {
				return false;
			}
			if(thisEntriesSize == 0 && otherEntriesSize == 0) {
				return true;
			}
			
			/* iterate through both member sets */
			Iterator<Entry<String, StructMemberContextInfo>> thisIterator = thisEntries.iterator();
			Iterator<Entry<String, StructMemberContextInfo>> otherIterator = otherEntries.iterator();
			while(thisIterator.hasNext()) {
				Entry<String, StructMemberContextInfo> thisEntry = thisIterator.next();
				Entry<String, StructMemberContextInfo> otherEntry = otherIterator.next();
				/* the names should be exactly the same */
				if(!thisEntry.getKey().equals(otherEntry.getKey())) {
					return false;
				}
				DVTNumber thisNumber = membersByName.get(thisEntry.getKey());
				DVTNumber otherNumber = other.membersByName != null ?
						other.membersByName.get(otherEntry.getKey()): null;
				/* one of the members is null */
				if(thisNumber == null || otherNumber == null) {
					return false;
				}
				if(!thisNumber.internalEquals(otherNumber)) {
					return false;
				}
			}
			return true;
		} else {
			if(other.membersByName != null) {
				return false;
			}
			return true;
		}	
	}

	/**
	 * Substitutes defaults for unset members exactly as equals does, so structs that compare equal
	 * get the same hash; each member mixes its name hash XOR its value hash into a 31-based
	 * running product. With no member info the result is 31.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		Set<Entry<String, StructMemberContextInfo>> thisEntries = getMembersInfoByName().entrySet();
		if(thisEntries == null || thisEntries.isEmpty()) {
			return 31 * result;
		}
		/* members without a set value use their default value,
		 * to be consistent with the equals() method */
		for(Entry<String, StructMemberContextInfo> entry : thisEntries) {
			String memberName = entry.getKey();
			DVTNumber value = membersByName != null ? membersByName.get(memberName) : null;
			if(value == null) {
				StructMemberContextInfo memberInfo = entry.getValue();
				if(memberInfo.context != null && memberInfo.context.getContextNumber() != null) {
					value = memberInfo.context.getContextNumber().getDefaultValue(false);
				} else {
					value = DVTNumber.UNDEFINED;
				}
			}
			result = 31 * result + (memberName.hashCode() ^ value.hashCode());
		}
		return result;
	}

	@Override
	public String toString() {
		return toString(10, false, false);
	}
	
	/**
	 * Orders the members info by their starting index in bits and returns the list.
	 * 
	 * @return
	 * 	A list containing the context info used by this object, ordered by their starting 
	 *  index in bits.
	 */
	public List<StructMemberContextInfo> getMembersInfoOrdered() {
		List<StructMemberContextInfo> result = new ArrayList<StructMemberContextInfo>();
		result.addAll(getMembersInfoByName().values());
		// List.sort is stable, so members with the same starting index keep the member-info map's
		// order.
		result.sort((o1, o2) -> o1.startingIndex - o2.startingIndex);
		
		return result;
	}
	
	public Map<String, StructMemberContextInfo> getMembersInfoByName() {
		return context.getMembersInfo();
	}

	@Override
	public DVTNumber copy() {
		// The copy shares this struct's context but gets its own value map with copied values,
		// so later updates through one object are not seen by the other.
		Map<String, DVTNumber> membersCopy = null;
		if (membersByName != null) {
			membersCopy = isVhdl() ? new TreeMap<String, DVTNumber>
				(String.CASE_INSENSITIVE_ORDER) : new LinkedHashMap<String, DVTNumber>();
			for (Entry<String, DVTNumber> entry : membersByName.entrySet()) {
				membersCopy.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().copy());
			}
		}
		DVTUnpackedStruct result = new DVTUnpackedStruct(context, membersCopy);
		// The copy keeps this object's uniqueId.
		result.uniqueId = uniqueId;
		return result;
	}

	@Override
	public DVTNumber updateMemberSelects(IHidEvaluator evaluator, DVTNumber updateValue,
			List<HidNameAndSelects> nameSelects, IHidEvaluationGuardian guardian) {
		/* if nothing to set, return */
        if (updateValue == null || getMembersInfoByName() == null) {
            return this;
        }

        if(nameSelects.isEmpty()) {
        	return this;
        }
        /* get the name */
        HidNameAndSelects hidNameAndSelects = nameSelects.get(0);
        String name = hidNameAndSelects.name;
        StructMemberContextInfo memberContextInfo = getMembersInfoByName().get(name);
		/* if the first name is not a member of this struct, skip it
		 * and look up the next name instead.
		 */
        if(memberContextInfo == null || memberContextInfo.context == null) {
			hidNameAndSelects = nameSelects.get(1);
			nameSelects = nameSelects.subList(1, nameSelects.size());
			name = hidNameAndSelects.name;
			memberContextInfo = getMembersInfoByName().get(name);
        }
        
        if(memberContextInfo == null || memberContextInfo.context == null) {
        	return this;
        }
		// Read with update=false; an unset member yields a fresh default, which only enters the
		// map through the updateName calls below.
		DVTNumber member = getMemberByName(name, false);
		if(hidNameAndSelects.selects != null && member instanceof IDVTRangeSelectable) {
			ListContainer<XComputedSelect> selectsContainer = hidNameAndSelects.selects;
			// Only the last name with range selects: the selected bits or elements of the member
			// are replaced by updateValue, and the rebuilt member is stored.
			if(nameSelects.size() == 1) {
				updateName(name, 
						((IDVTRangeSelectable)member).updateSelects(updateValue, selectsContainer));
			} else {
				// compute the range select of the member before updating the nested members
				DVTNumber rangeSelect = member;
				for(XComputedSelect select : selectsContainer) {
					if(select == null || select.computedValues == null) {
						return this;
					}
					if(rangeSelect instanceof IDVTRangeSelectable) {
						rangeSelect = ((IDVTRangeSelectable)rangeSelect).getRangeSelect(select, false, LanguageKind.VLOG);
					} else {
						// A select that cannot be narrowed further aborts with UNDEFINED rather
						// than this struct.
						return UNDEFINED;
					}
				}
				// If the selected element has no members, nothing is written.
				if(rangeSelect instanceof IDVTMemberSelectable) {
					DVTNumber updatedRangeSelect = ((IDVTMemberSelectable)rangeSelect).updateMemberSelects(evaluator, updateValue,
							nameSelects.subList(1, nameSelects.size()), guardian);
					updateName(name,
							((IDVTRangeSelectable)member).updateSelects(updatedRangeSelect, selectsContainer));
				}
			}
	        return this;
		}
		
        // The last name replaces the member outright; a longer path recurses into the member and
        // stores whatever it returns. A member that has no members is left unchanged.
        if(nameSelects.size() == 1) {
        	updateName(name, updateValue);
        } else if(member instanceof IDVTMemberSelectable) {
			updateName(name, ((IDVTMemberSelectable)member).updateMemberSelects(evaluator, updateValue,
					nameSelects.subList(1, nameSelects.size()), guardian));
		}
        return this;
	}

	/**
	 * An empty map is also replaced by a new one, so a caller still holding the old map from
	 * getMembersByName does not see this or later updates.
	 */
	private void updateName(String name, DVTNumber value) {
		if(membersByName == null || membersByName.isEmpty()) {
			membersByName = isVhdl() ? new TreeMap<String, DVTNumber>
				(String.CASE_INSENSITIVE_ORDER) : new LinkedHashMap<String, DVTNumber>();
		}
		membersByName.put(name, value);
	}

	@Override
	public DVTNumber getDefaultValue(boolean force4State) {
		Map<String, StructMemberContextInfo> newContextInfo = isVhdl() ? new TreeMap<String, StructMemberContextInfo>
			(String.CASE_INSENSITIVE_ORDER) : new LinkedHashMap<String, StructMemberContextInfo>();
		Map<String, StructMemberContextInfo> membersInfoByName = getMembersInfoByName();
		for(Entry<String, StructMemberContextInfo> entry : membersInfoByName.entrySet()) {
			StructMemberContextInfo value = entry.getValue();
			StructMemberContextInfo newValue = new StructMemberContextInfo(value.startingIndex,
					entry.getKey(), value.context);
			newContextInfo.put(entry.getKey(), newValue);
		}
		
		UnpackedStructContext newContext = new UnpackedStructContext(null, (IRfCompositeTypeElement)context.getContextType(), newContextInfo, context.getOrigin());
		return new DVTUnpackedStruct(newContext,
				isVhdl() ? new TreeMap<String, DVTNumber>(String.CASE_INSENSITIVE_ORDER) : new LinkedHashMap<String, DVTNumber>());
	}

	@Override
	protected int pack(DVTNumber[] result, int size) {
		for (StructMemberContextInfo memberInfo : getMembersInfoOrdered()) {
			// FIXME, check member name case
			DVTNumber value = membersByName.get(memberInfo.name);
			if (value == null) {
				size = -1;
				break;
			}
			if (value instanceof VlogBitVector) {
				DVTNumber tempResult = result[0];
				int valueSize = value.getSize();
				if (valueSize < 0) {
					result[0] = DVTNumber.UNDEFINED;
					return -1;
				}
				// concatenate the bit vectors
				result[0] = DVTNumber.concatenate(tempResult, value);
				size += valueSize;
			} else {
				size = value.pack(result, size);
				if (size == -1) {
					break;
				}
			}
		}
		return size;
	}

	@Override
	protected int unpack(VlogBitVector source, int startOffset) {
		if (membersByName == null || membersByName.isEmpty()) {
			membersByName = isVhdl() ? new TreeMap<String, DVTNumber>
			(String.CASE_INSENSITIVE_ORDER) : new LinkedHashMap<String, DVTNumber>();
		}
		for (StructMemberContextInfo memberInfo : getMembersInfoOrdered()) {
			// FIXME, check member name case
			if (memberInfo.context == null) {
				continue;
			}
			DVTNumber member = memberInfo.context.getContextNumber();
			if (member instanceof VlogBitVector) {
				int memberSize = member.getSize();
				if (memberSize < 0) {
					return -1;
				}
				// The offset moves before the bounds check, so the member's range starts at
				// startOffset - memberSize.
				startOffset += memberSize;
				if (startOffset > source.getSize()) {
					return -1;
				}
				membersByName.put(
						memberInfo.name, member.from(source.getRangeAbsolute(startOffset - memberSize, memberSize), false));
			} else {
				if (member == null) {
					continue;
				}
				// A member that is not a bit vector unpacks into a fresh default rather than into
				// the context's shared number.
				member = member.getDefaultValue(false);
				startOffset = member.unpack(source, startOffset);
				// A negative offset from a nested member stops the loop and is returned, and
				// members stored before it keep their new values.
				if (startOffset < 0) {
					break;
				}
				membersByName.put(memberInfo.name, member);
			}
		}
		return startOffset;
	}

	/**
	 * Returns the live map, which may be null and holds only members that were set.
	 */
	public Map<String, DVTNumber> getMembersByName() {
		return membersByName;
	}
	
	@Override
	public boolean isStruct(boolean isStructOrUnion) {
		if (isUnion() && !isStructOrUnion) {
			// a union counts as a struct only when unions are accepted too
			return false;
		}
		return true;
	}
	
}
