package ro.evvono.dvt.diagrams.editor;

import org.eclipse.swt.widgets.Menu;

public interface DMenuItem {

	/**
	 * Create a new menu item based on the current info saved in the contributing item.
	 * @param menu
	 */
	public void create(Menu menu);
	
	/**
	 * @return if this menu is visible to the user or not. Items that are model specific
	 * can be filtered out when necessary.
	 */
	public default boolean isVisible(){
		// Items are visible by default; subclasses override this to hide items that depend on the
		// model.
		return true;
	}
	
	/**
	 * @return if this menu is enabled or not
	 */
	public default boolean isEnabled(){
		return true;
	}

}
