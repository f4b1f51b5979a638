package ro.evvono.dvt.utils;

import java.math.BigInteger;

/**
 * Library of bit vector operations
 */
public class EBitVector {
  public final static BigInteger BIG_INTEGER_TWO = BigInteger.valueOf(2);

  /**
   * A 32-bit signed zero that differs from ZERO only in its text form. equals compares values
   * only, so UNDEFINED.equals(ZERO) is true, and dividing by UNDEFINED throws like dividing by
   * zero.
   */
  private static class UNDEFINED extends EBitVector {

    public UNDEFINED() {
      super(true, 31, 0, BigInteger.ZERO);
    }

    public String toString() {
      return "[undefined]";
    }

  }

  /**
   * Shared constants use the 32-bit range 31:0, the same default width that getResultSize returns
   * for narrow operands.
   */
  public static final EBitVector ZERO = new EBitVector(true, 31, 0, BigInteger.ZERO);
  public static final EBitVector ONE = new EBitVector(true, 31, 0, BigInteger.ONE);
  public static final EBitVector NEGATIVE_ONE = new EBitVector(true, 31, 0, BigInteger.valueOf(-1));
  public static final EBitVector UNDEFINED = new UNDEFINED();

  /**
   * One-bit results. The reduction methods return these exact instances, so callers such as nband
   * can compare them with ==.
   */
  public static final EBitVector FALSE = new EBitVector(false, 0, 0, BigInteger.ZERO);
  public static final EBitVector TRUE = new EBitVector(false, 0, 0, BigInteger.ONE);

  protected boolean sign;
  protected int left;
  protected int right;
  private BigInteger number;

  /**
   * Starts at value zero. Width is |left - right| + 1 and does not depend on which bound is
   * larger.
   */
  public EBitVector(boolean signed, int left, int right) {
    this.sign = signed;
    this.left = left;
    this.right = right;
    this.number = BigInteger.ZERO;
  }

  /**
   * The vector returned by from(this) is not assigned, so the stored number is kept exactly as
   * passed in.
   */
  private EBitVector(boolean signed, int left, int right, BigInteger number) {
    this.sign = signed;
    this.left = left;
    this.right = right;
    this.number = number;
    from(this);
  }

  /**
   * Deep copy. The operations below change left, right, sign and number on their copies, so they
   * must never touch the operands themselves.
   */
  private EBitVector(EBitVector bs) {
    this.sign = bs.sign;
    this.left = bs.left;
    this.right = bs.right;
    this.number = new BigInteger(bs.number.toByteArray());
  }

  /**
   * Get the size in bits of this EBitVector.
   * 
   * @return The size in bits of this EBitVector
   */
  public int getSize() {
    return Math.abs(left - right) + 1;
  }

  /**
   * Returns the sign of this EBitVector.
   * 
   * @return <code>true</code> if this EBitVector is signed and <code>false</code> otherwise
   */
  public boolean hasSign() {
    return sign;
  }

  /**
   * Return the Number value of this EBitVector.
   * 
   * @return the Number value of this EBitVector
   */
  public Number numberValue() {
    return bigIntegerValue();
  }

  /**
   * Return the BigInteger value of this EBitVector.
   * 
   * @return The BigInteger value of this EBitVector
   */
  public BigInteger bigIntegerValue() {
    return number;
  }

  /**
   * Return the int value of this EBitVector.
   * 
   * @return the int value of this EBitVector
   */
  public int intValue() {
    return this.number.intValue();
  }

  /**
   * Sets the value for this bit vector.
   * 
   * @param number A string containing the number
   * @param radix The base to be used to parse <code>number</code>
   * @return Returns this bit vector for convenience
   * @throws NumberFormatException if <code>number</code> is not a valid representation for a BigInteger or the radix is invalid
   */
  public EBitVector setValue(String number, int radix) {
    // Re-wraps the parsed value into this vector's width and sign. For example, "FF" in radix 16
    // on a signed 8-bit vector stores -1.
    this.number = new BigInteger(number, radix);
    EBitVector result = from(this);
    this.number = result.number;
    return this;
  }

  /**
   * Sets the value for this BitVector.
   * 
   * @param number An BigInteger containing the number
   * @return Returns this bit vector for convenience
   */
  public EBitVector setValue(BigInteger number) {
    // Same wrapping as the string form. For example, 300 on an unsigned 8-bit vector becomes 300 &
    // 255 = 44.
    this.number = number;
    EBitVector result = from(this);
    this.number = result.number;
    return this;
  }

  /**
   * Create an EBitVector from an <code>int</code>. The number of bits of the new EBitVector will be 32.
   * 
   * @param signed <code>true</code> if the new EBitVector shall be signed and <code>false</code> otherwise
   * @param number The number to be represented on this EBitVector
   * @return A new EBitVector containing <code>number</code>
   */
  public static EBitVector from(boolean signed, int number) {
    // Width is fixed at 32 bits (31:0) whatever the magnitude of number.
    EBitVector result = new EBitVector(signed, 31, 0);
    result.setValue(BigInteger.valueOf(number));
    return result;
  }

