/*
 * Command handler that opens the Design Hierarchy quick view for the element at the cursor, but
 * only when the active editor is a DVTEditor; it returns null as the command result in every case.
 */
package ro.evvono.dvt.ui.views.designhierarchy;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.model.reflection.views.DVTQuickViewersUtil;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;

public class DHViewHandler extends AbstractHandler  {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editor = DVTFileUtils.getInstance().getActiveEditor();
		if (editor == null) {
			return null;
		}
		if (!(editor instanceof DVTEditor)) {
			return null;
		}
		DVTQuickViewersUtil.openDesignHierarchyForElementAtCursor();
		return null;
	}

}
