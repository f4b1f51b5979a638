package ro.evvono.dvt.utils;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.startup.core.DVTLogger;

public class VlogBitVector extends DVTNumber implements IDVTRangeSelectable {
	private static final BigInteger[] TWO_POW_NEG;
	private static final BigInteger[] TWO_POW_MASK;

	public static final VlogBitVector ZERO;

	public static final VlogBitVector BIT_ZERO;
	public static final VlogBitVector BIT_ONE;
	public static final VlogBitVector BIT_X;
	public static final VlogBitVector BIT_UNKNOWN;

	public static final VlogBitVector EMPTY_STRING_CHARACTER;

	protected final boolean is4State;
	protected final boolean sign;
	protected final int left;
	protected final int right;
	protected int[] packed;
	private BigInteger number;

	/*
	 * Returns -(2^exponent); exponents below 1024 are served from the cached table.
	 */
	public static BigInteger getPowerOfTwoNegate(int exponent) {
		// Exponents at or below zero all map to table entry 0. Those of 1024 and above are
		// computed on every call.
		if (exponent <= 0) {
			return TWO_POW_NEG[0];
		}
		if (exponent < 1024) {
			return TWO_POW_NEG[exponent];
		}
		return BigInteger.ONE.shiftLeft(exponent).negate();
	}

	/*
	 * Returns 2^exponent - 1; exponents below 1024 are served from the cached table.
	 */
	public static BigInteger getPowerOfTwoMask(int exponent) {
		// Exponents at or below zero all map to table entry 0. Those of 1024 and above are
		// computed on every call.
		if (exponent <= 0) {
			return TWO_POW_MASK[0];
		}
		if (exponent < 1024) {
			return TWO_POW_MASK[exponent];
		}
		return BigInteger.ONE.shiftLeft(exponent).subtract(BigInteger.ONE);
	}

	@Override
	public boolean isStruct(boolean isStructOrUnion) {
		return false;
	}

	@Override
	public boolean isUnion() {
		return false;
	}

	public int getLeft() {
		return this.left;
	}

	public boolean isBigEndian() {
		// Equal bounds count as not big-endian.
		if (getLeft() > getRight()) {
			return true;
		}
		return false;
	}

	public int getRight() {
		return this.right;
	}

	/*
	 * Plain vectors have no struct members.
	 */
	public Map<String, StructMemberContextInfo> getMemberInfoByName() {
		return null;
	}

	@Override
	public int[] getPacked() {
		// Lazily defaults to one dimension spanning the whole size and stores it in the field.
		return packed == null ? packed = getIntPair(getSize() - 1, 0) : packed;
	}

	@Override
	public int[] getFirstDimension() {
		// Unlike getPacked, this does not cache the default pair. An empty packed array means no
		// dimension and yields null.
		return packed == null ? getIntPair(getSize() - 1, 0)
				: packed.length == 0 ? null : getIntPair(packed[0], packed[1]);
	}

	@Override
	public int getArraySize() {
		return getFirstDimensionSize();
	}

	public int getFirstDimensionSize() {
		int[] dim = getFirstDimension();
		// Returns -1 when there is no dimension. A pair {7,0} gives 8.
		return dim == null ? -1 : Math.abs(dim[0] - dim[1]) + 1;
	}

	@Override
	public int getElementSize() {
		// The total size divided by the first dimension's width. Size 32 with packed {3,0,7,0}
		// gives 32/4 = 8. Without packed dimensions an element is one bit.
		return packed == null ? 1 : getSize()
				/ (packed == null ? 1 : (packed.length == 0 ? 1 : Math.abs(packed[1] - packed[0]) + 1));
	}

	@Override
	public DVTNumber getElementType() {
		return decreaseDimension();
	}