  /**
   * Create an EBitVector from a <code>EBitVector</code> to be able to perform transformation of sizes and conversions.
   * 
   * @param bs The EbitVector to create an extension/truncation from
   * @return A new EBitVector containing the new EBitVector
   */
  public EBitVector from(EBitVector bs) {

    // Index of the highest bit of the target width. For example, an 8-bit target selects bits 7..0
    // of bs.
    int resultSize = getSize() - 1;
    int start, end;
    // if it's a descending range - decrement
    if (bs.left > bs.right) {
      start = resultSize;
      end = 0;
    } else {
      // if it's an ascending range - increment
      start = resultSize + bs.left;
      end = bs.left;
    }
    // The part-select keeps the low getSize() bits. A negative BigInteger is masked as two's
    // complement, so -1 becomes 255 here and becomes -1 again below if this is signed.
    EBitVector result = bs.getRange(start, end, hasSign());
    // adjust the new EBitVector to fit in the size
    result.convertInRange();

    return result;
  }

  /**
   * Perform a logical not on the current EBitVector.
   * 
   * @return The Logical Not of this EBitVector.
   */
  public EBitVector not() {
    // Flips every bit of the BigInteger, giving -(n+1), then wraps it to the width, so an unsigned
    // 8-bit 5 becomes 250.
    EBitVector result = new EBitVector(this);
    result.number = result.number.not();
    result = result.from(result);
    return result;
  }

  /**
   * Adds the current value and the value specified by the parameter of this EBitVector.
   * 
   * @param bs The right operand of the addition
   * @return A EBitVector whose value is the sum of this EBitVector and value of value.
   */
  public EBitVector plus(EBitVector bs) {
    return plus(bs, getResultSize(bs), false);
  }

  /**
   * Adds the current value and the value specified by the parameter of this EBitVector.
   * 
   * @param bs The right operand of the addition
   * @param forceUnsigned <code>true</code> if the new EBitVector shall be unsigned and <code>false</code> otherwise
   * @return A {@link EBitVector} whose value is the sum of this {@link EBitVector} and value of <code>bs</code>.
   */
  public EBitVector plus(EBitVector bs, boolean forceUnsigned) {
    return plus(bs, getResultSize(bs), forceUnsigned);
  }

  /**
   * Adds the current value and the value specified by the parameter of this EBitVector.
   * 
   * @param bs The right operand of the addition
   * @param resultSize The number of bits of the result
   * @param forceUnsigned <code>true</code> if the new EBitVector shall be unsigned and <code>false</code> otherwise
   * @return A {@link EBitVector} whose value is the sum of this {@link EBitVector} and value of <code>bs</code>.
   */
  public EBitVector plus(EBitVector bs, int resultSize, boolean forceUnsigned) {
    // All binary operations follow one pattern. Copy both operands, widen them to resultSize,
    // choose the result sign, turn signed operands into unsigned form if the result is unsigned,
    // compute, then wrap with from.
    EBitVector thisBS = new EBitVector(this);
    EBitVector otherBS = new EBitVector(bs);

    // extend the sizes
    thisBS.left = resultSize - 1;
    thisBS.right = 0;
    otherBS.left = resultSize - 1;
    otherBS.right = 0;

    // the resultSign is unsigned if one of the operands are unsigned
    boolean resultSign = forceUnsigned ? false : thisBS.hasSign() && otherBS.hasSign();
    EBitVector result = new EBitVector(resultSign, resultSize - 1, 0);

    // if needed: change representation to unsigned
    if (!resultSign && thisBS.hasSign())
      thisBS.signedToUnsigned();
    if (!resultSign && otherBS.hasSign())
      otherBS.signedToUnsigned();

    // perform BigInteger operation
    result.number = thisBS.number.add(otherBS.number);
    // make sure result is in range
    result = result.from(result);

    return result;
  }

  /**
   * Substract the value of this EBitVector and the value specified by the parameter of this EBitVector.
   * 
   * @param bs The right operand of the subtraction
   * @return A {@link EBitVector} whose value is the difference of this {@link EBitVector} minus value of <code>bs</code>.
   */
  public EBitVector minus(EBitVector bs) {
    return minus(bs, getResultSize(bs), false);
  }

  /**
   * Substract the value of this EBitVector and the value specified by the parameter of this EBitVector.
   * 
   * @param bs The right operand of the subtraction
   * @param forceUnsigned <code>true</code> if the new EBitVector shall be unsigned and <code>false</code> otherwise
   * @return A {@link EBitVector} whose value is the difference of this {@link EBitVector} minus value of <code>bs</code>.
   */
  public EBitVector minus(EBitVector bs, boolean forceUnsigned) {
    return minus(bs, getResultSize(bs), forceUnsigned);
  }

