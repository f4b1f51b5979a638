/*
 * Pins the current diagram editor, then asks the menu command delegate for the wrapped element to
 * show its diagram in the lazy design hierarchy view.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.ui.actions.IMenuCommandDelegate;
import ro.evvono.dvt.ui.actions.MenuCommandDelegatesManager;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Pins the current diagram editor and shows the design diagram of the wrapped element.
 */
public class DCHShowDesignDiagramAction extends DCHShowDesignDiagramActionCommon {
	
	public DCHShowDesignDiagramAction(DDiagram diagram, IDVTElementWrapper wrapper) {
		super(diagram, wrapper);
	}

	@Override
	public void run() {
		IDVTBreadcrumbHost editor = getEditor();
		if(editor instanceof DDiagramEditor) {
			((DDiagramEditor)editor).setPinned(true);
		}
		
		// If no delegate is found for the wrapper, nothing is shown, but the editor stays pinned.
		IMenuCommandDelegate cmd = MenuCommandDelegatesManager.getCommandDelegate(wrapper);
		if(cmd != null) {
			cmd.showDiagram(wrapper, "ro.evvono.dvt.ui.views.LazyDesignHierarchyView"); //$NON-NLS-1$
		}
	}
}
