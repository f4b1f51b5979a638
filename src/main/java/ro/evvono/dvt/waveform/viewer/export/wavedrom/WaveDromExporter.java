/*
 * Turns a list of display elements (signals, separators and groups) plus a time-ordered map of
 * signal changes into WaveDrom JSON text. internalComputeWaveJson first visits each change time in
 * ascending order and appends to the wave of the signals it reaches. A signal that changed at that
 * time gets its value. A top-level signal or a group's direct child that did not change gets the
 * continue marker, so those waves stay aligned one step per time. It then turns each top-level
 * element into JSON and adds a "head" text built from the time range and the source name.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.evvono.dvt.startup.core.DVTLogger;

class WaveDromExporter {

	private WaveDromExporter() {
		// hide the default constructor
	}

	/**
	 * Wraps the JSON between the WaveDrom start and end markers inside a block comment, each part
	 * on its own line. Returns null when there is no JSON, so callers never get an empty comment.
	 */
	public static String computeWaveJsonComment(WaveDromExporterInput aExporterInput) {
		final String waveJson = internalComputeWaveJsonChecked(aExporterInput);
		if (waveJson == null || waveJson.isEmpty()) {
			return null;
		}

		final StringBuilder waveJsonSb = new StringBuilder();
		waveJsonSb.append(WaveDromExporterConstants.MULTI_LINE_COMMENT_START).append(System.lineSeparator());
		waveJsonSb.append(WaveDromExporterConstants.WAVE_DROM_START).append(System.lineSeparator());
		waveJsonSb.append(waveJson).append(System.lineSeparator());
		waveJsonSb.append(WaveDromExporterConstants.WAVE_DROM_END).append(System.lineSeparator());
		waveJsonSb.append(WaveDromExporterConstants.MULTI_LINE_COMMENT_END);

		return waveJsonSb.toString();
	}

	public static String computeWaveJson(WaveDromExporterInput aExporterInput) {
		return internalComputeWaveJsonChecked(aExporterInput);
	}

	/**
	 * Any exception is logged and turned into null. A caller therefore cannot tell a failed export
	 * from an empty one.
	 */
	private static String internalComputeWaveJsonChecked(WaveDromExporterInput aExporterInput) {
		try {
			return internalComputeWaveJson(aExporterInput);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * Returns null without building anything when the input, its element list or its change map is
	 * missing, or when the element list is empty.
	 */
	private static String internalComputeWaveJson(WaveDromExporterInput aExporterInput) throws Exception {
		if (aExporterInput == null) {
			return null;
		}

		final List<WaveDromElementWrapper> wdElements = aExporterInput.getWdElements();

		if (wdElements == null || wdElements.isEmpty()) {
			return null;
		}

		// Being a TreeMap, the map is iterated by ascending time, so wave characters are appended
		// in time order.
		final TreeMap<Long, Set<WaveDromSignalWrapper>> wdSignalsByTimeChange = aExporterInput
				.getWdSignalsByTimeChange();
		if (wdSignalsByTimeChange == null) {
			return null;
		}

		// compute the value of the signals for their waves
		for (Map.Entry<Long, Set<WaveDromSignalWrapper>> entry : wdSignalsByTimeChange.entrySet()) {
			final Long time = entry.getKey();
			final Set<WaveDromSignalWrapper> wdSignalsAtTimeChange = entry.getValue();

			for (WaveDromSignalWrapper wdSignal : wdSignalsAtTimeChange) {
				final String signalValue = wdSignal.getValueAtTime(time);
				// A single-bit value goes straight into the wave, e.g. "1" or "0".
				if (wdSignal instanceof WaveDromSingleBitSignalWrapper) {
					wdSignal.appendToWave(signalValue);
				} else if (wdSignal instanceof WaveDromMultiBitSignalWrapper) {
					final WaveDromMultiBitSignalWrapper wdMultiBitSignal = (WaveDromMultiBitSignalWrapper) wdSignal;
					// For a bus, "x" and "z" are drawn as wave states with no label. Any other
					// value becomes "=" in the wave plus a matching data entry, so "=" marks and
					// data entries stay paired in order.
					if ("x".equals(signalValue) || "z".equals(signalValue)) {
						wdMultiBitSignal.appendToWave(signalValue);
					} else {
						wdMultiBitSignal.appendToWave("=");

						wdMultiBitSignal.appendData(signalValue);
					}
				}
			}

			// continue with the previous value for all the other signals than
			// the signal in wdSignalsAtTimeChange
			for (WaveDromElementWrapper wdElement : wdElements) {
				if (wdElement instanceof WaveDromSignalWrapper) {
					final WaveDromSignalWrapper wdSignal = (WaveDromSignalWrapper) wdElement;
					if (!wdSignalsAtTimeChange.contains(wdSignal)) {
						wdSignal.appendToWave(WaveDromExporterConstants.CONTINUE_WITH_PREVIOUS_VALUE);
					}
				} else if (wdElement instanceof WaveDromGroupWrapper) {
					final WaveDromGroupWrapper wdGroup = (WaveDromGroupWrapper) wdElement;
					final List<WaveDromElementWrapper> wdChildElements = wdGroup.getChildElements();
					if (wdChildElements != null && !wdChildElements.isEmpty()) {
						for (WaveDromElementWrapper wdChildElement : wdChildElements) {
							if (wdChildElement instanceof WaveDromSignalWrapper) {
								final WaveDromSignalWrapper wdSignal = (WaveDromSignalWrapper) wdChildElement;
								if (!wdSignalsAtTimeChange.contains(wdSignal)) {
									wdSignal.appendToWave(WaveDromExporterConstants.CONTINUE_WITH_PREVIOUS_VALUE);
								}
							}
						}
					}
				}
			}
		}

		final JSONArray signalsJsonArray = new JSONArray();

		for (WaveDromElementWrapper wdElement : wdElements) {
			// Elements of any other type leave this null and are left out of the output.
			Object elementJson = null;

			if (wdElement instanceof WaveDromSignalWrapper) {
				elementJson = computeSignalJson((WaveDromSignalWrapper) wdElement);
			}

			if (wdElement instanceof WaveDromSeparatorWrapper) {
				elementJson = computeSeparatorJson((WaveDromSeparatorWrapper) wdElement);
			}

			if (wdElement instanceof WaveDromGroupWrapper) {
				elementJson = computeGroupJson((WaveDromGroupWrapper) wdElement);
			}

			if (elementJson == null) {
				continue;
			}

			signalsJsonArray.put(elementJson);
		}

		// MessageFormat formats the long times with the default locale. For example, start 1500,
		// end 2000, unit "ns" and file "a.vcd" give "Signals value between [1,500ns, 2,000ns] from
		// a.vcd" in an English locale.
		final String signalsSourceText = MessageFormat.format(
				WaveDromExporterConstants.SIGNALS_SOURCE_TEXT_TEMPLATE, aExporterInput.getStartTime(),
				aExporterInput.getTimeUnit(), aExporterInput.getEndTime(), aExporterInput.getTimeUnit(),
				aExporterInput.getSourceFileName());
		final JSONObject headJsonObject = new JSONObject()
				.put(WaveDromExporterConstants.TEXT_KEY_WORD, signalsSourceText);

		final JSONObject contentJsonObject = new JSONObject()
				.put(WaveDromExporterConstants.HEAD_KEY_WORD, headJsonObject)
				.put(WaveDromExporterConstants.SIGNAL_KEY_WORD, signalsJsonArray);

		// convert the json structure to text
		final String content = contentJsonObject.toString(WaveDromExporterConstants.WAVE_JSON_INDENT_FACTOR);

		return content;
	}

	/**
	 * Writes a signal as an object with its name and its accumulated wave. Bus signals also get
	 * their accumulated data as a string.
	 */
	private static JSONObject computeSignalJson(WaveDromSignalWrapper wdSignal) throws JSONException {
		final JSONObject signalJson = new JSONObject();

		signalJson.put(WaveDromExporterConstants.NAME_KEY_WORD, wdSignal.getName());
		signalJson.put(WaveDromExporterConstants.WAVE_KEY_WORD, wdSignal.getWave().toString());

		if (wdSignal instanceof WaveDromMultiBitSignalWrapper) {
			final WaveDromMultiBitSignalWrapper wdMultiBitSignal = (WaveDromMultiBitSignalWrapper) wdSignal;
			signalJson.put(WaveDromExporterConstants.DATA_KEY_WORD, wdMultiBitSignal.getData().toString());
		}

		return signalJson;
	}

	private static JSONObject computeSeparatorJson(WaveDromSeparatorWrapper wdSeparator) throws JSONException {
		final JSONObject separatorJson = new JSONObject();

		separatorJson.put(WaveDromExporterConstants.NAME_KEY_WORD, wdSeparator.getName());

		return separatorJson;
	}

	/**
	 * Writes a group in WaveDrom's array form: the group name first, then one object per child
	 * signal or separator. Children of any other kind, such as nested groups, are skipped.
	 */
	private static JSONArray computeGroupJson(WaveDromGroupWrapper wdGroup) throws JSONException {
		final JSONArray groupJsonArr = new JSONArray();
		groupJsonArr.put(wdGroup.getName());

		final List<WaveDromElementWrapper> wdChildElements = wdGroup.getChildElements();
		for (WaveDromElementWrapper wdChildElement : wdChildElements) {
			JSONObject childJson = null;
			if (wdChildElement instanceof WaveDromSignalWrapper) {
				childJson = computeSignalJson((WaveDromSignalWrapper) wdChildElement);
			}

			if (wdChildElement instanceof WaveDromSeparatorWrapper) {
				childJson = computeSeparatorJson((WaveDromSeparatorWrapper) wdChildElement);
			}

			if (childJson == null) {
				continue;
			}

			groupJsonArr.put(childJson);
		}

		return groupJsonArr;
	}

}
