/*
 * Menu action that opens the type location held by each of its markers in the diagram's project,
 * shown only when it has at least one marker.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.model.reflection.GoToInfo;

public class DCHGoToTypeAction extends DMenuAction {

	private final Set<GoToInfo> markers;

	public DCHGoToTypeAction(DDiagram diagram, Set<GoToInfo> markers) {
		super(diagram, DMenuActionMessages.goToTypeTitle);
		this.markers = markers;
	}

	@Override
	public boolean isVisible() {
		if (markers == null || markers.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void run() {
		for (GoToInfo marker : markers) {
			marker.open(getDiagram().getProject(), true);
		}
	}

}
