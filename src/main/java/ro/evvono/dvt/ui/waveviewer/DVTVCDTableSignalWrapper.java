package ro.evvono.dvt.ui.waveviewer;

import java.util.Objects;
import java.util.TreeSet;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.LazyTreeUtils;

public class DVTVCDTableSignalWrapper {
	private String nodeName;

	private String signalVCDId;

	private String signalVCDPath;

	private int nodeOrderIDInTable;

	private DVTVCDTableSignalWrapperType wrapperType;
	// each wrapper of type group keeps its children in a TreeSet ordered by
	// the "nodeOrderIDInTable" field.
	// If the wrapper type is a signal or a separator this object will be null.
	private TreeSet<DVTVCDTableSignalWrapper> groupChildrenSignalsWrappers;

	// the tree item height taken when the wrapper was created
	private int treeItemHeight;

	/**
	 * The current signal's value at the cursor position.
	 */
	private String signalValueAtCursor;

	/**
	 * The signal's type as found in VCD file, reported by
	 * {@link #tableSignalWrapperOf(DVTVCDSignalWrapper, int)}.
	 */
	private String signalType;

	/**
	 * The signal's bitwidth as found in VCD file, reported by
	 * {@link #tableSignalWrapperOf(DVTVCDSignalWrapper, int)}.
	 */
	private int signalBitwidth;

	/**
	 * The signal's base in which it will be converted in trace. Defaults to 10
	 * for "real" signals and 16 otherwise.
	 */
	private String signalBase;

	/**
	 * The signal's RGB color in which the wave will be painted. By default is
	 * set to green for signals.
	 */
	private RGB waveColor;

	/**
	 * The signal's RGB color in which the names in trace will be painted. By
	 * default is set to null.
	 */
	private RGB textColor;

	/**
	 * The signal's RGB color in which the background of each Label trace wrapper
	 * will be painted. By default is set to null.
	 */
	private RGB backgroundColor;

	private TreePath treePath;

	public DVTVCDTableSignalWrapper(DVTVCDTableSignalWrapperType wrapperType, String nodeName, String signalVCDId,
			String signalVCDPath, int nodeOrderIDInTable, int treeItemHeight, String signalType, String bitwidth) {
		this.wrapperType = wrapperType;
		this.nodeName = nodeName;
		this.signalVCDId = signalVCDId;
		this.signalVCDPath = signalVCDPath;
		this.nodeOrderIDInTable = nodeOrderIDInTable;
		this.treeItemHeight = treeItemHeight;
		this.signalValueAtCursor = "";
		this.signalType = signalType;
		// Throws NumberFormatException when bitwidth is null or not a decimal integer, so every
		// signal must come with a numeric width; separators pass "1" for this reason.
		this.signalBitwidth = Integer.parseInt(bitwidth);
		this.signalBase = "real".equals(signalType) ? "10" : "16";
		this.waveColor = DVTVCDUtils.GREEN;
		this.textColor = null;
		this.backgroundColor = null;
		this.treePath = null;
	}

	/**
	 * Group constructor: signalVCDPath, signalType, signalBase and signalBitwidth stay at their
	 * defaults (null, null, null, 0), and the wave color is null instead of green.
	 */
	public DVTVCDTableSignalWrapper(DVTVCDTableSignalWrapperType wrapperType, String nodeName, String signalVCDId,
			int nodeOrderIDInTable, TreeSet<DVTVCDTableSignalWrapper> wrappersObj, int treeItemHeight) {
		this.wrapperType = wrapperType;
		this.nodeName = nodeName;
		this.signalVCDId = signalVCDId;
		this.nodeOrderIDInTable = nodeOrderIDInTable;
		this.groupChildrenSignalsWrappers = wrappersObj;
		this.treeItemHeight = treeItemHeight;
		this.signalValueAtCursor = "";
		this.waveColor = null;
		this.textColor = null;
		this.backgroundColor = null;
		this.treePath = null;
	}

	/**
	 * Creates a copy of a wrapper passed as param.
	 */
	public DVTVCDTableSignalWrapper(DVTVCDTableSignalWrapper signalWrapper) {
		this.wrapperType = signalWrapper.wrapperType;
		this.nodeName = signalWrapper.nodeName;
		this.signalVCDId = signalWrapper.signalVCDId;
		this.signalVCDPath = signalWrapper.signalVCDPath;
		this.nodeOrderIDInTable = signalWrapper.nodeOrderIDInTable;
		this.treeItemHeight = signalWrapper.treeItemHeight;
		this.signalValueAtCursor = signalWrapper.signalValueAtCursor;
		this.signalType = signalWrapper.signalType;
		this.signalBitwidth = signalWrapper.signalBitwidth;
		this.signalBase = signalWrapper.signalBase;
		this.waveColor = signalWrapper.waveColor;
		this.textColor = signalWrapper.textColor;
		this.backgroundColor = signalWrapper.backgroundColor;
		this.treePath = signalWrapper.treePath;
		this.groupChildrenSignalsWrappers = signalWrapper.groupChildrenSignalsWrappers == null ? null
				: new TreeSet<>(signalWrapper.groupChildrenSignalsWrappers);
	}