  /**
   * Substract the value of this EBitVector and the value specified by the parameter of this EBitVector.
   * 
   * @param bs The right operand of the subtraction
   * @param resultSize The number of bits of the result
   * @param forceUnsigned <code>true</code> if the new EBitVector shall be unsigned and <code>false</code> otherwise
   * @return A {@link EBitVector} whose value is the difference of this {@link EBitVector} minus value of <code>bs</code>.
   */
  public EBitVector minus(EBitVector bs, int resultSize, boolean forceUnsigned) {
    EBitVector thisBS = new EBitVector(this);
    EBitVector otherBS = new EBitVector(bs);

    // extend the sizes
    thisBS.left = resultSize - 1;
    thisBS.right = 0;
    otherBS.left = resultSize - 1;
    otherBS.right = 0;

    // the resultSign is unsigned if one of the operands are unsigned
    boolean resultSign = forceUnsigned ? false : thisBS.hasSign() && otherBS.hasSign();
    EBitVector result = new EBitVector(resultSign, resultSize - 1, 0);

    // if needed: change representation to unsigned
    if (!resultSign && thisBS.hasSign())
      thisBS.signedToUnsigned();
    if (!resultSign && otherBS.hasSign())
      otherBS.signedToUnsigned();

    // perform BigInteger operation
    result.number = thisBS.number.subtract(otherBS.number);
    // make sure result is in range
    result = result.from(result);

    return result;
  }

  /**
   * Multiply the value of this EBitVector and the value specified by the parameter of this EBitVector.
   * 
   * @param bs The right operand of the multiplication
   * @return A {@link EBitVector} whose value is the product of this {@link EBitVector} by value of <code>bs</code>.
   */
  public EBitVector multiply(EBitVector bs) {
    return multiply(bs, getResultSize(bs), false);
  }

  /**
   * Multiply the value of this EBitVector and the value specified by the parameter of this EBitVector.
   * 
   * @param bs The right operand of the multiplication
   * @param forceUnsigned <code>true</code> if the new EBitVector shall be unsigned and <code>false</code> otherwise
   * @return A {@link EBitVector} whose value is the product of this {@link EBitVector} by value of <code>bs</code>.
   */
  public EBitVector multiply(EBitVector bs, boolean forceUnsigned) {
    return multiply(bs, getResultSize(bs), forceUnsigned);
  }

  /**
   * Multiply the value of this EBitVector and the value specified by the parameter of this EBitVector.
   * 
   * @param bs The right operand of the multiplication
   * @param resultSize The number of bits of the result
   * @param forceUnsigned <code>true</code> if the new EBitVector shall be unsigned and <code>false</code> otherwise
   * @return A {@link EBitVector} whose value is the product of this {@link EBitVector} by value of <code>bs</code>.
   */
  public EBitVector multiply(EBitVector bs, int resultSize, boolean forceUnsigned) {
    EBitVector thisBS = new EBitVector(this);
    EBitVector otherBS = new EBitVector(bs);

    // extend the sizes
    thisBS.left = resultSize - 1;
    thisBS.right = 0;
    otherBS.left = resultSize - 1;
    otherBS.right = 0;

    // the resultSign is unsigned if one of the operands are unsigned
    boolean resultSign = forceUnsigned ? false : thisBS.hasSign() && otherBS.hasSign();
    EBitVector result = new EBitVector(resultSign, resultSize - 1, 0);

    // if needed: change representation to unsigned
    if (!resultSign && thisBS.hasSign())
      thisBS.signedToUnsigned();
    if (!resultSign && otherBS.hasSign())
      otherBS.signedToUnsigned();

    // perform BigInteger operation
    result.number = thisBS.number.multiply(otherBS.number);
    // make sure result is in range
    result = result.from(result);

    return result;
  }

  /**
   * Divide the value of this EBitVector and the value specified by the parameter of this EBitVector.
   * 
   * @param bs The right operand of the division
   * @return A {@link EBitVector} whose value is the quotient of this {@link EBitVector} by value of <code>bs</code>.
   */
  public EBitVector divide(EBitVector bs) {
    return divide(bs, getResultSize(bs), false);
  }

  /**
   * Divide the value of this EBitVector and the value specified by the parameter of this EBitVector.
   * 
   * @param bs The right operand of the division
   * @param forceUnsigned <code>true</code> if the new EBitVector shall be unsigned and <code>false</code> otherwise
   * @return A {@link EBitVector} whose value is the quotient of this {@link EBitVector} by value of <code>bs</code>.
   */
  public EBitVector divide(EBitVector bs, boolean forceUnsigned) {
    return divide(bs, getResultSize(bs), forceUnsigned);
  }

  /**
   * Divide the value of this EBitVector and the value specified by the parameter of this EBitVector.
   * 
   * @param bs The right operand of the division
   * @param resultSize The number of bits of the result
   * @param forceUnsigned <code>true</code> if the new EBitVector shall be unsigned and <code>false</code> otherwise
   * @return A {@link EBitVector} whose value is the quotient of this {@link EBitVector} by value of <code>bs</code>.
   */
  public EBitVector divide(EBitVector bs, int resultSize, boolean forceUnsigned) {
    // Any zero counts, whatever its width or sign, because equals compares values only. UNDEFINED
    // also triggers this.
    if (bs.equals(EBitVector.ZERO))
      throw new ArithmeticException("Cannot divide by ZERO");

    EBitVector thisBS = new EBitVector(this);
    EBitVector otherBS = new EBitVector(bs);

    // extend the sizes
    thisBS.left = resultSize - 1;
    thisBS.right = 0;
    otherBS.left = resultSize - 1;
    otherBS.right = 0;

    // the resultSign is unsigned if one of the operands are unsigned
    boolean resultSign = forceUnsigned ? false : thisBS.hasSign() && otherBS.hasSign();
    EBitVector result = new EBitVector(resultSign, resultSize - 1, 0);

    // if needed: change representation to unsigned
    if (!resultSign && thisBS.hasSign())
      thisBS.signedToUnsigned();
    if (!resultSign && otherBS.hasSign())
      otherBS.signedToUnsigned();

    // perform BigInteger operation
    result.number = thisBS.number.divide(otherBS.number);
    // make sure result is in range
    result = result.from(result);

    return result;
  }

