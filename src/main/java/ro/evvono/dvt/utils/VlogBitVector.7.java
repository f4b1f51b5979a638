package ro.evvono.dvt.utils;
import java.math.BigInteger;
import java.util.EnumMap;
import java.util.Map;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.optimized.collections.ListContainer;

public class VlogBitVector extends DVTNumber implements IDVTRangeSelectable {

    public enum CONTROL_BIT {
        ZERO, ONE, X, Z
    };

    public static final VlogBitVector ZERO;
    public static final VlogBitVector ONE;

    public static final VlogBitVector BIT_UNKNOWN;

    public static final VlogBitVector EMPTY_STRING_CHARACTER;

    public static final VlogBitVector UNKNOWN_STRING_CHARACTER;

    protected final boolean is4State;
    protected final boolean sign;
    protected final int left;
    protected final int right;
    /**
     * Not final because subclasses fill in the dimension pair lazily.
     */
    protected int[] packed;

    // The numeric value of the vector
    private BigInteger number;

    /**
     * String value made of 8-bit characters. Operations that select or compute on bits call
     * getNumber() first, so the base class always sees the numeric value and matching dimensions.
     */
    private static class VlogBitVector__string extends VlogBitVector {
        // Memory optimization: the string value is kept instead of the number until the number is needed.
        private String cachedString = null;

        public VlogBitVector__string(boolean sign, int left, int right, int[] packed, boolean is4State) {
            super(sign, left, right, packed, is4State);
        }

        public VlogBitVector__string(boolean sign, int left, int right, int[] packed, boolean is4State, BigInteger number) {
            super(sign, left, right, packed, is4State, number);
        }

        public VlogBitVector__string(boolean sign, int left, int right, int[] packed, boolean is4State, String cachedString) {
            super(sign, left, right, packed, is4State, BigInteger.ZERO);
            this.cachedString = cachedString;
        }

        @Override
        public boolean isString() {
            return true;
        }

        @Override
        public int getSize() {
            // A cached string reports 8 bits per character, e.g. "abc" gives 24, without
            // converting it.
            return (cachedString == null) ? super.getSize() : cachedString.length() * getElementSize();
        }

        @Override
        public BigInteger getNumber() {
            if (cachedString == null) {
                return super.getNumber();
            }
            // The conversion happens once, on the first numeric access. Each character becomes one
            // big-endian byte, so "AB" gives 0x4142 = 16706 and bit dimensions [left, 15].
            // Clearing cachedString afterwards routes every later call through the numeric state.
            byte[] bytes = cachedString.getBytes(IDVTConstants.ASCII);
            setNumber(new BigInteger(bytes));
            // Fit the packed dimensions to the string size
            setArrayDimensions(new int[] { getLeft(), bytes.length * getElementSize() - 1 });
            cachedString = null;
            return super.getNumber();
        }

        @Override
        public int[] getArrayDimensions() {
            if (cachedString == null) {
                if (packed == null) {
                    // The computed pair is stored in packed, so later calls return the same array.
                    int[] dimensions = getIntPair(0, getSize() - 1);
                    packed = dimensions;
                }
                return packed;
            }
            // While the string is cached, a fresh pair is returned each time and packed is not
            // touched.
            byte[] bytes = cachedString.getBytes(IDVTConstants.ASCII);
            return getIntPair(0, bytes.length * getElementSize() - 1);
        }

        @Override
        public int getElementSize() {
            return 8;
        }

        @Override
        public int[] getFirstDimension() {
            // Converting first makes packed match the string's size before it is read.
            getNumber(); // transform string in numeric part
            if (packed == null) {
                packed = getIntPair(getSize() - 1, 0);
            }
            if (packed.length == 0) {
                return null;
            }
            // special case: range [-1:-1]
            if (packed[0] == -1 && packed[1] == -1) {
                return getIntPair(packed[0], packed[1]);
            }
            // packed holds bit bounds, so the bound at the far end is divided down to a character
            // index. For example, [0, 23] becomes [0, 2] and [23, 0] becomes [2, 0].
            if (packed[0] < packed[1]) {
                // Increasing from left to right
                return getIntPair(packed[0], packed[1] / getElementSize());
            }
            return getIntPair(packed[0] / getElementSize(), packed[1]);
        }

        @Override
        public VlogBitVector decreaseDimension() {
            // A single character
            return new VlogBitVector__string(false, 7, 0, getIntPair(7, 0), is4State, BigInteger.ZERO);
        }

        @Override
        public VlogBitVector getRange(int left, int right) {
            getNumber();
            return super.getRange(left, right);
        }

