/*
 * Maps the invoked command's id to a trace operation kind. It then hands the event and that kind
 * to a starter chosen by the type of the active workbench part, and does nothing for parts of any
 * other type.
 */
package ro.evvono.dvt.ui.views.trace.connections.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;

public class TCJobStart extends AbstractHandler {

	@Override
	// the trace operation is dispatched to the diagram editor, the text editors or the views,
	// depending on the active part
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
		Command cmd = event.getCommand();
		if (cmd == null) {
			return null;
		}
		// An unknown id leaves opKind null, and that null is passed on to the chosen starter
		// unchanged.
		String cmdId = cmd.getId();

		TCOperation opKind = null;
		if ("ro.evvono.dvt.ui.trace.connections.actions.drive".equals(cmdId)) {
			opKind = TCOperation.DRIVE;
		} else if ("ro.evvono.dvt.ui.trace.connections.actions.load".equals(cmdId)) {
			opKind = TCOperation.LOAD;
		} else if ("ro.evvono.dvt.ui.trace.connections.actions.drive.and.load".equals(cmdId)) {
			opKind = TCOperation.DRIVE_AND_LOAD;
		}

		// The diagram editor is tested before the general EditorPart branch, so it takes
		// precedence over it.
		if (activePart instanceof DDiagramEditor) {
			return new TCJobDiagramEditorStart().execute(event, opKind);
		} else if (activePart instanceof EditorPart) {
			return new TCJobEditorStart().execute(event, opKind);
		} else if (activePart instanceof ViewPart) {
			return new TCJobViewStart().execute(event, opKind);
		}

		return null;
	}

}