	public VlogBitVector decreaseDimension() {
		if (packed == null) {
			packed = getIntPair(getSize() - 1, 0);
		}
		if (packed.length == 0) {
			return null;
		}
		if (packed.length == 2) {
			// With one dimension left, the element is a one-bit [0:0] vector holding zero.
			return create(sign, 0, 0, getIntPair(0, 0), is4State, false, BigInteger.ZERO);
		}
		int[] newDimension = Arrays.copyOfRange(packed, 2, packed.length);
		// The first dimension pair is dropped and the size is divided by its width. For example,
		// size 32 with packed {3,0,7,0} gives dimension {7,0} and size 8, i.e. range [7:0]. The
		// value and masks are carried over unchanged.
		int newSize = (getSize() / (Math.abs(packed[1] - packed[0]) + 1));

		return create(hasSign(), newSize - 1, 0, newDimension, is4State(), isString(),
				isUnion(), false, getMemberInfoByName(), getMasks(), getNumber() );
	}

	/*
	 * Returns the struct members sorted by their starting index.
	 */
	public List<StructMemberContextInfo> getMembersInfoOrdered() {
		// isStruct is false here, so for this class the result is the empty list.
		if (!isStruct(true)) {
			return Collections.EMPTY_LIST;
		}
		List<StructMemberContextInfo> ret = new ArrayList<>();
		ret.addAll(getMemberInfoByName().values());
		ret.sort((o1, o2) -> ((o1).startingIndex - o2.startingIndex));
		return ret;
	}

	/*
	 * Removes all zero bytes from the number and creates a new bit vector sized to the remaining bytes,
	 * 8 bits per character.
	 */
	public VlogBitVector toVlogStringCompatibleBitVector() {
		if (isUnknown()) {
			return this;
		}
		// toByteArray is big-endian two's complement, so it may carry a leading zero sign byte.
		// Every zero byte is dropped, including embedded ones: bytes 41 00 42 become 41 42, giving
		// len 2 and 16 bits.
		byte[] byteVal = getNumber().toByteArray();

		byte[] lo = new byte[byteVal.length];
		int len = 0;
		for (byte c : byteVal) {
			if (c != 0) {
				lo[len++] = c;
			}
		}

		// An all-zero value has no characters left and maps to the shared empty-string constant.
		if (len == 0) {
			return EMPTY_STRING_CHARACTER;
		}

		byteVal = Arrays.copyOfRange(lo, 0, len);

		// The range is built as [0:len*8-1], low index on the left.
		return create(hasSign(), 0, len * 8 - 1, null, is4State(), isString(), new BigInteger(byteVal));
	}

	/**
	 * Creates a new VlogBitVector that is like the current one, but with no secondary masks.
	 * 
	 * (If the bitvector did not have masks, the current object will be returned.)
	 */
	public VlogBitVector createNoMaskEquivalent() {
		// Only the mask subclass carries masks, and recreating it without a mask argument drops
		// them.
		if (this instanceof VlogBitVector__mask) {
			return create(sign, getLeft(), getRight(), packed, is4State, isString(), getNumber());
		}
		return this;
	}

	/**
	 * Creates a string bit vector, see {@link VlogBitVector#isString()}, using 8 bits per character.
	 * 
	 * @param string - the string it represents
	 * @return the string vector, or {@link #EMPTY_STRING_CHARACTER} for an empty string
	 */
	public static VlogBitVector stringToValue(String string) {
		if (string.isEmpty()) {
			return EMPTY_STRING_CHARACTER;
		}

		// 8 bits per character: "ab" gives 16 bits, range [0:15]. The vector is unsigned and
		// 2-state.
		int nofBits = string.length() * 8;
		return new VlogBitVector__string(false, 0, nofBits - 1, new int[] { 0, nofBits - 1 }, false, string);
	}

	public String stringValue(boolean forSvaFormatConstructs) {
		if (isEmptyString()) {
			return forSvaFormatConstructs ? "" : "\"\"";
		}
		if (!isString()) {
			throw new UnsupportedOperationException("Not a string!");
		}
		// Bytes are read as ASCII after the leading zero padding is dropped.
		String result = new String(toByteArrayIgnoreLeadingZeros(), IDVTConstants.ASCII);
		return forSvaFormatConstructs ? result : "\"" + result + "\"";
	}