        @Override
        public VlogBitVector getRangeAbsolute(int start, int size) {
            getNumber();
            return super.getRangeAbsolute(start, size);
        }

        @Override
        protected VlogBitVector getRange(int rangeLeft, int rangeRight, boolean forceSign, boolean forceSignExtension, boolean is4State,
                boolean isString, Map<String, StructMemberContextInfo> membersInfoByName) {
            getNumber();
            return super.getRange(rangeLeft, rangeRight, forceSign, forceSignExtension, is4State, isString, membersInfoByName);
        }

        @Override
        public DVTNumber getBitSelect(int startPos, int size) {
            getNumber();
            return super.getBitSelect(startPos, size);
        }

        @Override
        public DVTNumber getRangeSelect(XComputedSelect computedSelect, boolean evaluateForSize, LanguageKind languageKind) {
            getNumber();
            return super.getRangeSelect(computedSelect, evaluateForSize, languageKind);
        }

        @Override
        public DVTNumber updateSelects(DVTNumber updateWithValue, ListContainer<XComputedSelect> computedSelects) {
            getNumber();
            return super.updateSelects(updateWithValue, computedSelects);
        }

        @Override
        public boolean isEmptyString() {
            // A cached string is tested by its text so that it is not converted. Otherwise the
            // empty string is the number zero.
            return (cachedString == null) ? BigInteger.ZERO.compareTo(getNumber()) == 0 : cachedString.isEmpty();
        }

        @Override
        public VlogBitVector toVlogStringCompatibleBitVector() {
            if (cachedString == null) {
                return super.toVlogStringCompatibleBitVector();
            }
            return this;
        }

        @Override
        public DVTNumber substring(IELParamValue[] args, IHidEvaluationGuardian guardian) {
            if (args.length == 2 && !isUndefined(args[0].getDVTNumber()) && !isUndefined(args[1].getDVTNumber())) {
                if (!args[0].isUnknown() && !args[1].isUnknown()) {
                    int arg0 = args[0].intValue();
                    int arg1 = args[1].intValue();
                    // A negative start or a reversed range yields the empty string rather than an
                    // error. Out-of-range indices below are treated the same way.
                    if (arg0 < 0 || arg0 > arg1) {
                        return EMPTY_STRING_CHARACTER;
                    }
                    int[] dimensions = getFirstDimension();
                    if (isOutOfRangeSelect(arg0, dimensions)) {
                        return EMPTY_STRING_CHARACTER;
                    }
                    if (isOutOfRangeSelect(arg1, dimensions)) {
                        return EMPTY_STRING_CHARACTER;
                    }

                    // arg0 and arg1 are valid
                    int[] arrayDimensions = getArrayDimensions();
                    boolean increasing = arrayDimensions[0] < arrayDimensions[1];

                    int nofCharsSelected = Math.abs(arg1 - arg0) + 1;
                    // Character indices become bit indices. For arg0 = 1 and arg1 = 2:
                    // nofCharsSelected = 2, select0 = 8 and select1 = 8 + 16 - 1 = 23.
                    VlogBitVector select0 = VlogBitVector.createConstant(arg0 * getElementSize());
                    VlogBitVector select1 = VlogBitVector.createConstant(select0.intValue() + nofCharsSelected * getElementSize() - 1);

                    // Select the range from a non-string copy
                    VlogBitVector nonStringBitVector = VlogBitVector.create(sign, getLeft(), getRight(), arrayDimensions, is4State, false,
                            is4State, hasUnknownSize(), getMemberInfoByName(), getMasks(), getNumber());

                    // For descending dimensions the selects are swapped, so the range runs in the
                    // same direction as the vector.
                    XComputedSelect computedSelect = increasing ? new XComputedSelect(null, ELParamValues.ParamValueNumber.of(select0),
                            ELParamValues.ParamValueNumber.of(select1)) : new XComputedSelect(null, ELParamValues.ParamValueNumber.of(select1),
                            ELParamValues.ParamValueNumber.of(select0));
                    VlogBitVector result = (VlogBitVector) nonStringBitVector.getRangeSelect(computedSelect, false, LanguageKind.VLOG);

                    // Change the first dimension to start with as zero
                    result.packed[1] = result.packed[1] - result.packed[0];
                    result.packed[0] = 0;

                    return VlogBitVector.create(result.sign, result.getLeft(), result.getRight(), result.packed, result.is4State, true,
                            result.is4State, false, result.getMemberInfoByName(), result.getMasks(), result.getNumber());
                }
                // At least one operand unknown => unknownSize string
                return new VlogBitVector__unknownSize(sign, is4State, true);
            }
            // Reached when the argument count is not 2 or either argument is undefined.
            return null;
        }

