package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * The menu option for the go to source action
 * 
 */
public class DGoToSourceMenuAction extends DGoToSourceMenuActionCommon {

	protected DGoToSourceMenuAction(Set<DSelectable> selection, GoToInfo marker, DDiagram dDiagram,
			String actionMessage) {
		super(selection, marker, dDiagram, actionMessage);
	}

	/**
	 * Opens the marker location; the selected objects themselves are not used here.
	 */
	@Override
	public void run() {
		// the marker must not be null
		if (marker == null) {
			return;
		}
		// execute the operation
		marker.open(getDiagram().getProject(), true);
	}

}