	/**
	 * Returns the bytes of {@link #getNumber()} without the leading zero bytes.
	 */
	public byte[] toByteArrayIgnoreLeadingZeros() {
		// Strips the sign byte and any zero padding: 0x80 yields {0x00,0x80} and becomes {0x80}. A
		// zero value gives an empty array.
		byte[] result = getNumber().toByteArray();
		for (int i = 0; i < result.length; i++) {
			if (result[i] != 0) {
				return Arrays.copyOfRange(result, i, result.length);
			}
		}
		return new byte[0];
	}

	/*
	 * @param format context that may provide an enum type, null means none
	 * 
	 * @param radix the radix to print in; -1 prints decimal without size and radix prefix
	 * 
	 * @param ensureEnumCharLimit - when true, long strings are cut and end with "..."
	 * 
	 * @param lowerVsMask - print mask characters in lower case
	 */
	@Override
	public String toNiceString(BitVectorContext format, int radix, boolean ensureEnumCharLimit, boolean lowerVsMask) {
		// Any failure is logged and printed as an empty string.
		try {
			if (isString())
				return stringValue(false);
				
			if (packed == null) {
				packed = getIntPair(getSize() - 1, 0);
				
			}
			DVTNumber enumNum = format != null ? format.getContextNumber() : null;

			if (enumNum instanceof VhdlEnum) {

				VhdlEnum vhdlEnum = (VhdlEnum) enumNum;
				IRfNamedElement enumType = vhdlEnum.getEnumValue();
				IRfSingleLangProject tpi = enumType.getRfProject();

				boolean isBit = enumType != null && enumType.equals(tpi.getStandardType(IRfTypeElement.VhdlStdType.BIT));
				boolean isStdLogic = !isBit && enumType != null
						&& enumType.equals(tpi.getStandardType(IRfTypeElement.VhdlStdType.STD_ULOGIC));
				return toNiceStringVhdl(vhdlEnum, radix, isBit, isStdLogic, ensureEnumCharLimit, true);
			}

			// Radix -1 prints the plain decimal value without size or radix prefix.
			if (-1 == radix) {
				return toString(10, ensureEnumCharLimit, lowerVsMask);
			}

			boolean negativeValue = false;

			StringBuilder niceSb = new StringBuilder();
			String value = toString(radix, ensureEnumCharLimit, lowerVsMask);
			// The minus sign is moved ahead of the size, so a value "-5" of size 8 becomes "-8'"
			// followed by the prefix and "5".
			negativeValue = value.startsWith("-");
			if (negativeValue) {
				niceSb.append("-");
			}
			niceSb.append(getSize()) //
					.append("'").append(DVTStringUtil.getParamRadixPrefix(radix)) //
					.append(negativeValue ? value.substring(1) : value);

			return niceSb.toString();

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return "";
		}
	}

