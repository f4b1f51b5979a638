package ro.evvono.dvt.utils;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.model.reflection.semantic.extension.HidNameAndSelects;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;

/**
 * This class is the default concrete implementation of the IDVTRangeSelectable interface.
 */
public class VlogBitVector extends DVTNumber implements IDVTRangeSelectable {

    //
    // Cache
    //
    private static final int INT_CACHE_SIZE = 128;
    /**
     * The inner length of one is replaced in the static block below by two-element pairs, so every
     * pair with both ends from 0 to 127 has a single shared array. Those arrays end up in many
     * vectors at once and must never be written into.
     */
    private static final int[][][] INT_CACHE = new int[INT_CACHE_SIZE][INT_CACHE_SIZE][1];
    static {
        for (int i = 0; i < INT_CACHE_SIZE; i++) {
            for (int j = 0; j < INT_CACHE_SIZE; j++) {
                INT_CACHE[i][j] = new int[]{i, j};
            }
        }
    }

    private static final int TWO_POW_CACHE_SIZE = 1024;
    private static final BigInteger[] TWO_POW = new BigInteger[TWO_POW_CACHE_SIZE];
    private static final BigInteger[] TWO_POW_NEG = new BigInteger[TWO_POW_CACHE_SIZE];
    private static final BigInteger[] TWO_POW_MASK = new BigInteger[TWO_POW_CACHE_SIZE];
    static {
        // TWO_POW[i] is 2^i, TWO_POW_NEG[i] is -2^i and TWO_POW_MASK[i] is 2^i - 1, for i from 0
        // to 1023. For example, TWO_POW_MASK[8] is 255.
        TWO_POW[0] = BigInteger.ONE;
        TWO_POW_NEG[0] = TWO_POW[0].negate();
        TWO_POW_MASK[0] = BigInteger.ZERO; // 2^0 - 1 = 0
        for (int i = 1; i < TWO_POW_CACHE_SIZE; i++) {
            TWO_POW[i] = BigInteger.ONE.shiftLeft(i);
            TWO_POW_NEG[i] = TWO_POW[i].negate();
            TWO_POW_MASK[i] = TWO_POW[i].subtract(BigInteger.ONE);
        }
    }

    /**
     * The constants below are shared instances. Because setNumber and setArrayDimensions mutate in
     * place, calling them on a constant changes it for every user.
     */
    public static final VlogBitVector ZERO = create(true, 31, 0, null, false, false);
    public static final VlogBitVector ZERO64 = create(true, 63, 0, null, false, false);
    public static final VlogBitVector ONE = create(true, 31, 0, null,false, false, BigInteger.ONE);
    public static final VlogBitVector NEGATIVE_ONE = create(true, 31, 0, null,false, false, BigInteger.valueOf(-1));

    public static final VlogBitVector BIT_ZERO = create(false, 0, 0, null, false, false);
    public static final VlogBitVector BIT_ONE = create(false, 0, 0, null, false,false, BigInteger.ONE);
    /**
     * Each X, Z, U and UNKNOWN bit is a one-bit vector carrying a one-bit mask of its type.
     */
    public static final VlogBitVector BIT_X = create(false, 0, 0, null, true,false, false, false, null,
            createOneBitMaskOfType(MaskType.X));
    public static final VlogBitVector BIT_Z = create(false, 0, 0, null, true, false, false, false, null,
            createOneBitMaskOfType(MaskType.Z));
    public static final VlogBitVector BIT_U = create(false, 0, 0, null, true, false, false, false, null,
            createOneBitMaskOfType(MaskType.U));
    public static final VlogBitVector BIT_UNKNOWN = create(false, 0, 0, null, true, false, false, false, null,
            createOneBitMaskOfType(MaskType.UNKNOWN));
    public static final VlogBitVector FALSE = BIT_ZERO;
    public static final VlogBitVector TRUE = BIT_ONE;

