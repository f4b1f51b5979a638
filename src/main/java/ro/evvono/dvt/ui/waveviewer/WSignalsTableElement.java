package ro.evvono.dvt.ui.waveviewer;

import java.util.Comparator;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Base of the rows of the wave viewer signals table: signals, groups and separators. A row has an
 * id that gives its position among its siblings, a name, the path of its tree item and a
 * background color.
 */
public abstract class WSignalsTableElement {

	/**
	 * Orders the rows of a level by their id, that is by their position in the table.
	 */
	public static final Comparator<WSignalsTableElement> ELEMENTS_COMPARATOR = Comparator
			.comparingInt(WSignalsTableElement::getId);

	/** The position of the row among its siblings */
	protected int id;
	/** The label of the row */
	protected String name;
	/** The path of the row in the signals tree */
	protected TreePath treePath;
	/** The background of the row; null for the default one */
	private RGB backgroundColor;

	protected WSignalsTableElement(int id, String name, TreePath treePath) {
		this.id = id;
		this.name = name;
		this.treePath = treePath;
	}

	/**
	 * Copy constructor
	 */
	protected WSignalsTableElement(WSignalsTableElement element) {
		// The tree path and the RGB are shared with the source row, not copied; RGB fields are
		// public and mutable.
		this(element.id, element.name, element.treePath);
		this.backgroundColor = element.backgroundColor;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		// Changing the id changes the row's place in ELEMENTS_COMPARATOR order; lists already
		// sorted are not reordered.
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the name that identifies the row in the waveform; rows made of the bits or members of
	 *         another signal prefix the name of that signal
	 */
	public String getCompleteName() {
		// Here the complete name is the plain name.
		return name;
	}

	public TreePath getTreePath() {
		return treePath;
	}

	public void setTreePath(TreePath treePath) {
		this.treePath = treePath;
	}

	public RGB getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(RGB backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
}
