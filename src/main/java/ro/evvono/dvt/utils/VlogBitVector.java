package ro.evvono.dvt.utils;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.msgpack.core.MessagePacker;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidNameAndSelects;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalPartSelectIndexException;
import ro.evvono.dvt.model.reflection.semantic.extension.OutOfBoundsSelectException;
import ro.evvono.dvt.model.reflection.semantic.extension.ReversedPartSelectException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * This class is the default concrete implementation of the IDVTRangeSelectable interface.
 * <p>
 * Values are held as a BigInteger plus optional X/Z masks. The first left/right pair in packed
 * describes the outermost dimension, and any later pairs describe the inner ones.
 */
public class VlogBitVector extends DVTNumber implements IDVTRangeSelectable {

    //
    // Cache
    //
    private static final int INT_CACHE_SIZE = 128;
    /**
     * Table of shared two-element [left, right] arrays for every pair of indexes 0..127.
     * getIntPair hands these out, so the common dimension pairs of small vectors reuse one array
     * instead of allocating a new one. The one-element inner arrays created here are all replaced
     * by the static block below.
     */
    private static final int[][][] INT_CACHE = new int[INT_CACHE_SIZE][INT_CACHE_SIZE][1];
    static {
        for (int i = 0; i < INT_CACHE_SIZE; i++) {
            for (int j = 0; j < INT_CACHE_SIZE; j++) {
                // Each cell becomes {i, j}; getIntPair checks that these two values are still
                // intact before it returns the cell.
                INT_CACHE[i][j] = new int[]{i, j};
            }
        }
    }

    /**
     * Powers of two are cached for exponents 0..1023 in three forms: 2^i, -(2^i) and the all-ones
     * mask 2^i - 1. getPowerOfTwo, getPowerOfTwoNegate and getPowerOfTwoMask read these tables and
     * compute larger exponents with shiftLeft.
     */
    private static final int TWO_POW_CACHE_SIZE = 1024;
    private static final BigInteger[] TWO_POW = new BigInteger[TWO_POW_CACHE_SIZE];
    private static final BigInteger[] TWO_POW_NEG = new BigInteger[TWO_POW_CACHE_SIZE];
    private static final BigInteger[] TWO_POW_MASK = new BigInteger[TWO_POW_CACHE_SIZE];
    static {
        // Index 0 is filled before the loop so the loop can start at 1. TWO_POW_MASK[0] is zero,
        // and getPowerOfTwoMask also returns that zero for every exponent at or below zero.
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
     * 32-bit signed integer constants with range [31:0]; ZERO64 is the 64-bit [63:0] zero. All of
     * them go through create, so they are plain two-state VlogBitVector instances with no packed
     * array until one is requested.
     */
    public static final VlogBitVector ZERO = create(true, 31, 0, null, false, false);
    public static final VlogBitVector ZERO64 = create(true, 63, 0, null, false, false);
    public static final VlogBitVector ONE = create(true, 31, 0, null,false, false, BigInteger.ONE);
    public static final VlogBitVector NEGATIVE_ONE = create(true, 31, 0, null,false, false, BigInteger.valueOf(-1));

    /**
     * One-bit [0:0] constants. BIT_ZERO and BIT_ONE carry no masks. The mask constants below pass
     * a one-bit mask of the named type, which is nonzero, so create builds a VlogBitVector__mask
     * for each of them.
     */
    public static final VlogBitVector BIT_ZERO = create(false, 0, 0, null, false, false);
    public static final VlogBitVector BIT_ONE = create(false, 0, 0, null, false,false, BigInteger.ONE);
    /**
     * The stored number stays zero; the X state lives only in the mask map, whose bit 0 is set.
     */
    public static final VlogBitVector BIT_X = create(false, 0, 0, null, true,false, false, false, null,
            createOneBitMaskOfType(MaskType.X));
    public static final VlogBitVector BIT_Z = create(false, 0, 0, null, true, false, false, false, null,
            createOneBitMaskOfType(MaskType.Z));
    public static final VlogBitVector BIT_U = create(false, 0, 0, null, true, false, false, false, null,
            createOneBitMaskOfType(MaskType.U));
    public static final VlogBitVector BIT_UNKNOWN = create(false, 0, 0, null, true, false, false, false, null,
            createOneBitMaskOfType(MaskType.UNKNOWN));
    /**
     * FALSE and TRUE are the same objects as BIT_ZERO and BIT_ONE, so a reference comparison
     * against either name gives the same answer.
     */
    public static final VlogBitVector FALSE = BIT_ZERO;
    public static final VlogBitVector TRUE = BIT_ONE;

    /**
     * Character returned for an empty string select.
     */
    public static final VlogBitVector EMPTY_STRING_CHARACTER = create(true, 7, 0, null, false, true);
    /**
     * Character returned for an unknown string select. Eight bits with an UNKNOWN mask over all of
     * them. It is created two-state because is4State is false.
     */
    public static final VlogBitVector UNKNOWN_STRING_CHARACTER = create(false, 7, 0, null, false, true, false,
            false, null, createMaskOfType(MaskType.UNKNOWN, 8));

    /**
     * A one-bit zero. It is a separate object from BIT_ZERO, although it holds the same value and
     * range.
     */
    public static final VlogBitVector EMPTY_CONCATENATION = create(false, 0, 0, null, false, false);

    //
    // Attributes
    //
    /**
     * True if this is a 4-state value: indicates whether this vector contains 4-state (X and Z)
     * values or not
     */
    protected final boolean is4State;
    /**
     * True if this a signed number
     */
    protected final boolean sign;
    /**
     * Left value of the range select
     */
    protected final int left;
    /**
     * Right value of the range select
     */
    protected final int right;
    /**
     * Packed dimensions, as left/right index pairs. Not final: the range may be filled in lazily
     * (subclasses fill in the dimension pair lazily), replaced or shortened after construction.
     */
    protected int[] packed;
    // The numeric value of the vector
    private BigInteger number;

    /**
     * Subclasses override this to compute the number on demand; the string class builds it from
     * its cached text. Code that needs the value therefore calls getNumber instead of reading the
     * field, as most methods here do.
     */
    public BigInteger getNumber() {
        return number;
    }

    /**
     * Stores the value exactly as given. Unlike the constructors it does not apply convertInRange,
     * so the caller must supply a value already fitted to this vector's width and sign.
     */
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
        // Rebuilding through create chooses the subclass again from the copied flags, and
        // copyMasks drops zero or null mask entries, so a source whose masks are all zero comes
        // back as a maskless class. getArrayDimensions fills bs.packed with [size-1:0] when it was
        // null, so copying has that side effect on the source.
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
        // The stored number is not reinterpreted here; the constructor reapplies convertInRange
        // for the new sign. Example: an 8-bit signed -1 copied with signed=false becomes 255,
        // because -1 AND 0xFF is 255 and a positive unsigned value is kept.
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
        // The copy becomes 4-state when the source already is, or when the new map is non-empty
        // and has no UNKNOWN key. Example: a two-state source given {X: 0b1} becomes 4-state,
        // while {UNKNOWN: 0b1} leaves the flag false. The map still goes through copyMasks, which
        // may turn it into null.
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
        // The new number is fitted to the source's width and sign by the constructor. Example: a
        // 4-bit unsigned source given the number 20 yields 4, since 20 has bit length 5 and is
        // ANDed with 0xF.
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
        // Unlike the other copy variants this one passes bs.packed directly, so a source whose
        // packed field is still null gives a copy with null packed and is not modified itself.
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
        // With hasUnknownSize the range, number, masks and packed dimensions of bs are all
        // dropped; only its sign, 4-state flag and string flag carry over into the new
        // unknown-size object.
        return hasUnknownSize ?
                new VlogBitVector__unknownSize(bs.sign, bs.is4State, bs.isString()) :
                copy(bs, masks);
    }