    public static final VlogBitVector EMPTY_STRING_CHARACTER = create(true, 7, 0, null, false, true);
    /**
     * Eight bits with an UNKNOWN mask over all of them. It is created two-state because is4State
     * is false.
     */
    public static final VlogBitVector UNKNOWN_STRING_CHARACTER = create(false, 7, 0, null, false, true, false,
            false, null, createMaskOfType(MaskType.UNKNOWN, 8));

    /**
     * This has the same shape as BIT_ZERO but is a separate instance.
     */
    public static final VlogBitVector EMPTY_CONCATENATION = create(false, 0, 0, null, false, false);

    //
    // Attributes
    //
    protected final boolean is4State;
    protected final boolean sign;
    protected final int left;
    protected final int right;
    /**
     * Not final: the range may be filled in lazily, replaced or shortened after construction.
     */
    protected int[] packed;
    private BigInteger number;

    public BigInteger getNumber() {
        return number;
    }

    public void setNumber(BigInteger number) {
        this.number = number;
    }

    //
    // Factories
    //
    /**
     * Copy factory. Used to make deep copies.
     * @param bs the other VlogBitVector
     * @return a clone of bs VlogBitVector
     */
    public static VlogBitVector copy(VlogBitVector bs) {
        return create(bs.hasSign(), bs.getLeft(), bs.getRight(), bs.getArrayDimensions(), bs.is4State(), bs.isString(),
                bs.isUnion(), bs.hasUnknownSize(), bs.getMemberInfoByName(), copyMasks(bs.getMasks()),
                bs.bigIntegerValue());
    }

    /**
     * Copy factory. Used to make deep copies. It also sets the sign.
     * @param bs the other VlogBitVector
     * @param signed the sign of the returned object
     * @return a clone of bs VlogBitVector
     */
    public static VlogBitVector copy(VlogBitVector bs, boolean signed) {
        return create(signed, bs.getLeft(), bs.getRight(), bs.getArrayDimensions(), bs.is4State(), bs.isString(),
                bs.isUnion(), bs.hasUnknownSize(), bs.getMemberInfoByName(), copyMasks(bs.getMasks()),
                bs.bigIntegerValue());
    }

    /**
     * Copy factory. The masks are copied in the returned object.
     * @param bs the other VlogBitVector
     * @param masks the masks of the returned object
     * @return a clone of bs VlogBitVector that also has masks
     */
    public static VlogBitVector copy(VlogBitVector bs, EnumMap<MaskType, BigInteger> masks) {
        // Any non-empty mask map makes the copy four-state, unless it contains an UNKNOWN entry.
        // An UNKNOWN mask alone never turns a two-state source into a four-state one.
        boolean is4State = bs.is4State || ( masks != null && !masks.isEmpty() && !masks.containsKey(MaskType.UNKNOWN));
        return create(bs.hasSign(), bs.getLeft(), bs.getRight(),
                bs.getArrayDimensions(), is4State, bs.isString(), bs.isUnion(), bs.hasUnknownSize(),
                bs.getMemberInfoByName(), copyMasks(masks), bs.bigIntegerValue());
    }

    /**
     * Copy factory. The masks of bs are copied in the returned object.
     * @param bs the other VlogBitVector
     * @param number the number that should be used by VlogBitVector
     * @return a clone of bs VlogBitVector with the given number
     */
    public static VlogBitVector copy(VlogBitVector bs, BigInteger number) {
        return create(bs.hasSign(), bs.getLeft(), bs.getRight(), bs.getArrayDimensions(), bs.is4State(), bs.isString(),
                bs.isUnion(), bs.hasUnknownSize(), bs.getMemberInfoByName(), copyMasks(bs.getMasks()), number);
    }

    /**
     * Copy factory. The masks are copied in the returned object.
     * @param bs the other VlogBitVector
     * @param newNumber - the number that should be used by VlogBitVector
     * @param masks - the masks that should be used by VlogBitVector
     *
     * @return a clone of bs VlogBitVector that also has masks
     */
    public static VlogBitVector copy(VlogBitVector bs, BigInteger newNumber, EnumMap<MaskType, BigInteger> masks) {
        boolean is4State = bs.is4State || ( masks != null && !masks.isEmpty() && !masks.containsKey(MaskType.UNKNOWN));
        // bs.packed is passed directly rather than getArrayDimensions(), so a null range on the
        // source stays null and is derived from the size on first use.
        return create(bs.sign, bs.getLeft(), bs.getRight(), bs.packed, is4State, bs.isString(),
                bs.isUnion(), bs.hasUnknownSize(), bs.getMemberInfoByName(), copyMasks(masks), newNumber);
    }

