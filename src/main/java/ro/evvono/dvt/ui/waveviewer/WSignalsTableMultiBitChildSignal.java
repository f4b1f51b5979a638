package ro.evvono.dvt.ui.waveviewer;

import java.util.TreeSet;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Represents a multi bit element in signals table list created from a range of
 * bits of a parent signal.
 *
 */
public class WSignalsTableMultiBitChildSignal extends WSignalsTableMultiBitSignal
		implements ISignalsTableExpandableElement, ISignalsTableHierarchialElement {

	/**
	 * Holds the parent signal from witch the child bits were cut.
	 */
	private WSignalsTableMultiBitSignal parentElement;

	/**
	 * Create a {@link WSignalsTableMultiBitChildSignal} object.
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
	 *            the bit width of the signal
	 * @param type
	 *            signal type
	 * @param isBigEndian
	 *            if the signal is big endian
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
	 * @param parentElement
	 *            the parent multi bit signal from witch the child bits were
	 *            cut
	 */
	public WSignalsTableMultiBitChildSignal(int id, String name, TreePath treePath, String vcdId,
			WSignalElementPath vcdPath, int bitWidth, String type, boolean isBigEndian, int startIndex, int endIndex,
			WSignalsTableMultiBitSignal parentElement) {
		super(id, name, treePath, vcdId, vcdPath, bitWidth, type, isBigEndian, startIndex, endIndex);
		this.parentElement = parentElement;
		// Colors and base come from the parent only when one exists; a later setParent does not
		// apply them again.
		if (parentElement != null) {
			inheritParentAttributes();
		}
	}

	/**
	 * Copy constructor
	 * 
	 * @param signal
	 *            element to be copied
	 */
	public WSignalsTableMultiBitChildSignal(WSignalsTableMultiBitChildSignal signal) {
		super(signal);
		// Indexes are set again after the super copy, which already copies them.
		startIndex = signal.startIndex;
		endIndex = signal.endIndex;
	}

	@Override
	public TreeSet<WSignalsTableElement> getChildElements() {
		// Child bits are built once and cached; after that, changes to the indexes are not
		// reflected.
		if (childSignals != null) {
			return childSignals;
		}

		childSignals = new TreeSet<WSignalsTableElement>(ELEMENTS_COMPARATOR);
		// Big-endian bits are counted up, for example 4..7 gives children [0]..[3] with bit
		// indexes 4..7.
		if (isBigEndian) {
			int childId = 0;
			for (int index = startIndex; index <= endIndex; index++) {
				childSignals.add(new WSignalsTableSingleBitChildSignal(childId, "[" + childId + "]", null, vcdId, vcdPath,
						type, index, this));
				childId++;
			}
		} else {
			int childId = 0;
			for (int index = startIndex; index >= endIndex; index--) {
				// Little-endian labels are relative to endIndex, for example range 7..4 gives
				// children [3],[2],[1],[0].
				childSignals.add(new WSignalsTableSingleBitChildSignal(childId, "[" + (index - endIndex) + "]", null,
						vcdId, vcdPath, type, index, this));
				childId++;
			}
		}

		return childSignals;
	}

	@Override
	public WSignalsTableMultiBitSignal getParent() {
		return parentElement;
	}

	@Override
	public boolean removeFromParent() {
		if (parentElement == null) {
			return false;
		}

		// The parent is cleared only when it really held this child, so a failed remove leaves the
		// link as it was.
		boolean isRemoved = parentElement.getChildElements().remove(this);
		if (!isRemoved) {
			return false;
		}

		parentElement = null;
		return true;
	}

	@Override
	public boolean isChildElement() {
		return true;
	}

	@Override
	public void setParent(ISignalsTableExpandableElement parent) {
		// The parent must be a WSignalsTableMultiBitSignal, otherwise this cast throws
		// ClassCastException.
		this.parentElement = (WSignalsTableMultiBitSignal) parent;
	}

	@Override
	public void inheritParentAttributes() {
		if (parentElement == null) {
			return;
		}

		setBackgroundColor(parentElement.getBackgroundColor());
		setTextColor(parentElement.getTextColor());
		setWaveColor(parentElement.getWaveColor());
		setBase(parentElement.getBase());
	}

	@Override
	public String getCompleteName() {
		if (parentElement == null) {
			return name;
		}

		// A struct parent's name is not prefixed, so struct members show only their own name.
		if (!(parentElement instanceof WSignalsTableStructSignal)) {
			return parentElement.getCompleteName() + name;
		}

		return name;
	}
}
