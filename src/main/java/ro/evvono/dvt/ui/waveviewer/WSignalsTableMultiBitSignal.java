package ro.evvono.dvt.ui.waveviewer;

import java.util.TreeSet;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.diagrams.wave.WSignalsTableElementsFactory;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Represents a multi bit signal row element in signals table list.
 *
 */
public class WSignalsTableMultiBitSignal extends WSignalsTableSignal implements ISignalsTableExpandableElement {

	/**
	 * Holds the number of bits that the current signal is composed of.
	 */
	protected int bitWidth;
	/**
	 * Holds signal dimension if not equal 0 otherwise the index of the range
	 * represented by current signal. Eg. signal
	 * {@code [127:66] reg_name} will have {@code startIndex} 127. It can be at
	 * -1 in case of enums or structures if is not available.
	 */
	protected int startIndex;
	/**
	 * Holds signal dimension if not equal 0 otherwise the index of the range
	 * represented by current signal. Eg. signal
	 * {@code [127:66] reg_name} will have {@code endIndex} 66. It can be at
	 * -1 in case of enums or structures if is not available.
	 */
	protected int endIndex;
	/**
	 * Flag to specify is the current signal is big endian or not.
	 */
	protected boolean isBigEndian;
	/**
	 * Field in witch is held the current representation of the signal. It can
	 * be 2, 8, 10, 16, enum.
	 */
	private String base;
	/**
	 * Holds the color to be used in highlighting the current signal value.
	 */
	private RGB textColor;

	/**
	 * Field in witch is held the set of child elements.
	 */
	protected TreeSet<WSignalsTableElement> childSignals;

	protected String nameWithoutDimension;

	/**
	 * Create a {@link WSignalsTableMultiBitSignal} object.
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
	 * @param bitWidth
	 *            the number of bits that the current element is composed of
	 * @param type
	 *            signal type
	 * @param isBigEndian
	 *            if the current element is big endian or not
	 * @param startIndex
	 *            signal dimension if not equal 0 otherwise the index of the
	 *            range represented by current signal. Eg. signal
	 *            {@code [127:66] reg_name} will have {@code startIndex} 127, it
	 *            can be at -1 in case of enums or structures is not available
	 * @param endIndex
	 *            signal dimension if not equal 0 otherwise the index of the
	 *            range represented by current signal. Eg. signal
	 *            {@code [127:66] reg_name} will have {@code endIndex} 66 it
	 *            can be at -1 in case of enums or structures is not available
	 */
	public WSignalsTableMultiBitSignal(int id, String name, TreePath treePath, String vcdId, WSignalElementPath vcdPath,
			int bitWidth, String type, boolean isBigEndian, int startIndex, int endIndex) {
		super(id, name, treePath, vcdId, vcdPath, type);
		this.bitWidth = bitWidth;
		// "real" signals default to base 10 and all others to 16.
		this.base = "real".equals(type) ? "10" : "16";
		this.textColor = null;
		// Null means the child bits are not built yet; getChildElements fills them in on demand.
		this.childSignals = null;
		this.isBigEndian = isBigEndian;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		// The bit range is removed from the name, for example "data[7:0]" gives "data", and that
		// value is what getCompleteName returns.
		this.nameWithoutDimension = name.replaceAll(DVTVCDUtils.SIGNAL_BITS_PATTERN.toString(), "");
	}

	/**
	 * Create copy from another multi bit signal.
	 *
	 * @param signal
	 *            to bit signal to be copied
	 */
	public WSignalsTableMultiBitSignal(WSignalsTableMultiBitSignal signal) {
		super(signal);
		this.bitWidth = signal.bitWidth;
		this.startIndex = signal.startIndex;
		this.endIndex = signal.endIndex;
		this.base = signal.base;
		this.textColor = signal.textColor;
		this.isBigEndian = signal.isBigEndian;
		this.nameWithoutDimension = signal.nameWithoutDimension;

		// A null or empty child set stays null, so the copy builds its bits again when first
		// asked.
		if (signal.childSignals == null || signal.childSignals.isEmpty()) {
			return;
		}

		TreeSet<WSignalsTableElement> childSignalsCopy = new TreeSet<>(ELEMENTS_COMPARATOR);
		for (WSignalsTableElement child : signal.childSignals) {
			WSignalsTableElement childCopy = WSignalsTableElementsFactory.INSTANCE.createCopyOf(child);
			childSignalsCopy.add(childCopy);
		}

		// Setting the children through setChildElements makes each copied child point to this copy
		// rather than to the original parent.
		this.setChildElements(childSignalsCopy);
	}

	/**
	 * Construct a {@link WSignalsTableMultiBitSignal} instance from received
	 * parameters. This method is used when no child bits were cut; the child
	 * bits are created on demand by {@link #getChildElements()}.
	 *
	 * @param id
	 *            table element id
	 * @param signalWrapper
	 *            signal representation from VCD file
	 * @return {@link WSignalsTableMultiBitSignal} instance
	 */
	public static WSignalsTableMultiBitSignal of(int id, AbstractDVTWaveformSignalWrapper signalWrapper) {

		String vcdId = signalWrapper.getVarID();
		WSignalElementPath signalPath = signalWrapper.getPath();
		WMultiDimensionalMetadata multiDimensionalMetadata = signalWrapper.getMultiDimensionalMetadata();
		String name = "";
		// With multi-dimensional metadata the name uses its dimensions instead of the path's own
		// dimension.
		if (multiDimensionalMetadata != null) {
			name = signalPath.getName() + multiDimensionalMetadata.getDimensions();
		} else {
			name = signalPath.getNameWithDimension();
		}
		// Throws NumberFormatException if the wrapper's bit width is not a decimal integer.
		int bitWidth = Integer.parseInt(signalWrapper.getBitWidth());
		String type = signalWrapper.getType();
		boolean isBigEndian = signalWrapper.isBigEndian();
		// Index bounds come back as {start, end}.
		int[] indexBounds = DVTVCDUtils.getPackedArrayIndexBounds(signalWrapper.getPath().getDimension(), isBigEndian,
				bitWidth);

		return new WSignalsTableMultiBitSignal(id, name, null, vcdId, signalPath, bitWidth, type, isBigEndian,
				indexBounds[0], indexBounds[1]);
	}