  /**
   * Divide the value of this EBitVector and the value specified by the parameter of this EBitVector, but return the remainder of the division.
   * 
   * @param bs The right operand of the division
   * @return A {@link EBitVector} whose value is this {@link EBitVector} modulo <code>bs</code>.
   */
  public EBitVector mod(EBitVector bs) {
    return mod(bs, getResultSize(bs), false);
  }

  /**
   * Divide the value of this EBitVector and the value specified by the parameter of this EBitVector, but return the remainder of the division.
   * 
   * @param bs The right operand of the division
   * @param forceUnsigned <code>true</code> if the new EBitVector shall be unsigned and <code>false</code> otherwise
   * @return A {@link EBitVector} whose value is this {@link EBitVector} modulo <code>bs</code>.
   */
  public EBitVector mod(EBitVector bs, boolean forceUnsigned) {
    return mod(bs, getResultSize(bs), forceUnsigned);
  }

  /**
   * Divide the value of this EBitVector and the value specified by the parameter of this EBitVector, but return the remainder of the division.
   * 
   * @param bs The right operand of the division
   * @param resultSize The number of bits of the result
   * @param forceUnsigned <code>true</code> if the new EBitVector shall be unsigned and <code>false</code> otherwise
   * @return A {@link EBitVector} whose value is this {@link EBitVector} modulo <code>bs</code>.
   */
  public EBitVector mod(EBitVector bs, int resultSize, boolean forceUnsigned) {
    // Same zero check as divide. Without it, BigInteger.divide would throw its own
    // ArithmeticException further down.
    if (bs.equals(EBitVector.ZERO))
      throw new ArithmeticException("Cannot divide by ZERO");

    EBitVector thisBS = new EBitVector(this);
    EBitVector otherBS = new EBitVector(bs);

    // extend the sizes
    thisBS.left = resultSize - 1;
    thisBS.right = 0;
    otherBS.left = resultSize - 1;
    otherBS.right = 0;

    // the resultSign is unsigned if one of the operands are unsigned
    boolean resultSign = forceUnsigned ? false : thisBS.hasSign() && otherBS.hasSign();
    EBitVector result = new EBitVector(resultSign, resultSize - 1, 0);

    // if needed: change representation to unsigned
    if (!resultSign && thisBS.hasSign())
      thisBS.signedToUnsigned();
    if (!resultSign && otherBS.hasSign())
      otherBS.signedToUnsigned();

    // perform BigInteger operation
    EBitVector quotient = thisBS.divide(otherBS);
    result.number = thisBS.minus(quotient.multiply(otherBS)).number;
    // make sure result is in range
    result = result.from(result);
    return result;
  }

  /**
   * Raises this EBitVector to the power of the parameter exponent.
   * 
   * @param exponent The value to raise this EBitVector to
   * @return A {@link EBitVector} whose value is (this<sup>exponent</sup>).
   */
  public EBitVector pow(int exponent) {
    return pow(exponent, getSize());
  }

  /**
   * Raises this EBitVector to the power of the parameter exponent.
   * 
   * @param exponent The value to raise this EBitVector to
   * @param resultSize The number of bits of the result
   * @return A {@link EBitVector} whose value is (this<sup>exponent</sup>).
   */
  public EBitVector pow(int exponent, int resultSize) {
    // The sign comes from this vector. A result width different from getSize() re-wraps the value.
    EBitVector result = new EBitVector(sign, resultSize - 1, 0);

    // 0^0 == 1
    // or 1 to the power of any number is 1
    if (exponent == 0)
      return result.from(EBitVector.ONE);

    // 1 to any power, negative powers included, is 1.
    if (this.number.compareTo(BigInteger.ONE) == 0) {
      return result.from(EBitVector.ONE);
    }

    // if the exponent is negative
    // and the number is different than -1... return ZERO
    if (exponent < 0 && (this.number.compareTo(BigInteger.valueOf(-1)) < 0 || this.number.compareTo(BigInteger.ONE) > 0)) {
      return result.from(EBitVector.ZERO);
    }
    // 0^exponent ==
    // ZERO if exponent > 0
    // error if negative
    // 0^0 treated above
    if (this.number.compareTo(BigInteger.ZERO) == 0) {
      if (exponent > 0)
        return result.from(EBitVector.ZERO);
      else if (exponent < 0) {
        throw new ArithmeticException("Cannot power ZERO to negative exponent");
      }
    }
    // -1 to the power of even num is 1
    if (this.number.compareTo(BigInteger.valueOf(-1)) == 0 && exponent < 0) {
      if (exponent % 2 == 0)
        return result.from(EBitVector.ONE);
      else
        return result.from(EBitVector.NEGATIVE_ONE);
    }

    // other cases
    result.number = this.number.pow(exponent);
    // make sure result is in range
    result = result.from(result);
    return result;
  }

