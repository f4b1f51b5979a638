package ro.evvono.dvt.diagrams.editor;

import java.util.List;

/**
 * Cascade menu item base implementation that knows details about the DVT
 * diagrams.
 * 
 *
 */
public abstract class DMenuCascadeCommon implements DMenuItem {


	/**
	 * The menu item text
	 */
	protected final String text;

	/**
	 * The menu item children.
	 */
	protected final List<DMenuItem> children;

	/**
	 * Create a cascade menu with the given text and children.
	 * 
	 * @param text
	 *            the menu text
	 * @param children
	 *            the menu children
	 * @throws IllegalArgumentException
	 *             if the text or the children are <code>null</code>.
	 */

	public DMenuCascadeCommon(String text, List<DMenuItem> children) {
		// The children list is kept as given, not copied, so later changes to it show up in the
		// menu.
		if (text == null || children == null){
			throw new IllegalArgumentException();
		}
		this.text = text;
		this.children = children;
	}

	@Override
	public boolean isVisible() {
		// A cascade is visible only when at least one child is; an empty cascade is never visible.
		return children.stream().anyMatch(child -> child.isVisible());
	}

	public String getText() {
		return text;
	}
	
	public List<DMenuItem> getChildren() {
		return children;
	}
}