    /**
     * Always builds a plain VlogBitVector: two-state, no packed array, no masks, never a string or
     * struct variant. createConstant uses it for [31:0] signed integers.
     */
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
        // An unknown size takes precedence over every other argument; the range, masks, number and
        // member info are discarded.
        if (hasUnknownSize) {
            return new VlogBitVector__unknownSize(signed, is4State, isString);
        }
        // Member info counts only when the map has at least one entry; an empty map is treated
        // like null.
        boolean isStructInfo = memberInfoByName != null && !memberInfoByName.isEmpty();
        boolean isAmbiguous = false;
        // A mask map makes the result masked only when some entry is non-null and nonzero. A map
        // of zeros or nulls is discarded entirely and a maskless class is chosen, which lets
        // operations pass their freshly built maps here without checking them first.
        if ( masks != null && !masks.isEmpty() )
            for ( BigInteger m : masks.values() )
                if ( m != null && !BigInteger.ZERO.equals(m) ) {
                    isAmbiguous = true;
                    break;
                }
        if ( isAmbiguous ) {
            // In each branch the string flag is tested before struct info, so a string that also
            // has member info becomes a string class and the member info is not kept.
            if ( isString )
                return new VlogBitVector__mask__string(signed, left, right, packed, is4State, masks, number);
            else if ( isStructInfo )
                return new VlogBitVector__mask__structMemberInfo(signed, left, right, packed, is4State, isUnion,
                        memberInfoByName, masks, number);
            else
                return new VlogBitVector__mask(signed, left, right, packed, is4State, masks, number);
        }
        else {
            // The maskless string class is built unsigned and two-state regardless of the signed
            // and is4State arguments.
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
        // Mirrors create for size-only evaluation, with two differences: no number argument is
        // passed to the constructors, and any non-null mask entry, even a zero one, selects a
        // masked class.
        if ( hasUnknownSize ) {
            return new VlogBitVector__unknownSize(signed, is4State, isString);
        }
        boolean isStructInfo = memberInfoByName != null && !memberInfoByName.isEmpty();
        boolean isAmbiguous = false;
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

    /**
     * Returns the shared cached array when both indexes lie in 0..127 and a new array otherwise.
     * Example: getIntPair(7, 0) gives the same object on every call, while getIntPair(200, 0)
     * allocates a fresh one.
     */
    static int[] getIntPair(int left, int right) {
        if ( 0 <= left && left < INT_CACHE_SIZE && 0 <= right && right < INT_CACHE_SIZE ) {
            int[] result = INT_CACHE[left][right];
            // The cached cell must still hold {left, right}. If some caller wrote into a shared
            // pair, this throws UnsupportedOperationException instead of returning a corrupted
            // dimension.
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
        // A null or empty packed argument is stored as null and filled in lazily later. An array
        // with more than one pair is kept by reference, so the caller's array is shared, not
        // copied; otherwise its first two entries are replaced by the cached pair.
        this.packed = packed != null && packed.length > 0 ? (packed.length > 2 ? packed :
                getIntPair(packed[0], packed[1])) : null;
        this.is4State = is4State;
        // isString() and getSize() are virtual calls made before any subclass field is set. The
        // string classes answer isString with true without reading fields, so their numbers skip
        // convertInRange and are stored as given; every other class has its number fitted to width
        // and sign here.
        this.number = isString() ? number : convertInRange(number, sign, getSize());
    }

    protected VlogBitVector(boolean signed, int left, int right, int[] packed, boolean is4State) {
        this.sign = signed;
        this.left = left;
        this.right = right;
        this.packed = packed != null && packed.length > 0 ? (packed.length > 2 ? packed :
                getIntPair(packed[0], packed[1])) : null;
        this.is4State = is4State;
        // Leaves the number at zero without conversion; createForSize and the unknown-size class
        // build through this constructor.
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
        // Starts from a one-bit zero. For each element in list order, the accumulated value goes
        // to DVTNumber.shiftLeft together with the element width and nofBits + crtNofBits, and the
        // element is then added in by concatenate. With an empty list the result is BIT_ZERO
        // itself.
        VlogBitVector bitVectorResult = BIT_ZERO;
        int nofBits = 0;
        for (int i = 0; i < bitVectors.size(); i++) {
            VlogBitVector bitVector = bitVectors.get(i);
            // A negative elementSize means each element contributes its own getSize() bits;
            // otherwise every element is treated as exactly elementSize bits wide.
            int crtNofBits = elementSize < 0 ? bitVector.getSize() : elementSize;
            nofBits += crtNofBits;
            if ( i > 0 ) {
                bitVectorResult = (VlogBitVector) DVTNumber.shiftLeft(bitVectorResult, crtNofBits, nofBits + crtNofBits);
            }
            // concatenate sums the two numbers and fits the sum into nofBits, so it relies on the
            // accumulated value holding zeros in the low positions the element occupies. The
            // element's masks are summed in the same way.
            bitVectorResult = bitVectorResult.concatenate(bitVector, nofBits);
        }
        // The dimensions are set in place on the result object rather than on a copy.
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
        // A value without struct member info gives an unsigned all-zero vector of the same width;
        // it is flagged 4-state but carries no masks, because masks is null.
        if (!from.isStruct(true)) {
            return VlogBitVector.create(false, from.getSize() - 1, 0, null, true,
                    false, false, false, null, null);
        }
        // Each member is rebuilt as a new StructMemberContextInfo with the same starting index,
        // name and context, and the LinkedHashMap keeps the members in the source map's iteration
        // order.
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
            int firstDimensionSize = Math.abs(firstDimension[0] - firstDimension[1]) + 1;
            int expectedElementSize = contextNumber.getElementSize();

            int actualElementSize = defaultValue.getSize();
            List<VlogBitVector> result = null;
            if (expectedElementSize == actualElementSize) {
                result = Collections.nCopies(firstDimensionSize, defaultValue);
            } else if (expectedElementSize == 1) {
                return (VlogBitVector) bitVectorContext.transform(defaultValue);
            } else {
                VlogBitVector newContextNumber = contextNumber.decreaseDimension();
                if (newContextNumber == null) {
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
            if (masksToInclude.contains(maskEntry.getKey()) && mask != null && !BigInteger.ZERO.equals(mask)) {
                masksCopy.put(maskEntry.getKey(), mask);
            }
        }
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
        masks.put(type, createMask(1, BigInteger.ONE));
        return masks;
    }

    public static EnumMap<MaskType, BigInteger> createMaskOfType(MaskType type, int size) {
        EnumMap<MaskType,BigInteger> masks = new EnumMap<>(MaskType.class);
        masks.put(type, createMask(size, getPowerOfTwoMask(size)));
        return masks;
    }

    public static BigInteger createMask(int size, BigInteger mask) {
        if ( mask == null || mask.signum() == 0 ) {
            return null;
        }
        return convertInRange(mask, false, size);
    }

    public VlogBitVector getAmbiguousBitResult() {
        return null;
    }

    public VlogBitVector getAmbiguousBitResult(VlogBitVector newValue) {
        return newValue.getAmbiguousBitResult();
    }


    @Override
    public int getSize() {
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
        if (!sign && intValue < 0) {
            return intValue & 0x7FFFFFFF;
        } else {
            return intValue;
        }
    }


    public int[] getArrayDimensions() {
        if (packed == null) {
            packed = getIntPair(getSize() - 1, 0);
        }
        return packed;
    }

    protected void setArrayDimensions(int[] packed) {
        if (packed != null && packed.length == 2) {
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
        result[0] = this;
        return resultSize;
    }

    private void decreaseDimensionNoNewObject() {
        if (packed == null) return;
        if (packed.length == 1) {
            packed = null;
        } else {
            packed = Arrays.copyOfRange(packed, 2, packed.length);
            if (packed.length == 2) {
                packed = getIntPair(packed[0], packed[1]);
            }
        }
    }

    @Override
    public DVTNumber getDefaultValue(boolean force4State) {
        if ( force4State || is4State()) {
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




	@Override
	public DVTNumber from(DVTNumber number, boolean isCast) {
		if (number instanceof VlogBitVector) {
			return from((VlogBitVector) number);
		}
		if (number instanceof VlogRealNumber) {
			return from((VlogRealNumber) number);
		}
		if (number instanceof DVTUnpackedArray || number instanceof DVTUnpackedStruct) {
			// unpacked types cannot be assigned to packed types directly;
			// but cast can be used:  'dvt_type'(unpacked_type_variable)
			return isCast ? from(pack(number), isCast) : DVTNumber.UNDEFINED;
		}
		return number;
	}



	public VlogBitVector from(VlogAbstractRealNumber bs) {
		if (bs.isUnknown()) {
			int size = getSize();
			return new VlogBitVector__mask(hasSign(), size - 1, 0, packed, is4State(), createMaskOfType(MaskType.UNKNOWN, size), BigInteger.ZERO);
		}
		return new VlogBitVector(hasSign(), getSize() - 1, 0, getArrayDimensions(), is4State(), bs.bigIntegerValue());
	}



	public VlogBitVector from(VlogBitVector bs) {
		int start;
		int end;
		int resultSize = getSize() - 1;
		if (bs.getLeft() >= bs.getRight()) {
			start = resultSize;
			end = 0;
		} else {
			start = 0;
			end = resultSize;
		}
		VlogBitVector result = bs.getRange(start, end, hasSign(), false, is4State(), isString(), getMemberInfoByName());
		result.setArrayDimensions(getArrayDimensions());
		result.convertInRangeNoNewObject();
		return result;
	}



	/**
	 * Used for assigning an integer literal with unspecified base (like 'x or 'X)
	 * to a variable.
	 * 
	 * @param bs
	 * @return
	 */
	public VlogBitVector fromXUnsizedLiteral(VlogBitVector bs) {
		int start;
		int end;
		int resultSize = getSize() - 1;
		if (bs.getLeft() >= bs.getRight()) {
			start = resultSize;
			end = 0;
		} else {
			start = 0;
			end = resultSize;
		}
		VlogBitVector result = bs.getRange(start, end, hasSign(), true, is4State(), isString(), getMemberInfoByName());
		result.setArrayDimensions(getArrayDimensions());
		result.convertInRangeNoNewObject();
		return result;
	}



	public VlogBitVector not() {
		BigInteger finalNumber = getNumber().not();
		EnumMap<MaskType, BigInteger> masks = null;
		if (isAmbiguous()) {
			BigInteger rxMask = BigInteger.ZERO;
			BigInteger ruMask = BigInteger.ZERO;
			BigInteger rUnknownMask = BigInteger.ZERO;
			for (int i = getSize() - 1; i >= 0; i--) {
				if (hasMask(MaskType.UNKNOWN, i)) {
					rUnknownMask = rUnknownMask.setBit(i);
					finalNumber = finalNumber.clearBit(i);
				} else if (hasMask(MaskType.X, i) || hasMask(MaskType.Z, i) || hasMask(MaskType.W, i) || hasMask(MaskType.DASH, i)) {
					rxMask = rxMask.setBit(i);
					finalNumber = finalNumber.clearBit(i);
				} else if (hasMask(MaskType.U, i)) {
					ruMask = ruMask.setBit(i);
					finalNumber = finalNumber.clearBit(i);
				} else if (hasMask(MaskType.H, i)) {
					finalNumber = finalNumber.clearBit(i);
				} else if (hasMask(MaskType.L, i)) {
					finalNumber = finalNumber.setBit(i);
				}
			}
			masks = new EnumMap<MaskType, BigInteger>(MaskType.class);
			if (!BigInteger.ZERO.equals(rxMask)) {
				masks.put(MaskType.X, createMask(getSize(), rxMask));
			}
			if (!BigInteger.ZERO.equals(ruMask)) {
				masks.put(MaskType.U, createMask(getSize(), ruMask));
			}
			if (!BigInteger.ZERO.equals(rUnknownMask)) {
				masks.put(MaskType.UNKNOWN, createMask(getSize(), rUnknownMask));
			}
			if (masks.isEmpty()) {
				masks = null;
			}
		}
		return create(sign, getLeft(), getRight(), packed, is4State, false, isUnion(), hasUnknownSize(), getMemberInfoByName(), masks, finalNumber);
	}


	
	private BigInteger getDefaultMask(MaskType type) {
		BigInteger mask = getMask(type);
		return mask != null ? mask : BigInteger.ZERO;
	}



	public VlogBitVector plus(VlogBitVector bs) {
		return plus(bs, Integer.max(getSize(), bs.getSize()));
	}



	public VlogBitVector concatenate(VlogBitVector bs, int resultSize) {
		VlogBitVector thisBS = this;
		VlogBitVector otherBS = bs;
		boolean resultSign = thisBS.hasSign() && otherBS.hasSign();

		EnumMap<MaskType, BigInteger> resultMasks = new EnumMap<>(MaskType.class);
		if (thisBS.isAmbiguous() || otherBS.isAmbiguous()) {
			for (MaskType type : MaskType.regularMaskValues()) {
				if (thisBS.getMask(type) != null || otherBS.getMask(type) != null) {					
					BigInteger thisMask = thisBS.getDefaultMask(type);
					BigInteger otherMask = otherBS.getDefaultMask(type);
					resultMasks.put(type, thisMask.add(otherMask));
				}
			}
		}
		
		BigInteger thisNumber = thisBS.getNumber();
		BigInteger otherNumber = otherBS.getNumber();
		if (!resultSign && thisBS.hasSign()) {
			thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
		}
		if (!resultSign && otherBS.hasSign()) {
			otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
		}
		
		return create(resultSign, resultSize - 1, 0, null, is4State(), isString(), false, false, getMemberInfoByName(),
				resultMasks, thisNumber.add(otherNumber));
	}



	public VlogBitVector plus(VlogBitVector bs, int resultSize) {
		VlogBitVector thisBS = this;
		VlogBitVector otherBS = bs;
		boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
		BigInteger thisNumber = thisBS.getNumber();
		BigInteger otherNumber = otherBS.getNumber();
		if (!resultSign && thisBS.hasSign()) {
			thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
		}
		if (!resultSign && otherBS.hasSign()) {
			otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
		}
		VlogBitVector create = create(resultSign, resultSize - 1, 0, getArrayDimensions(), is4State(), false, false,
				false, getMemberInfoByName(), null, thisNumber.add(otherNumber));
		return create;
	}



	public VlogBitVector minus(VlogBitVector bs) {
		return minus(bs, Integer.max(getSize(), bs.getSize()));
	}



	public VlogBitVector minus(VlogBitVector bs, int resultSize) {
		VlogBitVector thisBS = this;
		VlogBitVector otherBS = bs;
		boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
		BigInteger thisNumber = thisBS.getNumber();
		BigInteger otherNumber = otherBS.getNumber();
		if (!resultSign && thisBS.hasSign()) {
			thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
		}
		if (!resultSign && otherBS.hasSign()) {
			otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
		}
		return create(resultSign, resultSize - 1, 0, getArrayDimensions(), is4State(), false, false, false,
				getMemberInfoByName(), null, thisNumber.subtract(otherNumber));
	}



	public VlogBitVector multiply(VlogBitVector bs) {
		return multiply(bs, Integer.max(getSize(), bs.getSize()));
	}



	public VlogBitVector multiply(VlogBitVector bs, int resultSize) {
		VlogBitVector thisBS = this;
		VlogBitVector otherBS = bs;
		boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
		BigInteger thisNumber = thisBS.getNumber();
		BigInteger otherNumber = otherBS.getNumber();
		if (!resultSign && thisBS.hasSign()) {
			thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
		}
		if (!resultSign && otherBS.hasSign()) {
			otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
		}
		return create(resultSign, resultSize - 1, 0, getArrayDimensions(), is4State(), false, false, false,
				getMemberInfoByName(), null, thisNumber.multiply(otherNumber));
	}



	public VlogBitVector divide(VlogBitVector bs) {
		return divide(bs, Integer.max(getSize(), bs.getSize()));
	}



	public VlogBitVector divide(VlogBitVector bs, int resultSize) {
		// A divisor whose number is zero yields all X instead of letting BigInteger.divide throw
		// ArithmeticException.
		if (bs.getNumber().signum() == 0) {
			return VlogBitVector.all(MaskType.X, resultSize);
		}
		VlogBitVector thisBS = this;
		VlogBitVector otherBS = bs;
		boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
		BigInteger thisNumber = thisBS.getNumber();
		BigInteger otherNumber = otherBS.getNumber();
		if (!resultSign && thisBS.hasSign()) {
			thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
		}
		if (!resultSign && otherBS.hasSign()) {
			otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
		}
		return create(resultSign, resultSize - 1, 0, getArrayDimensions(), is4State(), false, false, false,
				getMemberInfoByName(), null, thisNumber.divide(otherNumber));
	}



	public VlogBitVector mod(VlogBitVector bs) {
		return mod(bs, Integer.max(getSize(), bs.getSize()));
	}



	public VlogBitVector mod(VlogBitVector bs, int resultSize) {
		// A modulus whose number is zero yields all X instead of letting BigInteger.remainder throw.
		if (bs.getNumber().signum() == 0) {
			return VlogBitVector.all(MaskType.X, resultSize);
		}
		VlogBitVector thisBS = this;
		VlogBitVector otherBS = bs;
		boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
		BigInteger thisNumber = thisBS.getNumber();
		BigInteger otherNumber = otherBS.getNumber();
		if (!resultSign && thisBS.hasSign()) {
			thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
		}
		if (!resultSign && otherBS.hasSign()) {
			otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
		}
		return create(resultSign, resultSize - 1, 0, getArrayDimensions(), is4State(), false, false, false,
				getMemberInfoByName(), null, thisNumber.remainder(otherNumber));
	}



	public BigDecimal bigDecimalValue() {
		return new BigDecimal(getNumber()).setScale(1);
	}

	@Override
	public double doubleValue() {
		return bigDecimalValue().doubleValue();
	}



	public VlogBitVector pow(int exponent, int resultSize) {
		VlogBitVector result = create(sign, resultSize - 1, 0, getArrayDimensions(), is4State(), false, false, false,
				getMemberInfoByName(), null, getNumber());
		if (exponent == 0) {
			return result.from(ONE);
		}
		if (getNumber().compareTo(BigInteger.ONE) == 0) {
			return result.from(ONE);
		}
		if (exponent < 0
				&& (getNumber().compareTo(BigInteger.valueOf(-1)) < 0 || getNumber().compareTo(BigInteger.ONE) > 0)) {
			return result.from(ZERO);
		}
		if (getNumber().compareTo(BigInteger.ZERO) == 0) {
			if (exponent > 0) {
				return result.from(ZERO);
			} else if (exponent < 0) {
				return VlogBitVector.all(MaskType.X, resultSize);
			}
		}

		if (getNumber().compareTo(BigInteger.valueOf(-1)) == 0 && exponent < 0) {
			if (exponent % 2 == 0) {
				return result.from(ONE);
			}
			return result.from(NEGATIVE_ONE);
		}

		BigInteger finalNumber = getNumber().modPow(BigInteger.valueOf(exponent), getPowerOfTwo(resultSize));
		return create(sign, resultSize - 1, 0, getArrayDimensions(), is4State(), false, false, false,
				getMemberInfoByName(), null, finalNumber);
	}



	public VlogBitVector and(VlogBitVector bs, int resultSize) {
		VlogBitVector thisBS = this;
		VlogBitVector otherBS = bs;
		boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
		BigInteger thisNumber = thisBS.getNumber();
		BigInteger otherNumber = otherBS.getNumber();
		if (!resultSign && thisBS.hasSign()) {
			thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
		}
		if (!resultSign && otherBS.hasSign()) {
			otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
		}
		BigInteger finalNumber = thisNumber.and(otherNumber);

		EnumMap<MaskType, BigInteger> masks = null;
		if (thisBS.isAmbiguous() || otherBS.isAmbiguous()) {
			BigInteger rxMask = BigInteger.ZERO;
			BigInteger ruMask = BigInteger.ZERO;
			BigInteger rUnknownMask = BigInteger.ZERO;
			boolean thisHasU, thisHasH, thisHasXZWDash, otherHasU, otherHasH, otherHasXZWDash, thisHasUnknown,
					otherHasUnknown;
			for (int i = resultSize - 1; i >= 0; i--) {

				thisHasU = thisBS.hasMask(MaskType.U, i);
				thisHasH = thisBS.hasMask(MaskType.H, i);
				thisHasUnknown = thisBS.hasMask(MaskType.UNKNOWN, i);
				thisHasXZWDash = thisBS.hasMask(MaskType.X, i) || thisBS.hasMask(MaskType.Z, i)
						|| thisBS.hasMask(MaskType.W, i) || thisBS.hasMask(MaskType.DASH, i);

				otherHasU = otherBS.hasMask(MaskType.U, i);
				otherHasH = otherBS.hasMask(MaskType.H, i);
				otherHasUnknown = otherBS.hasMask(MaskType.UNKNOWN, i);
				otherHasXZWDash = otherBS.hasMask(MaskType.X, i) || otherBS.hasMask(MaskType.Z, i)
						|| otherBS.hasMask(MaskType.W, i) || otherBS.hasMask(MaskType.DASH, i);

				if (thisHasUnknown) {
					if (otherHasXZWDash | otherHasUnknown | otherHasU | otherHasH || otherBS.getNumber().testBit(i)) {
						rUnknownMask = rUnknownMask.setBit(i);
					}
				} else if (otherHasUnknown) {
					if (thisHasXZWDash | thisHasUnknown | thisHasU | thisHasH || thisBS.getNumber().testBit(i)) {
						rUnknownMask = rUnknownMask.setBit(i);
					}
				} else if (thisHasU) {
					if (otherHasXZWDash | otherHasU | otherHasH || otherBS.getNumber().testBit(i)) {
						ruMask = ruMask.setBit(i);
					}
				} else if (otherHasU) {
					if (thisHasXZWDash | thisHasU | thisHasH || thisBS.getNumber().testBit(i)) {
						ruMask = ruMask.setBit(i);
					}
				} else if (thisHasXZWDash) {
					if (otherHasXZWDash || otherBS.getNumber().testBit(i)) {
						rxMask = rxMask.setBit(i);
					}
				} else if (thisHasH || thisBS.getNumber().testBit(i)) {
					if (otherHasXZWDash) {
						rxMask = rxMask.setBit(i);
					}
				} else if (thisBS.hasMask(MaskType.L, i) || otherBS.hasMask(MaskType.L, i)) {
					finalNumber = finalNumber.clearBit(i);
				}
			}
			masks = new EnumMap<MaskType, BigInteger>(MaskType.class);
			if (!BigInteger.ZERO.equals(rxMask)) {
				masks.put(MaskType.X, createMask(resultSize, rxMask));
			}
			if (!BigInteger.ZERO.equals(ruMask)) {
				masks.put(MaskType.U, createMask(resultSize, ruMask));
			}
			if (!BigInteger.ZERO.equals(rUnknownMask)) {
				masks.put(MaskType.UNKNOWN, createMask(resultSize, rUnknownMask));
			}
			if (masks.isEmpty()) {
				masks = null;
			}
		}
		return create(resultSign, resultSize - 1, 0, getArrayDimensions(), is4State(), false, false, false,
				getMemberInfoByName(), masks, finalNumber);
	}



	public VlogBitVector or(VlogBitVector bs) {
		return or(bs, Integer.max(getSize(), bs.getSize()));
	}



	public VlogBitVector or(VlogBitVector bs, int resultSize) {
		VlogBitVector thisBS = this;
		VlogBitVector otherBS = bs;
		boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
		BigInteger thisNumber = thisBS.getNumber();
		BigInteger otherNumber = otherBS.getNumber();
		if (!resultSign && thisBS.hasSign()) {
			thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
		}
		if (!resultSign && otherBS.hasSign()) {
			otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
		}
		BigInteger finalNumber = thisNumber.or(otherNumber);

		EnumMap<MaskType, BigInteger> masks = null;
		if (thisBS.isAmbiguous() || otherBS.isAmbiguous()) {
			BigInteger rxMask = BigInteger.ZERO;
			BigInteger ruMask = BigInteger.ZERO;
			BigInteger rUnknownMask = BigInteger.ZERO;
			boolean thisHasU, thisHasL, thisHasXZWDash, otherHasU, otherHasL, otherHasXZWDash, thisHasUnknown,
					otherHasUnknown;
			for (int i = resultSize - 1; i >= 0; i--) {

				thisHasU = thisBS.hasMask(MaskType.U, i);
				thisHasL = thisBS.hasMask(MaskType.L, i);
				thisHasUnknown = thisBS.hasMask(MaskType.UNKNOWN, i);
				thisHasXZWDash = thisBS.hasMask(MaskType.X, i) || thisBS.hasMask(MaskType.Z, i)
						|| thisBS.hasMask(MaskType.W, i) || thisBS.hasMask(MaskType.DASH, i);

				otherHasU = otherBS.hasMask(MaskType.U, i);
				otherHasL = otherBS.hasMask(MaskType.L, i);
				otherHasUnknown = otherBS.hasMask(MaskType.UNKNOWN, i);
				otherHasXZWDash = otherBS.hasMask(MaskType.X, i) || otherBS.hasMask(MaskType.Z, i)
						|| otherBS.hasMask(MaskType.W, i) || otherBS.hasMask(MaskType.DASH, i);

				if (thisHasUnknown) {
					if (otherHasXZWDash | otherHasUnknown | otherHasU | otherHasL || !otherBS.getNumber().testBit(i)) {
						rUnknownMask = rUnknownMask.setBit(i);
					}
				} else if (otherHasUnknown) {
					if (thisHasXZWDash | thisHasUnknown | thisHasU | thisHasL || !thisBS.getNumber().testBit(i)) {
						rUnknownMask = rUnknownMask.setBit(i);
					}
				} else if (thisHasU) {
					if (otherHasXZWDash | otherHasU | otherHasL || !otherBS.getNumber().testBit(i)) {
						ruMask = ruMask.setBit(i);
					}
				} else if (otherHasU) {
					if (thisHasXZWDash | thisHasU | thisHasL || !thisBS.getNumber().testBit(i)) {
						ruMask = ruMask.setBit(i);
					}
				} else if (thisHasXZWDash) {
					if (otherHasXZWDash || !otherBS.getNumber().testBit(i)) {
						rxMask = rxMask.setBit(i);
					}
				} else if (thisHasL || !thisBS.getNumber().testBit(i)) {
					if (otherHasXZWDash) {
						rxMask = rxMask.setBit(i);
					}
				} else if (thisBS.hasMask(MaskType.H, i) || otherBS.hasMask(MaskType.H, i)) {
					finalNumber = finalNumber.setBit(i);
				}
			}
			masks = new EnumMap<MaskType, BigInteger>(MaskType.class);
			if (!BigInteger.ZERO.equals(rxMask)) {
				masks.put(MaskType.X, createMask(resultSize, rxMask));
			}
			if (!BigInteger.ZERO.equals(ruMask)) {
				masks.put(MaskType.U, createMask(resultSize, ruMask));
			}
			if (!BigInteger.ZERO.equals(rUnknownMask)) {
				masks.put(MaskType.UNKNOWN, createMask(resultSize, rUnknownMask));
			}
			if (masks.isEmpty()) {
				masks = null;
			}
		}
		return create(resultSign, resultSize - 1, 0, getArrayDimensions(), is4State(), false, false, false,
				getMemberInfoByName(), masks, finalNumber);
	}



	/**
	 * Returns a BitVector of length 1. Can return `0` or `1`, depending on the
	 * parameter values, but can also return `x` or an unknown bit, depending on
	 * the bits of both parameters
	 * 
	 * @param bs
	 * @return
	 */
	public DVTNumber wildEqual(VlogBitVector bs) {
		VlogBitVector right = bs;
		VlogBitVector left = this;

		int leftSize = left.getSize();

		boolean isLeftAmbigous = this.isAmbiguous();
		boolean isRightAmbigous = bs.isAmbiguous();
		if (!isLeftAmbigous && !isRightAmbigous) { // no masks, operation is like '=='
			return VlogBitVector.eq(left, right) ? VlogBitVector.BIT_ONE : VlogBitVector.BIT_ZERO;
		}

		boolean isUnknownEqual = false;
		boolean isXEqual = false;
		boolean rightHasUnknown, rightHasX, rightHasZ, leftHasUnknown, leftHasX, leftHasZ;
		boolean leftBitValue, rightBitValue;
		for (int i = 0; i < leftSize; i++) {
			rightHasUnknown = right.hasMask(MaskType.UNKNOWN, i);
			if (rightHasUnknown) {
				return VlogBitVector.BIT_UNKNOWN;
			}
			rightHasX = right.hasMask(MaskType.X, i);
			if (rightHasX) {
				continue;
			}
			rightHasZ = right.hasMask(MaskType.Z, i);
			if (rightHasZ) {
				continue;
			}

			leftHasUnknown = left.hasMask(MaskType.UNKNOWN, i);
			if (leftHasUnknown) {
				isUnknownEqual = true;
				continue;
			}

			leftHasX = left.hasMask(MaskType.X, i);
			if (leftHasX) {
				isXEqual = true;
				continue;
			}

			leftHasZ = left.hasMask(MaskType.Z, i);
			if (leftHasZ) {
				isXEqual = true;
				continue;
			}

			leftBitValue = left.getNumber().testBit(i);
			rightBitValue = right.getNumber().testBit(i);
			if (leftBitValue != rightBitValue) {
				return VlogBitVector.BIT_ZERO;
			}
		}

		return isUnknownEqual ? BIT_UNKNOWN : (isXEqual ? BIT_X : BIT_ONE);
	}



	public static enum CONTROL_BIT {
		ZERO, ONE, X, Z;
	}


	
	public VlogBitVector xor(VlogBitVector bs) {
		return xor(bs, Integer.max(getSize(), bs.getSize()));
	}


	
	public VlogBitVector xor(VlogBitVector bs, int resultSize) {
		final VlogBitVector thisBS = this;
		final VlogBitVector otherBS = bs;
		
		boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
		
		BigInteger thisNumber = thisBS.getNumber();
		BigInteger otherNumber = otherBS.getNumber();
		
		if (resultSign == false && thisBS.hasSign()) {
			thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
		}
		
		if (resultSign == false && otherBS.hasSign()) {
			otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
		}

		BigInteger finalNumber = thisNumber.xor(otherNumber);
		
		EnumMap<MaskType, BigInteger> masks = null;
		if (thisBS.isAmbiguous() || otherBS.isAmbiguous()) {
			BigInteger rxMask = BigInteger.ZERO;
			BigInteger ruMask = BigInteger.ZERO;
			BigInteger rUnknownMask = BigInteger.ZERO;
			
			for (int i = resultSize - 1; i >= 0; i--) {
				// xor with unknowns is unknown
				if (thisBS.hasMask(MaskType.UNKNOWN, i) || otherBS.hasMask(MaskType.UNKNOWN, i)) {
					rUnknownMask = rUnknownMask.setBit(i);
					finalNumber = finalNumber.clearBit(i);
					continue;
				}
				
				// xor with uninitialized is uninitialized
				if (thisBS.hasMask(MaskType.U, i) || otherBS.hasMask(MaskType.U, i)) {
					ruMask = ruMask.setBit(i);
					finalNumber = finalNumber.clearBit(i);
					continue;
				}
				
				// xor with x, z, w & don't cares in general is x
				if (thisBS.hasMask(MaskType.X, i) || thisBS.hasMask(MaskType.Z, i) || thisBS.hasMask(MaskType.W, i) || thisBS.hasMask(MaskType.DASH, i)
						|| otherBS.hasMask(MaskType.X, i) || otherBS.hasMask(MaskType.Z, i) || otherBS.hasMask(MaskType.W, i) || otherBS.hasMask(MaskType.DASH, i)) {
					rxMask = rxMask.setBit(i);
					finalNumber = finalNumber.clearBit(i);
					continue;
				}
				
				// if only one is 1; 1 otherwise 0
				if (thisBS.hasMask(MaskType.H, i)) {
					if (otherBS.hasMask(MaskType.H, i)) {
						finalNumber = finalNumber.clearBit(i);
					} else if (otherBS.hasMask(MaskType.L, i)) {
						finalNumber = finalNumber.setBit(i);
					}
				} else if (thisBS.hasMask(MaskType.L, i)) {
					if (otherBS.hasMask(MaskType.H, i)) {
						finalNumber = finalNumber.setBit(i);
					} else if (otherBS.hasMask(MaskType.L, i)) {
						finalNumber = finalNumber.clearBit(i);
					}
				}
			}
			
			masks = new EnumMap<>(MaskType.class);
			if (! BigInteger.ZERO.equals(rxMask)) {
				masks.put(MaskType.X, createMask(resultSize, rxMask));
			}
			if (! BigInteger.ZERO.equals(ruMask)) {
				masks.put(MaskType.U, createMask(resultSize, ruMask));
			}
			if (! BigInteger.ZERO.equals(rUnknownMask)) {
				masks.put(MaskType.UNKNOWN, createMask(resultSize, rUnknownMask));
			}
			if (masks.isEmpty()) {
				masks = null;
			}
		}
		
		return create(resultSign, resultSize - 1, 0, getArrayDimensions(), is4State(), false, false, false, getMemberInfoByName(), masks, finalNumber);
	}


	
	public VlogBitVector shiftLeft(int shl) {
		return shiftLeft(shl, getSize());
	}


	
	public VlogBitVector shiftLeft(int shl, int resultSize) {
		EnumMap<MaskType, BigInteger> masks = getMasks();
		EnumMap<MaskType, BigInteger> resultMasks = null;
		if (masks != null && ! masks.isEmpty()) {
			resultMasks = new EnumMap<>(MaskType.class);
			
			for (Map.Entry<MaskType, BigInteger> entry : masks.entrySet()) {
				BigInteger mask = entry.getValue();
				
				if (mask == null) {
					continue;
				}
				
				BigInteger shiftLeftMask = mask.shiftLeft(shl);
				if (BigInteger.ZERO.equals(shiftLeftMask)) {
					continue;
				}
				
				resultMasks.put(entry.getKey(), shiftLeftMask);
			}
			
			if (resultMasks.isEmpty()) {
				resultMasks = null;
			}
		}
		
		BigInteger finalNumber = getNumber();
		try {
			finalNumber = finalNumber.shiftLeft(shl);
		} catch (Exception e) {}

		return create(sign, resultSize - 1, 0, null, is4State(), false, isUnion(), false, null, resultMasks, finalNumber);
	}


	
	public VlogBitVector shiftRight(int shr, boolean keepSign) {
		return shiftRight(shr, keepSign, getSize());
	}


	
	public VlogBitVector shiftRight(int shr, boolean keepSign, int resultSize) {
		EnumMap<MaskType, BigInteger> resultMasks = null;
		EnumMap<MaskType, BigInteger> masks = getMasks();
		if (masks != null) {
			resultMasks = new EnumMap<>(MaskType.class);
			
			for (Map.Entry<MaskType, BigInteger> entry : masks.entrySet()) {
				BigInteger currentMask = entry.getValue();
				if (currentMask == null) {
					continue;
				}
				
				BigInteger resultCurrentMaskNumber = VlogBitVector.convertInRange(currentMask,
						keepSign && hasSign(), resultSize);
				
				BigInteger shiftRightMaskNumber = resultCurrentMaskNumber.shiftRight(shr);
				if (BigInteger.ZERO.equals(shiftRightMaskNumber)) {
					continue;
				}
				
				resultMasks.put(entry.getKey(), shiftRightMaskNumber);
			}
			
			if (resultMasks.isEmpty()) {
				resultMasks = null;
			}
		}
		
		BigInteger resultNumber = VlogBitVector.convertInRange(getNumber(), keepSign && hasSign(), resultSize);

		return create(hasSign(), resultSize - 1, 0, null, is4State(), false, isUnion(), false, null, resultMasks, resultNumber.shiftRight(shr));
	}


	
	public VlogBitVector abs() {
		return copy(this, getNumber().abs(), getMasks());
	}


	
	public VlogBitVector min(DVTNumber value) {
		return copy(this, getNumber().min(value.bigIntegerValue()), getMasks());
	}


	
	public VlogBitVector max(DVTNumber value) {
		return copy(this, getNumber().max(value.bigIntegerValue()), getMasks());
	}


	
	public VlogBitVector band() {
		boolean isUnknown = false;
		boolean isX = false;
		boolean isU = false;

		for (int i = 0; i < getSize(); i++) {
			if (hasMask(MaskType.UNKNOWN, i)) {
				isUnknown |= true;
			} else if (hasMask(MaskType.U, i)) {
				isU |= true;
			} else if (hasMask(MaskType.X, i) || hasMask(MaskType.Z, i) || hasMask(MaskType.W, i) || hasMask(MaskType.DASH, i)) {
				isX |= true;
			} else if (getNumber().testBit(i) == false || hasMask(MaskType.L, i)) {
				return BIT_ZERO;
			}
		}

		return isUnknown ? BIT_UNKNOWN : (isU ? BIT_U : (isX ? BIT_X : BIT_ONE));
	}



	public VlogBitVector nband() {
		return band().not();
	}



	public VlogBitVector bor() {
		boolean isUnknown = false;
		boolean isX = false;
		boolean isU = false;

		for (int i = 0; i < getSize(); i++) {
			if (getNumber().testBit(i) || hasMask(MaskType.H, i)) {
				return BIT_ONE;
			}
			if (hasMask(MaskType.UNKNOWN, i)) {
				isUnknown |= true;
			} else if (hasMask(MaskType.U, i)) {
				isU |= true;
			} else if (hasMask(MaskType.X, i) || hasMask(MaskType.Z, i) || hasMask(MaskType.W, i) || hasMask(MaskType.DASH, i)) {
				isX |= true;
			} 
		}

		return isUnknown ? BIT_UNKNOWN : (isU ? BIT_U : (isX ? BIT_X : BIT_ZERO));
	}



	public VlogBitVector nbor() {
		return bor().not();
	}



	public VlogBitVector bxor() {
		boolean isX = false;
		boolean result = false;

		for (int i = 0; i <= Math.abs(getLeft() - getRight()); i++) {

			if (hasMask(MaskType.UNKNOWN, i)) {
				return BIT_UNKNOWN;
			}
			if (hasMask(MaskType.U, i)) {
				return BIT_U;
			}
			if (hasMask(MaskType.X, i) || hasMask(MaskType.Z, i) || hasMask(MaskType.W, i) || hasMask(MaskType.DASH, i)) {
				isX |= true;
			}

			result ^= getNumber().testBit(i);

		}
		return isX ? BIT_X : (result ? BIT_ONE : BIT_ZERO);
	}



	public VlogBitVector nbxor() {
		return bxor().not();
	}


	
	public boolean gte(VlogBitVector bs) {
		if (equals(bs) || gt(bs)) {
			return true;
		}
		
		return false;
	}


	
	public boolean gt(VlogBitVector bs) {
		final VlogBitVector thisBS = this;
		final VlogBitVector otherBS = bs;
		
		boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
		
		BigInteger thisNumber = thisBS.getNumber();
		BigInteger otherNumber = otherBS.getNumber();
		
		if (resultSign == false && thisBS.hasSign()) {
			thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
		}
		if (resultSign == false && otherBS.hasSign()) {
			otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
		}
		
		if (thisNumber.compareTo(otherNumber) > 0) {
			return true;
		}
		
		return false;
	}


	
	public boolean lte(VlogBitVector bs) {
		if (equals(bs) || lt(bs)) {
			return true;
		}
		
		return false;
	}


	
	public boolean lt(VlogBitVector bs) {
		final VlogBitVector thisBS = this;
		final VlogBitVector otherBS = bs;
		
		boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
		
		BigInteger thisNumber = thisBS.getNumber();
		BigInteger otherNumber = otherBS.getNumber();
		
		if (resultSign == false && thisBS.hasSign()) {
			thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
		}
		if (resultSign == false && otherBS.hasSign()) {
			otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
		}
		
		if (thisNumber.compareTo(otherNumber) < 0) {
			return true;
		}
		
		return false;
	}


	
	public VlogBitVector clog2() {
		//$clog2 is rounded to next int in all cases so this gets a double and it rounds it
		final BigInteger intermediate = 
				(hasSign() && getNumber().signum() < 0)
					? getNumber().and(getPowerOfTwoMask(getSize()))
					: getNumber();
				
		final double finalValue =
			Math.log(intermediate.doubleValue()) / Math.log(2);
		// log of 0 is negative infinity; $clog2(0) is 0
		VlogBitVector result = VlogBitVector.create(
				true, 31, 0, null, false,false,
				BigInteger.valueOf(
						finalValue <= 0 ? 0 : (long) Math.ceil(finalValue)));

		return result;
	}



	public int countBits(CONTROL_BIT bit) {
		// Negative bounds are rejected.
		if (getLeft() < 0 || getRight() < 0) {
			throw new IllegalArgumentException(getLeft() < 0 ? "Left index is negative" : "Right index is negative");
		}
		
		if (bit != CONTROL_BIT.ONE && bit != CONTROL_BIT.ZERO && bit != CONTROL_BIT.X && bit != CONTROL_BIT.Z) {
			return -1;
		}
		
		final int left = Math.abs(getLeft() - getRight());
		final int right = 0;
		
		int result = 0;
		
		// x and z are counted as the set bits of their mask
		BigInteger value = getNumber();
		if (bit == CONTROL_BIT.X || bit == CONTROL_BIT.Z) {
			BigInteger mask = null;
			if (bit == CONTROL_BIT.X) {
				mask = getMask(MaskType.X);
			} else if (bit == CONTROL_BIT.Z) {
				mask = getMask(MaskType.Z);
			}
			
			bit = CONTROL_BIT.ONE;
			
			if (mask == null) {
				return 0;
			}
			
			value = mask;
		}
		
		for (int i = left; i >= right; i--) {
			result += (value.testBit(i)) ^ (bit == CONTROL_BIT.ONE) ? 0 : 1;
		}
		
		return result;
	}


	
	@Override
	public DVTNumber updateSelects(DVTNumber updateValue, ListContainer<XComputedSelect> computedSelects) {
		if (packed == null) {
			packed = getIntPair(getSize() - 1, 0);
		}
		if (packed == null || packed.length == 0) {
			return this;
		}
		
		if (computedSelects == null || computedSelects.isEmpty()) {
			return this;
		}
		
		int index = 0;
		
		int[] arrayDimensions = getArrayDimensions();
		int size = getSize();
		int[] finalSelect = new int[] { 0, getSize() - 1 };
		boolean isString = isString();
		int ignoreBitsLeft = 0;
		int ignoreBitsRight = 0;
		
		for (XComputedSelect select : computedSelects) {
			if (index + 1 >= arrayDimensions.length) {
				return this;
			}
			
			int thisDimension0 = arrayDimensions[index];
			int thisDimension1 = arrayDimensions[index + 1];
			size = size / (Math.abs(thisDimension0 - thisDimension1) + 1);
			if (isString) {
				size *= 8;
			}
			
			DVTNumber select0Number = select.computedValues[0].getDVTNumber();
			DVTNumber select1Number = (select.computedValues.length == 2 ? select.computedValues[1].getDVTNumber() : select0Number);
			
			if (select0Number.isAmbiguous() || select1Number.isAmbiguous()) {
				// an unknown select makes the whole value unknown
				if (select0Number.isUnknown() || select1Number.isUnknown()) {
					return copy(this, createMaskOfType(MaskType.UNKNOWN, getSize()));
				}
				return this;
			}
			
			int select0IntValue = select0Number.intValue();
			int select1IntValue = (select.computedValues.length == 2 ? select1Number.intValue() : select0IntValue);
			
			if (select.isPlusIndexPartSelect || select.isMinusIndexPartSelect) {
				if (select1IntValue <= 0) {
					return this;
				}
				
				int maxSelect = 0;
				int minSelect = 0;
				if (select.isPlusIndexPartSelect) {
					maxSelect = select0IntValue + select1IntValue - 1;
					minSelect = select0IntValue;
				} else if (select.isMinusIndexPartSelect) {
					maxSelect = select0IntValue;
					minSelect = select0IntValue - select1IntValue + 1;
				}
				
				if (thisDimension0 > thisDimension1) {
					select0IntValue = maxSelect;
					select1IntValue = minSelect;
				} else {
					select0IntValue = minSelect;
					select1IntValue = maxSelect;
				}
			}
			
			if (thisDimension0 < thisDimension1) {
				if (select0IntValue < thisDimension0) {
					ignoreBitsLeft += (thisDimension0 - select0IntValue) * getElementSize();
					
					select0IntValue = thisDimension0;
				} else if (select0IntValue > thisDimension1) {
					return this;
				}
				
				if (select1IntValue > thisDimension1) {
					ignoreBitsRight += (select1IntValue - thisDimension1) * getElementSize();
					
					select1IntValue = thisDimension1;
				}
				
			} else {
				if (select0IntValue > thisDimension0) {
					ignoreBitsLeft += (select0IntValue - thisDimension0) * getElementSize();
					
					select0IntValue = thisDimension0;
				}
				
				if (select1IntValue < thisDimension1) {
					ignoreBitsRight += (thisDimension1 - select1IntValue) * getElementSize();
					
					select1IntValue = thisDimension1;
				} else if (select1IntValue > thisDimension0) {
					return this;
				}
			}
			
			int thisSelectSize = Math.abs(select0IntValue - select1IntValue) + 1; 

			finalSelect[1] -= (size * Math.abs(thisDimension0 - select0IntValue));
			finalSelect[0] = (thisSelectSize == 1 && size == 1) ? finalSelect[1] : finalSelect[1] - (size * thisSelectSize) + 1;
			
			index += 2;
		}
		
		return updateSlice(
					finalSelect[0], 
					finalSelect[1], 
					(VlogBitVector) updateValue, 
					ignoreBitsLeft,
					ignoreBitsRight);
	}


	
	public DVTNumber substring(IELParamValue[] args, IHidEvaluationGuardian guardian) {
		return this;
	}



	/**
	 * Inclusive update of a slice
	 * 
	 * @param lsb lowest bit of the slice
	 * @param msb highest bit of the slice
	 * @param updated the value written into the slice
	 * @param ignoreBitsMsb How many bits to ignore from MSB of updated
	 * @param ignoreBitsLsb How many bits should be removed from LSB in the updated number before update
	 */
	public VlogBitVector updateSlice(int lsb, int msb, VlogBitVector updated, int ignoreBitsMsb, int ignoreBitsLsb) {
		return updateSlice(lsb, msb, updated, ignoreBitsMsb, ignoreBitsLsb, false);
	}


	
	/**
	 * Inclusive update of a slice
	 * 
	 * @param lsb lowest bit of the slice
	 * @param msb highest bit of the slice
	 * @param updated the value written into the slice
	 * @param ignoreBitsMsb How many bits to ignore from MSB of updated
	 * @param ignoreBitsLsb How many bits should be removed from LSB in the updated number before update
	 * @param isDoNotClear If true, the slice is not cleared first and the bits of updated are OR-ed into it
	 */
	public VlogBitVector updateSlice(int lsb, int msb, VlogBitVector updated, int ignoreBitsMsb, int ignoreBitsLsb, boolean isDoNotClear) {
		updated = updated.hasSign() ? updated.signedToUnsigned() : updated;
		BigInteger sliceNumber = updated.getNumber();
		BigInteger thisNumber = getNumber();
		
		BigInteger[] sliceClearCache = new BigInteger[1];

		if (ignoreBitsLsb > 0) {
			sliceNumber = sliceNumber.shiftRight(ignoreBitsLsb);
		}
		
		BigInteger ignoreBitsMsbMask = null;
		if (ignoreBitsMsb > 0) {
			ignoreBitsMsbMask = getPowerOfTwoMask(ignoreBitsMsb).shiftLeft(updated.getSize() - ignoreBitsMsb - ignoreBitsLsb);
			sliceNumber = sliceNumber.andNot(ignoreBitsMsbMask);
		}

		thisNumber = (isDoNotClear ? thisNumber : sliceClear(lsb, msb, thisNumber, sliceClearCache));
		sliceNumber = sliceNumber.shiftLeft(lsb);
		thisNumber = (sliceNumber.signum() == 0 ? thisNumber : thisNumber.or(sliceNumber));

		EnumMap<MaskType, BigInteger> masks = getMasks();
		EnumMap<MaskType, BigInteger> updateMasks = updated.getMasks();
		if (masks == null && updateMasks == null) {
			return copy(this, thisNumber, null);
		}
		
		EnumMap<MaskType, BigInteger> resultMasks = new EnumMap<>(MaskType.class);
		for (MaskType maskType : MaskType.values()) {
			BigInteger sliceMask = updated.getMask(maskType);
			BigInteger thisMask = getMask(maskType);
			BigInteger resultMaskNumber;
			
			if (sliceMask == null && thisMask == null) {
				continue;
			} else {
				if (sliceMask == null) {
						resultMaskNumber = sliceClear(lsb, msb, thisMask, sliceClearCache);
				} else {
					BigInteger sliceMaskNumber = sliceMask;
					if (ignoreBitsLsb > 0) {
						sliceMaskNumber = sliceMaskNumber.shiftRight(ignoreBitsLsb);
					}
					if (ignoreBitsMsb > 0) {
						sliceMaskNumber = sliceMaskNumber.andNot(ignoreBitsMsbMask);
					}
					
					sliceMaskNumber = sliceMaskNumber.shiftLeft(lsb);
					
					if (thisMask == null) {
						resultMaskNumber = sliceMaskNumber;
					} else {
						resultMaskNumber = sliceClear(lsb, msb, thisMask, sliceClearCache);
						resultMaskNumber = resultMaskNumber.or(sliceMaskNumber);
					}
				}
			}
			
			
			if (! BigInteger.ZERO.equals(resultMaskNumber)) {
				resultMasks.put(maskType, resultMaskNumber);
			}
		}
		
		if (resultMasks.isEmpty()) {
			resultMasks = null;
		}
		
		return VlogBitVector.create(sign, getLeft(), getRight(), packed, is4State, isString(), isUnion(), false, getMemberInfoByName(), resultMasks, thisNumber);
		
	}


	
	private BigInteger sliceClear(int lsb, int msb, BigInteger number, BigInteger[] cache) {
		if (number.signum() == 0) {
			return number;
		}
		
		BigInteger sliceClear = null;
		if (cache[0] == null) {
			sliceClear = getPowerOfTwoMask(msb - lsb + 1).shiftLeft(lsb);
		} else {
			sliceClear = cache[0];
		}
		
		cache[0] = sliceClear;
		number = number.andNot(sliceClear);
		return number;
	}


	
	protected boolean isOutOfRangeSelect(int i, int[] dimension) {
		boolean increasing = dimension[0] <= dimension[1];
		
		return (increasing && (i < dimension[0] || i > dimension[1]))
				|| (!increasing && (i > dimension[0] || i < dimension[1]));
	}



	@Override
	public DVTNumber getBitSelect(int startPos, int size)
	{
		final int myBitSize = getSize();
		// check if someone is selecting outside of the left/right sides
		if (startPos < 0 || startPos + size - 1 >= myBitSize)
		{
			return null;
		}

		final int[] myPacked = getPacked();
		// we need at least 2 dimensions
		if (myPacked.length < 2)
		{
			return null;
		}

		final int elementSize = getElementSize();

		// increasing
		final boolean isIncreasing = myPacked[0] < myPacked[1];
		int counter = 0;
		for (int nr = 0; nr <= getArraySize(); nr++)
		{
			if (counter > startPos)
			{
				return null;
			}
			if (counter == startPos)
			{
				int lhSelect = isIncreasing ? myPacked[0] + nr : myPacked[0] - nr;
				int rhSelect = size == 1 ? lhSelect : //
						isIncreasing ? lhSelect + size / elementSize - 1 //
								: lhSelect - size / elementSize + 1;
				if ((isIncreasing && rhSelect > myPacked[1]) //
						|| (!isIncreasing && rhSelect < myPacked[1]))
				{
					return null;
				}

				XComputedSelect cv = new XComputedSelect(null,
						ELParamValues.ParamValueNumber.of(VlogBitVector.create(true, 31, 0, //
								BigInteger.valueOf(lhSelect))),
						ELParamValues.ParamValueNumber.of(VlogBitVector.create(true, 31, 0, //
								BigInteger.valueOf(rhSelect))));

				VlogBitVector rangeSelect = (VlogBitVector) getRangeSelect(cv, false, LanguageKind.VHDL);
				return rangeSelect;
			}
			if (counter + elementSize > startPos)
			{
				// obtain its corresponding bit range, and call recursively
				int lhSelect = isIncreasing ? myPacked[0] + nr : myPacked[0] - nr;
				XComputedSelect cv = new XComputedSelect(null,
						ELParamValues.ParamValueNumber.of(VlogBitVector.create(true, 31, 0, //
								BigInteger.valueOf(lhSelect))));

				VlogBitVector rangeSelect = (VlogBitVector) getRangeSelect(cv, false, LanguageKind.VHDL);

				return rangeSelect.getBitSelect(startPos - counter, size);
			}
			// switch to next array element
			counter += elementSize;
		}

		// we reached the end of the array and still could not reach the requested index
		return null;
	}



	@Override
	public DVTNumber getRangeSelect(XComputedSelect computedSelect, boolean evaluateForSize, LanguageKind languageKind)
	{
		if (packed == null)
		{
			packed = getIntPair(getSize() - 1, 0);
		}

		if (packed == null || packed.length == 0)
		{
			throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());
		}

		IELParamValue[] numberSelects = computedSelect.computedValues;
		// $left could not be evaluated
		if (numberSelects.length == 1)
		{
			if(ELUtils.isUnsuccessfulEval(numberSelects[0]))
			{
				throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());
			}
		}
		else if (numberSelects.length == 2)
		{
			// $left or $right could not be evaluated
			if (ELUtils.isUnsuccessfulEval(numberSelects[0]) || ELUtils.isUnsuccessfulEval(numberSelects[1]))
			{
				throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());
			}
		}
		else
		{
			throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());
		}

		final boolean isVhdl = languageKind == LanguageKind.VHDL;
		// range select on a string outside VHDL
		if (!isVhdl && numberSelects.length == 2 && isString())
		{
			throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());
		}

		final int elementSize = getElementSize();

		final boolean isIndexPartSelect = computedSelect.isPlusIndexPartSelect || computedSelect.isMinusIndexPartSelect;
		// increasing
		final boolean increasing = packed[0] < packed[1];

		// non-vhdl single index select
		if (!isVhdl && numberSelects.length == 1 //
				&& numberSelects[0].isAmbiguous())
		{
			// unknown/empty string character
			if (numberSelects[0].isUnknown())
			{
				if (isString())
				{
					// unknown string character
					return UNKNOWN_STRING_CHARACTER;
				}
				else // unknown element select
				{
					// unknown value with size elementSize
					return create(
							false,
							elementSize - 1,
							0,
							packed.length > 2 ? Arrays.copyOfRange(packed, 2, packed.length) : null,
							is4State(),
							false,
							false,
							false,
							getMemberInfoByName(),
							createMaskOfType(MaskType.UNKNOWN, elementSize));
				}
			} // empty/unknown dimension select
			else
			{
				if (isString())
				{
					// empty string
					return EMPTY_STRING_CHARACTER;
				}
				else if (!is4State())
				{
					return create(false, elementSize - 1, 0,
							packed.length > 2 ? Arrays.copyOfRange(packed, 2, packed.length) : null,
							false, false, false, false, getMemberInfoByName(), null);
				}
				else
				{
					return create(false, elementSize - 1, 0,
							packed.length > 2 ? Arrays.copyOfRange(packed, 2, packed.length) : null,
							true, false, false, false, getMemberInfoByName(),
							createMaskOfType(MaskType.X, elementSize));
				}
			}
		}
		// two-index selects on non-VHDL
		else if (!isVhdl //
				&& numberSelects.length == 2) //
		{
			// second select is ambiguous
			if (numberSelects[1].isAmbiguous())
			{
				if (numberSelects[1].isUnknown())
				{
					// value x with unknown size
					return new VlogBitVector__unknownSize(sign, is4State, isString());
				}
				else // empty select[0 :-1]
				{
					throw new IllegalPartSelectIndexException(computedSelect.getSelectObject());
				}
			}
			else if (numberSelects[0].isAmbiguous()) // ambiguous only for the first
			{
				if (isIndexPartSelect && intValueNoExceptionOnUndefinedNumber(numberSelects[1]) > 0)
				{
					// returns an empty string or a single unknown character based on the lhs select
					// validity.
					if (isString())
					{
						return numberSelects[0].isUnknown() ? VlogBitVector.UNKNOWN_STRING_CHARACTER
								: VlogBitVector.EMPTY_STRING_CHARACTER;
					}
					else
					{
						int width = intValueNoExceptionOnUndefinedNumber(numberSelects[1]);
						// first dimension becomes after the part select.
						final int[] newPacked = Arrays.copyOfRange(packed, 0, packed.length);
						if (newPacked.length >= 2)
						{
							if (increasing)
							{
								newPacked[1] = packed[0] + width - 1;
							}
							else
							{
								newPacked[1] = packed[0] - width + 1;
							}
						}
						if (numberSelects[0].isUnknown())
						{
							return create(hasSign(), width * elementSize - 1, 0, newPacked, is4State(),
									false, false, false, getMemberInfoByName(),
									createMaskOfType(MaskType.UNKNOWN, width * elementSize));
						}
						else if (!is4State())
						{
							return create(false, width * elementSize - 1, 0, newPacked, false,
									false, false, false, getMemberInfoByName(), null);
						}
						else
						{
							return create(false, width * elementSize - 1, 0, newPacked, true,
									false, false, false, getMemberInfoByName(),
									createMaskOfType(MaskType.X, width * elementSize));
						}
					}
				}
				else if (numberSelects[0].isUnknown())
				{
					// value x with unknown size
					return new VlogBitVector__unknownSize(false, is4State, isString());
				}
				else
				{
					throw new IllegalPartSelectIndexException(
							computedSelect.getSelectObject());
				}
			}
		}

		int[] selects = new int[2];
		for (int i = 0; i < numberSelects.length; i++)
		{
			selects[i] = intValueNoExceptionOnUndefinedNumber(numberSelects[i]);
		}
		// in case there is only one expression used (v[0]) makes both selects the
		// unique value
		if (numberSelects.length == 1)
		{
			selects[1] = selects[0];
		}

		// handle the part select index, if needed
		if (isIndexPartSelect)
		{
			// size of part select less than 1
			if (selects[1] <= 0)
			{
				throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());
			}
			final boolean isDecreasing = packed[0] > packed[1];
			if (computedSelect.isPlusIndexPartSelect)
			{
				if (isDecreasing)
				{
					int firstSelectValue = //
							evaluateForSize ? packed[1] : selects[0];
					selects = new int[]{
							firstSelectValue + selects[1] - 1,// left
							firstSelectValue// right
					};
				}
				else
				{
					int firstSelectValue = evaluateForSize ? packed[0] : selects[0];
					selects = new int[]{
							firstSelectValue,
							firstSelectValue + selects[1] - 1
					};
				}
			}
			else if (computedSelect.isMinusIndexPartSelect)
			{
				if (isDecreasing)
				{
					int firstSelectValue = evaluateForSize ? packed[0] : selects[0];
					selects = new int[]{
							firstSelectValue,
							firstSelectValue - selects[1] + 1
					};
				}
				else
				{
					int firstSelectValue = evaluateForSize ? packed[1] : selects[0];
					selects = new int[]{
							firstSelectValue - selects[1] + 1,
							firstSelectValue
					};
				}
			}
		}

		int[] firstDimension = getFirstDimension();
		if (isString())
		{
			int nofElems = Math.abs(selects[1] - selects[0]) + 1;
			// reversed range select
			if ((increasing && selects[0] > selects[1]) //
					|| (!increasing && selects[0] < selects[1]))
			{
				if (isUnknown())
				{
					return new VlogBitVector__unknownSize(false, is4State, isString());
				}

				throw new ReversedPartSelectException(computedSelect.getSelectObject());
			}
			if (isOutOfRangeSelect(selects[0], firstDimension))
			{
				if (isVhdl)
				{
					throw new OutOfBoundsSelectException(computedSelect.getSelectObject(),
							toStringDimensions(firstDimension, isVhdl), String.valueOf(selects[0]));
				}
				else
				{
					return VlogBitVector.EMPTY_STRING_CHARACTER;
				}
			}

			if (isOutOfRangeSelect(selects[1], firstDimension))
			{
				if (isVhdl)
				{
					throw new OutOfBoundsSelectException(computedSelect.getSelectObject(),
							toStringDimensions(firstDimension, isVhdl), String.valueOf(selects[1]));
				}
				else
				{
					return VlogBitVector.EMPTY_STRING_CHARACTER;
				}
			}
			// convert character indexes to bit indexes
			if (increasing)
			{
				int origLow = packed[0];
				int msb = origLow + 8 * Math.abs(selects[0] - origLow);
				int lsb = msb + 8 * nofElems - 1;
				selects = new int[]{msb, lsb};
			}
			else
			{
				int origLow = packed[1];
				int lsb = origLow + 8 * Math.abs(selects[1] - origLow);
				int msb = lsb + 8 * nofElems - 1;
				selects = new int[]{msb, lsb};
			}
		}

		// reversed range select
		if ((increasing && selects[0] > selects[1]) //
				|| (!increasing && selects[0] < selects[1]))
		{
			if (isUnknown())
			{
				return new VlogBitVector__unknownSize(false, is4State, isString());
			}

			throw new ReversedPartSelectException(
					computedSelect.getSelectObject());
		}

		// select size
		final int selectSize = Math.abs(selects[0] - selects[1]) + 1;
		// dimension size, in case we perform select on non-string array, like [2][8]
		final int dimensionSize = isString() ? 1 : elementSize;
		// get the selected range based on the selected indexes
		{
			boolean isBitSelect = selects[0] == selects[1];
			// check for size evaluation
			if (evaluateForSize)
			{
				if (packed.length > 2)
				{
					// bit select
					if (isBitSelect)
					{
						// remove the selected dimension
						int[] newPacked = Arrays.copyOfRange(packed, 2, packed.length);
						return create(isString(), selectSize * dimensionSize - 1, 0, newPacked,
								is4State(), isString(), false, false, getMemberInfoByName(),
								getMasks());
					}
					else
					{
						int[] newPacked = Arrays.copyOfRange(packed, 0, packed.length);
						newPacked[0] = selects[0];
						newPacked[1] = selects[1];
						return create(isString(), selectSize * dimensionSize - 1, 0,
								newPacked, is4State(), false, false, false, getMemberInfoByName(),
								getMasks());
					}
				}
				else
				{
					// make a single dimensional array
					return create(isString(), selectSize - 1, 0, null, is4State(),
							false, BigInteger.ZERO);
				}
			}
			else
			{
				// how many bits does the main vector have;
				int fullSize = getSize();
				DVTNumber result = DVTNumber.UNDEFINED;
				if (isBitSelect)
				{
					final int selectValue = selects[0];
					if (isOutOfRangeSelect(selectValue, packed))
					{
						if (isVhdl)
						{
							throw new OutOfBoundsSelectException(computedSelect.getSelectObject(),
									toStringDimensions(firstDimension, isVhdl),
									String.valueOf(selectValue));
						}
						else if (is4State)
						{
							EnumMap<MaskType, BigInteger> masks = createMaskOfType(MaskType.X, dimensionSize);
							return create(false, dimensionSize - 1, 0,
									Arrays.copyOfRange(packed, 2, packed.length),
									true,
									false,
									false,
									false,
									getMemberInfoByName(),
									masks);
						}
						else
						{
							return create(false, dimensionSize - 1, 0,
									Arrays.copyOfRange(packed, 2, packed.length),
									false,
									false,
									false,
									false,
									getMemberInfoByName(),
									null);
						}
					}

					if (increasing)
					{
						// calculate indexes from a bit select. ex: a[0] becomes a[7 : 0] which is
						// 1 elem
						int msb = (selectValue - packed[0]) * dimensionSize;
						int lsb = msb + dimensionSize - 1;
						result = getRange(
								fullSize - msb - 1,
								fullSize - lsb - 1,
								false,
								false,
								is4State(),
								false,
								getMemberInfoByName());
					}
					else
					{
						int lsb = (selectValue - packed[1]) * dimensionSize;
						int msb = lsb + dimensionSize - 1;
						result = getRange(
								msb,
								lsb,
								false,
								false,
								is4State(),
								false,
								getMemberInfoByName());
					}

					// remove 1 dimension. Bit select.
					((VlogBitVector) result).decreaseDimensionNoNewObject();

					return result.hasSign() ? ((VlogBitVector) result).signedToUnsigned() : result;
				}
				int lhValue = selects[0];
				int rhValue = selects[1];
				// Example, for: a[1:0][2:0][2:0]
				// if: lhValue=0, rhValue=1, increasing=true, then:
				// packed[0]{0} < lhValue{0} < rhValue{1} < packed[1]{1}) -> 'in bounds' select
				int[] newPacked = Arrays.copyOfRange(packed, 0, packed.length);
				newPacked[0] = lhValue;
				newPacked[1] = rhValue;
				if ((increasing && (lhValue > packed[1] || rhValue < packed[0]))
						|| (!increasing && (lhValue < packed[1] || rhValue > packed[0])))
				{
					if (isVhdl)
					{
						throw new OutOfBoundsSelectException(
								computedSelect.getSelectObject(),
								toStringDimensions(firstDimension, isVhdl),
								String.valueOf(lhValue),
								String.valueOf(rhValue));
					}
					else
					{
						return create(isString(), selectSize * dimensionSize - 1, 0,
								newPacked,
								true, // 4 state
								isString(), // isString
								false, false,
								getMemberInfoByName(),
								createMaskOfType(MaskType.X, selectSize * dimensionSize));
					}
				}
				// get new left and right
				int newLH = increasing ? Math.max(lhValue, packed[0]) : Math.min(lhValue,
						packed[0]);
				int newRH = increasing ? Math.min(rhValue, packed[1]) : Math.max(rhValue,
						packed[1]);

				// calculate the actual selected range
				VlogBitVector rangeSelect;
				if (increasing)
				{
					int msb = (newLH - packed[0]) * dimensionSize;
					int lsb = msb + dimensionSize * (newRH - newLH + 1) - 1;
					rangeSelect = getRange(
							fullSize - msb - 1,
							fullSize - lsb - 1,
							false,
							false,
							is4State(),
							false,
							null);
				}
				else
				{
					int msb = (newRH - packed[1]) * dimensionSize;
					int lsb = msb + dimensionSize * (newLH - newRH + 1) - 1;
					rangeSelect = getRange(
							lsb,
							msb,
							false,
							false,
							is4State(),
							false,
							null);
				}
				// check if either side has got out of range values
				boolean isOutOfRangeLH = isOutOfRangeSelect(lhValue, packed);
				boolean isOutOfRangeRH = isOutOfRangeSelect(rhValue, packed);
				if (isOutOfRangeLH || isOutOfRangeRH)
				{
					if (isVhdl)
					{
						String[] outsideValues = //
								isOutOfRangeLH && isOutOfRangeRH ? //
										new String[]{String.valueOf(lhValue), String.valueOf(rhValue)}
										: isOutOfRangeLH ? //
												new String[]{String.valueOf(lhValue)}//
												: new String[]{String.valueOf(rhValue)};
						throw new OutOfBoundsSelectException(
								computedSelect.getSelectObject(),
								toStringDimensions(firstDimension, isVhdl),
								outsideValues);
					}
					else
					{
						// 1. create a new VlogBitVector with the selected dimension, X state when
						// 4-state
						result = create(
								isString(),
								selectSize * dimensionSize - 1,
								0,
								newPacked,
								is4State,
								isString(),
								false,
								false,
								getMemberInfoByName(),
								is4State ? createMaskOfType(MaskType.X, selectSize * dimensionSize)
										: null);

						// 2. create the select of the in-range part
						VlogBitVector lhXSelect = createConstant(newLH);
						VlogBitVector rhXSelect = createConstant(newRH);
						IELParamValue[] xSelectVector = {
								ELParamValues.ParamValueNumber.of(lhXSelect),
								ELParamValues.ParamValueNumber.of(rhXSelect)
						};
						XComputedSelect computedSelect2 = new XComputedSelect(null, xSelectVector);

						// 3. update the "result" object
						result = ((IDVTRangeSelectable) result).updateSelects(rangeSelect,
								OptimizedUtils.listContainerCreate(Arrays.asList(computedSelect2), true));
						return (!isString()) ? (result.hasSign()) ? ((VlogBitVector) result).signedToUnsigned() : result
								: create(true, rangeSelect.getLeft(), rangeSelect.getRight(),
										rangeSelect.getArrayDimensions(),
										rangeSelect.is4State(),
										rangeSelect.isString(),
										rangeSelect.isUnion(),
										rangeSelect.hasUnknownSize(),
										rangeSelect.getMemberInfoByName(),
										rangeSelect.getMasks(),
										rangeSelect.bigIntegerValue());
					}
				}
				else
				{
					rangeSelect.setArrayDimensions(newPacked);
					return (!isString()) ? (rangeSelect.hasSign()) ? rangeSelect.signedToUnsigned()
							: rangeSelect : create(true, rangeSelect.getLeft(),
							rangeSelect.getRight(), rangeSelect.getArrayDimensions(),
							rangeSelect.is4State(), rangeSelect.isString(), rangeSelect.isUnion(),
							rangeSelect.hasUnknownSize(), rangeSelect.getMemberInfoByName(),
							rangeSelect.getMasks(), rangeSelect.bigIntegerValue());
				}
			}
		}
	}



