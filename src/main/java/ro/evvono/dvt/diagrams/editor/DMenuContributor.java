package ro.evvono.dvt.diagrams.editor;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Context menu contributor interface.
 * 
 *
 */
@FunctionalInterface
public interface DMenuContributor {

	/**
	 * A contributor that never adds menu items; with it, right-clicks show no menu because
	 * showMenu skips empty lists.
	 */
	public static final DMenuContributor EMPTY= (d, t) -> Collections.emptyList();

	/**
	 * Contributes a list of elements to the context menu. 
	 * This method is called on a right click in the current diagram. 
	 * 
	 * @param diagramEditor
	 * @param selection
	 * @return the menu items to show
	 */
	public List<DMenuItem> getMenuItems(DDiagramEditor diagramEditor, Set<DSelectable> selection);
	
}