	public String toNiceStringVhdl(VhdlEnum enumNum, int radix, boolean isBit, boolean isSLV, boolean ensureEnumCharLimit, boolean showSize) {
		// Array case
		if (packed != null && packed.length > 2) {
			// bit/std_logic vector case
			if (packed != null && packed.length == 4 && (isBit || isSLV)) {
				if (!showSize) {
					return toString(radix, ensureEnumCharLimit, false);
				}

				String base = (radix == 2 ? "B" : (radix == 16 ? "X" : radix == 8 ? "O" : "D"));
				String size = Integer.toString(getSize());
				return new StringBuilder(size).append(base).append("\"") //
						.append(toString(radix, ensureEnumCharLimit, false)) //
						.append("\"").toString();
			} else {
				StringBuilder sb = new StringBuilder("(");
				// The object is an array of BitVectors
				if (packed[0] < packed[1]) {
					for (int i = packed[0]; i <= packed[1]; i++) {
						XComputedSelect computedIndex = new XComputedSelect(null,
								ELParamValues.ParamValueNumber.of(createConstant(i)));
						VlogBitVector rangeSelect = (VlogBitVector) getRangeSelect(computedIndex, false, LanguageKind.VHDL);
						sb.append(rangeSelect.toNiceStringVhdl(enumNum, radix, isBit, isSLV, ensureEnumCharLimit, showSize))
								.append(i == packed[1] ? ")" : ",");
	
						// Output is cut with "...)" once it passes 8100 chars.
						if (ensureEnumCharLimit && sb.length() > 8100) {
							sb.append("...)");
							return sb.toString();
						}
					}
				} else {
					for (int i = packed[0]; i >= packed[1]; i--) {
						XComputedSelect computedIndex = new XComputedSelect(null,
								ELParamValues.ParamValueNumber.of(createConstant(i)));
						VlogBitVector rangeSelect = (VlogBitVector) getRangeSelect(computedIndex, false, LanguageKind.VHDL);
						sb.append(rangeSelect.toNiceStringVhdl(enumNum, radix, isBit, isSLV, ensureEnumCharLimit, showSize))
								.append(i == packed[1] ? ")" : ",");
	
						if (ensureEnumCharLimit && sb.length() > 8100) {
							sb.append("...)");
							return sb.toString();
						}
					}
				}
				return sb.toString();
			}
		} else { // single element case
			// A scalar that is not std_logic prints as the enum literal with its ordinal, or as a
			// number when there is none.
			if (!isSLV) {
				IRfNamedElement name = enumNum.getEnumValueFromOrdinal(intValue());
				return name != null ? name.getName() : toString(radix, ensureEnumCharLimit, false);
			} else {
				// The first nonzero regular mask is printed as the quoted character. Otherwise
				// only a value equal to ZERO prints '0'.
				for (MaskType m : MaskType.regularMaskValues()) {
					BigInteger number = getMask(m);
					if (number != null && !BigInteger.ZERO.equals(number)) {
						return new StringBuilder("'").append(m.toNiceString(false)).append("'").toString();
					}
				}

				return this.equals(ZERO) ? "'0'" : "'1'";
			}
		}
	}

	/**
	 * 
	 * @param radix
	 *            the radix to print in; radix 10 and unsupported radixes print a mask character if any is set
	 * @return the String representation of the number in the given radix
	 */
	@Override
	public String toString(int radix, boolean ensureEnumCharLimit, boolean lowerVsMask) {
		// For decimal or an out-of-range radix, any nonzero mask other than H or L replaces the
		// whole value with its mask character.
		if ((radix == 10) || (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX)) {
			for (MaskType m : MaskType.regularMaskValues()) {
				if (m == MaskType.H || m == MaskType.L) {
					continue;
				}
				BigInteger number = getMask(m);
				if (number != null && !BigInteger.ZERO.equals(number)) {
					return m.toNiceString(lowerVsMask);
				}
			}

			String result = getNumber().toString(radix);
			if (ensureEnumCharLimit && result.length() > 8100) {
				result = result.substring(0, 8100);
			}
			return result;
		}
		// Radixes 2, 8 and 16 are printed digit by digit so that masks stay visible per digit.
		if (radix == 2) {
			return toString2(false, -1, ensureEnumCharLimit, lowerVsMask);
		} else if (radix == 16) {
			return toString16(false, -1, ensureEnumCharLimit);
		} else if (radix == 8) {
			return toString8(false, -1, ensureEnumCharLimit);
		}
		String result = getNumber().toString(radix);
		if (ensureEnumCharLimit && result.length() > 8100) {
			result = result.substring(0, 8100);
		}
		return result;
	}