	/**
	 * Get integer value without exceptions.
	 */
	private static int intValueNoExceptionOnUndefinedNumber(IELParamValue paramValue)
	{
		return paramValue.getDVTNumber().intValue();
	}



	public static VlogBitVector createConstant(final int constant)
	{
		return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(constant));
	}

	/**
	 * Like {@link #createConstant(int)}: a 32-bit signed (integer) constant.
	 */
	public static VlogBitVector createConstant(final long constant)
	{
		return VlogBitVector.create(true, 31, 0, BigInteger.valueOf(constant));
	}

	/**
	 * Like {@link #createConstant(int)}: a 32-bit signed (integer) constant.
	 */
	public static VlogBitVector createConstant(final BigInteger constant)
	{
		return VlogBitVector.create(true, 31, 0, constant);
	}



	/**
	 * Extracts the given range; the sign of the result is given by forceSign.
	 *
	 * @return a new {@link VlogBitVector} holding the selected bits.
	 */
	protected VlogBitVector getRange(int rangeLeft,
			int rangeRight, boolean forceSign, boolean forceSignExtension, boolean is4State,
			boolean isString, Map<String, StructMemberContextInfo> membersInfoByName)
	{
		if (getLeft() > getRight() && rangeLeft < rangeRight)
		{
			throw new IllegalArgumentException("Range of part-select is reversed!");
		}

		// shift then get and with mask
		int max = Math.max(rangeLeft, rangeRight) - Math.min(getLeft(), getRight());
		int min = Math.min(rangeLeft, rangeRight) - Math.min(getLeft(), getRight());

		// new left and right
		int resultSize = max - min + 1;
		int newleft = getLeft() > getRight() ? resultSize - 1 : 0;
		int newright = getLeft() > getRight() ? 0 : resultSize - 1;

		int maskBitLength = max - min + 1;
		BigInteger mask = getPowerOfTwoMask(maskBitLength);

		// masks
		EnumMap<MaskType, BigInteger> resultMasks = null;
		EnumMap<MaskType, BigInteger> masks = getMasks();
		if (masks != null && !masks.isEmpty())
		{
			resultMasks = new EnumMap<MaskType, BigInteger>(MaskType.class);
			int size = getSize();
			boolean hasSign = hasSign();
			for (Map.Entry<MaskType, BigInteger> entry : masks.entrySet())
			{
				final BigInteger currentMask = entry.getValue();
				if (currentMask != null)
				{
					BigInteger finalMaskNumber = shiftAndMask(currentMask, min, mask, maskBitLength);

					// extend the mask over the bits added beyond the original size
					if ((hasSign || forceSignExtension)
							&& resultSize > size
							&& currentMask.testBit(getLeft()))
					{
						finalMaskNumber = finalMaskNumber.or(getPowerOfTwoMask(resultSize - size)
								.shiftLeft(size));
					}
					if (BigInteger.ZERO.equals(finalMaskNumber))
					{
						continue;
					}
					resultMasks.put(entry.getKey(), finalMaskNumber);
				}
			}
			// Possible to be empty in case all masks are null or zero
			if (resultMasks.isEmpty())
			{
				resultMasks = null;
			}
		}

		BigInteger resultNumber = shiftAndMask(getNumber(), min, mask, maskBitLength);

		return create(
				forceSign, //
				newleft,
				newright,
				packed, //
				is4State,
				isString,
				isUnion(),
				false,
				membersInfoByName, //
				resultMasks,
				resultNumber);
	}



	private static BigInteger shiftAndMask(BigInteger number, int shiftBits, BigInteger mask, int maskBitLength)
	{
		if (number.signum() == 0)
		{
			return BigInteger.ZERO;
		}
		final BigInteger result = shiftBits == 0 ? number : number.shiftRight(shiftBits);

		if (result.signum() > 0 && result.bitLength() < maskBitLength - 1)
		{
			return result;
		}
		else
		{
			return result.and(mask);
		}
	}



	/**
	 * Returns a new {@link VlogBitVector} holding the given range.
	 *
	 * @return {@link VlogBitVector} object
	 */
	public VlogBitVector getRange(int left, int right)
	{
		return getRange(left, right, false, false, false, false, null);
	}



	/**
	 * Returns the range of size bits beginning at position start, counted from the left end.
	 */
	public VlogBitVector getRangeAbsolute(int start, int size)
	{
		int left = getLeft();
		int right = getRight();

		int rangeLeft;
		int rangeRight;

		if (left > right)
		{
			rangeLeft = left - start;
			rangeRight = rangeLeft - size + 1;
		}
		else
		{
			rangeLeft = start;
			rangeRight = start + size - 1;
		}

		return getRange(rangeLeft, rangeRight, false, false, false, false, null);
	}



	private final void convertInRangeNoNewObject()
	{
		this.number = convertInRange(getNumber(), this.sign, getSize());
	}



	/**
	 * Converts the given number to fit the given size and sign.
	 */
	private static BigInteger convertInRange(BigInteger originalNumber,
			boolean sign,
			int size)
	{
		BigInteger number = originalNumber;
		if (number.signum() == 0)
		{
			// was 0 -> return 0
			number = BigInteger.ZERO;
			return number;
		}
		int bitLength = number.bitLength();
		if (number.signum() < 0 || bitLength > size)
		{
			// Covers negative values or values with bitLength bigger than resultSize.
			BigInteger powerOfTwoMask = getPowerOfTwoMask(size);
			number = number.and(powerOfTwoMask);
		}

		if (number.signum() > 0 && !sign)
		{
			// nothing to change if positive and unsigned
			return number;
		}
		else if (number.testBit(size - 1) && !sign)
		{
			// clear sign bit
			// if unsigned: 101 become 01 - we take away on bit from the 3
			return number.clearBit(size - 1);
		}
		else if (number.testBit(size - 1) && sign)
		{
			// sign bit set on a signed number: subtract 2^size to get the negative value
			BigInteger powerOfTwo = getPowerOfTwo(size);
			return number.subtract(powerOfTwo);
		}

		return number;
	}



	public VlogBitVector signedToUnsigned()
	{
		return create(false, getLeft(), getRight(), packed, is4State, isString(), isUnion(),
				hasUnknownSize(), getMemberInfoByName(), copyMasks(getMasks()),
				signedToUnsigned(getNumber(), getSize()));
	}



	public static final BigInteger signedToUnsigned(BigInteger originalNumber, int size)
	{
		BigInteger number = originalNumber;
		if (number.signum() >= 0)
		{
			return number;
		}
		// only negative numbers will pass from here for conversion
		return number.and(getPowerOfTwoMask(size));
	}



	public static BigInteger getPowerOfTwo(int exponent)
	{
		if (exponent <= 0)
		{
			return TWO_POW[0];
		}

		if (exponent < 1024)
		{
			return TWO_POW[exponent];
		}

		return BigInteger.ONE.shiftLeft(exponent);
	}



	/*
	 * Returns -(2^exponent); exponents below 1024 are served from the cached table.
	 */
	public static BigInteger getPowerOfTwoNegate(int exponent) {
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
		return packed == null ? packed = getIntPair(getSize() - 1, 0) : packed;
	}



	@Override
	public int[] getFirstDimension() {
		return packed == null ? getIntPair(getSize() - 1, 0)
				: packed.length == 0 ? null : getIntPair(packed[0], packed[1]);
	}



	@Override
	public int getArraySize() {
		return getFirstDimensionSize();
	}



	public int getFirstDimensionSize() {
		int[] dim = getFirstDimension();
		return dim == null ? -1 : Math.abs(dim[0] - dim[1]) + 1;
	}



	@Override
	public int getElementSize(IHidEvaluator hidEvaluator, IHidEvaluationGuardian user) {
		return getElementSize();
	}

	public int getElementSize() {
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
			return create(sign, 0, 0, getIntPair(0, 0), is4State, false, BigInteger.ZERO);
		}
		int[] newDimension = Arrays.copyOfRange(packed, 2, packed.length);
		int newSize = (getSize() / (Math.abs(packed[1] - packed[0]) + 1));

		return create(hasSign(), newSize - 1, 0, newDimension, is4State(), isString(),
				isUnion(), false, getMemberInfoByName(), getMasks(), getNumber() );
	}



	/*
	 * Returns the struct members sorted by their starting index.
	 */
	public List<StructMemberContextInfo> getMembersInfoOrdered() {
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
		byte[] byteVal = getNumber().toByteArray();

		byte[] lo = new byte[byteVal.length];
		int len = 0;
		for (byte c : byteVal) {
			if (c != 0) {
				lo[len++] = c;
			}
		}

		if (len == 0) {
			return EMPTY_STRING_CHARACTER;
		}

		byteVal = Arrays.copyOfRange(lo, 0, len);

		return create(hasSign(), 0, len * 8 - 1, null, is4State(), isString(), new BigInteger(byteVal));
	}



	/**
	 * Creates a new VlogBitVector that is like the current one, but with no secondary masks.
	 * 
	 * (If the bitvector did not have masks, the current object will be returned.)
	 */
	public VlogBitVector createNoMaskEquivalent() {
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
		String result = new String(toByteArrayIgnoreLeadingZeros(), IDVTConstants.ASCII);
		return forSvaFormatConstructs ? result : "\"" + result + "\"";
	}



	/**
	 * Returns the bytes of {@link #getNumber()} without the leading zero bytes.
	 */
	public byte[] toByteArrayIgnoreLeadingZeros() {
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

				boolean isBit = enumType != null && enumType.equals(tpi.getStandardType(IRfVhdlTypeElement.VhdlStdType.BIT));
				boolean isStdLogic = !isBit && enumType != null
						&& enumType.equals(tpi.getStandardType(IRfVhdlTypeElement.VhdlStdType.STD_ULOGIC));
				return toNiceStringVhdl(vhdlEnum, radix, isBit, isStdLogic, ensureEnumCharLimit, true);
			}

			if (-1 == radix) {
				return toString(10, ensureEnumCharLimit, lowerVsMask);
			}

			boolean negativeValue = false;

			StringBuilder niceSb = new StringBuilder();
			String value = toString(radix, ensureEnumCharLimit, lowerVsMask);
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
			if (!isSLV) {
				IRfNamedElement name = enumNum.getEnumValueFromOrdinal(intValue());
				return name != null ? name.getName() : toString(radix, ensureEnumCharLimit, false);
			} else {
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

			if (isUnion()) { // The union cannot be initialized with the assignment pattern
				return super.toString();
			} else {
				StringBuilder ret = new StringBuilder("'{");
				for (Map.Entry<String, StructMemberContextInfo> memb : members.entrySet()) {
					if (ret.length() > 2) {
						ret.append(", ");
					}
					StructMemberContextInfo memberInfo = memb.getValue();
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
		return prepend(" ", width < 0 ? numOfChars10(hasSign(), getSize()) : width, result);

	}



	public String printBinaryNoMasks(int radix, boolean stripLeadingZeroes, int width, boolean lowerVsMask) {
		if (radix == 2) {
			VlogBitVector copy = copy(this, bigIntegerValue(), null);
			return prepend(" ", width, copy.toString2(stripLeadingZeroes, width, false, lowerVsMask));
		}
		return "x";
	}



	private int numOfChars10(boolean unsigned, int size) {
		int num = XGlobalCache.INSTANCE.getNumOfChars10(unsigned, size);
		if (num > 0) {
			return num;
		}
		BigInteger numb1 = unsigned ? BigInteger.ONE.shiftLeft(size - 1).negate() : getPowerOfTwoMask(size);
		num = numb1.toString(10).length();
		XGlobalCache.INSTANCE.putNumOfChars10(unsigned, size, num);
		return num;
	}



	protected String prepend(String c, int width, String result) {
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
		int l = Math.abs(getLeft() - getRight());
		int r = 0;
		int index = 0;
		byte bitsByte = 0;
		MaskType mX = null;
		for (int i = r; i <= (width > 0 ? Math.min(Math.max(getNumber().bitLength(), width * 4 - 1), l) : l); i++) {
			MaskType m = null; // get mask type
			for (MaskType localM : MaskType.regularMaskValues()) { 
				if (hasMask(localM, i)) {
					m = localM;
					break;
				}
			}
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
		int l = Math.abs(getLeft() - getRight());
		int r = 0;
		int index = 0;
		MaskType mX = null;
		for (int i = r; i <= (width > 0 ? Math.min(Math.max(getNumber().bitLength(), width * 4 - 1), l) : l); i++) {
			MaskType m = null; // get mask type
			for (MaskType localM : MaskType.regularMaskValues()) {
				if (hasMask(localM, i)) {
					m = localM;
				}
			}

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
		int l = Math.abs(getLeft() - getRight());
		int r = 0;
		for (int i = (width > 0 ? Math.min(Math.max(getNumber().bitLength(), width - 1), l) : l); i >= r; i--) {
			String m = null;
			for (MaskType localM : MaskType.regularMaskValues()) {
				if (hasMask(localM, i)) {
					m = localM.toNiceString(lowerVsMask);
					break;
				}
			}
			if (m == null) {
				if (getNumber().testBit(i)) {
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
		int l = Math.abs(getLeft() - getRight());
		int r = 0;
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
		if (obj == null) {
			return BIT_ZERO;
		}
		VlogBitVector le = this;

		VlogBitVector ri = obj;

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



  @Override
  public VlogBitVector copy() {
    return copy(this);
  }



  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + Arrays.hashCode(this.packed);
    result = prime * result + ((getNumber() == null) ? 0 : getNumber().hashCode());
    return result;
  }



  public boolean equals(VlogBitVector obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;

    VlogBitVector thisBS = this;
    VlogBitVector otherBS = obj;

    /* we are signed only if both arguments are signed*/
    boolean resultSign = thisBS.hasSign() && otherBS.hasSign();

    BigInteger thisNumber = thisBS.getNumber();
    BigInteger otherNumber = otherBS.getNumber();

    if (!resultSign && thisBS.hasSign()) {
      thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
    }
    if (!resultSign && otherBS.hasSign()) {
      otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
    }

    if (thisBS.isAmbiguous() || otherBS.isAmbiguous()) {
      if (thisBS.hasUnknownSize() || otherBS.hasUnknownSize()) {
        if (thisBS.hasUnknownSize() && otherBS.hasUnknownSize()) {
          return true;
        } else {
          return false;
        }
      }
      for (MaskType type : MaskType.regularMaskValues()) {
        BigInteger thisBSMask = thisBS.getMask(type);
        BigInteger otherBSMask = otherBS.getMask(type);
        if (thisBSMask != null) {
          if ((otherBSMask == null && !BigInteger.ZERO.equals(thisBSMask)) || (otherBSMask != null && !thisBSMask.equals(otherBSMask))) {
            return false;
          }
        }
        else if (otherBSMask != null && !BigInteger.ZERO.equals(otherBSMask)) {
          return false;
        }
      }
    }
    return thisNumber.equals(otherNumber);
  }



  public boolean equalsNoMask(VlogBitVector obj) {
    if (this == obj)
      return true;

    VlogBitVector thisBS = this;
    VlogBitVector otherBS = obj;

    /* we are signed only if both arguments are signed*/
    boolean resultSign = thisBS.hasSign() && otherBS.hasSign();

    BigInteger thisNumber = thisBS.getNumber();
    BigInteger otherNumber = otherBS.getNumber();

    if (!resultSign && thisBS.hasSign()) {
      thisNumber = signedToUnsigned(thisNumber, thisBS.getSize());
    }
    if (!resultSign && otherBS.hasSign()) {
      otherNumber = signedToUnsigned(otherNumber, otherBS.getSize());
    }
    return thisNumber.equals(otherNumber);
  }



  @Override
  public boolean isUnconstrainedFirstDimension() {
    if (packed == null || packed.length == 0 || !(packed[0] == -1 && packed[1] == -1))
      return false;
    return true;
  }



  /**
   * this copies the bytes of the BigInteger number
   */
  @Override
  public String xGetRawString() {
    if (!isString())
      return "";
    return new String((getNumber().toByteArray()), IDVTConstants.ASCII);
  }



  /**
   * Packs the value as 32 bit aval/bval chunks, X bits set in both, Z bits only in bval.
   *
   * @throws IOException
   */
  public void packDPICSVLogicVecVal(MessagePacker buffer) throws IOException {
    List<DVTPair<BigInteger, BigInteger>> chunks = new ArrayList<>();
    for (int i = 0; i < this.getSize(); i += 32) {
      int aVal = 0;
      int bVal = 0;
      for (int j = 0; j < 32; j++) {
        if (this.hasMask(MaskType.X, i + j)) {
          aVal |= 1 << j;
          bVal |= 1 << j;

        } else if (this.hasMask(MaskType.Z, i + j)) {
          bVal |= 1 << j;

        } else if (this.getNumber().testBit(i + j)) {
          aVal |= 1 << j;

        }
      }
      chunks.add(new DVTPair<>(BigInteger.valueOf(aVal), BigInteger.valueOf(bVal)));
    }

    buffer.packInt(chunks.size());
    for (DVTPair<BigInteger, BigInteger> chunk : chunks) {
      buffer.packBigInteger(chunk.getKey()).packBigInteger(chunk.getValue());
    }
  }



  /**
   * Packs the value as 32 bit chunks, lowest chunk first.
   *
   * @throws IOException
   */
  public void packDPICSVBitVecVal(MessagePacker buffer) throws IOException {
    List<Integer> newChunks = new ArrayList<>();
    BigInteger temp = this.getNumber();
    for (int i = 0; i < this.getSize(); i += 32) {
      int chunk = temp.intValue();
      newChunks.add(Integer.valueOf(chunk));
      temp = temp.shiftRight(32);
    }

    buffer.packInt(newChunks.size());
    for (Integer chunk : newChunks) {
      buffer.packBigInteger(BigInteger.valueOf(chunk.intValue()));
    }
  }



  public MaskType[] getDriveStrengthsAtIndex(int index) {
    MaskType[] result = new MaskType[2];
    result[0] = MaskType.strong0;
    result[1] = MaskType.strong1;
    for (MaskType type : MaskType.ZeroDriveStrengths) {
      BigInteger mask = getMask(type);
      if (mask == null || mask == BigInteger.ZERO || mask.testBit(index) == false)
        continue;
      result[0] = type;
    }
    for (MaskType type : MaskType.OneDriveStrengths) {
      BigInteger mask = getMask(type);
      if (mask == null || mask == BigInteger.ZERO || mask.testBit(index) == false)
        continue;
      result[1] = type;
    }
    return result;
  }



  public VlogBitVector transformWithDriveStrength(MaskType drive0, MaskType drive1) {
    EnumMap<MaskType, BigInteger> existingMasks = copyMasks(this.getMasks(), MaskType.NonDriveStrengthMasks);
    if (existingMasks == null)
      existingMasks = new EnumMap<>(MaskType.class);
    BigInteger newNumber = this.number;
    int left = Math.abs(this.getLeft() - this.getRight());
    int right = 0;
    for (int i = right; i <= left; i++) {
      MaskType actualDrive = this.number.testBit(i) ? drive1 : drive0;
      BigInteger existing = existingMasks.get(actualDrive);
      if (existing == null)
        existing = BigInteger.ZERO;
      existing = existing.setBit(i);
      existingMasks.put(actualDrive, existing);
      if (this.hasMask(MaskType.X, i)) {
        MaskType otherDrive = actualDrive == drive1 ? drive0 : drive1;
        existing = existingMasks.get(otherDrive);
        if (existing == null)
          existing = BigInteger.ZERO;
        existing = existing.setBit(i);
        existingMasks.put(otherDrive, existing);
      }
      if (actualDrive == MaskType.highz0 || actualDrive == MaskType.highz1) {
        BigInteger exZ = existingMasks.get(MaskType.Z);
        if (exZ == null)
          exZ = BigInteger.ZERO;
        exZ = exZ.setBit(i);
        existingMasks.put(MaskType.Z, exZ);
        newNumber = newNumber.clearBit(i);
      }
    }
    return VlogBitVector.copy(this, newNumber, existingMasks);
  }



  @Override
  public VlogBitVector toBitVector() {
    return this;
  }



  /**
   * Reverses the order of the chunkSize bit slices, keeping the bit order inside each slice.
   *
   * @param chunkSize
   * @return
   */
  public VlogBitVector reverse(final int chunkSize) {

    BigInteger value = this.bigIntegerValue();
    int size = this.getSize();
    BigInteger reversed = reverseNumber(value, chunkSize);

    EnumMap<MaskType, BigInteger> masks = getMasks();
    EnumMap<MaskType, BigInteger> resultMasks = null;
    if (masks != null && !masks.isEmpty()) {
      resultMasks = new EnumMap<>(MaskType.class);

      for (Map.Entry<MaskType, BigInteger> entry : masks.entrySet()) {
        BigInteger mask = entry.getValue();
        if (mask == null)
          continue;
        BigInteger resultMask = reverseNumber(mask, chunkSize);
        resultMasks.put(entry.getKey(), resultMask);
      }
    }

    return VlogBitVector.create(false, size - 1, 0, packed, is4State, false, false, false, null, resultMasks, reversed);
  }



  public static VlogBitVector getNetTypeDefault(IRfNamedElement.NetType type, VlogBitVector context) {
    EnumMap<MaskType, BigInteger> masks = new EnumMap<>(MaskType.class);
    switch (type) {
      case TRI_0:
        masks.put(MaskType.pull0, getPowerOfTwoMask(context.getSize()));
        return copy(context, BigInteger.ZERO, masks);
      case TRI_1:
        masks.put(MaskType.pull1, getPowerOfTwoMask(context.getSize()));
        return copy(context, getPowerOfTwoMask(context.getSize()), masks);
      case SUPPLY0:
        masks.put(MaskType.supply0, getPowerOfTwoMask(context.getSize()));
        return copy(context, BigInteger.ZERO, masks);
      case SUPPLY1:
        masks.put(MaskType.supply1, getPowerOfTwoMask(context.getSize()));
        return copy(context, getPowerOfTwoMask(context.getSize()), masks);
      default:
        return null;
    }
  }



  private BigInteger reverseNumber(BigInteger value, int chunkSize) {
    StringBuilder bits = new StringBuilder();
    int left = Math.abs(this.getLeft() - this.getRight());
    int right = 0;
    for (int i = right; i <= left; i += chunkSize) {
      for (int j = i + chunkSize - 1; j >= i; j--) {
        bits.append(value.testBit(j) ? "1" : "0");
      }
    }
    VlogBitVector result = ELUtils.parseIntegerNumberVLOG(DVTStringUtil.appendString(bits.length(), "'b", bits.toString()), null, BitVectorContext.of(null, false));
    return result.bigIntegerValue();
  }



  /**
   * Converts a binary or hex digit string with packed dimensions into a bracketed
   * string, with decimal elements when the radix is 10
   */
  static class Converter {
    private boolean isSigned;
    private int radix;
    private int offset;
    private int[] lengths;
    private String bitOrHexVector;

    public Converter(String bitOrHexVector, boolean isSigned, int radix, int[] packedDims) {
      this.isSigned = isSigned;
      this.radix = radix;
      this.offset = 0;
      this.bitOrHexVector = bitOrHexVector;
      this.lengths = new int[packedDims.length];
      int rank = packedDims.length - 1;
      for (int i = 0; i < packedDims.length; i += 2) {
        lengths[rank--] = packedDims[i + 1] - packedDims[i] + 1;
      }
      this.lengths[0] = radix == 16 ? this.lengths[0] >> 2 : this.lengths[0];
    }

    public String getString() {
      return getString(lengths.length - 1);
    }

    private String getString(int rank) {
      if (rank == 0) {
        String number = bitOrHexVector.substring(offset, offset + lengths[0]);
        offset += lengths[0];
        if (radix == 10)
          return isSigned ? toStringAsSignedRadixTen(number) : toStringAsUnsignedRadixTen(number);
        return number;
      } else {
        StringBuilder multiDimArray = new StringBuilder();
        multiDimArray.append('[');
        for (int i = 0; i < lengths[rank]; i++) {
          multiDimArray.append(getString(rank - 1));
          multiDimArray.append(',');
        }
        multiDimArray.deleteCharAt(multiDimArray.length() - 1);
        multiDimArray.append(']');
        return multiDimArray.toString();
      }
    }

    private String toStringAsUnsignedRadixTen(String binary) {
      return new BigInteger(binary, 2).toString(10);
    }

    private String toStringAsSignedRadixTen(String binary) {
      char[] bits = binary.toCharArray();
      if (bits[0] == '0')
        return new BigInteger(binary, 2).toString(10);
      else {
        for (int i = 0; i < bits.length; i++) {
          bits[i] = bits[i] == '0' ? '1' : '0';
        }
        return new BigInteger(new String(bits), 2).add(BigInteger.ONE).negate().toString(10);
      }
    }

  }



  public static class VlogBitVector__mask extends VlogBitVector {

    protected final EnumMap<MaskType, BigInteger> masks;


    protected VlogBitVector__mask(boolean signed, int left, int right, int[] packed, boolean is4State, EnumMap<MaskType, BigInteger> masks) {
      super(signed, left, right, packed, is4State);
      this.masks = masks;
    }

    protected VlogBitVector__mask(boolean signed, int left, int right, int[] packed, boolean is4State, EnumMap<MaskType, BigInteger> masks, BigInteger number) {
      super(signed, left, right, packed, is4State, number);
      this.masks = masks;
    }

    @Override
    public BigInteger getMask(MaskType type) {
      if (masks == null || masks.isEmpty())
        return null;
      return masks.get(type);
    }

    @Override
    public BigInteger removeMask(MaskType type) {
      if (masks == null || masks.isEmpty())
        return null;
      BigInteger result = masks.remove(type);
      return result;
    }

    @Override
    public EnumMap<MaskType, BigInteger> getMasks() {
      return masks;
    }

    @Override
    public boolean hasMask(MaskType type, int index) {
      if (masks == null)
        return false;
      BigInteger mask = masks.get(type);
      if (mask != null && mask.testBit(index))
        return true;
      return false;
    }

    @Override
    public boolean hasMask(MaskType... types) {
      for (MaskType type : types) {
        BigInteger mask = masks.get(type);
        if (mask != null && !BigInteger.ZERO.equals(mask))
          return true;
      }
      return false;
    }

    @Override
    public boolean isAmbiguous() {
      if (masks == null || masks.isEmpty())
        return false;
      for (MaskType maskType : MaskType.regularMaskValues()) {
        if (masks.get(maskType) != null && !masks.get(maskType).equals(BigInteger.ZERO))
          return true;
      }
      return false;
    }

    @Override
    public boolean isUnknown() {
      return (masks != null && masks.get(MaskType.UNKNOWN) != null);
    }

    @Override
    public int countBits(CONTROL_BIT bit) {
      if (getLeft() < 0 || getRight() < 0)
        throw new IllegalArgumentException((getLeft() < 0) ? "Left index is negative" : "Right index is negative");
      boolean isZeroOrOne = bit == CONTROL_BIT.ONE || bit == CONTROL_BIT.ZERO;
      int left = Math.abs(getLeft() - getRight());
      int right = 0;
      int result = 0;
      BigInteger orMask = BigInteger.ZERO;
      if (masks != null) {
        for (BigInteger mask : masks.values()) {
          if (mask != null) {
            orMask = orMask.or(mask);
          }
        }
      }
      for (int i = left; i >= right; i--) {
        if (isZeroOrOne) {
          if (orMask.testBit(i)) {
            continue;
          }
          result += getNumber().testBit(i) ^ (bit == CONTROL_BIT.ONE) ? 0 : 1;
        } else {
          result += hasMask(bit == CONTROL_BIT.Z ? MaskType.Z : MaskType.X, i) ? 1 : 0;
        }
      }
      return result;
    }

    @Override
    public VlogBitVector getAmbiguousBitResult() {
      return isUnknown() ? BIT_UNKNOWN : BIT_X;
    }

    @Override
    public VlogBitVector getAmbiguousBitResult(VlogBitVector bs) {
      return (isUnknown() || bs.isUnknown()) ? BIT_UNKNOWN : BIT_X;
    }

  }



  private static class VlogBitVector__mask__string extends VlogBitVector__mask {

    protected VlogBitVector__mask__string(boolean signed, int left, int right, int[] packed, boolean is4State,
                                          EnumMap<MaskType, BigInteger> masks) {
      super(signed, left, right, packed, is4State,
              // if we already have a UNKNOWN mask keep it
              masks.size() == 1 && masks.containsKey(MaskType.UNKNOWN) ? masks :
                      // otherwise remove all other masks and set the UNKNOWN to the size required for the string
                      createMaskOfType(MaskType.UNKNOWN, Math.abs(right - left + 1)));
    }

    protected VlogBitVector__mask__string(boolean signed, int left, int right, int[] packed, boolean is4State,
                                          EnumMap<MaskType, BigInteger> masks, BigInteger number) {
      super(signed, left, right, packed, is4State,
              // if we already have a UNKNOWN mask keep it
              masks.size() == 1 && masks.containsKey(MaskType.UNKNOWN) ? masks :
                      // otherwise remove all other masks and set the UNKNOWN to the size required for the string
                      createMaskOfType(MaskType.UNKNOWN, Math.abs(right - left + 1)), number);
    }

    @Override
    public boolean isUnknown() {
      return true;
    }

    @Override
    public boolean isString() {
      return true;
    }

    @Override
    public boolean isEmptyString() {
      return false;
    }

    @Override
    public int getElementSize() {
      return 8;
    }

    @Override
    public DVTNumber substring(IELParamValue[] args, IHidEvaluationGuardian hidEvaluationGuardian) {
      if (args.length != 2 || DVTNumber.isUndefined(args[0].getDVTNumber()) || DVTNumber.isUndefined(args[1].getDVTNumber())) {
        return null;
      }

      if (args[0].isUnknown() || args[1].isUnknown()) {
        return new VlogBitVector__unknownSize(sign, is4State, true);
      }

      int arg0 = args[0].intValue();
      int arg1 = args[1].intValue();

      if (arg0 < 0 || arg0 > arg1) {
        // TODO maybe swap arg0 arg1?
        return EMPTY_STRING_CHARACTER;
      }
      int[] firstDimension = getFirstDimension();

      if (isOutOfRangeSelect(arg0, firstDimension)) {
        return EMPTY_STRING_CHARACTER;
      }
      if (isOutOfRangeSelect(arg1, firstDimension)) {
        return EMPTY_STRING_CHARACTER;
      }

      // build a bitvector and call the bitvector substring
      int nofCharsSelected = Math.abs(arg1 - arg0) + 1;
      VlogBitVector select0 = createConstant(arg0 * 8);
      VlogBitVector select1 = createConstant(select0.intValue() + nofCharsSelected * 8 - 1);
      VlogBitVector nonStringBitVector = VlogBitVector.create(
              this.sign, this.getLeft(), this.getRight(), this.packed,
              this.is4State, false, this.is4State,
              hasUnknownSize(), this.getMemberInfoByName(),
              this.getMasks(), this.getNumber());

      XComputedSelect computedSelect = new XComputedSelect(null, ELParamValues.ParamValueNumber.of(select0), ELParamValues.ParamValueNumber.of(select1));
      VlogBitVector result = (VlogBitVector) nonStringBitVector.getRangeSelect(computedSelect, false, LanguageKind.VLOG);
      result.packed = result.packed.clone();
      result.packed[1] = result.packed[1] - result.packed[0];
      result.packed[0] = 0;
      result = VlogBitVector.create(result.sign, result.getLeft(), result.getRight(), result.packed,
              result.is4State, true, result.is4State, false, result.getMemberInfoByName(),
              result.getMasks(), result.getNumber());

      return result;
    }

    @Override
    public DVTNumber getDefaultValue(boolean force4State) {
      return this.copy();
    }

    @Override
    public int[] getFirstDimension() {
      getNumber();
      if (packed == null)
        packed = getIntPair(getSize() - 1, 0);
      if (packed.length == 0)
        return null;
      if (packed[0] == -1 && packed[1] == -1)
        return getIntPair(packed[0], packed[1]);
      // the bit index is turned into a character index
      if (packed[0] < packed[1])
        return getIntPair(packed[0], packed[1] / 8);
      else
        return getIntPair(packed[0] / 8, packed[1]);
    }

    @Override
    public VlogBitVector decreaseDimension() {
      return new VlogBitVector__mask__string(false, 7, 0, getIntPair(7, 0), is4State, masks, BigInteger.ZERO);
    }

  }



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
            return (cachedString == null) ? super.getSize() : cachedString.length() * getElementSize();
        }

        @Override
        public BigInteger getNumber() {
            if (cachedString == null) {
                return super.getNumber();
            }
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
                    int[] dimensions = getIntPair(0, getSize() - 1);
                    packed = dimensions;
                }
                return packed;
            }
            byte[] bytes = cachedString.getBytes(IDVTConstants.ASCII);
            return getIntPair(0, bytes.length * getElementSize() - 1);
        }

        @Override
        public int getElementSize() {
            return 8;
        }

        @Override
        public int[] getFirstDimension() {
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
                    VlogBitVector select0 = VlogBitVector.createConstant(arg0 * getElementSize());
                    VlogBitVector select1 = VlogBitVector.createConstant(select0.intValue() + nofCharsSelected * getElementSize() - 1);

                    // Select the range from a non-string copy
                    VlogBitVector nonStringBitVector = VlogBitVector.create(sign, getLeft(), getRight(), arrayDimensions, is4State, false,
                            is4State, hasUnknownSize(), getMemberInfoByName(), getMasks(), getNumber());

                    XComputedSelect computedSelect = increasing ? new XComputedSelect(null, ELParamValues.ParamValueNumber.of(select0),
                            ELParamValues.ParamValueNumber.of(select1)) : new XComputedSelect(null, ELParamValues.ParamValueNumber.of(select1),
                            ELParamValues.ParamValueNumber.of(select0));
                    VlogBitVector result = (VlogBitVector) nonStringBitVector.getRangeSelect(computedSelect, false, LanguageKind.VLOG);

                    // Change the first dimension to start with as zero
                    result.packed = result.packed.clone();
                    result.packed[1] = result.packed[1] - result.packed[0];
                    result.packed[0] = 0;

                    return VlogBitVector.create(result.sign, result.getLeft(), result.getRight(), result.packed, result.is4State, true,
                            result.is4State, false, result.getMemberInfoByName(), result.getMasks(), result.getNumber());
                }
                // At least one operand unknown => unknownSize string
                return new VlogBitVector__unknownSize(sign, is4State, true);
            }
            return null;
        }

        @Override
        public DVTNumber getDefaultValue(boolean is4State) {
            // A string defaults to a 0 filled string of the same size
            if (cachedString != null) {
                if (cachedString.isEmpty()) {
                    return EMPTY_STRING_CHARACTER;
                }
                return create(false, cachedString.length() * getElementSize() - 1, 0, null, false, true, BigInteger.ZERO);
            }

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
            return isString ? 8 : 1;
        }

        @Override
        public VlogBitVector from(VlogBitVector vec) {
            // Don't preserve the array dimension
            return new VlogBitVector__unknownSize(hasSign(), is4State(), isString());
        }

        @Override
        public VlogBitVector from(VlogAbstractRealNumber srcVec) {
            // Don't preserve the array dimension
            return new VlogBitVector__unknownSize(hasSign(), is4State(), isString());
        }

        @Override
        public DVTNumber getRangeSelect(XComputedSelect computedSelect, boolean evaluateForSize, LanguageKind languageKind) {
            if (packed == null) {
                packed = getIntPair(getSize() - 1, 0);
            }
            if (packed == null) {
                throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());
            }
            if (packed.length == 0) {
                throw new UnknownHidObjectEvaluationException(computedSelect.getSelectObject());
            }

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
            if (numberSelects.length == 1 && numberSelects[0].isAmbiguous()) {
                if (isString) {
                    return numberSelects[0].isUnknown() ? UNKNOWN_STRING_CHARACTER : EMPTY_STRING_CHARACTER;
                }
                return this;
            } else if (numberSelects.length == 2) {
                if (numberSelects[1].isAmbiguous()) {
                    return this;
                }
                if (numberSelects[0].isAmbiguous()) {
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

            increasing = evaluateForSize ? increasing : selects[0] < selects[1];

            // width and starting point correction due to index part select
            if (isIndexPartSelect) {
                if (selects[1] <= 0) {
                    // index part selects with a non-positive width are undefined
                    return this;
                }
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
                return VlogBitVector.create(false, selectSize - 1, 0, null, is4State(), false, BigInteger.ZERO);
            }

            boolean isBitSelect = (selects[0] == selects[1]);
            int dimensionSize = isString ? 1 : elementSize;
            int fullSize = getSize();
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
