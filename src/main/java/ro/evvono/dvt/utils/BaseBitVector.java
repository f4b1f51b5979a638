/*
 * Holds the state shared by bit vectors: a sign flag, left and right bit indices, and the value as
 * a BigInteger. Subclasses supply the arithmetic, bitwise, reduction, shift, comparison and
 * slicing operations, each returning the concrete type through the self-referencing parameter T.
 * The base class derives the width from the indices, builds gte and lte from the subclass's lt and
 * gt, and bases equality and hashing on all four fields.
 */
package ro.evvono.dvt.utils;

import java.math.BigInteger;

public abstract class BaseBitVector<T extends BaseBitVector<?>> {

	public static final BigInteger BIG_INTEGER_TWO = BigInteger.valueOf(2);

	// Whether the vector is signed
	protected boolean sign;

	// Vector's left bit index
	protected int left;

	// Vector's right bit index
	protected int right;

	protected BigInteger number;

	public abstract T setValue(String value, int radix);

	public abstract T setValue(BigInteger value);

	public abstract T not();

	public abstract T plus(T other);

	public abstract T minus(T other);

	public abstract T multiply(T other);

	public abstract T divide(T other);

	public abstract T mod(T other);

	public abstract T pow(int exponent);

	public abstract T and(T other);

	public abstract T or(T other);

	public abstract T xor(T other);

	public abstract T shiftLeft(int number);

	public abstract T shiftRight(int number, boolean isArithmetical);

	public abstract T abs();

	public abstract T band();

	public abstract T nband();

	public abstract T bxor();

	public abstract T nbxor();

	public abstract T bor();

	public abstract T nbor();

	public abstract boolean gt(T other);

	public abstract boolean lt(T other);

	public abstract T getRange(int left, int right);

	public abstract void setRange(T value, int left, int right);

	protected BaseBitVector(boolean sign, int left, int right, BigInteger number) {
		this(sign, left, right);
		this.number = number;
	}

	public BaseBitVector(boolean sign, int left, int right) {
		this.sign = sign;
		this.left = left;
		this.right = right;
		// Every vector built this way starts at zero, whatever its range.
		this.number = BigInteger.ZERO;
	}

	protected BaseBitVector(T original) {
		this.sign = original.sign;
		this.left = original.left;
		this.right = original.right;
		// Round-trips the value through its two's-complement bytes, which yields an equal
		// BigInteger.
		this.number = new BigInteger(original.number.toByteArray());
	}

	public int getSize() {
		// Counts both ends and ignores direction: [7:0] and [0:7] both give 8, and [3:3] gives 1.
		return Math.abs(left - right) + 1;
	}

	/**
	 * Check if value is greater or equal to
	 *
	 * @param other
	 * @return this >= other
	 */
	public boolean gte(T other) {
		// Relies on lt, so equal values with different ranges or sign still count as equal.
		if (!lt(other)) {
			return true;
		}

		return false;
	}

	/**
	 * Check if value is less or equal to
	 *
	 * @param other
	 * @return this <= other
	 */
	public boolean lte(T other) {
		// The negation of gt, so any pair that gt does not rank as greater counts here.
		if (!gt(other)) {
			return true;
		}

		return false;
	}

	public BigInteger bigIntegerValue() {
		return number;
	}

	public boolean hasSign() {
		return sign;
	}

	public int intValue() {
		return this.number.intValue();
	}

	@Override
	public String toString() {
		// Goes through intValue, so only the low 32 bits print: 2^32 + 5 prints 5.
		return intValue() + "";
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so vectors of different subclasses are never equal.
		if (getClass() != obj.getClass())
			return false;
		BaseBitVector<?> other = (BaseBitVector<?>) obj;
		if (left != other.left)
			return false;
		// A null value equals only another null value.
		if (number == null && other.number != null || other.number == null && number != null)
			return false;
		else if (number != null && !number.equals(other.number))
			return false;
		if (right != other.right)
			return false;
		if (sign != other.sign)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + left;
		result = prime * result + ((number == null) ? 0 : number.hashCode());
		result = prime * result + right;
		// Hashes the same four fields that equals compares, so equal vectors get equal hashes.
		result = prime * result + Boolean.hashCode(sign);
		return result;
	}

}