  /**
   * Perform an AND between the value of this EBitVector and the value specified by the parameter of this EBitVector.
   * 
   * @param bs The right operand of the AND operation
   * @return A {@link EBitVector} whose value is the logical AND binary operation of this {@link EBitVector} with value of <code>bs</code>.
   */
  public EBitVector and(EBitVector bs) {
    return and(bs, getResultSize(bs), false);
  }

  /**
   * Perform an AND between the value of this EBitVector and the value specified by the parameter of this EBitVector.
   * 
   * @param bs The right operand of the AND operation
   * @param forceUnsigned <code>true</code> if the new EBitVector shall be unsigned and <code>false</code> otherwise
   * @return A {@link EBitVector} whose value is the logical AND binary operation of this {@link EBitVector} with value of <code>bs</code>.
   */
  public EBitVector and(EBitVector bs, boolean forceUnsigned) {
    return and(bs, getResultSize(bs), forceUnsigned);
  }

  /**
   * Perform an AND between the value of this EBitVector and the value specified by the parameter of this EBitVector.
   * 
   * @param bs The right operand of the AND operation
   * @param resultSize The number of bits of the result
   * @param forceUnsigned <code>true</code> if the new EBitVector shall be unsigned and <code>false</code> otherwise
   * @return A {@link EBitVector} whose value is the logical AND binary operation of this {@link EBitVector} with value of <code>bs</code>.
   */
  public EBitVector and(EBitVector bs, int resultSize, boolean forceUnsigned) {
    EBitVector thisBS = new EBitVector(this);
    EBitVector otherBS = new EBitVector(bs);

    // extend the sizes
    thisBS.left = resultSize - 1;
    thisBS.right = 0;
    otherBS.left = resultSize - 1;
    otherBS.right = 0;

    // the resultSign is unsigned if one of the operands are unsigned
    boolean resultSign = forceUnsigned ? false : thisBS.hasSign() && otherBS.hasSign();
    EBitVector result = new EBitVector(resultSign, resultSize - 1, 0);

    // if needed: change representation to unsigned
    if (!resultSign && thisBS.hasSign())
      thisBS.signedToUnsigned();
    if (!resultSign && otherBS.hasSign())
      otherBS.signedToUnsigned();

    // perform BigInteger operation
    result.number = thisBS.number.and(otherBS.number);
    // make sure result is in range
    result = result.from(result);

    return result;
  }

  /**
   * Perform an OR between the value of this EBitVector and the value specified by the parameter of this EBitVector.
   * 
   * @param bs The right operand of the OR operation
   * @return A {@link EBitVector} whose value is the logical OR binary operation of this {@link EBitVector} with value of <code>bs</code>.
   */
  public EBitVector or(EBitVector bs) {
    return or(bs, getResultSize(bs), false);
  }

  /**
   * Perform an OR between the value of this EBitVector and the value specified by the parameter of this EBitVector.
   * 
   * @param bs The right operand of the OR operation
   * @param forceUnsigned <code>true</code> if the new EBitVector shall be unsigned and <code>false</code> otherwise
   * @return A {@link EBitVector} whose value is the logical OR binary operation of this {@link EBitVector} with value of <code>bs</code>.
   */
  public EBitVector or(EBitVector bs, boolean forceUnsigned) {
    return or(bs, getResultSize(bs), forceUnsigned);
  }

  /**
   * Perform an OR between the value of this EBitVector and the value specified by the parameter of this EBitVector.
   * 
   * @param bs The right operand of the OR operation
   * @param resultSize The number of bits of the result
   * @param forceUnsigned <code>true</code> if the new EBitVector shall be unsigned and <code>false</code> otherwise
   * @return A {@link EBitVector} whose value is the logical OR binary operation of this {@link EBitVector} with value of <code>bs</code>.
   */
  public EBitVector or(EBitVector bs, int resultSize, boolean forceUnsigned) {
    EBitVector thisBS = new EBitVector(this);
    EBitVector otherBS = new EBitVector(bs);

    // extend the sizes
    thisBS.left = resultSize - 1;
    thisBS.right = 0;
    otherBS.left = resultSize - 1;
    otherBS.right = 0;

    // the resultSign is unsigned if one of the operands are unsigned
    boolean resultSign = forceUnsigned ? false : thisBS.hasSign() && otherBS.hasSign();
    EBitVector result = new EBitVector(resultSign, resultSize - 1, 0);

    // if needed: change representation to unsigned
    if (!resultSign && thisBS.hasSign())
      thisBS.signedToUnsigned();
    if (!resultSign && otherBS.hasSign())
      otherBS.signedToUnsigned();

    // perform BigInteger operation
    result.number = thisBS.number.or(otherBS.number);
    // make sure result is in range
    result = result.from(result);

    return result;
  }

