/*
 * Creates a content filters XML file in the .dvt folder of a chosen project by copying a template
 * resource bundled next to this class, then opens it in an editor. init stores the selection.
 * performFinish gets a project from that selection or, failing that, from a project-selection
 * dialog. If the file is missing, it creates it and tells all views of the change. If the file
 * exists, it shows an error dialog and opens the existing file instead, so nothing is ever
 * overwritten.
 */
package ro.evvono.dvt.wizards.guifilters;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.ViewsUtils;

public class NewGUIFiltersXML extends Wizard implements INewWizard {
	/**
	 * Names both the template resource, looked up relative to this class, and the file created
	 * under the project's .dvt folder.
	 */
	private static final String GUI_FILTERS_XML="content_filters.xml";
	
	private static final String DIALOG_TITLE="Content Filters XML File already exists";
	/**
	 * MessageFormat pattern where {0} is the project name and {1} is the file's OS location; the
	 * doubled quotes print literal single quotes around the name.
	 */
	private static final String DIALOG_MESSAGE="Will not overwrite Content Filters XML File for project ''{0}'':\n\n{1}";

	public static final String ID = "ro.evvono.dvt.wizards.guifilters.NewGUIFiltersXMLLaunch";

	/**
	 * Selection passed to init; it is null when the launcher has no last selected resource.
	 */
	private IStructuredSelection fSelection;

	public NewGUIFiltersXML() {
	}
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setNeedsProgressMonitor(true);
		fSelection = selection;
	}
	
	@Override
	public boolean performFinish() {
		IProject project=null;

		// The project is derived from the first selected element only; no selection or any other
		// element type leaves it null and falls back to asking the user.
		Object selection = fSelection == null ? null : fSelection.getFirstElement();
		if (selection instanceof IProject) {
			project = (IProject) selection;
		} else if (selection instanceof IFolder) {
			project = ((IFolder) selection).getProject();
		} else if (selection instanceof IFile) {
			project = ((IFile) selection).getProject();
		}

		if (project==null) {
			// Reached only when the selection gave no project. The dialog offers projects with the
			// listed natures and preselects the last selected project, which may be null.
			project = Utils.selectProject(
					new String[]{"ro.evvono.vhdldt.VhdlNature",
								"ro.evvono.vlogdt.VlogNature",
								"ro.evvono.edt.enature",
								"ro.evvono.slndt.slnnature",
								"ro.evvono.msdldt.msdlnature",
								"ro.evvono.pssdt.pssnature",
								"ro.evvono.dvt.dvtnature"},
						"For which project do you want to create a " + GUI_FILTERS_XML + "?",
						null,
						DVTPlugin.getSelectionManager().getLastSelectedProject()==null?
								null:DVTPlugin.getSelectionManager().getLastSelectedProject());
		}
		
		// A cancelled dialog yields null, and returning false keeps the wizard open.
		if (project==null) {
			return false;
		}
			
		try {
			IFile filtersFile = project.getFile(".dvt/"+GUI_FILTERS_XML);
			// Refreshes first so that exists() reflects the file system rather than a stale
			// workspace view.
			filtersFile.refreshLocal(IResource.DEPTH_INFINITE, null);
			if (!filtersFile.exists()) {
				// The template stream is read from the class path, and force=false does not force
				// creation over an out-of-sync resource.
				filtersFile.create(NewGUIFiltersXML.class.getResource(GUI_FILTERS_XML).openStream(), false, null);
				
				IDE.openEditor(Utils.getActiveWorkbenchWindow().getActivePage(), filtersFile);
				
				// Notifies every view that the project's filters changed so they can pick up the
				// new file.
				DVTViewManager.getInstanceByCurrentWorkbenchWindow().
					notifyViewsWithBuildEvents(BuildEvents.GUI_FILTERS_PROJECT, project, ViewsUtils.ALL_VIEWS);
				
			} else {
				MessageDialog md = new MessageDialog(	Utils.getActiveWorkbenchWindow().getShell(),
														DIALOG_TITLE,
														null,
														MessageFormat.format(DIALOG_MESSAGE, project.getName(), filtersFile.getLocation().toOSString()),
														MessageDialog.ERROR,
														new String[]{IDialogConstants.OK_LABEL},
														0);

				// The dialog is modal, so the existing file opens only after the user presses OK.
				md.open();
				IDE.openEditor(Utils.getActiveWorkbenchWindow().getActivePage(), filtersFile);
			}
		} catch (Exception e) {
			// Any failure, including a missing template resource or an editor error, is only
			// logged; finish still returns true and the wizard closes.
			DVTLogger.INSTANCE.logError(e);
		}
		return true;
	}
}