	/**
	 *
	 * @param radix               the radix to which to print the value
	 * @param stripLeadingZeroes  to strip leading zeroes
	 * @param width               the width to pad the result to with spaces
	 * @param lowerVsMask         case preference for the mask lowercase or uppercase
	 * @param structPatternValue  print structs as an assignment pattern
	 * @return the String representation of the number in the given radix
	 */
	@Override
	public String print(int radix, boolean stripLeadingZeroes, int width, boolean lowerVsMask,
			boolean structPatternValue) {
		Map<String, StructMemberContextInfo> members = getMemberInfoByName();
		if (structPatternValue && members != null) {

			// Unions are not printed as an assignment pattern.
			if (isUnion()) { // The union cannot be initialized with the assignment pattern
				return super.toString();
			} else {
				StringBuilder ret = new StringBuilder("'{");
				for (Map.Entry<String, StructMemberContextInfo> memb : members.entrySet()) {
					// The builder starts with "'{", so the separator is added only from the second
					// member on.
					if (ret.length() > 2) {
						ret.append(", ");
					}
					StructMemberContextInfo memberInfo = memb.getValue();
					// Member offsets are counted down from the left bound: with left 15 and a
					// member at startingIndex 4 of size 8, the selected range is [11:4].
					int orientedLh = getLeft();
					int orientedRh = orientedLh - (memberInfo.startingIndex + memberInfo.context.getSize()) + 1;
					orientedLh -= memberInfo.startingIndex;
					String rangeNiceString = memberInfo.context
							.transform(getRange(orientedLh, orientedRh))
							.print(radix, stripLeadingZeroes, width, lowerVsMask, structPatternValue);

					ret.append(memb.getKey()).append(":") //
							.append(radix == 16 ? "'h" : radix == 8 ? "'o" : radix == 2 ? "'b" : "")
							.append(rangeNiceString);
				}
				ret.append("}");
				return ret.toString();
			}
		} else if (radix == 2) {
			return prepend(" ", width, toString2(stripLeadingZeroes, width, false, lowerVsMask));
		} else if (radix == 16) {
			return prepend(" ", width, toString16(stripLeadingZeroes, width, false));
		} else if (radix == 8) {
			return prepend(" ", width, toString8(stripLeadingZeroes, width, false));
		} else if (radix != 10 && radix >= Character.MIN_RADIX && radix <= Character.MAX_RADIX) {
			return prepend(" ", width, getNumber().toString(radix));
		}
		// radix 10 or an unsupported radix:

		// case when any unknown bit is present in the vector
		BigInteger maskXNumber = getMask(MaskType.X);
		BigInteger maskZNative = getMask(MaskType.Z);
		// An X bit outranks Z, and either one turns the whole decimal value into a single
		// character.
		String result = "x";
		if ((maskXNumber != null) && !BigInteger.ZERO.equals(maskXNumber)) {
			result = "x";
		} else if ((maskZNative != null) && !BigInteger.ZERO.equals(maskZNative)) {
			result = "z";
		} else {
			result = getNumber().toString(radix);
		}
		if (stripLeadingZeroes) {
			return result;
		}
		// A negative width pads to the widest decimal text the size can produce.
		return prepend(" ", width < 0 ? numOfChars10(hasSign(), getSize()) : width, result);

	}

	public String printBinaryNoMasks(int radix, boolean stripLeadingZeroes, int width, boolean lowerVsMask) {
		if (radix == 2) {
			VlogBitVector copy = (VlogBitVector) copy(this, bigIntegerValue(), null);
			return prepend(" ", width, copy.toString2(stripLeadingZeroes, width, false, lowerVsMask));
		}
		return "x";
	}

	private int numOfChars10(boolean unsigned, int size) {
		int num = XGlobalCache.INSTANCE.getNumOfChars10(unsigned, size);
		if (num > 0) {
			return num;
		}
		// When the first argument is true the width is taken from -(2^(size-1)), so size 8 gives
		// "-128", 4 chars. Otherwise it is taken from 2^size-1, so size 8 gives "255", 3 chars.
		// Results are cached per argument pair.
		BigInteger numb1 = unsigned ? BigInteger.ONE.shiftLeft(size - 1).negate() : getPowerOfTwoMask(size);
		num = numb1.toString(10).length();
		XGlobalCache.INSTANCE.putNumOfChars10(unsigned, size, num);
		return num;
	}

	protected String prepend(String c, int width, String result) {
		// A non-positive width, or a result already as long as width, is returned unchanged.
		// Padding goes on the left.
		if (width <= 0) {
			return result;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < width - result.length(); i++) {
			sb.append(c);
		}
		return sb.append(result).toString();

	}