	/**
	 * Construct a {@link WSignalsTableMultiBitSignal} instance from received
	 * parameters. This method is used in order to reconstruct the complete element when one or more child signal were
	 * cut.
	 *
	 * @param id
	 *            table element id
	 * @param signalWrapper
	 *            signal representation from VCD file
	 * @param childSignals
	 *            the child signals of the element
	 * @return {@link WSignalsTableMultiBitSignal} instance
	 */
	public static WSignalsTableMultiBitSignal of(int id, AbstractDVTWaveformSignalWrapper signalWrapper,
			TreeSet<WSignalsTableMultiDimensionalSignal> childSignals) {
		WSignalsTableMultiBitSignal newSignal = WSignalsTableMultiBitSignal.of(id, signalWrapper);
		newSignal.childSignals = new TreeSet<>(ELEMENTS_COMPARATOR);
		// Each child is re-parented to the new signal, so it no longer points to any earlier
		// parent.
		for (WSignalsTableMultiDimensionalSignal childSignal : childSignals) {
			newSignal.childSignals.add(childSignal);
			childSignal.setParent(newSignal);
		}

		return newSignal;
	}

	/**
	 * Set child elements and also set their parent for correct referencing.
	 *
	 * @param childSignals
	 *            the child signals to set
	 */
	public void setChildElements(TreeSet<WSignalsTableElement> childSignals) {
		// The set is stored by reference, and only hierarchical children get their parent reset.
		this.childSignals = childSignals;
		for (WSignalsTableElement childSignal : childSignals) {
			if (childSignal instanceof ISignalsTableHierarchialElement) {
				((ISignalsTableHierarchialElement) childSignal).setParent(this);
			}
		}
	}

	@Override
	public TreeSet<WSignalsTableElement> getChildElements() {
		if (childSignals != null) {
			return childSignals;
		}

		childSignals = new TreeSet<WSignalsTableElement>(ELEMENTS_COMPARATOR);
		// Real signals have no bit children, so an empty set is cached for them.
		if (this.type.equals("real")) {
			return childSignals;
		}

		// Labels keep the original bit index, for example range 7..0 gives [7]..[0] with ids 0..7
		// in creation order.
		int tableId = 0;
		if (isBigEndian) {
			// create child signals in order to be able to maintain bit dimension
			// and indexes of the initial signal
			for (int index = startIndex; index <= endIndex; index++) {
				childSignals.add(new WSignalsTableSingleBitChildSignal(tableId, "[" + index + "]", null, vcdId, vcdPath,
						type, index, this));
				tableId++;
			}
		} else {
			for (int index = startIndex; index >= endIndex; index--) {
				childSignals.add(new WSignalsTableSingleBitChildSignal(tableId, "[" + index + "]", null, vcdId, vcdPath,
						type, index, this));
				tableId++;
			}
		}

		return childSignals;
	}

	/**
	 * Get signal bit width.
	 *
	 * @return the bitWidth
	 */
	public int getBitWidth() {
		return bitWidth;
	}

	/**
	 * Get signal dimension if not equal 0 otherwise the index of the range
	 * represented by current signal. Eg. signal
	 * {@code [127:66] reg_name} will have {@code startIndex} 127, it
	 * can be at -1 in case of enums or structures is not available. If the
	 * signal is single bit signal this value will be 0.
	 *
	 * @return the index of the signal
	 */
	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * Get signal dimension if not equal 0 otherwise the index of the range
	 * represented by current signal. Eg. signal
	 * {@code [127:66] reg_name} will have {@code endIndex} 66, it
	 * can be at -1 in case of enums or structures is not available. If the
	 * signal is single bit signal this value will be 0.
	 *
	 * @return the index of the signal
	 */
	public int getEndIndex() {
		return endIndex;
	}

	/**
	 * Get current representation of the signal. It can be 2, 8, 10, 16, enum.
	 *
	 * @return the base
	 */
	public String getBase() {
		return base;
	}

	/**
	 * Set the representation of the signal.
	 *
	 * @param base
	 *            the base to set
	 */
	public void setBase(String base) {
		this.base = base;
	}

	/**
	 * Obtain the color to be used in highlighting the current signal value.
	 *
	 * @return the textColor
	 */
	public RGB getTextColor() {
		return textColor;
	}

	/**
	 * Set the color to be used in highlighting the current signal value.
	 *
	 * @param textColor
	 *            the textColor to set
	 */
	public void setTextColor(RGB textColor) {
		this.textColor = textColor;
	}

	@Override
	public String getValueAtCursor() {
		String convertedSignalValue = DVTVCDUtils.getConvertedSignalValue(valueAtCursor, String.valueOf(bitWidth), type,
				base);
		return convertedSignalValue;
	}

	public void removeChild(WSignalsTableElement child) {
		// Throws NullPointerException if no children have been built or set yet.
		childSignals.remove(child);
	}

	/**
	 * Check if signal is big endian or not.
	 *
	 * @return the isBigEndian
	 */
	public boolean isBigEndian() {
		return isBigEndian;
	}

	@Override
	public String getCompleteName() {
		return nameWithoutDimension;
	}
}