    /**
     * Copy factory. The masks are copied in the returned object.
     * If hasUnknownSize is true then the returned object is a VlogBitVector__unknownSize.
     * @param bs the other VlogBitVector
     * @param hasUnknownSize if true then the returned object should be VlogBitVector__unknownSize
     * @param masks - the masks that should be used by VlogBitVector
     *
     * @return a clone of bs VlogBitVector that also has masks
     */
    public static VlogBitVector copy(VlogBitVector bs, boolean hasUnknownSize, EnumMap<MaskType, BigInteger> masks) {
        // The unknown-size result keeps only sign, four-state and string flags. Masks, number,
        // range and member info are dropped.
        return hasUnknownSize ?
                new VlogBitVector__unknownSize(bs.sign, bs.is4State, bs.isString()) :
                copy(bs, masks);
    }

    public static VlogBitVector create(boolean signed, int left, int right, BigInteger number) {
        return new VlogBitVector(signed, left, right, null,false, number);
    }

    /**
     * Use this method to create a VlogBitVector with no masks.
     */
    public static VlogBitVector create(boolean signed, int left, int right, int[] packed, boolean is4State){
        return new VlogBitVector(signed, left, right, packed, is4State, BigInteger.ZERO);
    }

    /**
     * Use this method to create a VlogBitVector with no masks.
     */
    public static VlogBitVector create(boolean signed, int left, int right, int[] packed, boolean is4State,
                                       boolean isString) {
        return create(signed, left, right, packed, is4State, isString, BigInteger.ZERO);
    }


    /**
     * Use this method to create a VlogBitVector with no masks.
     */
    public static VlogBitVector create(boolean signed, int left, int right, int[] packed, boolean is4State,
                                       boolean isString, BigInteger number) {
        return create(signed, left, right, packed, is4State, isString, false, false,
                null, null, number);
    }

    /**
     * Use this method to create a VlogBitVector
     * @param masks - if this is empty or null then no mask based object will be created even if it is of type mask.
     */
    public static VlogBitVector create(boolean signed, int left, int right, int[] packed, boolean is4State,
                                         boolean isString, boolean isUnion, boolean hasUnknownSize,
                                         Map<String,StructMemberContextInfo> memberInfoByName,
                                         EnumMap<MaskType, BigInteger> masks) {
        return create(signed, left, right, packed, is4State, isString, isUnion, hasUnknownSize, memberInfoByName,
                masks, BigInteger.ZERO);
    }

    /**
     * Use this method to create a VlogBitVector
     * @param masks - if this is empty or null then no mask based object will be created even if it is of type mask.
     */
    public static VlogBitVector create(boolean signed, int left, int right, int[] packed, boolean is4State,
                                         boolean isString, boolean isUnion, boolean hasUnknownSize,
                                         Map<String,StructMemberContextInfo> memberInfoByName,
                                         EnumMap<MaskType, BigInteger> masks, BigInteger number) {
        if (hasUnknownSize) {
            return new VlogBitVector__unknownSize(signed, is4State, isString);
        }
        // An empty member map counts as no struct info, so a plain or mask vector is built
        // instead.
        boolean isStructInfo = memberInfoByName != null && !memberInfoByName.isEmpty();
        // Only a non-null, non-zero mask selects a mask subclass. Maps whose masks are all zero
        // fall through to the plain classes, and the masks are discarded.
        boolean isAmbiguous = false;
        if ( masks != null && !masks.isEmpty() )
            for ( BigInteger m : masks.values() )
                if ( m != null && !BigInteger.ZERO.equals(m) ) {
                    isAmbiguous = true;
                    break;
                }
        if ( isAmbiguous ) {
            if ( isString )
                return new VlogBitVector__mask__string(signed, left, right, packed, is4State, masks, number);
            else if ( isStructInfo )
                return new VlogBitVector__mask__structMemberInfo(signed, left, right, packed, is4State, isUnion,
                        memberInfoByName, masks, number);
            else
                return new VlogBitVector__mask(signed, left, right, packed, is4State, masks, number);
        }
        else {
            // Without a non-zero mask, a string is always created unsigned and two-state, whatever
            // signed and is4State say.
            if ( isString )
                return new VlogBitVector__string(false, left, right, packed, false, number);
            else if ( isStructInfo )
                return new VlogBitVector__structMemberInfo(signed, left, right, packed, is4State, isUnion,
                        memberInfoByName, number);
            else
                return new VlogBitVector(signed, left, right, packed, is4State, number);
        }
    }

