package ro.evvono.dvt.diagrams.uml.editor;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.IDiagramToolbarMenuItemProvider;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.power.format.DVTPFModel;

/**
 * This is the class that contributes a menu item to the diagram toolbar drop down menu
 */
public class PowerDomainsDiagramToolbarMenuItemContributor implements IDiagramToolbarMenuItemProvider {

	@Override
	public void addMenuEntry(final Menu menu, final IStructuredSelection structSel, final IWorkbenchWindow window) {

		// get the selected project
		IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
		// The menu entry is added only when a project is selected, has an rf project, and its PF
		// model reports power domains; otherwise the menu is left unchanged.
		if (project == null) return;

		// get the rf project corresponding to this ide project
		RfMixedLangProject rfProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (rfProject == null) return;

		// get the pf model to see if it holds power domains of interest
		DVTPFModel model = rfProject.getPFModel();
		if (model == null || !model.hasPowerDomains()) return;

		final MenuItem menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setText("Supply Network Diagram");

		// add the listener for the open diagram button
		menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// The project captured when the menu was built is used, not the selection at click
				// time.
				DDesignEditorFactory.getInstance().newPowerDomainsDiagram(project, null).openEditor();
			}
		});
	}

	@Override
	public int compareTo(final IDiagramToolbarMenuItemProvider o) {
		// Providers are ordered by name ignoring case, so the "2.C." prefix sets this entry's
		// place in the menu.
		return getProviderName().compareToIgnoreCase(o.getProviderName());
	}

	@Override
	public String getProviderName() {
		return "2.C. Power Domains Diagram";
	}
}