	/**
	 * Builds a SIGNAL wrapper whose name is the last segment of the signal's VCD path, e.g.
	 * "top/dut/clk" gives "clk".
	 */
	public static DVTVCDTableSignalWrapper tableSignalWrapperOf(DVTVCDSignalWrapper signalWrapper,
			int nodeOrderIdInTable) {
		// get the node's name
		String signalVCDPath = signalWrapper.getPath().toString("/");
		IPath nodePath = new Path(signalVCDPath);
		String nodeName = nodePath.lastSegment();

		String signalVcdId = signalWrapper.getVarID();
		// The height is read when the wrapper is created and is not updated later if the tree's
		// item height changes.
		int treeItemHeight = LazyTreeUtils.treeItemHeight;

		String signalType = signalWrapper.getType();
		String signalBitWidth = signalWrapper.getBitWidth();

		return new DVTVCDTableSignalWrapper(DVTVCDTableSignalWrapperType.SIGNAL, nodeName, signalVcdId, signalVCDPath,
				nodeOrderIdInTable, treeItemHeight, signalType, signalBitWidth);

	}

	/**
	 * A null children set is replaced with an empty ordered set, so a group made here never
	 * returns null from getGroupChildrenSignalsWrappers.
	 */
	public static DVTVCDTableSignalWrapper tableGroupWrapperOf(String groupName,
			TreeSet<DVTVCDTableSignalWrapper> children, int nodeOrderIdInTable) {
		if (children == null) {
			// Orders children by nodeOrderIDInTable alone, so two children with the same order id
			// count as duplicates and the second one is not added, even if its VCD id differs.
			children = new TreeSet<>((left, right) -> left.getNodeOrderIDInTable() - right.getNodeOrderIDInTable());
		}
		int treeItemHeight = LazyTreeUtils.treeItemHeight;

		return new DVTVCDTableSignalWrapper(DVTVCDTableSignalWrapperType.GROUP, groupName, "", nodeOrderIdInTable,
				children, treeItemHeight);

	}

	/**
	 * Separators carry empty id, path and type, a width of 1 and, since the type is not "real",
	 * base "16".
	 */
	public static DVTVCDTableSignalWrapper tableSeparatorWrapperOf(String nodeName, int nodeOrderIdInTable) {
		int treeItemHeight = LazyTreeUtils.treeItemHeight;

		return new DVTVCDTableSignalWrapper(DVTVCDTableSignalWrapperType.SEPARATOR, nodeName, "", "", nodeOrderIdInTable,
				treeItemHeight, "", "1");
	}

	public boolean isGroup() {
		if (this.wrapperType == DVTVCDTableSignalWrapperType.GROUP) {
			return true;
		}
		return false;
	}

	public boolean isSeparator() {
		if (this.wrapperType == DVTVCDTableSignalWrapperType.SEPARATOR) {
			return true;
		}
		return false;
	}

	public TreeSet<DVTVCDTableSignalWrapper> getGroupChildrenSignalsWrappers() {
		return groupChildrenSignalsWrappers;
	}

	public int getNodeOrderIDInTable() {
		return nodeOrderIDInTable;
	}

	/**
	 * The order id is the sort key of any parent TreeSet; change it only while the wrapper is
	 * outside that set, or the set can no longer find or remove it.
	 */
	public void setNodeOrderIDInTable(int nodeOrderIDInTable) {
		this.nodeOrderIDInTable = nodeOrderIDInTable;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getSignalVCDId() {
		return signalVCDId;
	}

	public String getSignalVCDPath() {
		return signalVCDPath;
	}

	public void setGroupChildrenSignalsWrappers(TreeSet<DVTVCDTableSignalWrapper> updatedGroupChildrenSignalsWrappers) {
		this.groupChildrenSignalsWrappers = updatedGroupChildrenSignalsWrappers;
	}

	public int getTreeItemHeight() {
		return treeItemHeight;
	}

	/**
	 * Converts using the stored width, type and base; for a wrapper that has not been given a
	 * value yet the raw value is "".
	 */
	public String getConvertedSignalValueAtCursor() {
		return DVTVCDUtils.getConvertedSignalValue(this.signalValueAtCursor, String.valueOf(this.signalBitwidth),
				this.signalType, this.signalBase);
	}

	public void setSignalValueAtCursor(String signalValueAtCursor) {
		this.signalValueAtCursor = signalValueAtCursor;
	}

	public String getSignalType() {
		return signalType;
	}

	public int getBitwidth() {
		return signalBitwidth;
	}

	public String getSignalBase() {
		return signalBase;
	}

	public void setSignalBase(String signalBase) {
		this.signalBase = signalBase;
	}

	public RGB getWaveColor() {
		return waveColor;
	}

	public void setWaveColor(RGB waveColor) {
		this.waveColor = waveColor;
	}

	public RGB getTextColor() {
		return textColor;
	}

	public void setTextColor(RGB textColor) {
		this.textColor = textColor;
	}

	public RGB getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(RGB backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public TreePath getTreePath() {
		return treePath;
	}

	public void setTreePath(TreePath treePath) {
		this.treePath = treePath;
	}

	@Override
	public int hashCode() {
		// Only the order id and the VCD id define identity, so a wrapper and its copy are equal
		// even after their colors, base or name change.
		return Objects.hash(nodeOrderIDInTable, signalVCDId);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DVTVCDTableSignalWrapper other = (DVTVCDTableSignalWrapper) obj;
		// Groups and separators all have an empty VCD id, so two of them are equal whenever they
		// share an order id; keep order ids unique across the table.
		if (nodeOrderIDInTable == other.nodeOrderIDInTable && Objects.equals(signalVCDId, other.signalVCDId)) {
			return true;
		}

		return false;
	}

}