    /**
     * Use this method to create a VlogBitVector that is used for size computations.
     * @return a VlogBitVector of type __unknownSize,__mask or a simple one.
     *         For the __mask type the mask will be taken into account ONLY if not null.
     *         No number is set on the created VlogBitVector.
     */
    public static VlogBitVector createForSize(boolean signed, int left, int right, int[] packed, boolean is4State,
                                         boolean isString, boolean isUnion, boolean hasUnknownSize,
                                         Map<String,StructMemberContextInfo> memberInfoByName,
                                         EnumMap<MaskType, BigInteger> masks) {
        if ( hasUnknownSize ) {
            return new VlogBitVector__unknownSize(signed, is4State, isString);
        }
        boolean isStructInfo = memberInfoByName != null && !memberInfoByName.isEmpty();
        boolean isAmbiguous = false;
        // Unlike create, any non-null mask value, even zero, selects a mask subclass here.
        if ( masks != null )
            for ( BigInteger m : masks.values() )
                if ( m != null ) {
                    isAmbiguous = true;
                    break;
                }
        if ( isAmbiguous ) {
            if ( isString )
                return new VlogBitVector__mask__string(signed, left, right, packed, is4State, masks);
            else if ( isStructInfo )
                return new VlogBitVector__mask__structMemberInfo(signed, left, right, packed, is4State, isUnion,
                        memberInfoByName, masks);
            else
                return new VlogBitVector__mask(signed, left, right, packed, is4State, masks);
        }
        else {
            if ( isString )
                return new VlogBitVector__string(false, left, right, packed, false);
            else if ( isStructInfo )
                return new VlogBitVector__structMemberInfo(signed, left, right, packed, is4State, isUnion,
                        memberInfoByName);
            else
                return new VlogBitVector(signed, left, right, packed, is4State);
        }
    }

    private static int[] getIntPair(int left, int right) {
        if ( 0 <= left && left < INT_CACHE_SIZE && 0 <= right && right < INT_CACHE_SIZE ) {
            int[] result = INT_CACHE[left][right];
            // A cached pair only stops matching its indices if some holder wrote into the shared
            // array, so this check stops the corruption from spreading to every later vector of
            // that range.
            if (result[0] != left || result[1] != right) {
                throw new UnsupportedOperationException("Cache integrity in VlogBitVector!");
            } else {
                return result;
            }
        }
        return new int[]{left, right};
    }

    protected VlogBitVector(boolean signed, int left, int right, int[] packed, boolean is4State, BigInteger number) {
        this.sign = signed;
        this.left = left;
        this.right = right;
        // An empty array becomes null, which getArrayDimensions later fills in lazily. An array
        // longer than two is kept as given, without a copy. A two-element range is swapped for the
        // shared cached pair.
        this.packed = packed != null && packed.length > 0 ? (packed.length > 2 ? packed :
                getIntPair(packed[0], packed[1])) : null;
        this.is4State = is4State;
        // isString() is dispatched to the subclass before the subclass fields are set, so an
        // override must not depend on them. String values keep the number as given. Other values
        // are passed through convertInRange for their sign and width.
        this.number = isString() ? number : convertInRange(number, sign, getSize());
    }

