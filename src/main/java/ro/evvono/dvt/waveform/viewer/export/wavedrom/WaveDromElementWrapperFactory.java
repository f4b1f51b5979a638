package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.ISignalsTableHierarchialElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSeparator;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSingleBitSignal;

/**
 * Factory class for generating wraper objects for WaveDrom diagram entries.
 *
 */
class WaveDromElementWrapperFactory {

    /**
     * Creates a WaveDrom signal wrapper based on the given VCD signal wrapper and
     * its signal values grouped by time.
     *
     * @param wdId               WaveDrom id.
     * @param signalWrapper      A VCD signal wrapper.
     * @param signalValuesByTime A list of signal's values grouped by time.
     * @return
     */
    public static WaveDromSignalWrapper createWaveDromSignalWrapper(int wdId, DVTVCDSignalWrapper signalWrapper,
            TreeMap<Long, String> signalValuesByTime) {
        // The name is read with getName(false), and a missing name drops the signal from the
        // diagram.
        String name = signalWrapper.getName(false);
        if (name == null) {
            return null;
        }

        String bitWidthString = signalWrapper.getBitWidth();
        if (bitWidthString == null || bitWidthString.isEmpty()) {
            return null;
        }

        int bitWidth = 0;
        try {
            // A width that is not a number is logged and the signal is skipped. A width below 1 is
            // also skipped, a width of 1 is single-bit and anything larger is multi-bit.
            bitWidth = Integer.parseInt(bitWidthString);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }

        if (bitWidth < 1) {
            return null;
        } else if (bitWidth == 1) {
            return createWaveDromSingleBitSignalWrapper(wdId, name, signalValuesByTime);
        } else {
            return createWaveDromMultiBitSignalWrapper(wdId, name, bitWidthString, signalWrapper.getType(),
                    signalValuesByTime);
        }
    }

    /**
     * Creates a WaveDrom signal wrapper based on the given element(SignalsTable
     * element). It also computes a list of its signal values grouped by time.
     *
     * @param wdId           WaveDrom id.
     * @param element        An element wrapper(SignalsTable element).
     * @param wViewTimeStart Waveform Viewer start time.
     * @param wViewTimeEnd   Waveform Viewer end time.
     * @param wEditorCanvas  Waveform Viewer canvas.
     * @param signalsMap     A set of all VCD signals(wrappers).
     * @return
     */
    public static WaveDromElementWrapper createWaveDromElementWrapper(int wdId, WSignalsTableElement element,
            Long wViewTimeStart, Long wViewTimeEnd, WCanvas wEditorCanvas,
            LinkedHashMap<String, DVTVCDSignalWrapper> signalsMap) {
        if (element == null) {
            return null;
        }

        if (element instanceof WSignalsTableGroup) {
            WSignalsTableGroup group = (WSignalsTableGroup) element;
            return createWaveDromGroupWrapper(wdId, group);
        } else if (element instanceof WSignalsTableSeparator) {
            WSignalsTableSeparator separator = (WSignalsTableSeparator) element;
            return createWaveDromSeparatorWrapper(wdId, separator);
        } else if (element instanceof WSignalsTableSignal) {
            WSignalsTableSignal signal = (WSignalsTableSignal) element;
            /*
             * look up the VCD signal wrapper by the VCD id of the WSignalsTableSignal
             */
            DVTVCDSignalWrapper signalWrapper = null;
            String idCode = signal.getVcdId();
            if (idCode != null && !idCode.isEmpty()) {
                // The VCD id must be present and known in signalsMap; otherwise the signal has no
                // value source and is skipped.
                signalWrapper = signalsMap.get(idCode);
                if (signalWrapper == null) {
                    return null;
                }
            } else {
                return null;
            }

            /*
             * build the list of values of the current signal (ie. build the current signal
             * (wave) appearance in the Waveform Viewer)
             */
            DVTVCDParser provider = wEditorCanvas.getProvider();

            if (provider == null) {
                return null;
            }
            // Only values between the viewer's start and end times are kept, so the diagram shows
            // what is currently on screen; an empty range yields no wrapper.
            TreeMap<Long, String> signalValuesByTime = DVTVCDUtils.computeSignalValuesByTime(provider, signalWrapper,
                    signal, wViewTimeStart, wViewTimeEnd);

            if (signalValuesByTime == null || signalValuesByTime.isEmpty()) {
                return null;
            }

            String name = null;
            if (signal instanceof ISignalsTableHierarchialElement) {
                /*
                 * Use the full path of the signal, including its parents' prefix.
                 */
                name = DVTVCDUtils.addParentSignalPrefix((ISignalsTableHierarchialElement) signal);
            } else {
                name = signal.getCompleteName();
            }

            if (name == null || name.isEmpty()) {
                return null;
            }

            if (signal instanceof WSignalsTableSingleBitSignal) {
                return createWaveDromSingleBitSignalWrapper(wdId, name, signalValuesByTime);
            } else if (signal instanceof WSignalsTableMultiBitSignal) {
                WSignalsTableMultiBitSignal mbs = (WSignalsTableMultiBitSignal) signal;
                int bitWidth = 0;
                // The width is turned into a string because the value conversion below takes the
                // width as a string.
                bitWidth = mbs.getBitWidth();

                String type = null;
                type = mbs.getType();
                if (type == null || type.isEmpty()) {
                    return null;
                }

                return createWaveDromMultiBitSignalWrapper(wdId, name, String.valueOf(bitWidth), type,
                        signalValuesByTime);
            } else
                return null;
        }
        // Unknown element kinds are dropped, so callers must skip null results.
        return null;
    }

