package ro.evvono.dvt.ui.waveviewer;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Base class for signals represented in the table list of the wave viewer.
 *
 */
public abstract class WSignalsTableSignal extends WSignalsTableElement {

	/**
	 * Holds the vcd signal identifier.
	 */
	protected String vcdId;

	/**
	 * The element vcd path.
	 */
	protected WSignalElementPath vcdPath;

	/**
	 * Holds the type of the signal.
	 */
	protected String type;

	/**
	 * Holds the current cursor value.
	 */
	protected String valueAtCursor;

	/**
	 * Holds current height in wave section.
	 */
	private int waveHeight;

	/**
	 * Holds current y position in wave section.
	 */
	private int waveY;

	/**
	 * Holds the color to be used in wave section for current signal.
	 */
	private RGB waveColor;

	/**
	 * Create a {@link WSignalsTableSignal} object.
	 *
	 * @param id
	 *            table element id
	 * @param name
	 *            table element name
	 * @param treePath
	 *            table element path
	 * @param vcdId
	 *            vcd identifier representing the current element
	 * @param vcdPath
	 *            vcd structure path representing the current element
	 * @param type
	 *            signal type
	 */
	protected WSignalsTableSignal(int id, String name, TreePath treePath, String vcdId, WSignalElementPath vcdPath,
			String type) {
		super(id, name, treePath);
		this.vcdId = vcdId;
		this.vcdPath = vcdPath;
		this.type = type;
		// Starts as an empty string rather than null, so value conversion always gets a string.
		this.valueAtCursor = "";
		this.waveColor = null;
	}

	/**
	 * Copy constructor
	 * 
	 * @param signal
	 *            the signal that must be copied
	 */
	protected WSignalsTableSignal(WSignalsTableSignal signal) {
		super(signal);

		this.vcdId = signal.vcdId;
		this.vcdPath = signal.vcdPath;
		this.type = signal.type;
		// The copy keeps the cursor value and wave color, but wave height and y start at zero.
		this.valueAtCursor = signal.valueAtCursor;
		this.waveColor = signal.waveColor;
	}

	/**
	 * Get the vcd signal identifier.
	 *
	 * @return vcd signal id
	 */
	public String getVcdId() {
		return vcdId;
	}

	/**
	 * Get the element vcd path.
	 *
	 * @return vcd path
	 */
	public WSignalElementPath getVcdPath() {
		return vcdPath;
	}

	/**
	 * Get the type of the signal.
	 *
	 * @return the type of the signal
	 */
	public String getType() {
		return type;
	}

	/**
	 * Set the current cursor value.
	 *
	 * @param valueAtCursor
	 *            new value at cursor
	 */
	public void setValueAtCursor(String valueAtCursor) {
		this.valueAtCursor = valueAtCursor;
	}

	/**
	 * Get the color that will be used for drawing the wave of the current
	 * signal.
	 *
	 * @return wave color
	 */
	public RGB getWaveColor() {
		return waveColor;
	}

	/**
	 * Set the color that will be used for drawing the wave of the current
	 * signal.
	 *
	 * @param waveColor
	 *            color to be used
	 */
	public void setWaveColor(RGB waveColor) {
		this.waveColor = waveColor;
	}

	/**
	 * Get current height in wave section.
	 *
	 * @return wave height
	 */
	public int getWaveHeight() {
		return waveHeight;
	}

	/**
	 * Set wave height to represent the current row signal.
	 *
	 * @param waveHeight
	 *            new wave height
	 */
	public void setWaveHeight(int waveHeight) {
		this.waveHeight = waveHeight;
	}

	/**
	 * Get current y position in wave section.
	 *
	 * @return wave y position
	 */
	public int getWaveY() {
		return waveY;
	}

	/**
	 * Set y position in wave section.
	 *
	 * @param waveY
	 *            new wave y position
	 */
	public void setWaveY(int waveY) {
		this.waveY = waveY;
	}

	/**
	 * Return the signal value at cursor location in string format formated
	 * accordingly to base attribute.
	 *
	 * @return value at cursor
	 */
	public abstract String getValueAtCursor();
}