    /**
     * Unlike the constructor above, the number is always zero and never range-converted. The
     * createForSize path relies on this.
     */
    protected VlogBitVector(boolean signed, int left, int right, int[] packed, boolean is4State) {
        this.sign = signed;
        this.left = left;
        this.right = right;
        this.packed = packed != null && packed.length > 0 ? (packed.length > 2 ? packed :
                getIntPair(packed[0], packed[1])) : null;
        this.is4State = is4State;
        this.number = BigInteger.ZERO;
    }

    /**
     * This method concatenates the given bit vectors into one VlogBitVector.
     * @param elementSize the number of bits taken by each element; if negative, the size of each element is used
     * @param bitVectors the elements to concatenate
     * @param arrayDimensions the dimensions set on the result, if not null
     * @return the VlogBitVector instance made of the given elements
     */
    public static VlogBitVector mergeBitVector(int elementSize, List<VlogBitVector> bitVectors, int[] arrayDimensions) {
        VlogBitVector bitVectorResult = BIT_ZERO;
        int nofBits = 0;
        for (int i = 0; i < bitVectors.size(); i++) {
            VlogBitVector bitVector = bitVectors.get(i);
            int crtNofBits = elementSize < 0 ? bitVector.getSize() : elementSize;
            nofBits += crtNofBits;
            if ( i > 0 ) {
                // Every element after the first shifts the accumulated result left by its own
                // width to make room before it is concatenated. For three 8-bit elements the
                // running width is 8, 16 and 24. An empty list yields BIT_ZERO.
                bitVectorResult = (VlogBitVector) DVTNumber.shiftLeft(bitVectorResult, crtNofBits, nofBits + crtNofBits);
            }
            bitVectorResult = bitVectorResult.concatenate(bitVector, nofBits);
        }
        if ( arrayDimensions != null ) {
            bitVectorResult.setArrayDimensions(arrayDimensions);
        }
        return bitVectorResult;
    }

    /**
     * Create a VlogBitVector from a struct and assigns initialValue each structElementSize positions.
     */
    protected static VlogBitVector createArrayFromStructValue(VlogBitVector from, VlogBitVector initialValue,
                                                              int structElementSize) {
        // A non-struct source gives an unsigned, four-state vector of the same width, with no
        // masks and a zero number.
        if (!from.isStruct(true)) {
            return VlogBitVector.create(false, from.getSize() - 1, 0, null, true,
                    false, false, false, null, null);
        }
        // Member info is rebuilt into new objects in a new map, keeping iteration order, so the
        // result does not share entries with from.
        Map<String,StructMemberContextInfo> newContextInfo = new LinkedHashMap<>();
        Map<String,StructMemberContextInfo> memberInfoByName = from.getMemberInfoByName();
        for ( Iterator<Map.Entry<String,StructMemberContextInfo>> iterator =
              memberInfoByName.entrySet().iterator();
              iterator.hasNext(); ) {
            Map.Entry<String,StructMemberContextInfo> entry = iterator.next();
            StructMemberContextInfo value = entry.getValue();
            StructMemberContextInfo newValue = new StructMemberContextInfo(value.startingIndex, entry.getKey(),
                    value.context);
            newContextInfo.put(entry.getKey(), newValue);
        }
        VlogBitVector result = from instanceof VlogBitVector__mask__structMemberInfo ?
                new VlogBitVector__mask__structMemberInfo(
                        from.sign,
                        from.getLeft(),
                        from.getRight(),
                        from.packed,
                        from.is4State,
                        from.isUnion(),
                        newContextInfo,
                        null) :
                new VlogBitVector__structMemberInfo(
                        from.sign,
                        from.getLeft(),
                        from.getRight(),
                        from.packed,
                        from.is4State,
                        from.isUnion(),
                        newContextInfo);
        // Slices are filled from the left bound downwards, one per element. With left 31, right 0
        // and element size 8, the starts are 31, 23, 15 and 7, covering bits 24..31, 16..23, 8..15
        // and 0..7.
        for ( int start = from.getLeft(); start > from.getRight(); start -= structElementSize ) {
            result = result.updateSlice(start - structElementSize + 1, start, initialValue, 0, 0);
        }
        return result;
    }

