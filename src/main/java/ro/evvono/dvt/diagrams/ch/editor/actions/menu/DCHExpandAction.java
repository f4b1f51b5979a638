package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Action that expands a component that is collapsed into its children.
 * <br>Uses {@link CHConfig#getCopy()} and sets the {@link DCHActionFlags#EXPAND} flag on the new config.
 */
public class DCHExpandAction extends DCHExpandCollapseBase {
	
	/**
	 * Creates a new menu action that expands the {@link CHContainer} matched from a 
	 * {@link CHDContainer} from the selection.
	 * 
	 * @param diagram
	 * @param selection
	 */
	public DCHExpandAction(DDiagram diagram, Set<DSelectable> selection) {
		super(diagram, DMenuActionMessages.expandTitle, selection);
	}

	@Override
	void setActionKind(CHConfig config) {
		config.setActionKind(DCHActionFlags.EXPAND);
	}

	@Override
	boolean isComponentValidForAction(CHContainer selection) {
		// A leaf cannot expand; a container qualifies only if at least one child is currently
		// hidden.
		if(selection.getChildren().isEmpty()) {
			return false;
		}
		else {
			return selection.getChildren().stream().anyMatch(child -> !child.isVisible());
		}
	}
}
