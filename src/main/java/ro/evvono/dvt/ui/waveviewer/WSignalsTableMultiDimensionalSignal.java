package ro.evvono.dvt.ui.waveviewer;

import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Represents a multi dimensional signal row element in signals table list.
 *
 */
public class WSignalsTableMultiDimensionalSignal extends WSignalsTableMultiBitSignal
		implements ISignalsTableExpandableElement, ISignalsTableHierarchialElement {

	/**
	 * Holds the metadata of the signal.
	 */
	private WMultiDimensionalMetadata structMetadata;

	/**
	 * Holds the parent signal from witch the current signal was cut.
	 */
	private ISignalsTableExpandableElement parentSignal;

	/**
	 * Create a {@link WSignalsTableMultiDimensionalSignal} object.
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
	 * @param structMetadata
	 *            metadata of the signal
	 * @param parentSignal
	 *            the parent element, or null for a top level element
	 */
	public WSignalsTableMultiDimensionalSignal(int id, String name, TreePath treePath, String vcdId,
			WSignalElementPath vcdPath, int bitWidth, String type, WMultiDimensionalMetadata structMetadata,
			ISignalsTableExpandableElement parentSignal) {
		// Endianness comes from the metadata: a start below the end means big endian, for example
		// 0..7 is big endian and 7..0 is not.
		super(id, name, treePath, vcdId, vcdPath, bitWidth, type, structMetadata.getStartIndex() < structMetadata
				.getEndIndex(), structMetadata.getStartIndex(), structMetadata.getEndIndex());
		this.structMetadata = structMetadata;
		// structMetadata has to be set before this call, because getChildElements reads it to
		// build the members eagerly.
		this.childSignals = getChildElements();
		this.parentSignal = parentSignal;
		if (parentSignal != null) {
			inheritParentAttributes();
		}
		// Enums start in the ENUM base, which overrides any base taken from the parent.
		if (isEnum()) {
			setBase("ENUM");
		}
	}

	/**
	 * Copy constructor
	 *
	 * @param signal
	 *            to be copied
	 */
	public WSignalsTableMultiDimensionalSignal(WSignalsTableMultiDimensionalSignal signal) {
		super(signal);
		// The parent link is not copied, so a copy starts as a top-level element until setParent
		// is called.
		this.structMetadata = signal.structMetadata;
	}

	/**
	 * Construct element which is displayed in the first level of the tree.
	 *
	 * @param id
	 *            table element id
	 * @param signalWrapper
	 *            wrapper containing information about the vcd signal
	 * @param project
	 *            the project containing the waves
	 * @return a {@link WSignalsTableMultiDimensionalSignal} instance
	 */
	public static WSignalsTableMultiDimensionalSignal of(int id, AbstractDVTWaveformSignalWrapper signalWrapper,
			IProject project) {
		String vcdId = signalWrapper.getVarID();
		WSignalElementPath elementPath = signalWrapper.getPath();
		WMultiDimensionalMetadata structMetadata = signalWrapper.getMultiDimensionalMetadata(project);
		String name = structMetadata.getName() + structMetadata.getDimensions();
		int bitWidth = structMetadata.getBitWidth();
		String type = signalWrapper.getType();

		// Structs and enums become WSignalsTableStructSignal, and everything else becomes this
		// class.
		return (!structMetadata.isStruct() && !structMetadata.isEnum()) ?
				new WSignalsTableMultiDimensionalSignal(id, name, null, vcdId, elementPath, bitWidth, type,
				structMetadata, null) :
				new WSignalsTableStructSignal(id, name, null, vcdId, elementPath, bitWidth, type, structMetadata, null);
	}

	/**
	 * Construct a child element of the multi dimensional signal.
	 *
	 * @param id
	 *            table element id
	 * @param signalWrapper
	 *            wrapper containing information about the vcd signal
	 * @param index
	 *            the index of the element within the signal
	 * @param project
	 *            the project containing the waves
	 * @return a {@link WSignalsTableMultiDimensionalSignal} instance
	 */
	public static WSignalsTableMultiDimensionalSignal of(int id, AbstractDVTWaveformSignalWrapper signalWrapper,
			int index,
			IProject project) {
		String vcdId = signalWrapper.getVarID();
		WSignalElementPath vcdPath = signalWrapper.getPath();
		WMultiDimensionalMetadata structMetadata = signalWrapper.getMultiDimensionalMetadata(project);
		int structBitWidth = structMetadata.getBitWidth();
		String type = signalWrapper.getType();
		int signalBitWidth = Integer.parseInt(signalWrapper.getBitWidth());
		int elementStartIndex;
		int elementEndIndex;

		// create the metadata for the current element
		if (signalWrapper.isBigEndian()) {
			// Big-endian element i covers [i*w, (i+1)*w-1], for example with w=8 and i=2 it covers
			// 16..23.
			elementStartIndex = index * structMetadata.getBitWidth();
			elementEndIndex = (index + 1) * structMetadata.getBitWidth() - 1;
		} else {
			// Little-endian elements are numbered from the top, for example with a signal width of
			// 32, w=8 and i=0, actualIndex is 3, so the element covers 31..24.
			int actualIndex = ((signalBitWidth / structBitWidth) - 1) - index;
			elementStartIndex = signalBitWidth - (actualIndex * structBitWidth) - 1;
			elementEndIndex = elementStartIndex - structBitWidth + 1;
		}
		WMultiDimensionalMetadata elementMetadata = new WMultiDimensionalMetadata(structMetadata.getName(),
				elementStartIndex, elementEndIndex, structMetadata.getMembers(), structMetadata.isStruct());
		elementMetadata.setEnumItems(structMetadata.getEnumItems());

		return (!structMetadata.isStruct() && !structMetadata.isEnum()) ?
				new WSignalsTableMultiDimensionalSignal(id, "[" + index + "]", null, vcdId, vcdPath, structBitWidth,
						type, elementMetadata, null) :
				new WSignalsTableStructSignal(id, "[" + index + "]", null, vcdId, vcdPath, structBitWidth, type,
						elementMetadata, null);
	}

	@Override
	public int getStartIndex() {
		return structMetadata.getStartIndex();
	}

	@Override
	public int getEndIndex() {
		return structMetadata.getEndIndex();
	}

	@Override
	public TreeSet<WSignalsTableElement> getChildElements() {
		if (childSignals != null) {
			return childSignals;
		}

		/*
		 * Create a child element for each member. Members that have their own
		 * members are expanded further by the constructor of the child element.
		 */

		childSignals = new TreeSet<WSignalsTableElement>(ELEMENTS_COMPARATOR);
		if (structMetadata == null) {
			return childSignals;
		}

		// Starts at -1 so the first member gets id 0.
		int id = -1;
		List<WMultiDimensionalMetadata> members = structMetadata.getMembers();
		int parentStartIndex = structMetadata.getStartIndex();
		int parentEndIndex = structMetadata.getEndIndex();
		for (WMultiDimensionalMetadata member : members) {
			id++;
			int startIndex = member.getStartIndex();
			int endIndex = member.getEndIndex();
			int bitWidth = member.getBitWidth();

			// Member indexes outside the parent's descending range are treated as relative and
			// shifted; since dif equals start minus end, this adds parentEndIndex, for example
			// parent 15..8 with member 3..0 gives 11..8.
			if (parentStartIndex >= parentEndIndex
					&& (parentStartIndex < startIndex || endIndex < parentEndIndex)) {
				int dif = parentStartIndex - parentEndIndex;
				startIndex = parentStartIndex - dif + startIndex;
				endIndex = parentStartIndex - dif + endIndex;
			} else if (parentStartIndex <= parentEndIndex
					&& (parentStartIndex > startIndex || endIndex > parentEndIndex)) {
				// Relative member indexes inside an ascending parent are offset by its start, for
				// example parent 8..15 with member 0..3 gives 8..11.
				startIndex = parentStartIndex + startIndex;
				endIndex = parentStartIndex + endIndex;
			}
			WMultiDimensionalMetadata childStructMetadata =
					new WMultiDimensionalMetadata(member.getName(), startIndex, endIndex, member.getMembers());

			/*
			 * Enums are shown as a single element and are not decomposed, so
			 * that no item is shown for each bit they are represented on.
			 */
			if (member.isEnum()) {
				childStructMetadata.setEnumItems(member.getEnumItems());
				childSignals.add(new WSignalsTableStructSignal(id, member.getName(), null, vcdId, vcdPath,
						bitWidth, type, childStructMetadata, this));
			} else if (!member.hasMembers()) {
				// if is not struct or enum and no members are discovered it
				// must be a physical signal in the log
				if (bitWidth == 1) {
					childSignals.add(new WSignalsTableSingleBitChildSignal(id, member.getName(), null, vcdId,
							vcdPath, type, startIndex, this));
				} else {
					childSignals.add(new WSignalsTableMultiBitChildSignal(id, member.getName(), null, vcdId,
							vcdPath, bitWidth, type, isBigEndian, startIndex, endIndex, this));
				}
			} else {
				childSignals.add(member.isStruct() ?
						new WSignalsTableStructSignal(id, member.getName(), null, vcdId, vcdPath, bitWidth, type,
								childStructMetadata, this) :
						new WSignalsTableMultiDimensionalSignal(id, member.getName(), null, vcdId, vcdPath, bitWidth, type,
								childStructMetadata, this));
			}
		}

		return childSignals;
	}

	/**
	 * Check if the signal is the display representation of an enum type.
	 *
	 * @return <b>true</b> if element is an enum or <b>false</b> otherwise
	 */
	public boolean isEnum() {
		return structMetadata.isEnum();
	}

	/**
	 * Get the description exposed for a given value of an enum.
	 *
	 * @param value
	 *            enum value
	 * @return the representation for an enum item or null if signal is not an
	 *         enum
	 */
	public String getEnumItemForValue(String value) {
		// Null or empty values have no enum item, the same as a signal that is not an enum.
		if (value == null || value.isEmpty()) {
			return null;
		}

		if (!isEnum()) {
			return null;
		}

		// Leading zeros are removed so the value matches the keys of the enum item map.
		value = DVTVCDUtils.removeStartingZerosFromBinaryString(value);
		String enumItem = structMetadata.getEnumItems().get(value);

		// A value not found in the enum map is shown with a fixed placeholder rather than null.
		return enumItem == null ? "[undefined enum item]" : enumItem;
	}

	@Override
	public void setParent(ISignalsTableExpandableElement parent) {
		this.parentSignal = parent;
	}

	@Override
	public ISignalsTableExpandableElement getParent() {
		return this.parentSignal;
	}

	@Override
	public boolean removeFromParent() {
		if (parentSignal == null) {
			return false;
		}

		boolean isRemoved = parentSignal.getChildElements().remove(this);
		if (!isRemoved) {
			return false;
		}

		parentSignal = null;

		return true;
	}

	@Override
	public boolean isChildElement() {
		if (parentSignal != null) {
			return true;
		}

		return false;
	}

	@Override
	public void inheritParentAttributes() {
		// Only signal parents carry colors, and only multi-bit parents also carry text color and
		// base.
		if (parentSignal == null || !(parentSignal instanceof WSignalsTableSignal)) {
			return;
		}

		WSignalsTableSignal parent = (WSignalsTableSignal) parentSignal;
		setBackgroundColor(parent.getBackgroundColor());
		setWaveColor(parent.getWaveColor());

		if (!(parent instanceof WSignalsTableMultiBitSignal)) {
			return;
		}

		setTextColor(((WSignalsTableMultiBitSignal) parent).getTextColor());
		setBase(((WSignalsTableMultiBitSignal) parent).getBase());
	}

	@Override
	public String getValueAtCursor() {
		// The enum item is shown only while the base is still ENUM; any other base shows the
		// numeric conversion.
		if (isEnum()) {
			// present value as enum item
			if ("ENUM".equals(getBase()))
				return DVTVCDUtils.getEnumItem(valueAtCursor, this);
		}

		return super.getValueAtCursor();
	}

	@Override
	public String getCompleteName() {
		ISignalsTableExpandableElement parent = getParent();
		if (parent instanceof WSignalsTableElement) {
			WSignalsTableElement parentElement = (WSignalsTableElement) parent;
			if (parentElement instanceof WSignalsTableStructSignal) {
				// Inside a struct only this element's own name is used, without the parent prefix.
				return nameWithoutDimension != null ? nameWithoutDimension : name;
			} else {
				return parentElement.getCompleteName() + name;
			}
		}

		return nameWithoutDimension != null ? nameWithoutDimension : name;
	}
}