    /**
     * @param bitVectorContext
     * @param defaultValue
     * @return the VlogBitVector result for assigning defaultValue to the context number, or null
     */
    public static VlogBitVector defaultFrom(BitVectorContext bitVectorContext, VlogBitVector defaultValue) {
        if (defaultValue == null || bitVectorContext == null) return null;
        if (!(bitVectorContext.getContextNumber() instanceof VlogBitVector)) return null;
        VlogBitVector contextNumber = (VlogBitVector) bitVectorContext.getContextNumber();
        if (contextNumber.isStruct(true)) {
            int structSize = ((IDVTMemberSelectable) contextNumber).getSizeIgnoreDimensions();
            VlogBitVector structWithDefaultValue = getStructDefaultValueFrom(contextNumber, structSize, defaultValue);
            int[] structPacked = contextNumber.getArrayDimensions();
            // A two-element range means the struct has no extra packed dimension, so the struct
            // value itself is the answer. Otherwise it is replicated over the outer dimensions.
            if (structPacked.length == 2) {
                return structWithDefaultValue;
            } else {
                return createArrayFromStructValue(contextNumber, structWithDefaultValue, structSize);
            }
        } else {
            int[] firstDimension = contextNumber.getFirstDimension();
            if (firstDimension == null) {
                return null;
            }
            // The count does not depend on direction: [7:0] and [0:7] both give 8.
            int firstDimensionSize = Math.abs(firstDimension[0] - firstDimension[1]) + 1;
            int expectedElementSize = contextNumber.getElementSize();

            int actualElementSize = defaultValue.getSize();
            List<VlogBitVector> result = null;
            // When the default has exactly the element width, it is repeated once per element. A
            // one-bit element is handled by the context's own transform. Any other width recurses
            // with one dimension removed and repeats that result.
            if (expectedElementSize == actualElementSize) {
                result = Collections.nCopies(firstDimensionSize, defaultValue);
            } else if (expectedElementSize == 1) {
                return (VlogBitVector) bitVectorContext.transform(defaultValue);
            } else {
                VlogBitVector newContextNumber = contextNumber.decreaseDimension();
                if (newContextNumber == null) {
                    // Running out of dimensions makes the whole call return null.
                    return null;
                }
                VlogBitVector defaultFrom = defaultFrom(BitVectorContext.of(newContextNumber,
                        bitVectorContext.getOrigin()), defaultValue);
                result = Collections.nCopies(firstDimensionSize, defaultFrom);
            }
            return VlogBitVector.mergeBitVector(expectedElementSize, result, null);
        }
    }

    /**
     * This should be used only when struct is a struct with an assignment like (struct = '{default: 1'b1})
     */
    protected static VlogBitVector getStructDefaultValueFrom(VlogBitVector struct, int structSize,
                                                             VlogBitVector defaultValue) {
        if (!struct.isStruct(true)) {
            return VlogBitVector.create(false, struct.getSize() - 1, 0, null, true,
                    false, false, false, null, null);
        }
        Map<String,StructMemberContextInfo> memberInfoByName = struct.getMemberInfoByName();
        int[] structPacked = struct.getArrayDimensions();
        boolean hasExtraPacked = structPacked.length > 2;
        int[] newPacked = new int[2];
        // Only the last two entries, the struct's own range, are kept. For example, [3,0,15,0]
        // becomes [15,0].
        System.arraycopy(structPacked, hasExtraPacked ? (structPacked.length - 2) : 0, newPacked, 0, 2);
        VlogBitVector result = struct instanceof VlogBitVector__mask__structMemberInfo ?
                new VlogBitVector__mask__structMemberInfo(
                        struct.hasSign(),
                        structSize - 1, 0, newPacked,
                        struct.is4State(),
                        false,
                        memberInfoByName,
                        null) :
                new VlogBitVector__structMemberInfo(
                        struct.hasSign(),
                        structSize - 1, 0, newPacked,
                        struct.is4State(),
                        false,
                        memberInfoByName);
        for (Iterator<Map.Entry<String,StructMemberContextInfo>> iterator =
                     memberInfoByName.entrySet().iterator();
             iterator.hasNext(); ) {
            Map.Entry<String,StructMemberContextInfo> entry = iterator.next();
            String name = entry.getKey();
            StructMemberContextInfo info = entry.getValue();

            // Each member gets the default through its own context, so nested structs and arrays
            // are filled recursively.
            DVTNumber structMemberUpdateValue = VlogBitVector.defaultFrom(info.context, defaultValue);
            result = (VlogBitVector) ((IDVTMemberSelectable) result).updateMemberSelects(
                    new IHidEvaluator.NullHidEvaluator(), structMemberUpdateValue,
                    Arrays.asList(new HidNameAndSelects(name)), null);
        }
        return result;
    }