  /**
   * Perform an XOR between the value of this EBitVector and the value specified by the parameter of this EBitVector.
   * 
   * @param bs The right operand of the XOR operation
   * @return A {@link EBitVector} whose value is the logical XOR binary operation of this {@link EBitVector} with value of <code>bs</code>.
   */
  public EBitVector xor(EBitVector bs) {
    return xor(bs, getResultSize(bs), false);
  }

  /**
   * Perform an XOR between the value of this EBitVector and the value specified by the parameter of this EBitVector.
   * 
   * @param bs The right operand of the XOR operation
   * @param forceUnsigned <code>true</code> if the new EBitVector shall be unsigned and <code>false</code> otherwise
   * @return A {@link EBitVector} whose value is the logical XOR binary operation of this {@link EBitVector} with value of <code>bs</code>.
   */
  public EBitVector xor(EBitVector bs, boolean forceUnsigned) {
    return xor(bs, getResultSize(bs), forceUnsigned);
  }

  /**
   * Perform an XOR between the value of this EBitVector and the value specified by the parameter of this EBitVector.
   * 
   * @param bs The right operand of the XOR operation
   * @param resultSize The number of bits of the result
   * @param forceUnsigned <code>true</code> if the new EBitVector shall be unsigned and <code>false</code> otherwise
   * @return A {@link EBitVector} whose value is the logical XOR binary operation of this {@link EBitVector} with value of <code>bs</code>.
   */
  public EBitVector xor(EBitVector bs, int resultSize, boolean forceUnsigned) {
    EBitVector thisBS = new EBitVector(this);
    EBitVector otherBS = new EBitVector(bs);

    // extend the sizes
    thisBS.left = resultSize - 1;
    thisBS.right = 0;
    otherBS.left = resultSize - 1;
    otherBS.right = 0;

    // the resultSign is unsigned if one of the operands are unsigned
    boolean resultSign = forceUnsigned ? false : thisBS.hasSign() && otherBS.hasSign();
    EBitVector result = new EBitVector(resultSign, resultSize - 1, 0);

    // if needed: change representation to unsigned
    if (!resultSign && thisBS.hasSign())
      thisBS.signedToUnsigned();
    if (!resultSign && otherBS.hasSign())
      otherBS.signedToUnsigned();

    // perform BigInteger operation
    result.number = thisBS.number.xor(otherBS.number);
    // make sure result is in range
    result = result.from(result);

    return result;
  }

  /**
   * Perform a shift left operation for this bit vector.
   * 
   * @param shl an integer specifying with how many bits to shif this bit vector to the left.
   * @return a {@link EBitVector} result of <code>this &lt;&lt; shl</code>
   */
  public EBitVector shiftLeft(int shl) {
    return shiftLeft(shl, getSize());
  }

  /**
   * Perform a shift left operation for this bit vector.
   * 
   * @param shl an integer specifying with how many bits to shif this bit vector to the left.
   * @param resultSize The number of bits of the result
   * @return a {@link EBitVector} result of <code>this &lt;&lt; shl</code>
   */
  public EBitVector shiftLeft(int shl, int resultSize) {
    // create a new result EBitVector using the size and sign of source (this) EBitVector.
    EBitVector result = new EBitVector(sign, resultSize - 1, 0);
    // perform BigInteger operation
    result.number = number.shiftLeft(shl);
    // make sure result is in range
    result = result.from(result);

    return result;
  }

  /**
   * Perform a shift right operation for this bit vector.
   * 
   * @param shr The number of bit positions to shift right
   * @param keepSign <code>true</code> to shift keeping the sign and <code>false</code> to shift the unsigned representation
   * @return a {@link EBitVector} result of <code>this &gt;&gt; shr</code>
   */
  public EBitVector shiftRight(int shr, boolean keepSign) {
    return shiftRight(shr, keepSign, getSize());
  }

  /**
   * Perform a shift right operation for this bit vector.
   * 
   * @param shr The number of bit positions to shift right
   * @param keepSign <code>true</code> to shift keeping the sign and <code>false</code> to shift the unsigned representation
   * @param resultSize The number of bits of the result
   * @return a {@link EBitVector} result of <code>this &gt;&gt; shr</code>
   */
  public EBitVector shiftRight(int shr, boolean keepSign, int resultSize) {
    // create a new result EBitVector using the size and sign of source (this) EBitVector.
    EBitVector result = new EBitVector(this.sign, resultSize - 1, 0);
    result.number = this.number;
    // Example: 8-bit signed -2, shifted right by 1 with keepSign false, becomes 254 >> 1 = 127.
    // With keepSign true it becomes -1.
    if (!keepSign)
      result.signedToUnsigned();
    // restore the sign of this EBitVector
    result.sign = this.sign;
    // do the shift right
    result.number = result.number.shiftRight(shr);
    // make sure the result has the correct length (size)
    result = result.from(result);

    return result;
  }

