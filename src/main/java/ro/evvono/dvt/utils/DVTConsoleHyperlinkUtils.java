/*
 * Resolves console hyperlinks to editor locations, pushing all editor and dialog work onto the
 * Eclipse display thread. A file path is first resolved against an optional working directory. If
 * nothing exists there, the file is matched by its project-relative path, then by base name inside
 * the active page's working sets, and finally by walking the whole project. Several matches prompt
 * a single-choice dialog, one match opens directly, and none shows an error. When the file does
 * exist on disk, it is opened and the breadcrumb is updated through the inherited common logic.
 */
package ro.evvono.dvt.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;

public class DVTConsoleHyperlinkUtils extends DVTConsoleHyperlinkUtilsCommon {
	
	private DVTConsoleHyperlinkUtils() {}
	
	/**
	 * Holder idiom: the JVM creates INSTANCE lazily and only once, the first time getInstance
	 * touches this nested class.
	 */
	private static class InstanceHolder {
		private static final DVTConsoleHyperlinkUtils INSTANCE = new DVTConsoleHyperlinkUtils();
	}
	
	public static DVTConsoleHyperlinkUtils getInstance() {
		return InstanceHolder.INSTANCE;
	}

	@Override
	public void open(Runnable openHyperlink) {
		// asyncExec queues the runnable on the display thread and returns at once, so the caller
		// never waits for navigation to finish.
		PlatformUI.getWorkbench().getDisplay().asyncExec(openHyperlink);
	}

	@Override
	public void openFileHyperlink(IProject project, String filePath, int line) {
		openFileHyperlink(project, filePath, line, "", "");
	}

	public void openFileHyperlink(IProject project, String filePath, int line, String reportObject, String uvmTestTop) {
		openFileHyperlink(project, filePath, line, reportObject, uvmTestTop, null, false);
	}
	
	public void openFileHyperlink(IProject project, String filePath, int line, IPath workingDir, boolean considerWorkingSets) {
		openFileHyperlink(project, filePath, line, "", "", workingDir, considerWorkingSets);
	}

