package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.BitSet;

/**
 * Utility class for methods missing from Java Standard Library related to BitSet objects. Should
 * contain only static methods.
 *
 */
public class BitSetUtils {

    /**
     * Converts the given BitSet to its BigInteger representation. See
     * {@link BigInteger#BigInteger(int, byte[])}.
     * 
     * @param bs the BitSet to be converted
     * @return the BigInteger representation
     */
    public static BigInteger toBigInteger(BitSet bs) {
        if (bs == null) {
            return null;
        }
        // BitSet bytes come lowest byte first, while BigInteger expects the highest byte first, so
        // the array is reversed below.
        byte[] littleEndian = bs.toByteArray();
        if (littleEndian.length == 0) {
            return BigInteger.ZERO;
        }

        int n = littleEndian.length;
        byte[] bigEndian = new byte[n];
        for (int i = 0; i < n; i++) {
            bigEndian[i] = littleEndian[n - 1 - i];
        }
        // Signum 1 keeps the value non-negative even when the top byte has its high bit set, e.g.
        // byte 0x80 gives 128, not -128.
        return new BigInteger(1, bigEndian);
    }

    /**
     * Converts the given BigInteger to its BitSet representation.
     * 
     * @param big the BigInteger to be converted, must not be negative
     * @return the BitSet representation
     */
    public static BitSet toBitSet(BigInteger big) {
        if (big == null) {
            return null;
        }
        if (big.signum() == 0) {
            return new BitSet();
        }
        // For a non-negative value this may carry a leading zero sign byte; after reversal it
        // lands in the top byte and adds no set bits.
        byte[] bigEndian = big.toByteArray();
        if (bigEndian.length == 0) {
            return new BitSet();
        }

        int n = bigEndian.length;
        byte[] littleEndian = new byte[n];
        for (int i = 0; i < n; i++) {
            littleEndian[i] = bigEndian[n - 1 - i];
        }
        return BitSet.valueOf(littleEndian);
    }

    /**
     * Shift the BitSet to the left by the provided number of bits.
     * 
     * @param src input BitSet
     * @param bits number of bits to shift with
     * @return the shifted BitSet
     */
    public static BitSet shiftLeft(BitSet src, int bits) {
        // shortcuts
        if (src.isEmpty()) {
            return (BitSet) src.clone();
        }
        if (bits < 0) {
            return shiftRight(src, -bits);
        }
        if (bits == 0) {
            return (BitSet) src.clone();
        }

        long[] srcArr = src.toLongArray();
        // Splits the shift into whole 64 bit words and a remainder, e.g. 70 gives wordShift 1 and
        // bitShift 6.
        int wordShift = bits >>> 6;
        int bitShift = bits & 63;
        // One extra word receives the bits carried out of the top source word.
        long[] dstArr = new long[srcArr.length + wordShift + 1];
        for (int i = 0; i < srcArr.length; i++) {
            long v = srcArr[i];
            int dstIdx = i + wordShift;
            dstArr[dstIdx] |= (v << bitShift);
            // Skipped at bitShift 0 because a Java shift by 64 is a shift by 0 and would copy the
            // word again instead of carrying nothing.
            if (bitShift != 0) {
                dstArr[dstIdx + 1] |= (v >>> (64 - bitShift));
            }
        }
        return BitSet.valueOf(dstArr);
    }

    /**
     * Shift the BitSet to the right by the provided number of bits.
     * 
     * @param src input BitSet
     * @param bits number of bits to shift with
     * @return the shifted BitSet
     */
    public static BitSet shiftRight(BitSet src, int bits) {
        // shortcuts
        if (src.isEmpty()) {
            return (BitSet) src.clone();
        }
        if (bits < 0) {
            return shiftLeft(src, -bits);
        }
        if (bits == 0) {
            return (BitSet) src.clone();
        }

        long[] srcArr = src.toLongArray();
        int wordShift = bits >>> 6;
        int bitShift = bits & 63;

        // check if all bits would be removed
        if (wordShift >= srcArr.length) {
            return new BitSet();
        }

        int dstLen = srcArr.length - wordShift;
        long[] dstArr = new long[dstLen];
        for (int i = 0; i < dstLen; i++) {
            long low = srcArr[i + wordShift] >>> bitShift;
            long high = 0;
            // The carry from the next higher word is only taken when that word exists and bitShift
            // is non-zero, since a shift by 64 would not clear the word.
            if (bitShift != 0 && i + wordShift + 1 < srcArr.length) {
                high = srcArr[i + wordShift + 1] << (64 - bitShift);
            }
            dstArr[i] = low | high;
        }
        return BitSet.valueOf(dstArr);
    }

