/*
 * Toggles keyboard focus between the active editor and one of its breadcrumb bars when a
 * breadcrumb-context command runs. The command id picks the viewer class through a static map. The
 * active editor must be an IDVTBreadcrumbHost that already holds that viewer. Each call flips
 * focus: into the breadcrumb if it lacks focus, or back to the editor if it has it.
 */
package ro.evvono.dvt.ui.actions.breadcrumb;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;

/**
 * 
 * Handler to enter or exit breadcrumb context
 *
 */
public class BreadcrumbNavigationHandler extends AbstractHandler {

	private static final String DH_BREADCRUMB_ID = "ro.evvono.dvt.actions.breadcrumb.SwitchDHBreadcrumbContext";
	private static final String SCOPE_BREADCRUMB_ID = "ro.evvono.dvt.actions.breadcrumb.SwitchScopeBreadcrumbContext";
	private static final String VH_BREADCRUMB_ID = "ro.evvono.dvt.actions.breadcrumb.SwitchVHBreadcrumbContext";

	/**
	 * Three command ids map to viewer classes; the filesystem breadcrumb has no entry, so execute
	 * does nothing for it.
	 */
	private static Map<String, Class<? extends AbstractBreadcrumbViewer>> breadcrumbs = new HashMap<String, Class<? extends AbstractBreadcrumbViewer>>();

	static {
		breadcrumbs.put(DH_BREADCRUMB_ID, DHBreadcrumbViewer.class);
		breadcrumbs.put(SCOPE_BREADCRUMB_ID, ScopeBreadcrumbViewer.class);
		breadcrumbs.put(VH_BREADCRUMB_ID, VHBreadcrumbViewer.class);
	}

	@Override
	public Object execute(ExecutionEvent e) throws ExecutionException {
		Command command = e.getCommand();
		if (command == null) {
			return null;
		}
		String id = command.getId();
		// Ids outside the map end the call here, so the map lookup below always finds a viewer
		// class.
		if (id == null || !breadcrumbs.containsKey(id)) {
			return null;
		}
		IEditorPart activeEditor = HandlerUtil.getActiveEditor(e);
		if (!(activeEditor instanceof IDVTBreadcrumbHost)) {
			return null;
		}
		AbstractBreadcrumbViewer viewer = ((IDVTBreadcrumbHost) activeEditor).getBreadcrumbViewer(breadcrumbs.get(e.getCommand().getId()));
		if (viewer == null) {
			return null;
		}
		// Any item selected in the breadcrumb is cleared before focus moves, in both directions.
		viewer.deselectItem();
		if (viewer.hasFocus()) {
			viewer.loseFocus();
			activeEditor.setFocus();
		} else {
			viewer.setFocus();
		}
		return null;
	}
}