	/**
	 * Every public overload funnels here, passing empty report strings when it has none, which
	 * makes updateBreadcrumb return immediately. Any exception is logged rather than rethrown.
	 */
	private void openFileHyperlink(IProject project, String filePath, int line, String reportObject, String uvmTestTop, IPath workingDir, boolean considerWorkingSets) {

		try {
			File f;
			// With workingDir /run, the relative path src/a.sv becomes /run/src/a.sv. Absolute
			// paths, or a null workingDir, use filePath exactly as given.
			if (workingDir != null && !new Path(filePath).isAbsolute()) {
				f = new File(workingDir.toFile(), filePath);
			} else {
				f = new File(filePath);
			}

			if (!f.exists()) {
				
				// find if there is a resource with the specified file path inside current project
				IFile candidate = DVTFileUtils.getInstance().findProjectFile(project, filePath);
				if (candidate != null) {
					// syncExec blocks until the editor has been opened on the UI thread, so
					// returning here means the search is finished.
					PlatformUI.getWorkbench().getDisplay().syncExec(() -> DVTFileUtils.getInstance().openEditor(candidate, line, null));
					return;
				}
				
				// try to find if there is a file with that name inside the project
				final String baseName = f.getName();
				final List<IResource> candidates = new ArrayList<IResource>();

				boolean continueFiltering = true;
				
				IWorkingSet[] workingSets = getWorkingSets();

				// Working sets are searched only when the caller asks for it and the active page
				// has at least one working set.
				if (considerWorkingSets && (workingSets != null) && (workingSets.length > 0)) {
					List<IAdaptable> elems = new ArrayList<IAdaptable>(); 
					for (IWorkingSet iWorkingSet : workingSets) {
						elems.addAll(Arrays.asList(iWorkingSet.getElements()));							
					}

					for (IAdaptable iAdaptable : elems) {
						final IFile resIFile = iAdaptable.getAdapter(IFile.class);
						if (resIFile == null) {
							IFolder refFolder = iAdaptable.getAdapter(IFolder.class);
							File folderFile = null;
							if (refFolder != null) {
								// Folders and projects are scanned on the file system, and each
								// same-named file is mapped back to a workspace IFile. A file
								// outside the workspace maps to null and is dropped.
								folderFile = new File(refFolder.getLocation().toOSString());
							} else {
								IProject reproject = iAdaptable.getAdapter(IProject.class);
								if (reproject != null) {
									folderFile = new File(reproject.getLocation().toOSString());
								}
							}
							
							if (folderFile == null) {
								// we're not able to do anything now
								continue;
							}
							// find recursively all files inside folder that have the same name
							List<File> allFiles = getAllFilesRecursively(folderFile);
							for (File file : allFiles) {
								if (file.getName().equals(baseName)) {
									final IWorkspace workspace = ResourcesPlugin.getWorkspace();
									IPath location= Path.fromOSString(file.getAbsolutePath());
									IFile iFile= workspace.getRoot().getFileForLocation(location);
									if (iFile != null) {
										candidates.add(iFile);
									}
								}								
							}
							
						} else {
							// Files listed directly in a working set are matched by name suffix,
							// so baseName top.sv also accepts a file named my_top.sv.
							if (resIFile.getName().endsWith(baseName))
								candidates.add(resIFile);
						}
					}					
					// Any working-set hit skips the full project walk below.
					if (!candidates.isEmpty()) continueFiltering = false;
				}

				if (continueFiltering) {
					// go through all the files of the project and check if its name matches
					project.accept(new IResourceVisitor() {
						@Override
						public boolean visit(final IResource resource) throws CoreException {
							if (resource.getName().equals(baseName))
								candidates.add(resource);
							return true;
						}
					});
				}


				// This runs synchronously, after candidates has been fully built, and the method
				// does not return until the dialog or editor is done.
				PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
					// if there are multiple matches then ask the user to settle it
					if (candidates.size() > 1) {
						ElementListSelectionDialog dialog = new FileLinkListSelectionDialog(
								Utils.getActiveShell(),
								new WorkbenchLabelProvider() {

									@Override
									protected String decorateText(String input, Object element) {
										if (element instanceof IResource) {
											return ((IResource) element).getFullPath().toOSString();
										}
										return super.decorateText(input, element);
									}
								}
						);
						dialog.setElements(candidates.toArray());
						dialog.setMultipleSelection(false);
						dialog.setTitle("Select File To Open");
						dialog.setMessage("Which '" + baseName + "' do you want to open?");
						dialog.setHelpAvailable(false);

						if (dialog.open() != Window.OK) {
							return;
						}

						DVTFileUtils.getInstance().openEditor((IFile) dialog.getFirstResult(), line, null);
					} else if (candidates.size() == 1) {
						// A single match opens only if its project is accessible. Otherwise
						// nothing happens and no message is shown.
						if (candidates.get(0).getProject().isAccessible()) {
							DVTFileUtils.getInstance().openEditor((IFile) candidates.get(0), line, null);
						}
					} else {
						new MessageDialog(Utils.getActiveShell(), "Could not find file", MessageDialog.getDefaultImage(),
								"Could not find '" + f.getName() + "'. There is no file with this name inside the current project!", MessageDialog.ERROR,
								new String[] { IDialogConstants.OK_LABEL }, 0).open();
					}
				});
			} else {
				// For an existing file, a workspace IFile is preferred. Files outside the
				// workspace ending in .vcd or .dst open with the wave editor id, and all others
				// open as external files.
				IFile iFile = DVTFileUtils.getInstance().findProjectFile(project, f.getAbsolutePath());
				PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
					if (iFile != null) {
						DVTFileUtils.getInstance().openEditor(iFile, line, null);
					} else if (f.getName() != null && (f.getName().endsWith(".vcd") || f.getName().endsWith(".dst"))) {
						DVTFileUtils.getInstance().openEditor(f, line ,"ro.evvono.dvt.diagrams.wave");
					} else {
						DVTFileUtils.getInstance().openEditor(f, line);
					}
				});

				// This runs only after syncExec has returned, so the editor opened above is
				// already active.
				updateBreadcrumb(reportObject, uvmTestTop, f.getAbsolutePath(), project);
			}

		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	protected void updateDesignBreadcrumb(ElementPath elementPath) {
		// Defers the base class's active-editor lookup and breadcrumb update onto the display
		// thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> super.updateDesignBreadcrumb(elementPath));
	}
	
	/**
	 * Returns null at the first missing workbench, window or page, which the caller treats the
	 * same as having no working sets.
	 */
	private IWorkingSet[] getWorkingSets() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) return null;
		IWorkbenchWindow window= workbench.getActiveWorkbenchWindow();
		if (window == null) return null;
		IWorkbenchPage page= window.getActivePage();
		if (page == null) return null;
		return page.getWorkingSets();
	}

	/**
	 * Depth-first collection of regular files. A non-directory argument returns a list holding
	 * only itself.
	 */
	private List<File> getAllFilesRecursively(File directory) {
		List<File> result = new ArrayList<File>();
		if (directory == null) return result;
		if (directory.isDirectory()) {
			for (File file : directory.listFiles()) {
				if (file != null)
					result.addAll(getAllFilesRecursively(file));
			}
		} else {
			result.add(directory);
		}
		return result;
	}

	@Override
	public void popNoComponentFoundDialog(final String hierarchyPath) {
		// asyncExec lets background callers report the missing component without blocking on the
		// modal dialog.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			final MessageDialog messageDialog = new MessageDialog(Utils.getActiveShell(), "Could not find component", MessageDialog.getDefaultImage(),
					String.format(NO_COMPONENT_FOUND_MESSAGE_FORMAT , hierarchyPath), MessageDialog.ERROR,
					new String[] { IDialogConstants.OK_LABEL }, 0);
			messageDialog.open();
		});
	}
}