    //
    // Masks Factories
    //

    /**
     * This VlogBitVector will have a mask of the given type set for each bit
     */
    public static VlogBitVector all(MaskType type, int resultSize) {
        // The mask covers all resultSize bits and is trimmed to that width by createMask.
        BigInteger mask = createMask(resultSize, getPowerOfTwoMask(resultSize));
        EnumMap<MaskType,BigInteger> masks = new EnumMap<>(MaskType.class);
        masks.put(type, mask);
        return create(false, resultSize - 1, 0, null, true, false, false, false,
                null, masks);
    }

    /**
     * Returns a copy of the masks map or null if the initial map was null, empty or
     * all values are null or zero.
     *
     * @param masks the masks map with BigInteger elements
     * @return a copy of all BigInteger elements that are not null or zero, or null if there are none
     */
    public static EnumMap<MaskType,BigInteger> copyMasks(Map<MaskType,BigInteger> masks) {
        // All mask types are included.
        return copyMasks(masks, MaskType.AllMasks);
    }

    /**
     * Returns a copy of the masks map or null if the initial map was null, empty or
     * all included values are null or zero.
     *
     * @param masks the masks map with BigInteger elements
     * @param masksToInclude the mask types that are copied
     * @return a copy of the included BigInteger elements that are not null or zero, or null if there are none
     */
    public static EnumMap<MaskType,BigInteger> copyMasks(Map<MaskType,BigInteger> masks,
                                                         Set<MaskType> masksToInclude) {
        if (masks == null || masks.isEmpty()) return null;
        EnumMap<MaskType, BigInteger> masksCopy = new EnumMap<>(MaskType.class);
        for ( Iterator<Map.Entry<MaskType,BigInteger>> iterator = masks.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<MaskType,BigInteger> maskEntry = iterator.next();
            BigInteger mask = maskEntry.getValue();
            // Only requested types with a non-null, non-zero value are kept. The BigInteger values
            // are shared, not cloned.
            if (masksToInclude.contains(maskEntry.getKey()) && mask != null && !BigInteger.ZERO.equals(mask)) {
                masksCopy.put(maskEntry.getKey(), mask);
            }
        }
        // An empty result is returned as null, so callers only need to test for null.
        if (masksCopy.isEmpty()) return null;
        return masksCopy;
    }

    /**
     * This implementation of DVTNumber does not support masks so this method always returns null
     *
     * @return always null
     */
    @Override
    public EnumMap<MaskType,BigInteger> getMasks() {
        // Mask-carrying subclasses override this method.
        return null;
    }

    /**
     * This implementation of DVTNumber does not support masks so this method always returns null
     *
     * @param type the type of mask
     * @return always null
     */
    @Override
    public BigInteger getMask(MaskType type) {
        return null;
    }

    /**
     * This implementation of DVTNumber does not support masks so this method always return false
     * @param type the type of mask
     * @param index the bit index
     * @return always false
     */
    public boolean hasMask(MaskType type, int index) {
        return false;
    }