	private String toString8(boolean stripLeadingZeroes, int width, boolean ensureEnumCharLimit) {
		StringBuilder bits = new StringBuilder();
		int l = Integer.max(getLeft(), getRight());
		int r = Integer.min(getLeft(), getRight());
		int index = 0;
		byte bitsByte = 0;
		MaskType mX = null;
		// Digits are collected from the low bit upward and reversed afterwards. With a positive
		// width the upper bit is limited to the larger of bitLength and width*4-1, never beyond
		// the top bound.
		for (int i = r; i <= (width > 0 ? Math.min(Math.max(getNumber().bitLength(), width * 4 - 1), l) : l); i++) {
			MaskType m = null; // get mask type
			for (MaskType localM : MaskType.regularMaskValues()) { 
				if (hasMask(localM, i)) {
					m = localM;
					break;
				}
			}
			// The first masked bit of a 3-bit group decides the octal digit's character.
			if (m != null && mX == null) {
				mX = m;
			} else if (getNumber().testBit(i)) {
				bitsByte = (byte) (bitsByte | (1 << index));
			}

			if (index == 2) {
				bits.append(mX != null ? mX.toString() : Integer.toString(bitsByte, 8));
				if (ensureEnumCharLimit && bits.length() > 8100) {
					bits.append("...");
					return bits.toString();
				}
				index = 0;
				mX = null;
				bitsByte = 0;
			} else {
				index++;
			}
		}
		if (index > 0) {
			bits.append(mX != null ? mX.toString() : Integer.toString(bitsByte, 8));
		}
		StringBuilder bits1 = new StringBuilder(bits.length());
		for (int i = bits.length() - 1; i >= 0; i--) {
			char charAt = bits.charAt(i);
			// Leading zeros are stripped after reversal. An all-zero result prints as "0".
			if (stripLeadingZeroes && charAt == '0' && bits1.length() == 0) {
				continue;
			}
			bits1.append(charAt);
		}
		return bits1.length() == 0 ? "0" : bits1.toString();
	}

	private String toString16(boolean stripLeadingZeroes, int width, boolean ensureEnumCharLimit) {
		StringBuilder bits = new StringBuilder();
		byte bitsByte = 0;
		int l = Integer.max(getLeft(), getRight());
		int r = Integer.min(getLeft(), getRight());
		int index = 0;
		MaskType mX = null;
		for (int i = r; i <= (width > 0 ? Math.min(Math.max(getNumber().bitLength(), width * 4 - 1), l) : l); i++) {
			MaskType m = null; // get mask type
			for (MaskType localM : MaskType.regularMaskValues()) {
				if (hasMask(localM, i)) {
					m = localM;
				}
			}

			// The last masked bit in a 4-bit group names the whole hex digit, and for each bit the
			// last matching mask type wins.
			if (m != null) { // a masked bit marks the whole hex digit
				mX = m;
			} else if (getNumber().testBit(i)) {
				bitsByte = (byte) (bitsByte | (1 << index));
			}

			if (index == 3) {
				bits.append(mX != null ? mX.toString() : Integer.toString(bitsByte, 16)); // hex
				if (ensureEnumCharLimit && bits.length() > 8100) {
					bits.append("...");
					return bits.toString();
				}
				index = 0;
				mX = null;
				bitsByte = 0;
			} else {
				index++;
			}
		}
		if (index > 0) {
			bits.append(mX != null ? mX.toString() : Integer.toString(bitsByte, 16));
		}
		StringBuilder bits1 = new StringBuilder(bits.length());
		for (int i = bits.length() - 1; i >= 0; i--) {
			char charAt = bits.charAt(i);
			if (stripLeadingZeroes && charAt == '0' && bits1.length() == 0) {
				continue;
			}
			bits1.append(charAt);
		}
		return bits1.length() == 0 ? "0" : bits1.toString();
	}

