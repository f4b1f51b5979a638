/*
 * Runs a wizard that creates a linked folder inside a workspace project. init reads a single
 * selected container, or a selected file's parent, and seeds the shared model with a target path
 * and folder name or a location path, plus the project; the first page edits that model.
 * performFinish times a recursive count of the link target's children and may ask the user for
 * paths to exclude, appends those as project filters, marks a virtual parent folder dirty, creates
 * the link, runs the auto-link dirty cleanup in a workspace operation and reveals the folder. init
 * must run before addPages, since init builds the page.
 */
package ro.evvono.dvt.wizards.linkedresources;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.internal.resources.LinkDescription;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.resourcefilters.NewProjectResourceFiltersWrapper;
import ro.evvono.dvt.resourcefilters.ResourceFilterMessageDialog;
import ro.evvono.dvt.resourcefilters.ResourceFilterUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Wizard allowing the creation of a linked resource.
 */
public class CreateLinkedResourcesWizard extends Wizard implements INewWizard,
		IExecutableExtension {
	public static final String ID = "ro.evvono.dvt.ui.wizards.createlinkedresources"; //$NON-NLS-1$
	private static final String CREATE_LINK_RESOURCE_CALLER_NAME = "Create Linked Resource";
	/**
	 * Model shared with the first page; init fills it from the selection and performFinish reads
	 * the user's choices back from it.
	 */
	private CreateLinkedResourcesModel fModel = new CreateLinkedResourcesModel();

	private CreateLinkedResourcesFirstPage fFirstPage;
	private IWorkbench fWorkbench;
	/**
	 * Container taken from the selection, or null when the selection is empty, has more than one
	 * element or holds neither a container nor a file.
	 */
	private IResource fSelectedResource;

	@Override
	public void addPages() {
		this.setWindowTitle("Create New Linked Resource");
		// fFirstPage is only built in init, so a null page is added if init has not run first.
		this.addPage(this.fFirstPage);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		fWorkbench = workbench;
		// A null selection, as the handler passes, falls back to the active window's current
		// selection when that one is structured.
		if (selection == null) {
			ISelection newSelection = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getSelectionService()
					.getSelection();
			if (newSelection instanceof IStructuredSelection) {
				selection = (IStructuredSelection) newSelection;
			}
		}

		fSelectedResource = getSelectedTarget(selection);

		if (fSelectedResource != null) {
			IPath targetIPath = fSelectedResource.getFullPath();
			// A virtual folder whose first project-relative segment is the auto-link root takes
			// the resolved auto-link location as target, and a free top-level folder name derived
			// from its own name.
			if (fSelectedResource.isVirtual()
					&& fSelectedResource.getProjectRelativePath().segment(0)
							.equals("DVT Auto-Linked")) {
				fModel.setTargetPath(DVTFileUtils.getInstance()
						.resolveAutoLinkPath(fSelectedResource).toOSString());
				fModel.setDirectoryName(getAutoRootDirectoryName());
			} else if (fSelectedResource.isAccessible()
					&& !fSelectedResource.isLinked()
					&& !fSelectedResource.isVirtual()) {
				// An accessible container that is neither linked nor virtual preloads its full
				// workspace path, as an absolute file path, as the location.
				fModel.setLocationPath(targetIPath.toFile().getAbsolutePath());
			} else {
				// no target path selected
				fModel.setLocationPath("");
			}
			// The project is stored only when accessible, so a closed project leaves the model
			// without one.
			if (fSelectedResource.getProject().isAccessible()) {
				fModel.setIProject(fSelectedResource.getProject());
			} else
				fModel.setIProject(null);
		}

		fFirstPage = new CreateLinkedResourcesFirstPage(
				"Create Linked Resources", fModel);

		setNeedsProgressMonitor(true);
	}

	/**
	 * Picks a top-level project folder name from the selected resource's last segment, appending
	 * 1, 2 and so on until no accessible folder has that name. Example: selecting src when src and
	 * src1 exist gives src2. If suffixes 1 to 1000 are all taken it returns the name with 1
	 * appended. Requires fSelectedResource to be set.
	 */
	public String getAutoRootDirectoryName() {
		String folderName = fSelectedResource.getProjectRelativePath()
				.lastSegment();

		if (!fSelectedResource.getProject().getFolder(folderName)
				.isAccessible()) {
			return folderName;
		}

		for (int i = 1; i < 1001; i++) {
			String newFolderName = folderName + i;
			if (!fSelectedResource.getProject().getFolder(newFolderName)
					.isAccessible()) {
				return newFolderName;
			}
		}

		return folderName + "1";
	}

	/**
	 * Extension configuration data is ignored.
	 */
	@Override
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		// empty
	}

	@Override
	public boolean performFinish() {
		try {
			// Runs first so that any paths the user excludes in a dialog are stored in the model
			// before the filtered paths are read below.
			checkLinksToDirectory();
			Set<String> filteredPaths = fModel.getFilteredPaths();
			// With no filtered-path set in the model, no link is made and the wizard stays open.
			if (filteredPaths == null)
				return false;
			String targetPath = fModel.getLocationPath();

			if (!filteredPaths.isEmpty()) {
				Set<String> newFilteredPaths = new HashSet<String>();
				for (String path : filteredPaths) {
					// Each entry is prefixed with the location path and the platform separator, so
					// lib and ext become lib/ext on Unix, before all are appended as filters to
					// the project.
					newFilteredPaths.add(targetPath + File.separator + path);
				}
				ResourceFilterUtils.appendDvtFilters(fModel.getIProject(),
						newFilteredPaths, true);
			}

			// mark the parent auto-linked folder dirty before creating the new
			// resource
			if (fSelectedResource != null && fSelectedResource.isVirtual()
					&& (fSelectedResource instanceof IFolder)) {
				IProject project = fSelectedResource.getProject();
				DVTAutoLinkManager.getInstance().dirtyAutoLink(project,
						(IFolder) fSelectedResource);
			}

			// The link is made at the location path within the model's project and points to the
			// links-to path; ALLOW_MISSING_LOCAL lets creation succeed even if that target is
			// absent on disk.
			IFolder linkedFolder = fModel.getIProject().getFolder(
					new org.eclipse.core.runtime.Path(targetPath));
			Path linkTarget = new org.eclipse.core.runtime.Path(
					fModel.getLinksToPath());
			linkedFolder.createLink(URIUtil.toURI(linkTarget),
					IResource.ALLOW_MISSING_LOCAL, new NullProgressMonitor());
			final IWorkspace workspace = ResourcesPlugin.getWorkspace();
			// The scheduling rule covers only modifying the new folder, and AVOID_UPDATE defers
			// resource change notifications until the runnable ends.
			ISchedulingRule rule = workspace.getRuleFactory().createRule(
					linkedFolder);
			workspace.run(new IWorkspaceRunnable() {

				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					final IProject project = fModel.getIProject();
					DVTAutoLinkManager.IAutoLinkOperation op = new DVTAutoLinkManager.IAutoLinkOperation() {
						@Override
						public void run(Map<IPath, LinkDescription> cachedLinksMap)
								throws CoreException {
							// Clears dirty state under the auto-link root, including the mark set
							// above for a virtual parent, using the manager's cached link map.
							DVTAutoLinkManager.getInstance().removeDirtyAutoLink(
									project, "DVT Auto-Linked",
									cachedLinksMap);
						}
					};

					DVTAutoLinkManager.getInstance().modifyWorkspaceOperation(
							project, CREATE_LINK_RESOURCE_CALLER_NAME, op, false);

				}

			}, rule, IWorkspace.AVOID_UPDATE, new NullProgressMonitor());

			BasicNewResourceWizard.selectAndReveal(linkedFolder, fWorkbench
					.getActiveWorkbenchWindow());
		} catch (CoreException e) {
			// A CoreException from filtering, link creation or the workspace run is logged and
			// keeps the wizard open by returning false.
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
		return true;
	}

	private IResource getSelectedTarget(IStructuredSelection selection) {
		if (selection == null)
			return null;
		// Only a single-element selection counts; a file yields its parent container.
		if (selection.toArray().length == 0 || selection.toArray().length > 1)
			return null;
		Object firstElement = selection.getFirstElement();
		if (firstElement instanceof IContainer)
			return (IContainer) firstElement;
		if (firstElement instanceof IFile)
			return ((IFile) firstElement).getParent();
		return null;

	}

	/**
	 * Counts the link target's children, after expanding environment variables, with a cap of
	 * 50000. If counting took 10 seconds or more, the slow-filesystem dialog reports 10000 divided
	 * by the count as the average, e.g. 2000 files gives 5 ms; otherwise a count reaching 50000
	 * opens the size dialog. The chosen dialog's excluded paths replace the model's filtered
	 * paths, and when neither case applies the model is left unchanged.
	 */
	private void checkLinksToDirectory() {
		File dir = new File(
				ResourceFilterUtils.expandDvtEnvVars(fModel.getLinksToPath()));

		long startTimeMillis = System.currentTimeMillis();
		/*
		 * count the children of the directory (up to 50000) and measure how long
		 * the count takes; if it takes 10 seconds or more the directory is
		 * considered to be on a slow filesystem
		 */
		int nrOfFiles = ResourceFilterUtils.countChildrenRecursively(dir, 50000,
				10000, true);
		if (System.currentTimeMillis() - startTimeMillis >= 10000) {
			DecimalFormat formatter = new DecimalFormat("#.##");
			ResourceFilterMessageDialog messageDialog = new ResourceFilterMessageDialog(
					"The project directory seems to be located on a slow filesystem (file access average: "
							+ formatter.format((float) 10000 / (float) nrOfFiles)
							+ " ms) and this may slow down the platform.",
					dir.getAbsolutePath(), null, true, true);
			NewProjectResourceFiltersWrapper resourceFilterWrapper = messageDialog
					.openCustom();
			fModel.setFilteredPaths(resourceFilterWrapper.getExcludedPaths());
		} else if (nrOfFiles >= 50000) {
			ResourceFilterMessageDialog messageDialog = new ResourceFilterMessageDialog(
					"The project directory contains more than 50000 children and this may slow down the platform.",
					dir.getAbsolutePath(), null, true, true);
			NewProjectResourceFiltersWrapper resourceFilterWrapper = messageDialog
					.openCustom();
			fModel.setFilteredPaths(resourceFilterWrapper.getExcludedPaths());
		}
	}
}