    /**
     * Shift the BitSet <b>src</b> to the right by the provided <b>shiftBits</b>. Once shifted, only
     * the lowest <b>lhsBitMask</b> bits are kept; the shift and the masking are done in a single
     * pass. <br>
     * <br>
     * 
     * Shifting by 0 and masking with 5 is equivalent to masking with <i>0b11111</i>. <br>
     * 
     * @param src input BitSet
     * @param shiftBits number of bits to shift with
     * @param lhsBitMask number of low bits kept from the shifted value
     * @return the shifted and masked BitSet
     */
    public static BitSet shiftAndMask(BitSet src, int shiftBits, int lhsBitMask) {
        if (lhsBitMask <= 0) {
            return new BitSet();
        }
        // shortcuts
        if (src.isEmpty()) {
            return new BitSet();
        }
        // With no shift and a mask at least as wide as the highest set bit plus one, nothing would
        // be cleared.
        if (shiftBits == 0 && lhsBitMask >= src.length()) {
            return (BitSet) src.clone();
        }

        long[] srcArr = src.toLongArray();
        int wordShift = shiftBits >>> 6;
        int bitShift = shiftBits & 63;

        // check if all bits would be removed
        if (wordShift >= srcArr.length) {
            return new BitSet();
        }

        int dstLen = srcArr.length - wordShift;
        long[] dstArr = new long[dstLen];

        // the highest bit that may be kept in the result
        int lastAllowedBit = lhsBitMask - 1;
        // the index of the last 64 bit word involved in the masked result
        int lastAllowedWord = lastAllowedBit >>> 6;

        // iterate the array words, lowest word first
        for (int i = 0; i < dstLen; i++) {

            // standard shift code
            long low = srcArr[i + wordShift] >>> bitShift;
            long high = 0;
            if (bitShift != 0 && i + wordShift + 1 < srcArr.length) {
                high = srcArr[i + wordShift + 1] << (64 - bitShift);
            }
            long combined = low | high;

            // masking
            if (i > lastAllowedWord) {
                combined = 0;
            } else if (i == lastAllowedWord) {
                int bitsToKeep = lhsBitMask & 63;
                // A remainder of 0 means the mask ends on a word boundary, so the whole word is
                // kept; 1L << 64 would not give the wanted mask.
                if (bitsToKeep != 0) {
                    combined &= (1L << bitsToKeep) - 1;
                }
            }

            dstArr[i] = combined;
        }
        return BitSet.valueOf(dstArr);
    }

    // Returns a BitSet with only bit (i - 1) set, or an empty one for 0.
    public static BitSet valueOf(int i) {
        BitSet bs = new BitSet();
        if (i == 0) {
            return bs;
        }
        // A negative argument makes the index negative, which BitSet.set rejects with an
        // exception.
        bs.set(i - 1);
        return bs;
    }
    
    /**
     * Returns a BitSet with only bit bitNumber set, the value 2 to the power bitNumber.
     */
    public static BitSet getPowerOfTwo(int bitNumber) {
        BitSet result = new BitSet();
        result.set(bitNumber);
        return result;
    }

    /**
     * Sets bits 0 to length - 1, e.g. length 3 gives 0b111; zero or negative length gives an empty
     * set.
     */
    public static BitSet getPowerOfTwoMask(int length) {
        BitSet result = new BitSet();
        for(int i = 0;i<length;i++) {
            result.set(i);
        }
        return result;
    }

    
    /**
     * Sets bits shiftLeftBits to shiftLeftBits + length - 1, e.g. length 2 and shift 3 gives
     * 0b11000.
     */
    public static BitSet getPowerOfTwoMaskShiftLeft(int length,int shiftLeftBits) {
        BitSet result = new BitSet();
        for(int i = 0;i<length;i++) {
            result.set(i+shiftLeftBits);
        }
        return result;
    }

}
