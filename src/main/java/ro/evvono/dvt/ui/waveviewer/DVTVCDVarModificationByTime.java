/*
 * Represents one value change: a TimeChangeWrapper supplying the time, and a mutable string value.
 * Equality and hashing depend only on the time change, so two changes with equal time changes but
 * different values are equal. computeValueForTableSignal cuts out the part of the value that a
 * table signal shows, based on the table signal's class.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.Objects;
import java.util.regex.Matcher;

public class DVTVCDVarModificationByTime implements TimeEvent {
    private TimeChangeWrapper timeChange;
    private String value;

    public DVTVCDVarModificationByTime(TimeChangeWrapper timeChange,String value)
    {
        this.timeChange = timeChange;
        this.value = value;
    }

    public TimeChangeWrapper getTimeChange()
    {
        return timeChange;
    }

    @Override
    public long getTime() {
        return timeChange.getTime();
    }

    @Override
    public String getValue()
    {
        return value;
    }

    public String computeValueForTableSignal (WSignalsTableSignal signalsTableSignal, DVTVCDSignalWrapper signalWrapper) {
        // The branches are checked in order. A single-bit child gets one bit at its index, taking
        // the wrapper's endianness into account, while multi-bit children get their index range.
        // The wrapper's bitwidth must parse as a decimal int, or Integer.parseInt throws.
        if (signalsTableSignal instanceof WSignalsTableSingleBitChildSignal
                && (WSignalsTableSingleBitChildSignal) signalsTableSignal == (WSignalsTableSingleBitChildSignal) signalsTableSignal) {
            // Extract the bit at the child's index
            return DVTVCDUtils.getValueAtIndex(((WSignalsTableSingleBitChildSignal) signalsTableSignal).getIndex(), value,
                    Integer.parseInt(signalWrapper.getBitWidth()), signalWrapper.isBigEndian());
        }
        else if (signalsTableSignal instanceof WSignalsTableMultiBitChildSignal
                && (WSignalsTableMultiBitChildSignal) signalsTableSignal == (WSignalsTableMultiBitChildSignal) signalsTableSignal) {
            // Extract the child's bit range
            return DVTVCDUtils.getMultibitValueAtIndex(((WSignalsTableMultiBitChildSignal) signalsTableSignal).getStartIndex(),
                    ((WSignalsTableMultiBitChildSignal) signalsTableSignal).getEndIndex(), value,
                    Integer.parseInt(signalWrapper.getBitWidth()));
        }
        else if (signalsTableSignal instanceof WSignalsTableStructSignal && (WSignalsTableStructSignal) signalsTableSignal == (WSignalsTableStructSignal) signalsTableSignal) {
            // Struct signals use the same range extraction as multi-bit children, with no
            // endianness argument.
            return DVTVCDUtils.getMultibitValueAtIndex(((WSignalsTableStructSignal) signalsTableSignal).getStartIndex(),
                    ((WSignalsTableStructSignal) signalsTableSignal).getEndIndex(), value,
                    Integer.parseInt(signalWrapper.getBitWidth()));
        } else {
            // Any other table signal gets the whole value unchanged.
            return value;
        }
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void deepClean() {
        // Only the value is dropped; timeChange is kept, so getTime, equals and hashCode keep
        // working.
        value = null;
    }

    public boolean containsDigits()
    {
        // matches() requires the whole value to match the pattern, not just a part of it.
        Matcher matcher = DVTVCDUtils.DIGITS_PATTERN.matcher(value);
        return matcher.matches();
    }

    public boolean containsHighImpedance()
    {
        Matcher matcher = DVTVCDUtils.HIGH_IMPEDANCE_PATTERN.matcher(value);
        return matcher.matches();
    }

    public boolean containsShortCircuit()
    {
        Matcher matcher = DVTVCDUtils.SHORT_CIRCUIT_PATTERN.matcher(value);
        return matcher.matches();
    }

    @Override
    public int hashCode() {
        // The value is left out of the hash, so setValue does not change it, which matches equals.
        return Objects.hash(timeChange);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DVTVCDVarModificationByTime other = (DVTVCDVarModificationByTime) obj;
        // Compares with TimeChangeWrapper's own equals.
        return Objects.equals(timeChange, other.timeChange);
    }

    @Override
    public String toString() {
        // For example, a change at time 10 with value "01" prints as "(10 -> 01)".
        return "(" + getTime() + " -> " + value + ")";
    }
}
