/*
 * Holds the literal strings the WaveDrom exporter shares: comment and block markers, JSON keys,
 * the header text template, wave characters and signal value spellings.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import java.util.regex.Pattern;

final class WaveDromExporterConstants {

	private WaveDromExporterConstants() {
		// hide the default constructor
	}

	/**
	 * Together with the WaveDrom markers, these delimit the block that computeWaveJsonComment
	 * emits.
	 */
	static final String MULTI_LINE_COMMENT_START = "/*";
	static final String MULTI_LINE_COMMENT_END = "*/";
	static final String WAVE_DROM_START = "@WAVEDROM_START";
	static final String WAVE_DROM_END = "@WAVEDROM_END";

	static final String HEAD_KEY_WORD = "head";
	static final String TEXT_KEY_WORD = "text";
	/**
	 * Placeholders are start time, unit, end time, unit, then source file name, in the order the
	 * exporter passes them.
	 */
	static final String SIGNALS_SOURCE_TEXT_TEMPLATE = "Signals value between [{0}{1}, {2}{3}] from {4}";

	static final String SIGNAL_KEY_WORD = "signal";
	static final String NAME_KEY_WORD = "name";
	static final String WAVE_KEY_WORD = "wave";
	static final String DATA_KEY_WORD = "data";

	/**
	 * The wave character that keeps a signal at its previous level for one time step.
	 */
	static final String CONTINUE_WITH_PREVIOUS_VALUE = ".";
	/**
	 * The wave character that takes the next label from the signal's data.
	 */
	static final String GET_VALUE_FROM_DATA = "=";
	static final String DATA_PARTS_SEPARATOR = " ";

	/**
	 * Number of spaces per nesting level in the printed JSON.
	 */
	static final int WAVE_JSON_INDENT_FACTOR = 2;

	static final String POSEDGE_VALUE = "1";
	static final String NEGEDGE_VALUE = "0";
	static final String SHORT_CIRCUIT_VALUE = "x";
	static final String HIGH_IMPEDANCE_VALUE = "z";
	static final String UNKOWN_UP_VALUE = "u";

	/**
	 * Matches a width-and-base prefix such as 8'h or 16'b, i.e. decimal digits, an apostrophe and
	 * one of b, o, d or h.
	 */
	final static Pattern VALUE_BASE_PATTERN = Pattern.compile("\\d+'[bodh]");

	final static String SIGNAL_VALUE_1 = "1";
	final static String SIGNAL_VALUE_0 = "0";
	final static String SIGNAL_VALUE_SHORT_CIRCUIT = "x";
	final static String SIGNAL_VALUE_HIGH_IMPEDANCE = "z";

}
