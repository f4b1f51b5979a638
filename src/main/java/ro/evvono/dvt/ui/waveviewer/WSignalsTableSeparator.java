package ro.evvono.dvt.ui.waveviewer;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Represents a separator in the signals table list.
 *
 */
public class WSignalsTableSeparator extends WSignalsTableElement {

	/**
	 * Create a {@link WSignalsTableSeparator} object.
	 *
	 * @param id
	 *            table element id
	 * @param name
	 *            table element name
	 * @param treePath
	 *            table element path
	 */
	public WSignalsTableSeparator(int id, String name, TreePath treePath) {
		// Name and tree path are just passed to the base element; a separator has no signal data.
		super(id, name, treePath);
	}

	/**
	 * Copy constructor
	 * 
	 * @param separator
	 *            element to be copied
	 */
	public WSignalsTableSeparator(WSignalsTableSeparator separator) {
		super(separator);
	}
}