        @Override
        public DVTNumber getDefaultValue(boolean is4State) {
            // A string defaults to a 0 filled string of the same size
            if (cachedString != null) {
                if (cachedString.isEmpty()) {
                    return EMPTY_STRING_CHARACTER;
                }
                // An all-zero string of the same width, e.g. 24 bits for "abc".
                return create(false, cachedString.length() * getElementSize() - 1, 0, null, false, true, BigInteger.ZERO);
            }

            // Widths below 8 bits cannot hold a character.
            if (getSize() < 8) {
                // if size less than a character then empty string
                return EMPTY_STRING_CHARACTER;
            }

            return create(false, getLeft(), getRight(), getArrayDimensions(), false, true, BigInteger.ZERO);
        }

        @Override
        public String toNiceString(BitVectorContext context, int radix, boolean limit_number_of_characters,
                boolean useSmallLetterIfPossible) {
            return stringValue(radix == -2);
        }

        @Override
        public String stringValue(boolean unquoted) {
            if (isEmptyString()) {
                return unquoted ? "" : "\"\"";
            }
            if (!isString()) {
                throw new UnsupportedOperationException("Not a string!");
            }
            if (cachedString != null) {
                return unquoted ? cachedString : ('"' + cachedString + '"');
            }
            return super.stringValue(unquoted);
        }

        @Override
        public String toString() {
            return stringValue(false);
        }

        @Override
        public String toString(int radix, boolean limit_number_of_characters, boolean useSmallLetterIfPossible) {
            switch (radix) {
            // Radix -1 prints the raw bits in binary instead of the text.
            case -1:
                return super.toString(2, limit_number_of_characters, useSmallLetterIfPossible);
            default:
                return stringValue(false);
            }
        }

        @Override
        public String print(int radix, boolean stripLeadingZeroes, int minSize, boolean useSmallLetterIfPossible, boolean usePaddingZeros) {
            switch (radix) {
            case -1:
                return super.print(2, stripLeadingZeroes, minSize, useSmallLetterIfPossible, usePaddingZeros);
            default:
                // use string size
                return prepend(" ", minSize, stringValue(false));
            }
        }

        @Override
        public int hashCode() {
            // Hashes the quoted text, which stays the same whether or not the string is still
            // cached, and fits with equals comparing the text.
            return toNiceString(null, -1, false, false).hashCode();
        }

        @Override
        public boolean equals(VlogBitVector obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (obj instanceof VlogBitVector__string) {
                VlogBitVector__string meString = this;
                VlogBitVector__string objString = (VlogBitVector__string) obj;
                // Only when both sides are already numeric is the comparison numeric. Otherwise
                // the text is compared so that neither cached side has to be converted.
                if (meString.cachedString == null && objString.cachedString == null) {
                    return super.equals(obj);
                }
                String meCachedString = meString.cachedString != null ? meString.cachedString : stringValue(true);
                String objCachedString = objString.cachedString != null ? objString.cachedString : ((VlogBitVector__string) obj)
                        .stringValue(true);
                return meCachedString.equals(objCachedString);
            }
            return super.equals(obj);
        }

    }

    /**
     * Bit-vector of unknown size; every value it holds is unknown.
     */
    private static class VlogBitVector__unknownSize extends VlogBitVector {
        private final boolean isString;

        protected VlogBitVector__unknownSize(boolean sign, boolean is4State, boolean isString) {
            super(sign, 0, 0, null, is4State);
            this.isString = isString;
        }

        /**
         * Only the UNKNOWN mask exists, and it has the value ONE. Every other type returns null.
         */
        @Override
        public BigInteger getMask(MaskType type) {
            return type == MaskType.UNKNOWN ? BigInteger.ONE : null;
        }

        @Override
        public EnumMap<MaskType, BigInteger> getMasks() {
            EnumMap<MaskType, BigInteger> masks = new EnumMap<MaskType, BigInteger>(MaskType.class);
            masks.put(MaskType.UNKNOWN, BigInteger.ONE);
            return masks;
        }

        @Override
        public boolean hasMask(MaskType type, int pos) {
            if (type == MaskType.UNKNOWN) {
                return true;
            }
            // for the rest always false
            return false;
        }

