/*
 * Menu action that opens the source location held in a GoToInfo within the diagram's project.
 * makeText builds the labels that tell apart several such actions inside one cascade.
 */
package ro.evvono.dvt.diagrams.fsm.editor.actions.menu;

import java.io.File;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.model.reflection.GoToInfo;

public class DFSMGoToSourceMenuAction extends DMenuAction {
	GoToInfo marker;
	
	protected DFSMGoToSourceMenuAction(DDiagram diagram, GoToInfo marker, String text) {
		super(diagram, text);
		this.marker = marker;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public void run() {
		IProject project = getDiagram().getProject();
		
		// The true argument asks open to activate the editor that shows the location.
		marker.open(project, true);
	}
	
	protected static String makeText(GoToInfo marker) {
		if (marker == null)
			return "";
		
		StringBuilder result = new StringBuilder();
		
		result
			.append("Line ")
			.append(marker.line);
		
		if (marker.filePath == null)
			return result.toString();
		
		File markerFile = new File(marker.filePath);
		result
			.append(" in '")
			.append(markerFile.getName())
			.append("'");
		
		return result.toString();
	}
}
