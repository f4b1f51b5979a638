package ro.evvono.dvt.ui.waveviewer;

import java.util.TreeSet;

import ro.evvono.dvt.diagrams.wave.WSignalsTableElementsFactory;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Represents a group in the signals table list.
 *
 */
public class WSignalsTableGroup extends WSignalsTableElement implements ISignalsTableExpandableElement {

	/**
	 * Holds set of child elements for a group.
	 */
	private TreeSet<WSignalsTableElement> childElements;

	/**
	 * Create a {@link WSignalsTableGroup} object.
	 *
	 * @param id
	 *            table element id
	 * @param name
	 *            table element name
	 * @param treePath
	 *            table element tree path
	 * @param childElements
	 *            child elements of the group, or null for an empty group
	 */
	public WSignalsTableGroup(int id, String name, TreePath treePath, TreeSet<WSignalsTableElement> childElements) {
		super(id, name, treePath);
		// A missing set becomes an empty one ordered like every other child set, so
		// getChildElements never returns null.
		if (childElements == null) {
			this.childElements = new TreeSet<WSignalsTableElement>(ELEMENTS_COMPARATOR);
		} else {
			// The given set is kept by reference, so later changes made by the caller show up in
			// this group.
			this.childElements = childElements;
		}
	}

	/**
	 * Create a copy constructor
	 *
	 * @param group
	 *            group to be copied
	 */
	public WSignalsTableGroup(WSignalsTableGroup group) {
		// The children get deep copies made through the factory, so editing the copy leaves the
		// original group untouched.
		super(group.id, group.name, group.treePath);

		setBackgroundColor(group.getBackgroundColor());

		// The copy uses ELEMENTS_COMPARATOR again, because the source set's own comparator is not
		// carried over.
		childElements = new TreeSet<>(ELEMENTS_COMPARATOR);
		for (WSignalsTableElement groupChild : group.childElements) {
			childElements.add(WSignalsTableElementsFactory.INSTANCE.createCopyOf(groupChild));
		}
	}

	@Override
	public TreeSet<WSignalsTableElement> getChildElements() {
		return childElements;
	}

}
