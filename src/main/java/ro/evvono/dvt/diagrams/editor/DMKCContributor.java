package ro.evvono.dvt.diagrams.editor;

import java.util.Set;

import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * A contributor of actions for a selected set of elements, triggered by a
 * combination of pressed keys
 *
 */

@FunctionalInterface
public interface DMKCContributor {

	/**
	 * EMPTY ignores every key combination and selection and never supplies an action.
	 */
	public static DMKCContributor EMPTY = (editor, selection, mouseX, mouseY, pressedKeyCodes) -> null;

	/**
	 * Gets MKC actions depending on the pressing key and selected elements
	 *
	 * @param editor - the diagram editor
	 * @param selected
	 * @return The action to run, or null
	 */
	public Runnable getMKCActions(DDiagramEditor editor, Set<DSelectable> selected, int mouseX, int mouseY,
			Set<Integer> pressedKeyCodes);
}
