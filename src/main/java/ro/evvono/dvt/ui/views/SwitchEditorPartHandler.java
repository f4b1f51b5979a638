package ro.evvono.dvt.ui.views;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.Utils;

/**
 * Handler used for allowing quick switch of opened editor parts inside an editor area.
 */
public class SwitchEditorPartHandler extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editorPart = getNextEditorPart();
		if (editorPart == null) {
			return null;
		}
		editorPart.setFocus();
		return null;
	}

	/**
	 * Return the visible editor part after the active one. In case the active
	 * editor part is the only visible one, it will return it. In case the
	 * active editor part is the last one, it will return the first.
	 */
	private IEditorPart getNextEditorPart() {
		IWorkbenchPart activePart = DVTUiUtils.getActivePart();
		if (activePart == null) {
			return null;
		}

		List<IEditorPart> visibleParts = Utils.computeVisibleEditors();

		// An active part that is not a visible editor, such as a view, is not found here, so no
		// editor gets focus.
		int indexOfActiveEditor = visibleParts.indexOf(activePart);
		if (indexOfActiveEditor == -1) {
			return null;
		}

		// The index wraps around. With three visible editors and the last one (index 2) active,
		// focus goes to index 0; a single editor returns itself.
		return (indexOfActiveEditor + 1 == visibleParts.size()) ? visibleParts.get(0)
				: visibleParts.get(indexOfActiveEditor + 1);
	}

}