    /**
     * Creates a WaveDrom group wrapper based on the given element (group wrapper).
     *
     * @param wdId  WaveDrom id.
     * @param group A group wrapper.
     * @return
     */
    private static WaveDromGroupWrapper createWaveDromGroupWrapper(int wdId, WSignalsTableGroup group) {
        String name = group.getName();
        if (name == null) {
            return null;
        }

        return new WaveDromGroupWrapper(wdId, name);
    }

    /**
     * Creates a WaveDrom signal's commented separator based on the given element
     * (separator wrapper).
     *
     * @param wdId      WaveDrom id.
     * @param separator A separator wrapper.
     * @return
     */
    private static WaveDromSeparatorWrapper createWaveDromSeparatorWrapper(int wdId,
            WSignalsTableSeparator separator) {
        String name = separator.getName();
        if (name == null || name.isEmpty()) {
            return null;
        }

        return new WaveDromSeparatorWrapper(wdId, name);
    }

    /**
     * Creates a WaveDrom signal wrapper based on the given arguments.
     *
     * @param wdId                WaveDrom id.
     * @param signalName          A signal's name(full path).
     * @param signalBitWidth      A signal's bit width.
     * @param signalType          A signal's type.
     * @param signalValuesByTime: a list of signal's values grouped by time.
     * @return
     */
    private static WaveDromSignalWrapper createWaveDromMultiBitSignalWrapper(int wdId, String signalName,
            String signalBitWidth, String signalType,
            TreeMap<Long, String> signalValuesByTime) {
        if (signalName == null || signalName.isEmpty()) {
            return null;
        }

        TreeMap<Long, String> wdSignalValuesByTime = new TreeMap<>();
        for (Map.Entry<Long, String> valuesByTime : signalValuesByTime.entrySet()) {
            Long time = valuesByTime.getKey();
            String value = valuesByTime.getValue();
            // Values are converted to base 16, the radix passed as "16", before being mapped to
            // WaveDrom values.
            String convertedValue = DVTVCDUtils.getConvertedSignalValue(value, signalBitWidth, signalType, "16");
            wdSignalValuesByTime.put(time, getWaveDromMultiBitSignalValue(convertedValue));
        }

        return new WaveDromMultiBitSignalWrapper(wdId, signalName, wdSignalValuesByTime);
    }

    /**
     * Returns the value of a WaveDrom multi bit signal based no the given value.
     *
     * @param value A VCD signal value.
     * @return
     */
    private static String getWaveDromMultiBitSignalValue(String value) {
        if (value == null) {
            // A value that could not be converted is shown as "u".
            return "u";
        }

        // The leading base prefix matched by VALUE_BASE_PATTERN is stripped before testing. For
        // example, a value whose digits are all "X" or "x" becomes "x", all "z" becomes "z", and
        // mixed digits such as "1x" are kept whole.
        Matcher matcher = WaveDromExporterConstants.VALUE_BASE_PATTERN.matcher(value);
        if (matcher.find()) {
            String noBase = value.substring(matcher.group().length()).toLowerCase();
            // The comparison is case-insensitive because the digits were lowercased above.
            if (valueContainsOnly(noBase, "x".charAt(0))) {
                return "x";
            } else if (valueContainsOnly(noBase, "z".charAt(0))) {
                return "z";
            } else {
                return value;
            }
        } else {
            return value;
        }
    }

    /**
     * Checks if a value contains only a specific character.
     *
     * @param value  The analyzed value.
     * @param letter The searched character.
     * @return
     */
    private static boolean valueContainsOnly(String value, char letter) {
        // Empty input returns false, so a bare base prefix is not reported as all x or all z.
        if (value == null || value.isEmpty()) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) != letter) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates a WaveDrom signal wrapper based on the given arguments.
     *
     * @param wdId                WaveDrom id.
     * @param signalName          A signal's name(full path).
     * @param signalValuesByTime: a list of signal's values grouped by time.
     * @return
     */
    private static WaveDromSingleBitSignalWrapper createWaveDromSingleBitSignalWrapper(int wdId, String signalName,
            TreeMap<Long, String> signalValuesByTime) {
        if (signalName == null || signalName.isEmpty()) {
            return null;
        }

        TreeMap<Long, String> wdSignalValuesByTime = new TreeMap<>();
        for (Map.Entry<Long, String> valuesByTime : signalValuesByTime.entrySet()) {
            Long time = valuesByTime.getKey();
            String value = valuesByTime.getValue();
            wdSignalValuesByTime.put(time, getWaveDromSingleBitSignalValue(value));
        }

        return new WaveDromSingleBitSignalWrapper(wdId, signalName, wdSignalValuesByTime);
    }

    /**
     * Returns the value of a WaveDrom single bit signal based no the given value.
     *
     * @param value A VCD signal value.
     * @return
     */
    private static String getWaveDromSingleBitSignalValue(String value) {
        // Throws if value is null; values come from computeSignalValuesByTime.
        value = value.toLowerCase();

        if ("1".equals(value)) {
            return "1";
        } else if ("0".equals(value)) {
            return "0";
        } else if ("x".equals(value)) {
            return "x";
        } else if ("z".equals(value)) {
            return "z";
        } else {
            // Any value other than 0, 1, x or z, compared case-insensitively, is shown as "u".
            return "u";
        }
    }
}
