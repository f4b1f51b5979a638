/*
 * Menu action that opens the source locations in its GoToInfo markers, within the diagram's
 * project.
 */
package ro.evvono.dvt.diagrams.uml.editor.actions.menu;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.model.reflection.GoToInfo;

public class DUMLGoToSourceMenuAction extends DMenuAction {

	List<GoToInfo> markers;

	protected DUMLGoToSourceMenuAction(DDiagram diagram, List<GoToInfo> markers, String name) {
		super(diagram, name);
		this.markers = markers;
	}

	/**
	 * This action item should be visible only if there are available markers.
	 */
	@Override
	public boolean isVisible() {
		// A null or empty marker list hides the action.
		if ((markers == null) || (markers.isEmpty()))
			return false;
		return true;
	}

	@Override
	public void run() {
		IProject project = getDiagram().getProject();
		// A single marker is opened with true. With more than one marker, each marker is opened
		// with false.
		if (markers.size() != 1)
			for (GoToInfo marker : markers)
				marker.open(project, false);
        else
            markers.get(0).open(project, true);
	}



}