  /**
   * Return the absolute value of this EBitVector.
   * 
   * @return A {@link EBitVector} whose value is the absolute value of this {@link EBitVector}.
   */
  public EBitVector abs() {
    EBitVector result = new EBitVector(false, this.getSize() - 1, 0);
    result.number = this.number.abs();
    return result;
  }

  /**
   * Perform an AND between the bits of the current EBitVector.
   * 
   * @return A one bit EBitVector, {@link EBitVector#TRUE} if all the bits of the current EBitVector are 1 and {@link EBitVector#FALSE} otherwise.
   */
  public EBitVector band() {
    // stored bits start at index 0 whatever the bounds
    int i = 0;

    // Stops at the first 0 bit. Only the shared FALSE or TRUE instances are ever returned.
    boolean result = number.testBit(i);
    for (i = i + 1; i < this.getSize(); i++) {
      if (!result)
        return FALSE;
      result &= this.number.testBit(i);
    }

    if (!result)
      return FALSE;
    return TRUE;
  }

  /**
   * Perform an NAND between the bits of the current EBitVector.
   * 
   * @return A one bit EBitVector, {@link EBitVector#FALSE} if all the bits of the current EBitVector are 1 and {@link EBitVector#TRUE} otherwise.
   */
  public EBitVector nband() {
    // Identity comparison is valid only because band returns the TRUE constant itself.
    if (band() == TRUE)
      return FALSE;
    return TRUE;
  }

  /**
   * Perform an XOR between the bits of the current EBitVector.
   * 
   * @return A one bit EBitVector, the XOR function of all the bits of current BitVector
   */
  public EBitVector bxor() {
    // stored bits start at index 0 whatever the bounds
    int i = 0;

    // Parity: TRUE when the number of tested 1 bits is odd.
    boolean result = number.testBit(i);
    for (i = i + 1; i < this.getSize(); i++) {
      result ^= this.number.testBit(i);
    }

    if (!result)
      return FALSE;
    return TRUE;
  }

  /**
   * Perform a NXOR between the bits of the current EBitVector.
   * 
   * @return A one bit EBitVector, NOT-XOR function of all the bits of current BitVector
   */
  public EBitVector nbxor() {
    if (bxor() == TRUE)
      return FALSE;
    return TRUE;
  }

  /**
   * Perform an OR between the bits of the current EBitVector.
   * 
   * @return A one bit EBitVector, the OR function of all the bits of current BitVector
   */
  public EBitVector bor() {

    // stored bits start at index 0 whatever the bounds
    int i = 0;

    // Stops at the first 1 bit.
    boolean result = number.testBit(i);
    for (i = i + 1; i < this.getSize(); i++) {
      if (result)
        return EBitVector.TRUE;
      result |= this.number.testBit(i);
    }

    if (result)
      return EBitVector.TRUE;
    return EBitVector.FALSE;
  }

  /**
   * Perform a NOR between the bits of the current EBitVector.
   * 
   * @return A one bit EBitVector, NOT-OR function of all the bits of current BitVector
   */
  public EBitVector nbor() {
    if (bor() == TRUE)
      return FALSE;
    return TRUE;
  }

  /**
   * Perform a greater than comparison between this value and the value of the parameter.
   * 
   * @param bs another EBitVector to compare with
   * @return <code>true</code> if this EBitVector is greater than <code>bs</code>
   */
  public boolean gt(EBitVector bs) {

    EBitVector thisBS = new EBitVector(this);
    EBitVector otherBS = new EBitVector(bs);

    boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
    int resultSize = getResultSize(bs);

    // extend the sizes
    thisBS.left = resultSize - 1;
    thisBS.right = 0;
    otherBS.left = resultSize - 1;
    otherBS.right = 0;

    // the resultSign is unsigned if one of the operands are unsigned
    // if needed: change representation to unsigned
    if (!resultSign && thisBS.hasSign())
      thisBS.signedToUnsigned();
    if (!resultSign && otherBS.hasSign())
      otherBS.signedToUnsigned();

    return thisBS.number.compareTo(otherBS.number) > 0;
  }

  /**
   * Perform a less than comparison between this value and the value of the parameter.
   * 
   * @param bs another EBitVector to compare with
   * @return <code>true</code> if this EBitVector is less than <code>bs</code>
   */
  public boolean lt(EBitVector bs) {

    EBitVector thisBS = new EBitVector(this);
    EBitVector otherBS = new EBitVector(bs);

    boolean resultSign = thisBS.hasSign() && otherBS.hasSign();
    int resultSize = getResultSize(bs);

    // extend the sizes
    thisBS.left = resultSize - 1;
    thisBS.right = 0;
    otherBS.left = resultSize - 1;
    otherBS.right = 0;

    // the resultSign is unsigned if one of the operands are unsigned
    // if needed: change representation to unsigned
    if (!resultSign && thisBS.hasSign())
      thisBS.signedToUnsigned();
    if (!resultSign && otherBS.hasSign())
      otherBS.signedToUnsigned();

    return thisBS.number.compareTo(otherBS.number) < 0;
  }

  /* --- General Utilities --- */

