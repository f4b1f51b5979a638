package ro.evvono.dvt.draw.obj.interaction;

import java.util.List;

import ro.evvono.dvt.draw.obj.base.DObject;

/**
 * Interface for selectable objects. This type knows how to be (un)selected and access the currently selected
 * objects.
 */
public interface DSelectable {
	/**
	 * The selection key used by all objects when selected directly by the user. Other (custom) keys can be set.
	 */
	static final String MAIN = "MAIN_SELECTION";

	/**
	 * Get all currently selected objects by this object.
	 */
	public List<DObject> getSelectedObjects();

	/**
	 * Select or unselect this object.
	 * @param selected
	 *            true = selected; false = unselected
	 * @param selectionKey
	 *            the key under which the object will be identified in the selection
	 */
	public void select(boolean selected, String selectionKey);
}
