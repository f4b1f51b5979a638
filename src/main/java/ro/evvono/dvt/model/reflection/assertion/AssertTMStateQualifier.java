/*
 * Maps each state qualifier of the assertion transition model to one bit of a long, so several
 * qualifiers can share one mask and be turned back into text. A qualifier's bit is its declaration
 * position, so the order of the constants fixes every mask value. AssertQualifierCache holds those
 * bits as constants, and serializeQualifier walks all constants in declaration order to list the
 * ones set in a mask.
 */
package ro.evvono.dvt.model.reflection.assertion;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Defines different qualifiers on the Assertion Transition Model
 *  by using a bit mask on a long type.
 *
 */
public enum AssertTMStateQualifier {
  /**
   * STATE_IGNORE has ordinal 0, so its bit is 1. serializeQualifier leaves it out even when that
   * bit is set.
   */
  STATE_IGNORE,
  STATE_FINAL,
  STATE_SUCCESS, STATE_FAILURE, STATE_NOT,

  STATE_BINARY_START, STATE_BINARY_LH, STATE_BINARY_RH,
  STATE_DELAY_RANGE,
  STATE_IMPL_LH, STATE_SILENT_FAIL,

  STATE_ABBREV_PREV, STATE_ABBREV_START, STATE_ABBREV_END, STATE_ABBREV_FAIL,

  STATE_PROP_SEQ_START, STATE_PROP_SEQ_END, STATE_ABBREV_DELAY;


  // Returns the bit of this qualifier as a power of 2
  public long value() {
    int ordinal = this.ordinal();
    // The cast to long keeps the shift in 64 bits. For example, STATE_NOT has ordinal 4, so its
    // bit is 1 << 4 = 16. With 18 constants, the highest bit used is 1 << 17.
    long result = (long) 1 << ordinal;
    return result;
  }

  /**
   * Each qualifier's bit is computed once here, for use as a mask argument, as in the addQualifer
   * call of the range delay fail state.
   */
  public interface AssertQualifierCache {


    public final static long FINAL_QUALIFIER = STATE_FINAL.value();
    public final static long SUCCESS_QUALIFIER = STATE_SUCCESS.value();
    public final static long FAILURE_QUALIFIER = STATE_FAILURE.value();
    public final static long NOT_QUALIFIER = STATE_NOT.value();
    public final static long BINARY_START = STATE_BINARY_START.value();
    public final static long BINARY_LH = STATE_BINARY_LH.value();
    public final static long BINARY_RH = STATE_BINARY_RH.value();
    public final static long DELAY_RANGE = STATE_DELAY_RANGE.value();
    public final static long IMPL_LH = STATE_IMPL_LH.value();
    public final static long SILENT_FAIL = STATE_SILENT_FAIL.value();
    public final static long ABBREV_PREV = STATE_ABBREV_PREV.value();
    public final static long ABBREV_START = STATE_ABBREV_START.value();
    public final static long ABBREV_END = STATE_ABBREV_END.value();
    public final static long ABBREV_FAIL = STATE_ABBREV_FAIL.value();
    public final static long PROP_SEQ_START = STATE_PROP_SEQ_START.value();
    public final static long PROP_SEQ_END = STATE_PROP_SEQ_END.value();
    public final static long IGNORE_QUALIFER = STATE_IGNORE.value();
    public final static long ABBREV_DELAY = STATE_ABBREV_DELAY.value();
  }

  public static String serializeQualifier(long qualifiers) {
    // A zero mask returns at once, without building a list.
    if (qualifiers == 0) {
      return "";
    }
    List<AssertTMStateQualifier> result = new ArrayList<AssertTMStateQualifier>();
    // For example, a mask of 7 sets bits 0, 1 and 2. Bit 0 is STATE_IGNORE and is skipped, so
    // STATE_FINAL and STATE_SUCCESS are joined with "|" in declaration order. Bits above 17 match
    // no constant and are dropped.
    for (AssertTMStateQualifier qualifier : AssertTMStateQualifier.values()) {
      if ((qualifiers & qualifier.value()) != 0
          && qualifier.value() != AssertQualifierCache.IGNORE_QUALIFER) {
        result.add(qualifier);
      }
    }
    return DVTStringUtil.join(result, "|");
  }


}
