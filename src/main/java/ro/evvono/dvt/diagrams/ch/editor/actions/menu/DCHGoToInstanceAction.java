/*
 * Menu action that opens the location held by each of its markers in the diagram's project, shown
 * only when it has at least one marker.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.model.reflection.GoToInfo;

public class DCHGoToInstanceAction extends DMenuAction {

	private final Set<GoToInfo> markers;

	public DCHGoToInstanceAction(DDiagram dDiagram, Set<GoToInfo> markers, boolean isInstance) {
		// The create-call title is used only for a VLOG diagram when the target is not an
		// instance; every other case gets the go-to-instance title.
		super(dDiagram, ((ICHDiagram) dDiagram).getLanguageKind() == LanguageKind.VLOG && !isInstance
				? DMenuActionMessages.goToCreateCallTitle : DMenuActionMessages.goToInstanceTitle);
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
		// Each marker is opened in turn, so several locations can open from one click.
		for (GoToInfo marker : markers) {
			marker.open(getDiagram().getProject(), true);
		}
	}

}