        @Override
        public boolean hasMask(MaskType... types) {
            for (MaskType maskType : types) {
                if (maskType == MaskType.UNKNOWN) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean isAmbiguous() {
            return true;
        }

        @Override
        public boolean isUnknown() {
            return true;
        }

        @Override
        public boolean isString() {
            return isString;
        }

        @Override
        public boolean hasUnknownSize() {
            return true;
        }

        @Override
        public int getSize() {
            return 1;
        }

        @Override
        public int countBits(CONTROL_BIT control) {
            return 0;
        }

        // Operations over unknown size vectors always give 1 bit unknowns

        @Override
        public VlogBitVector getAmbiguousBitResult() {
            return BIT_UNKNOWN;
        }

        @Override
        public VlogBitVector getAmbiguousBitResult(VlogBitVector ignored) {
            return BIT_UNKNOWN;
        }

        @Override
        public int getElementSize() {
            // Strings keep 8-bit elements even when their size is unknown, so character selects
            // still scale correctly.
            return isString ? 8 : 1;
        }

        @Override
        public VlogBitVector from(VlogBitVector vec) {
            // Don't preserve the array dimension
            return new VlogBitVector__unknownSize(hasSign(), is4State(), isString());
        }

        @Override
        public VlogBitVector from(VlogRealNumber srcVec) {
            // Don't preserve the array dimension
            return new VlogBitVector__unknownSize(hasSign(), is4State(), isString());
        }

        @Override
        public DVTNumber getRangeSelect(XComputedSelect computedSelect, boolean evaluateForSize, LanguageKind languageKind) {
            // getSize() is always 1 here, so the lazily built pair is [0, 0].
            if (packed == null) {
                packed = getIntPair(getSize() - 1, 0);
            }
            if (packed == null) {
                throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());
            }
            if (packed.length == 0) {
                throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());
            }

            // Only one or two selectors are accepted. Any selector that failed to evaluate aborts
            // with the select object attached.
            IELParamValue[] numberSelects = computedSelect.computedValues;
            if (numberSelects.length == 1) {
                if (ELUtils.isUnsuccessfulEval(numberSelects[0])) {
                    throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());
                }
            } else if (numberSelects.length == 2) {
                if (ELUtils.isUnsuccessfulEval(numberSelects[0]) || ELUtils.isUnsuccessfulEval(numberSelects[1])) {
                    throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());
                }
            } else {
                // unsupported number of selectors
                throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());
            }

            int elementSize = getElementSize();
            int[] selects = new int[2];

            boolean isIndexPartSelect = computedSelect.isPlusIndexPartSelect || computedSelect.isMinusIndexPartSelect;
            boolean increasing = isString;
            // An ambiguous single index on a string yields one character: the unknown character if
            // the index is unknown, otherwise the empty one. A non-string returns this vector
            // unchanged.
            if (numberSelects.length == 1 && numberSelects[0].isAmbiguous(true)) {
                if (isString) {
                    return numberSelects[0].isUnknown() ? UNKNOWN_STRING_CHARACTER : EMPTY_STRING_CHARACTER;
                }
                return this;
            } else if (numberSelects.length == 2) {
                if (numberSelects[1].isAmbiguous(true)) {
                    return this;
                }
                if (numberSelects[0].isAmbiguous(true)) {
                    // An ambiguous start with a known positive width on a string still selects
                    // characters, so it resolves like the single-index case.
                    if (isIndexPartSelect && intValueNoExceptionOnUndefinedNumber(numberSelects[1]) > 0 && isString) {
                        return numberSelects[0].isUnknown() ? UNKNOWN_STRING_CHARACTER : EMPTY_STRING_CHARACTER;
                    }
                    return this;
                }
            }
            for (int i = 0; i < numberSelects.length; i++) {
                selects[i] = intValueNoExceptionOnUndefinedNumber(numberSelects[i]);
            }

            // A single select is a range of one element
            if (numberSelects.length == 1) {
                selects = new int[] { selects[0], selects[0] };
            }

            // When only the width is wanted, the direction comes from the kind (strings ascend).
            // Otherwise it comes from the order of the selects. A single select has equal bounds,
            // so it counts as not increasing.
            increasing = evaluateForSize ? increasing : selects[0] < selects[1];

            // width and starting point correction due to index part select
            if (isIndexPartSelect) {
                // Also covers widths that evaluated to an ambiguous value and fell back to a
                // non-positive integer.
                if (selects[1] <= 0) {
                    // index part selects with a non-positive width are undefined
                    return this;
                }
                // For [4+:3] this gives [6, 4] when descending and [4, 6] when ascending. When
                // evaluating for size, the base is taken from packed because only the width
                // matters.
                if (computedSelect.isPlusIndexPartSelect) {
                    if (!increasing) {
                        int firstSelectValue = evaluateForSize ? packed[1] : selects[0];
                        selects = new int[] { firstSelectValue + selects[1] - 1, firstSelectValue };
                    } else {
                        int firstSelectValue = evaluateForSize ? packed[0] : selects[0];
                        selects = new int[] { firstSelectValue, firstSelectValue + selects[1] - 1 };
                    }
                } else if (computedSelect.isMinusIndexPartSelect) {
                    if (!increasing) {
                        int firstSelectValue = evaluateForSize ? packed[0] : selects[0];
                        selects = new int[] { firstSelectValue, firstSelectValue - selects[1] + 1 };
                    } else {
                        int firstSelectValue = evaluateForSize ? packed[1] : selects[0];
                        selects = new int[] { firstSelectValue - selects[1] + 1, firstSelectValue };
                    }
                }
            }

            // For strings, turn character indices into bit indices
            if (isString) {
                int nofElems = Math.abs(selects[1] - selects[0]) + 1;
                if (increasing) {
                    int origLow = packed[0];
                    int msb = origLow + elementSize * Math.abs((selects[0] - origLow));
                    int lsb = msb + elementSize * nofElems - 1;
                    selects = new int[] { msb, lsb };
                } else {
                    int origLow = packed[1];
                    int lsb = origLow + elementSize * Math.abs((selects[1] - origLow));
                    int msb = lsb + elementSize * nofElems - 1;
                    selects = new int[] { msb, lsb };
                }
            }

            int selectSize = Math.abs(selects[0] - selects[1]) + 1;
            if (evaluateForSize) {
                // Only the width matters here. Bit selects [8, 23] give a 16-bit zero vector
                // [15:0].
                return VlogBitVector.create(false, selectSize - 1, 0, null, is4State(), false, BigInteger.ZERO);
            }

            boolean isBitSelect = (selects[0] == selects[1]);
            // String selects are already in bits at this point, so each step covers a single bit.
            int dimensionSize = isString ? 1 : elementSize;
            int fullSize = getSize();
            // Every branch below ends in getRange, which yields an all-unknown vector, so the
            // offsets computed here only fix the width and direction of the result.
            DVTNumber result = DVTNumber.UNDEFINED;
            if (isBitSelect) {
                int selectValue = selects[0];
                if (increasing) {
                    int msb = (selectValue - packed[0]) * dimensionSize;
                    int lsb = msb + dimensionSize - 1;
                    result = getRange(fullSize - msb - 1, fullSize - lsb - 1, false, false, is4State(), false, getMemberInfoByName());
                } else {
                    int lsb = (selectValue - packed[1]) * dimensionSize;
                    int msb = lsb + dimensionSize - 1;
                    result = getRange(msb, lsb, false, false, is4State(), false, getMemberInfoByName());
                }

                return result;
            }

            // Multiple bits
            int newLH = selects[0];
            int newRH = selects[1];

            if (increasing) {
                int msb = (selects[0] - newLH) * dimensionSize;
                int lsb = msb + dimensionSize * (newRH - newLH + 1) - 1;
                result = getRange(fullSize - msb - 1, fullSize - lsb - 1, false, false, is4State(), false, null);
            } else {
                int msb = (selects[1] - newRH) * dimensionSize;
                int lsb = msb + dimensionSize * (newLH - newRH + 1) - 1;
                result = getRange(lsb, msb, false, false, is4State(), false, null);
            }

            return result;
        }

        @Override
        protected VlogBitVector getRange(int rangeLeft, int rangeRight, boolean forceSign, boolean forceSignExtension, boolean is4State,
                boolean isString, Map<String, StructMemberContextInfo> membersInfoByName) {
            // The result has the range size and is fully unknown
            int resultSize = Math.max(rangeLeft, rangeRight) - Math.min(rangeLeft, rangeRight) + 1;
            int newLeft = rangeLeft > rangeRight ? resultSize - 1 : 0;
            int newRight = rangeLeft > rangeRight ? 0 : resultSize - 1;
            return create(forceSign, newLeft, newRight, null, is4State, isString, false, false, membersInfoByName, createMaskOfType(
                    MaskType.UNKNOWN, resultSize), getNumber());
        }

        @Override
        protected boolean isOutOfRangeSelect(int i, int[] dimension) {
            // No select is out of range for an unknown size
            return false;
        }

        @Override
        public VlogBitVector updateSlice(int lsb, int msb, VlogBitVector vBitVector, int updateMsbOffset, int updateLsbOffset) {
            return this;
        }

        @Override
        public String toString(int radix, boolean limit_number_of_characters, boolean useSmallLetterIfPossible) {
            return "?...?";
        }

    }
}
