package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

public class DCHCollapseAction extends DCHExpandCollapseBase {
	/**
	 * Creates a new menu action that collapses the {@link CHContainer} matched from a 
	 * {@link CHDContainer} from the selection.
	 * 
	 * @param diagram
	 * @param selection
	 */
	public DCHCollapseAction(DDiagram diagram, Set<DSelectable> selection) {
		super(diagram, DMenuActionMessages.collapseTitle, selection);
	}
	
	@Override
	void setActionKind(CHConfig config) {
		config.setActionKind(DCHActionFlags.COLLAPSE);
	}

	@Override
	boolean isComponentValidForAction(CHContainer selection) {
		// A leaf cannot collapse; a container qualifies only if at least one child is currently
		// shown.
		if(selection.getChildren().isEmpty()) {
			return false;
		}
		else {
			return selection.getChildren().stream().anyMatch(child -> child.isVisible());
		}
	}
}