    public static EnumMap<MaskType, BigInteger> createOneBitMaskOfType(MaskType type) {
        EnumMap<MaskType,BigInteger> masks = new EnumMap<>(MaskType.class);
        // A single set bit, width one.
        masks.put(type, createMask(1, BigInteger.ONE));
        return masks;
    }

    public static EnumMap<MaskType, BigInteger> createMaskOfType(MaskType type, int size) {
        EnumMap<MaskType,BigInteger> masks = new EnumMap<>(MaskType.class);
        masks.put(type, createMask(size, getPowerOfTwoMask(size)));
        return masks;
    }

    public static BigInteger createMask(int size, BigInteger mask) {
        // A null or zero mask gives null, so a zero mask is never stored in a map built from it.
        if ( mask == null || mask.signum() == 0 ) {
            return null;
        }
        return convertInRange(mask, false, size);
    }

    public VlogBitVector getAmbiguousBitResult() {
        return null;
    }

    public VlogBitVector getAmbiguousBitResult(VlogBitVector newValue) {
        // The answer comes from newValue, not from this vector.
        return newValue.getAmbiguousBitResult();
    }


    @Override
    public int getSize() {
        // [7:0] and [0:7] both have size 8.
        return Math.abs(getLeft() - getRight()) + 1;
    }

    @Override
    public boolean hasSign() {
        return sign;
    }

    public boolean isReversed() {
        int[] firstDimension = getFirstDimension();
        if ( firstDimension == null ) {
            return false;
        }
        // An ascending range such as [0:7] counts as reversed. A descending range like [7:0], or a
        // missing range, does not.
        if (firstDimension[0] < firstDimension[1]) {
            return true;
        }
        return false;
    }

    @Override
    public boolean is4State() {
        return is4State;
    }

    @Override
    public BigInteger bigIntegerValue() {
        return getNumber();
    }

    @Override
    public int intValue() {
        int intValue = getNumber().intValue();
        // For unsigned values only the sign bit of the low 32 bits is cleared. A value of
        // 0xFFFFFFFF therefore yields 2147483647.
        if (!sign && intValue < 0) {
            return intValue & 0x7FFFFFFF;
        } else {
            return intValue;
        }
    }


    public int[] getArrayDimensions() {
        if (packed == null) {
            // The range is created on first use and stored, so this getter can change the object.
            // A 32-bit vector gets [31,0].
            packed = getIntPair(getSize() - 1, 0);
        }
        return packed;
    }

    protected void setArrayDimensions(int[] packed) {
        if (packed != null && packed.length == 2) {
            // Two-element ranges go through the shared cache. Longer arrays are stored as given.
            packed = getIntPair(packed[0], packed[1]);
        }
        this.packed = packed;
    }

    public int[][] getArrayUnpackedDimensions() {
        return null;
    }


    /**
     * Stores this VlogBitVector in the first slot of result.
     * @param result the array receiving the packed numbers
     * @param resultSize the size of the result
     * @return resultSize
     */
    @Override
    protected int pack(DVTNumber[] result, int resultSize) {
        // A plain vector fills exactly one slot.
        result[0] = this;
        return resultSize;
    }

    private void decreaseDimensionNoNewObject() {
        if (packed == null) return;
        if (packed.length == 1) {
            packed = null;
        } else {
            // This drops the outermost range pair. For example, [3,0,7,0] becomes [7,0], which is
            // then swapped for the cached pair.
            packed = Arrays.copyOfRange(packed, 2, packed.length);
            if (packed.length == 2) {
                packed = getIntPair(packed[0], packed[1]);
            }
        }
    }

    @Override
    public DVTNumber getDefaultValue(boolean force4State) {
        if ( force4State || is4State()) {
            // Four-state (or forced) defaults are copies with an X mask over every bit. Two-state
            // defaults are plain copies, number included.
            return copy(this, createMaskOfType(MaskType.X, getSize()));
        }
        return copy(this);
    }

    @Override
    public boolean isString() {
        return false;
    }

    public boolean isEmptyString() {
        return false;
    }

}