	private String toString2(boolean stripLeadingZeroes, int width, boolean ensureEnumCharLimit, boolean lowerVsMask) {
		StringBuilder bits = new StringBuilder();
		int l = Integer.max(getLeft(), getRight());
		int r = Integer.min(getLeft(), getRight());
		for (int i = (width > 0 ? Math.min(Math.max(getNumber().bitLength(), width - 1), l) : l); i >= r; i--) {
			String m = null;
			for (MaskType localM : MaskType.regularMaskValues()) {
				if (hasMask(localM, i)) {
					m = localM.toNiceString(lowerVsMask);
					break;
				}
			}
			if (m == null) {
				if (number.testBit(i)) {
					m = "1";
				} else if (stripLeadingZeroes && bits.length() == 0) {
					continue;
				} else {
					m = "0";
				}
			}
			bits.append(m);
			if (ensureEnumCharLimit && bits.length() > 8100) {
				bits.append("...");
				return bits.toString();
			}
		}
		return bits.length() == 0 ? "0" : bits.toString();
	}

	/**
	 * Prints the vector in binary, including its mask characters.
	 */
	@Override
	public String toString() {
		 return toString(2, false, false);
	}

	private String toStringAsMultidimensionalArray(String arrayHat) {
		if (packed == null) {
			packed = getIntPair(getSize() - 1, 0);
		}
		return new Converter(arrayHat, sign, 10, packed).getString();
	}

	/*
	 * Returns the binary representation, with mask characters, repeated the given number of times.
	 */
	public String replicateNumber(int multiplicator) {
		StringBuilder bits = new StringBuilder();
		int l = Integer.max(getLeft(), getRight());
		int r = Integer.min(getLeft(), getRight());
		for (int i = l; i >= r; i--) {
			String m = null;
			for (MaskType localM : MaskType.regularMaskValues()) {
				if (hasMask(localM, i)) {
					m = localM.toString();
					break;
				}
			}
			bits.append(m != null ? m : getNumber().testBit(i) ? "1" : "0");
		}
		String value = bits.length() == 0 ? "0" : bits.toString();
		// A one-bit zero (or empty range) returns "0" whatever the multiplicator. A multiplicator
		// of zero or less gives "".
		if ("0".equals(value)) {
			return "0";
		}

		StringBuilder result = new StringBuilder();
		for (int i = 0; i < multiplicator; i++) {
			result.append(value);
		}
		return result.toString();
	}

	/**
	 * Verilog equality: returns 1, 0, X or UNKNOWN as a single bit vector.
	 */
	public VlogBitVector vlogEq(VlogBitVector obj) {
		// A null operand compares as 0.
		if (obj == null) {
			return BIT_ZERO;
		}
		VlogBitVector le = (VlogBitVector) this;

		VlogBitVector ri = (VlogBitVector) obj;

		// Comparison is signed only when both sides are signed. Otherwise each signed operand is
		// reread as unsigned at its own size, so a 4-bit -1 becomes 15.
		boolean sign = le.hasSign() && ri.hasSign();
		BigInteger n1 = le.getNumber();
		BigInteger n2 = ri.getNumber();
		if (sign == false && le.hasSign())
			n1 = signedToUnsigned(n1, le.getSize());
		if (sign == false && ri.hasSign())
			n2 = signedToUnsigned(n2, ri.getSize());
		if (!le.isAmbiguous() && !ri.isAmbiguous()) {
			return (n1.equals(n2)) ? BIT_ONE : BIT_ZERO;
		}
		boolean unknown = false;
		boolean X = false;
		// Only this vector's size is walked. An UNKNOWN bit outranks X and Z, and Z counts like X.
		// A definite bit that differs returns 0 at once, even if other bits are unknown.
		for (int i = getSize() - 1; i >= 0; i--) {
			if (le.hasMask(MaskType.UNKNOWN, i) || ri.hasMask(MaskType.UNKNOWN, i)) {
				unknown = true;
				continue;
			} else if (le.hasMask(MaskType.X, i) || ri.hasMask(MaskType.X, i) || le.hasMask(MaskType.Z, i)
					|| ri.hasMask(MaskType.Z, i)) {
				X = true;
				continue;
			}
			boolean b1 = n1.testBit(i);
			boolean b2 = n2.testBit(i);
			if (b1 ^ b2) {
				return BIT_ZERO;
			}
		}
		return unknown ? BIT_UNKNOWN : X ? BIT_X : BIT_ONE;
	}

}
