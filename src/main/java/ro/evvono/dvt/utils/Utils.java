/*
 * Static helpers for the Eclipse workbench: they find editors, documents and projects, check
 * whether a project carries a nature from the registered contributors, filter the active
 * perspective ID, read and write the SWT clipboard, and update an editor's breadcrumb trail. Utils
 * declares no fields of its own, and each method fetches what it needs from the workbench or
 * workspace at call time. Thread use varies by method: the Progress view helper queues its work on
 * the UI thread, the highlight notifier blocks until the UI thread has run it, paste hops to the
 * display thread only when needed, and the other methods run on the caller's thread.
 */
package ro.evvono.dvt.utils;

import java.io.File;
import java.util.HashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.osgi.framework.Constants;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.nature.INatureContributor;
import ro.evvono.dvt.nature.NatureContributors;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.IDVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.preferences.PrefConst;

public class Utils extends BaseUtils {
	/*
	 * Asynchronously creates the Progress view in the active page, without bringing it to front.
	 */
	public static void workaroundProgessViewBug() {
		// asyncExec queues the work and returns at once, so the workbench and window are checked
		// again inside the runnable, when it finally runs on the UI thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbench workbench = PlatformUI.getWorkbench();
				if (workbench == null) {
					return;
				}

				IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
				if (activeWorkbenchWindow == null) {
					return;
				}

				IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
				try {
					// VIEW_CREATE only instantiates the view, without activating or showing it,
					// and a PartInitException is dropped, so a failure leaves no trace.
					activePage.showView("org.eclipse.ui.views.ProgressView", null, IWorkbenchPage.VIEW_CREATE);
				} catch (PartInitException e) {
				}
			}
		});
	}
	
	/**
	 * Notify the DVT editors showing the given document that some positions have changed using the given category.
	 * @param actionCategory
	 */
	public static void notifyHighlightPositionsChange(IDocument document, final String actionCategory) {
		// syncExec blocks the caller until every matching editor has been updated, so this can be
		// called from any thread.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbench workbench = PlatformUI.getWorkbench();
				if (workbench == null) {
					return;
				}
				
				IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
				if (windows == null || windows.length == 0) {
					return;
				}
				
				for (IWorkbenchWindow window : windows) {
					IWorkbenchPage[] pages = window.getPages();
					if (pages == null || pages.length == 0) {
						continue;
					}
					
					for (IWorkbenchPage page : pages) {
						IEditorReference[] editors = page.getEditorReferences();
						if (editors == null || editors.length == 0) {
							continue;
						}
						
						for (IEditorReference editorR : editors) {
							// getEditor(false) does not restore editors that were never opened in
							// this session, so those are skipped rather than instantiated.
							IEditorPart editor = editorR.getEditor(false);
							if (editor != null && editor instanceof IDVTEditor) {
								IDocument currentDocument = ((IDVTEditor) editor).getDocument();
								// Documents are compared by identity, so only editors holding this
								// very IDocument instance are notified, never ones with equal
								// content.
								if (currentDocument == null || currentDocument != document) {
									continue;
								}
								
								((IDVTEditor) editor).updateBackgroundHighlightPositions(actionCategory);
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Obtain the dirty resources, by scanning the dirty editors. The resources will be searched
	 * only for the given project.
	 * @param project
	 */
	public static IResource[] getDirtyResources(IProject project) {
		// Iterate through the dirty editors of all workbench pages
		HashSet<IResource> dirtyres = new HashSet<IResource>();
		// This runs on the caller's thread, and project must be non-null because project.equals is
		// called for each dirty resource.
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int wix = 0; wix < windows.length; wix ++) {
			IWorkbenchPage[] pages = windows[wix].getPages();
			for (int pix = 0; pix < pages.length; pix ++) {
				IEditorPart[] eparts = pages[pix].getDirtyEditors();

				for (int eix = 0; eix < eparts.length; eix ++) {
					// Inputs that cannot adapt to a workspace resource give null and are skipped.
					IResource actFile = eparts[eix].getEditorInput().getAdapter(IResource.class);
					if ((actFile != null) && project.equals(actFile.getProject())) {
						// The set keeps one entry for a file that is dirty in several editors or
						// windows; the returned array's order is therefore unspecified.
						dirtyres.add(actFile);
					}
				}
			}
		}

		return dirtyres.toArray(new IResource[dirtyres.size()]);
	}

	/**
	 * Checks if the given project has the DVT nature. More extra natures can be installed.
	 * @param prj
	 * @return true if the projects has the dvt nature
	 */
	public static boolean hasDvtNature(IProject prj) {
		// The first contributor that reports the nature wins; an empty contributor list, a null
		// project or any exception thrown by a contributor all yield false.
		try {
			if (prj == null) {
				return false;
			}
			for (INatureContributor dc : NatureContributors.getContributors()) {
				if (dc.hasNature(prj)) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	/**
	 * Check if a specific language project is accessible in the workspace.
	 * @param prj
	 */
	public static boolean isAccessibleDVTProject(IProject prj) {
		// isAccessible on a project means it exists and is open, and it is tested before the
		// nature so closed projects never reach the contributors.
		if ((prj != null) && (prj.isAccessible() == true) && (hasDvtNature(prj))) {
			return true;
		}

		return false;
	}

	/**
	 * Any failure, including a null file, a missing file or an unreadable description, is
	 * swallowed and gives null.
	 */
	public static IProjectDescription getProjectDescription(File projectFile) {
		IProjectDescription prjDescr = null;

		try {
			IPath prjFileLoc = new Path(projectFile.getPath());
			prjDescr = ResourcesPlugin.getWorkspace().loadProjectDescription(prjFileLoc);
		} catch (Exception e) {
			prjDescr = null;
		}

		return prjDescr;
	}

	public static File getProjectFileFromDirectory(File dir) {
		// Only a ".project" entry directly inside dir is looked for; nested directories are not
		// searched.
		File prjFile = new File(dir, ".project");
		if (prjFile.exists()) {
			return prjFile;
		}

		return null;
	}

	public static IProject getProject(String name) {
		 try {
			 if (name == null || name.isEmpty()) {
				 return null;
			 }
			 // The workspace root returns a handle even for a project that does not exist, so
			 // callers still need to check existence or accessibility; exceptions such as one for
			 // an invalid name are logged and give null.
			 return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		 } catch (Exception e) {
			 DVTLogger.INSTANCE.logError(e);
			 return null;
		 }
	}

	/**
	 * 
	 * @return the currently active perspectiveId if it is a DVT perspective, null otherwise
	 */
	public static String getDVTActivePerspectiveID() {
		String pid = getActivePerspectiveID();
		if (pid == null) {
			return null;
		}
		// Prefix matching also accepts IDs that carry a suffix after one of these bases, and the
		// full ID is returned unchanged.
		if (    pid.startsWith("ro.evvono.edt.ui.perspectives.EDTPerspective")
			 || pid.startsWith("ro.evvono.vlogdt.ui.perspectives.VlogPerspective")
			 || pid.startsWith("ro.evvono.vhdldt.ui.perspectives.VhdlPerspective")
			 || pid.startsWith("ro.evvono.msdldt.ui.perspectives.MSDLPerspective")
			 || pid.startsWith("ro.evvono.slndt.ui.perspectives.SLNDTPerspective")
			 || pid.startsWith("ro.evvono.pssdt.ui.perspectives.PSSPerspective")
			 || pid.startsWith("ro.evvono.dvt.cdt.ui.perspectives.CPPPerspective")
			 || pid.startsWith("ro.evvono.dvt.ui.perspectives.DVTPerspective")
			 || pid.startsWith("ro.evvono.dvt.ui.perspectives.DVTSlimPerspective")
			 || pid.startsWith("ro.evvono.dvt.debug.ui.perspectives.DebugPerspective")) {
			return pid;
		}
		return null;
	}

	private static String getActivePerspectiveID() {
		IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchWindow[] workbenchWindows = wb.getWorkbenchWindows();

		// With no windows open there is no active page, so the registry's default perspective is
		// reported instead and still goes through the prefix filter.
		if (workbenchWindows.length == 0) {
			IPerspectiveRegistry perspectiveRegistry =  wb.getPerspectiveRegistry();
			if (perspectiveRegistry == null) {
				return null;
			}
			return perspectiveRegistry.getDefaultPerspective();
		} else {
			// A missing window, page or perspective at any step gives null.
			IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
			if (win == null) {
				return null;
			}
			IWorkbenchPage page = win.getActivePage();

			if (page == null) {
				return null;
			}
			IPerspectiveDescriptor perspective = page.getPerspective();

			if (perspective == null) {
				return null;
			}

			return perspective.getId();
		}
	}

	public static IPath getWorkspaceLocation() {
		return ResourcesPlugin.getWorkspace().getRoot().getLocation();
	}

	/**
	 * Get the IDocument from the editor
	 */
	public static IDocument getDocumentFromEditor(ITextEditor editor) {
		if (editor == null) {
			return null;
		}
		// A null editor, provider or input gives null instead of an exception.
		IDocumentProvider dp = editor.getDocumentProvider();
		if (dp == null) {
			return null;
		}
		IEditorInput ei = editor.getEditorInput();
		if (ei == null) {
			return null;
		}
		return dp.getDocument(ei);
	}

	public static IProject getProjectFromEditor(ITextEditor editor) {
		if (editor == null) {
			return null;
		}
		IEditorInput ei = editor.getEditorInput();
		if (ei == null) {
			return null;
		}
		// Only inputs backed by a workspace file adapt to IFile; others give null.
		IFile file = ei.getAdapter(IFile.class);
		if (file == null) {
			return null;
		}
		return file.getProject();
	}

	/** 
	 * Write text to the system clipboard
	 * @param text
	 * @param clipboards a combination of <code>DND.CLIPBOARD</code> and <code>DND.SELECTION_CLIPBOARD</code>
	 */
	public static void copyToClipboard(String text, int clipboards) {
		if (text == null || text.isEmpty()) {
			return;
		}

		// If neither clipboard bit is set the system clipboard is used, so passing 0 behaves like
		// DND.CLIPBOARD.
		if ((clipboards & DND.CLIPBOARD) == 0 && (clipboards & DND.SELECTION_CLIPBOARD) == 0) {
			clipboards = DND.CLIPBOARD;
		}
		Clipboard clipboard = null;
		try {
			// A fresh Clipboard is created per call and disposed in finally even when setContents
			// throws; no switch to the display thread happens here, so SWT requires the caller to
			// already be on it.
			clipboard = new Clipboard(Display.getDefault());
			clipboard.setContents(
				new Object[] { text },
				new Transfer[] { TextTransfer.getInstance() },
				clipboards);
		} finally {
			if (clipboard != null) {
				clipboard.dispose();
			}
		}
	}

	/**
	* Retrieve the system clipboard text
	* @return the clipboard contents, or an empty string if there are no text contents
	*/
	public static String pasteFromClipboard() {
		Display display = Display.getDefault();
		if (display == null) {
			return "";
		}
		
		// The builder collects text from the lambda, which cannot assign a captured local; if
		// reading fails the error is logged and an empty string is returned.
		StringBuilder result = new StringBuilder();
		Runnable r = () -> {
			try {
				Clipboard clipboard = new Clipboard(display);
				TextTransfer textTransfer = TextTransfer.getInstance();
				Object text = clipboard.getContents(textTransfer);
				if (text != null) {
					result.append(text);
				}
				clipboard.dispose();
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		};
		
		// On the display thread the read runs inline; from any other thread syncExec blocks until
		// the UI thread has filled the builder.
		if (display.getThread() == Thread.currentThread()) {
			r.run();
		} else {
			display.syncExec(r);
		}
		
		return result.toString();
	}

	/**
	 * Check if the plugin initialization is done and everything is properly initialized
	 * @return true or false
	 */
	public static boolean isPluginInitializationDone() {
		return DVTPlugin.getDefault().isPluginInitializationDone();
	}

	/**
	 * @return true if the diagrams shows the PD info in the object details and edges naming and tooltips
	 */
	public static boolean isDiagramsShowPDInfo() {
		return PrefConst.getDiagramsShowPDInfo();
	}

	/**
	 * @param theFile
	 * @param elem
	 * @param append
	 * @return the computed BC trail
	 */
	public static BreadcrumbInput computeBreadcrumbInfo(IFile theFile, IRfBreadcrumbElement elem, boolean append) {
		// Null comes back for a null element, an active editor that is not a breadcrumb host or
		// has no DHBreadcrumbViewer, a missing current trail, or a CoreException, which is logged.
		// The active editor is used whether or not it shows theFile.
		if (elem == null) {
			return null;
		}
		
		try {
			IEditorPart editor = DVTFileUtils.getInstance().getActiveEditor();
			if (! (editor instanceof IDVTBreadcrumbHost)) {
				return null;
			}
			
			if (! ((IDVTBreadcrumbHost) editor).hasBreadcrumbViewer(DHBreadcrumbViewer.class)) {
				return null;
			}
			
			// get the current BC
			BreadcrumbInput oldBreadcrumbs = AbstractBreadcrumbUtils.getBreadcrumbInput(
					DHBreadcrumbViewer.class, 
					(IDVTBreadcrumbHost) editor);
			if (oldBreadcrumbs == null) {
				return null;
			}
			
			// The updated trail is the same object as the current one, so appending modifies the
			// editor's live trail in place.
			BreadcrumbInput updatedBreadcrumbs = oldBreadcrumbs;
			if (append) {
				oldBreadcrumbs.append(elem);
			}
			AbstractBreadcrumbUtils breadcrumbUtils = ((IDVTBreadcrumbHost) editor).getBreadcrumbUtils(DHBreadcrumbViewer.class);
			IProject prj = ((IDVTBreadcrumbHost) editor).getProject();
			// force the update of the BC
			if (editor instanceof DVTEditor) {
				// A fresh marker object is stored for DVTEditor hosts, while other hosts get a new
				// BreadcrumbInput under DH_BREADCRUMB_QN; theFile must be non-null, and setting
				// the property throws a CoreException for a resource that does not exist or is not
				// open.
				theFile.setSessionProperty(IDVTConstants.INHIBIT_DPM_UPDATE_QN, new Object());
			} else {
				theFile.setSessionProperty(IDVTConstants.DH_BREADCRUMB_QN, 
					new BreadcrumbInput(prj, updatedBreadcrumbs, breadcrumbUtils.getBreadcrumbSerializer()));
			}
			
			return updatedBreadcrumbs;
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Internal preference access
	 * @return true if the new hyperlink tooltip engine is disabled
	 */
	public static boolean isInternalPreferenceDisableNewHyperlinkTooltipEngine() {
		return PrefConst.internalIsDisableNewHyperlinkTooltipEngine();
	}

	/**
	 * Get the ParserPath
	 */
	public static ParserPath getParserPath(ITextEditor editor) {
		// The editor itself is adapted, not its input, and it must be non-null here.
		IResource theFile = editor.getAdapter(IResource.class);
		if (theFile == null) {
			return null;
		}
		return DVTFileUtils.getInstance().resource2parser(theFile);
	}	

	public static IProject getProject(ITextEditor editor) {
		if (editor == null) {
			return null;
		}
		// Follows the same input-to-IFile-to-project chain as getProjectFromEditor and gives the
		// same result.
		IEditorInput ei = editor.getEditorInput();
		if (ei == null) {
			return null;
		}
		IFile file = ei.getAdapter(IFile.class);
		if (file == null) {
			return null;
		}
		return file.getProject();
	}
	
	public static String getVersion() {
		// Reads the Bundle-Version header from the bundle manifest; a missing header gives null.
		return DVTPlugin.getDefault().getBundle().getHeaders().get(Constants.BUNDLE_VERSION);
	}
	
	/**
	 * @return the physical path of the selected project 
	 */
	public static java.nio.file.Path getActiveProjectPath() {
		// The project comes from the current selection, not from an editor.
		IProject prj = DVTFileUtils.getInstance().getSelectedProject();
		if (prj == null) {
			return null;
		}
		
		try {
			// getLocation gives null when the project has no local file-system location;
			// toOSString then yields a path with the platform's separators.
			IPath projectPath = prj.getLocation();
			if (projectPath == null) {
				return null;
			}
			File file = new File(projectPath.toOSString());
			return file.toPath();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return null;
	}
}
