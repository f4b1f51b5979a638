package ro.evvono.dvt.utils;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.msgpack.core.MessagePacker;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;

public class VlogBitVector extends DVTNumber implements IDVTRangeSelectable {


  public static enum CONTROL_BIT {
    ZERO,
    ONE,
    X,
    Z
  }

  public static final VlogBitVector ZERO;

  public static final VlogBitVector ONE;

  public static final VlogBitVector BIT_X;

  public static final VlogBitVector BIT_UNKNOWN;

  public static final VlogBitVector EMPTY_STRING_CHARACTER;

  protected final boolean is4State;

  protected final boolean sign;

  protected final int left;

  protected final int right;

  protected int[] packed;

  private BigInteger number;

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

    // With masks involved, two unknown-size vectors are equal, and exactly one unknown size makes
    // them unequal. Otherwise every regular mask must match, with a missing mask counting as zero,
    // before the numbers are compared.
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

  /**
   * Same sign handling as equals but masks are ignored; obj must not be null.
   */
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
    // An unconstrained first dimension is marked by packed starting with -1, -1; a non-empty
    // packed needs at least two entries.
    if (packed == null || packed.length == 0 || !(packed[0] == -1 && packed[1] == -1))
      return false;
    return true;
  }

  /**
   * this copies the bytes of the BigInteger number
   */
  @Override
  public String xGetRawString() {
    // Non-string values give "". String bytes come straight from the number's byte array, read as
    // ASCII.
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
    // Each pass fills one 32-bit chunk; X wins over Z, which wins over the value bit, giving
    // aval/bval 1/1 for X, 0/1 for Z, 1/0 for 1. Bit 31 makes the int negative, so it travels as
    // the sign of the packed value.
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

    // The chunk count goes first, then the chunks from lowest to highest.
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
    // intValue keeps the low 32 bits, so a 40-bit vector yields two chunks. shiftRight is
    // arithmetic, so a negative number fills upper chunks with -1.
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

  /**
   * Defaults to strong0/strong1. When several drive masks cover the bit, the later type in each
   * list wins.
   */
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

  /**
   * Starts from the masks copyMasks keeps for NonDriveStrengthMasks, then marks each bit with the
   * drive for its value. An X bit gets both drives, and a highz drive turns the bit into Z with a
   * cleared value bit. Bits run from the lower index up whatever the range direction.
   */
  public VlogBitVector transformWithDriveStrength(MaskType drive0, MaskType drive1) {
    EnumMap<MaskType, BigInteger> existingMasks = copyMasks(this.getMasks(), MaskType.NonDriveStrengthMasks);
    if (existingMasks == null)
      existingMasks = new EnumMap<>(MaskType.class);
    BigInteger newNumber = this.number;
    int left = Integer.max(this.getLeft(), this.getRight());
    int right = Integer.min(this.getLeft(), this.getRight());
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

    return VlogBitVector.create(false, size - 1, 0, packed, is4State, is4State, sign, is4State, null, resultMasks, reversed);
  }

  /**
   * The same getPowerOfTwoMask value serves as both mask and value for the 1 variants. Net types
   * other than these four give null.
   */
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
    int left = Integer.max(this.getLeft(), this.getRight());
    int right = Integer.min(this.getLeft(), this.getRight());
    // The lowest chunk is appended first and so lands in the most significant place of the built
    // string.
    for (int i = right; i <= left; i += chunkSize) {
      for (int j = i + chunkSize - 1; j >= i; j--) {
        bits.append(value.testBit(j) ? "1" : "0");
      }
    }
    // The bit count prefixes the literal, so the parsed width equals the number of bits appended.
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
      // Hex strings hold one digit per 4 bits, so the innermost length is divided by 4.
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
        // Drops the trailing comma; this relies on at least one element being appended.
        multiDimArray.deleteCharAt(multiDimArray.length() - 1);
        multiDimArray.append(']');
        return multiDimArray.toString();
      }
    }

    private String toStringAsUnsignedRadixTen(String binary) {
      return new BigInteger(binary, 2).toString(10);
    }

    /**
     * Two's complement read: "1110" inverts to "0001" = 1, plus one is 2, negated gives -2.
     */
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

  /**
   * A null or empty masks map means no masked bits.
   */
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

    /**
     * This form reads masks without a null check, so it needs a non-null map.
     */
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
      // Only regularMaskValues count, and zero masks are ignored.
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
      // The mere presence of an UNKNOWN key marks the value unknown, even when that mask is zero.
      return (masks != null && masks.get(MaskType.UNKNOWN) != null);
    }

    @Override
    public int countBits(CONTROL_BIT bit) {
      // Negative indexes are rejected before counting.
      if (getLeft() < 0 || getRight() < 0)
        throw new IllegalArgumentException((getLeft() < 0) ? "Left index is negative" : "Right index is negative");
      boolean isZeroOrOne = bit == CONTROL_BIT.ONE || bit == CONTROL_BIT.ZERO;
      int left = Integer.max(getLeft(), getRight());
      int right = Integer.min(getLeft(), getRight());
      int result = 0;
      BigInteger orMask = BigInteger.ZERO;
      if (masks != null) {
        for (BigInteger mask : masks.values()) {
          if (mask != null) {
            orMask = orMask.or(mask);
          }
        }
      }
      // ZERO and ONE count only bits no mask covers; X and Z count bits set in that mask.
      for (int i = left; i >= right; i--) {
        if (isZeroOrOne) {
          if (orMask.testBit(i)) {
            continue;
          }
          // (a ^ b) ? 0 : 1 counts a bit only when its value matches the requested one: asking for
          // ONE with bit set gives true ^ true, so it adds 1.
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

  /**
   * Keeps a lone UNKNOWN mask as given; any other mask set is replaced by a single UNKNOWN mask
   * from createMaskOfType.
   */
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

      // An unknown index gives a string of unknown size rather than a guess.
      if (args[0].isUnknown() || args[1].isUnknown()) {
        return new VlogBitVector__unknownSize(sign, is4State, true);
      }

      int arg0 = args[0].intValue();
      int arg1 = args[1].intValue();

      // A reversed or negative start gives the empty string character, as does either index
      // outside the first dimension.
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
      // Character indexes become bit indexes: substring(1,2) selects bits 8 through 8 + 2*8 - 1 =
      // 23.
      VlogBitVector select0 = createConstant(arg0 * 8);
      VlogBitVector select1 = createConstant(select0.intValue() + nofCharsSelected * 8 - 1);
      // A copy built as a non-string lets the range select use bit rules instead of this class's
      // character rules.
      VlogBitVector nonStringBitVector = VlogBitVector.create(
              this.sign, this.getLeft(), this.getRight(), this.packed,
              this.is4State, false, this.is4State,
              hasUnknownSize(), this.getMemberInfoByName(),
              this.getMasks(), this.getNumber());

      XComputedSelect computedSelect = new XComputedSelect(null, ELParamValues.ParamValueNumber.of(select0), ELParamValues.ParamValueNumber.of(select1));
      VlogBitVector result = (VlogBitVector) nonStringBitVector.getRangeSelect(computedSelect, false, LanguageKind.VLOG);
      // Rebases the selected range to start at 0, so bits 8..23 become 0..15 before the result is
      // rebuilt as a string.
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
      // One unsigned 8-bit character with value zero.
      return new VlogBitVector__mask__string(false, 7, 0, getIntPair(7, 0), is4State, masks, BigInteger.ZERO);
    }

  }

}