  private EBitVector getRange(int start, int end, boolean forceSign) {

    // A descending vector accepts only selects written high:low.
    if (this.left > this.right && start < end)
      throw new IllegalArgumentException("Range of part-select is reversed!");

    // if it's a descending range - decrement
    // since the bit indexes of the number are right oriented
    // convert a reversed range to a normal one
    int max, min;
    if (this.left > this.right) {
      max = start - this.right;
      min = end - this.right;
    } else {
      max = start - this.left;
      min = end - this.left;
    }
    int resultSize = max - min;

    // create a new resut EBitVector by getting the [start : end] range from current EBitVector
    EBitVector result = new EBitVector(forceSign, this.left > this.right ? resultSize : 0, this.left > this.right ? 0 : resultSize);
    // Keeps bits min..max. For example, max=5, min=2 gives (2^6 - 1) - (2^2 - 1) = 60 = 0b111100,
    // which is then shifted down by 2.
    BigInteger mask = BIG_INTEGER_TWO.pow(max + 1).subtract(BigInteger.ONE)
        .subtract(BIG_INTEGER_TWO.pow(min).subtract(BigInteger.ONE));
    result.number = this.number.and(mask).shiftRight(min);
    return result;
  }

  public EBitVector getRange(int start, int end) {
    return getRange(start, end, false);
  }

  /**
   * Writes bs into this vector in place and changes no width or sign.
   */
  public void setRange(EBitVector bs, int start, int end) {

    if (this.left > this.right && start < end)
      throw new RuntimeException("Range of part-select is reversed!");

    // if it's a descending range - decrement
    // since the bit indexes of the number are right oriented
    // convert a reversed range to a normal one
    int max, min;
    if (this.left > this.right) {
      max = start - this.right;
      min = end - this.right;
    } else {
      max = start - this.left;
      min = end - this.left;
    }

    int size = this.getSize();

    // 1111111111000000000001111111111
    // Create a "hole" in the current BitVector for the range specified
    BigInteger mask = BIG_INTEGER_TWO.pow(size).subtract(BigInteger.ONE)
        .subtract(BIG_INTEGER_TWO.pow(max + 1).subtract(BigInteger.ONE)).add(BIG_INTEGER_TWO.pow(min).subtract(BigInteger.ONE));
    this.number = this.number.and(mask);

    // Shift the bit vector to the left with min
    this.number = this.number.or(bs.number.shiftLeft(min));
  }

  /**
   * Wraps number into the range allowed by the current width and sign by adding or subtracting
   * 2^size. For example, signed 8-bit 200 becomes -56, and unsigned 8-bit -1 becomes 255.
   */
  private void convertInRange() {
    int size = getSize();

    BigInteger modRange, maxValue, minValue;

    modRange = BIG_INTEGER_TWO.pow(size);

    if (hasSign()) {
      // signed
      maxValue = BIG_INTEGER_TWO.pow(size - 1).subtract(BigInteger.ONE);
      minValue = BIG_INTEGER_TWO.pow(size - 1).negate();
    } else {
      // unsigned
      maxValue = BIG_INTEGER_TWO.pow(size).subtract(BigInteger.ONE);
      minValue = BigInteger.ZERO;
    }

    // check minValue
    while (number.compareTo(minValue) < 0) {
      number = number.add(modRange);
    }

    // check maxValue
    while (number.compareTo(maxValue) > 0) {
      number = number.subtract(modRange);
    }
  }

  /**
   * Reinterprets a negative value as its two's complement at the current width. For example, 8-bit
   * -3 becomes 253. Non-negative values are unchanged apart from the flag.
   */
  private void signedToUnsigned() {
    int size = getSize();
    BigInteger modRange = BIG_INTEGER_TWO.pow(size);
    while (number.compareTo(BigInteger.ZERO) < 0) {
      number = number.add(modRange);
    }
    sign = false;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof EBitVector)) {
      return false;
    }

    EBitVector thisBS = new EBitVector(this);
    EBitVector otherBS = new EBitVector((EBitVector) obj);

    // Equality is by value only, after unsigned reinterpretation when the signs differ. Width and
    // range are ignored, so 8-bit 5 equals 32-bit 5.
    boolean resultSign = thisBS.hasSign() && otherBS.hasSign();

    // if needed: change representation to unsigned
    if (!resultSign && thisBS.hasSign())
      thisBS.signedToUnsigned();
    if (!resultSign && otherBS.hasSign())
      otherBS.signedToUnsigned();

    if (thisBS.number.compareTo(otherBS.number) == 0) {
      return true;
    }

    return false;
  }

  /**
   * Uses only the value, in its negative two's complement form, which is the same for every width
   * and sign that equals treats as equal.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    BigInteger key = (number != null && number.signum() > 0) ? number.subtract(BigInteger.ONE.shiftLeft(number.bitLength())) : number;
    result = prime * result + ((key == null) ? 0 : key.hashCode());
    return result;
  }

  /**
   * Always 32 or 64. Operands wider than 64 bits are still computed at 64 bits.
   */
  private int getResultSize(EBitVector bs) {
    // 32 bits unless one of the operands is wider
    if (this.getSize() <= 32 && bs.getSize() <= 32)
      return 32;
    else
      return 64;
  }
}
