/*
 * Builds or cleans the last selected DVT project when its command runs, choosing the builder from
 * the event's build-kind parameter. The build path first saves dirty editors tied to the project
 * and then queues the build on the UI thread; the clean-only path skips saving and cleans straight
 * away. A second entry point saves the project's dirty resources synchronously and then queues an
 * external build with the given arguments.
 */
package ro.evvono.dvt.ui.actions;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISaveableFilter;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.dvt.utils.Utils;

/**
 * Builds or cleans the last selected project.
 */
public class ProjectRebuildHandler extends AbstractHandler {
    
    /**
     * Each constant besides ALL matches one of the string parameter values below; ALL is the
     * fallback when the parameter is absent or unrecognized.
     */
    private enum BuildKind {
        ALL,
        INTERNAL,
        EXTERNAL,
        TESTS_ONLY
    }
    
    
    @Override
    public boolean isEnabled() {
        return true;
    }
    
    @Override
    public boolean isHandled() {
        return true;
    }
    
    public static final String INTERNAL = "internal";   //$NON-NLS-1$
    
    public static final String EXTERNAL = "external";   //$NON-NLS-1$
    
    public static final String TESTS_ONLY = "tests_only";//$NON-NLS-1$
    

    public static final String PARAM_BUILD_KIND = "ro.evvono.dvt.ui.rebuild.kind";                                       //$NON-NLS-1$
    public static final String PARAM_CLEAN_ONLY = "ro.evvono.dvt.ui.rebuild.cleanOnly";                                   //$NON-NLS-1$
    
    /**
     * Builds or cleans the last selected DVT project, depending on the build kind and
     * clean-only parameters of the event.<br>
     * 
     * @param event
     *      The command event carrying the build parameters.
     */
    public static void build(final ExecutionEvent event) {
    	
    	// get the project
		final IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
		// Nothing is built or cleaned, and nothing is reported, when there is no selected project,
		// it is closed or missing, or it lacks the DVT nature.
		if (project == null || project.isAccessible() == false || Utils.hasDvtNature(project) == false) {
			return;
		}
    		    
    	// For example, a parameter of "external" gives EXTERNAL, while null or "foo" matches no
    	// branch and leaves ALL.
    	BuildKind tmpBuildKind = BuildKind.ALL;
    	if (INTERNAL.equals(event.getParameter(PARAM_BUILD_KIND))) {
            tmpBuildKind = BuildKind.INTERNAL;
        } else if (EXTERNAL.equals(event.getParameter(PARAM_BUILD_KIND))) {
            tmpBuildKind = BuildKind.EXTERNAL;
        } else if (TESTS_ONLY.equals(event.getParameter(PARAM_BUILD_KIND))) {
			tmpBuildKind = BuildKind.TESTS_ONLY;
		}
    	// Copied into a final local so the anonymous Runnable below can capture it.
    	final BuildKind buildKind = tmpBuildKind;
    	
    	// Boolean(String) yields true only for "true" in any letter case, so a missing or other
    	// value means a build rather than a clean.
    	final boolean cleanOnly = new Boolean(event.getParameter(PARAM_CLEAN_ONLY));
    	
    	// check dirty files and save them
    	if (cleanOnly == false) {
	    	try {
	    		
	    		final IWorkbenchWindow w = ro.evvono.dvt.ui.Utils.getActiveWorkbenchWindow();
	    		if (w == null) {
	    			return;
	    		}
	    		// Picks a saveable if any part showing it edits a workspace file of this project,
	    		// or is a DVTEditor on a file-store input, whatever project that file belongs to.
	    		ISaveableFilter filter = new ISaveableFilter() {
					@Override
					public boolean select(Saveable saveable, IWorkbenchPart[] containingParts) {
						for (IWorkbenchPart containingPart : containingParts) {
							// check whether the part edits a file of the project or is a DVTEditor
							if(containingPart instanceof IEditorPart) {
								IEditorInput editorInput = ((IEditorPart)containingPart).getEditorInput();
								if(editorInput instanceof FileEditorInput) {
									IFile file = ((FileEditorInput)editorInput).getFile();
									if(file != null) {
										// Handles are compared by identity, not with equals.
										if(file.getProject() == project) {
											return true;
										}
									}
								} else if(editorInput instanceof FileStoreEditorInput) {
									// verify if this is a DVTEditor
									if(containingPart instanceof DVTEditor) {
										return true;
									}
								}
							}
						}
						return false;
					}
				};
				boolean autoSave = DVTPlugin.getDefault().getPreferenceStore().getBoolean("autoSaveBeforeRebuild");
				// The last argument asks for confirmation only when the auto-save preference is
				// off; a false result means the user cancelled, and the build is then abandoned.
				boolean saveAll = PlatformUI.getWorkbench().saveAll(w, w, filter, !autoSave);
				if(!saveAll) {
					return;
				}
				
	    	} catch (Throwable e) {
	    		// A failure while saving is only logged, and control still falls through to queue
	    		// the build.
	    		DVTLogger.INSTANCE.logError(e);
	    	}
	    	// Posted asynchronously so the build starts only after this call returns, on the UI
	    	// thread.
	    	PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					switch (buildKind) {
					case INTERNAL:
						DVTBuildUtils.runInternalBuilder(project);
						break;
					case EXTERNAL:
						DVTBuildUtils.externalBuildWithProgress(project);
						break;
					case TESTS_ONLY:
						DVTBuildUtils.testsInternalBuilder(project);
						break;
					default:
						DVTBuildUtils.fullBuildWithProgress(project);
						break;
					}
				}
			});
	    	return;
    	}
    	
    	// The clean-only path runs synchronously on the calling thread.
    	switch (buildKind) {
		case INTERNAL:
			DVTBuildUtils.cleanInternalBuilder(project);
			break;
		case EXTERNAL:
			DVTBuildUtils.cleanExternalBuilders(project);
			break;
		case TESTS_ONLY:
			DVTBuildUtils.testsInternalBuilder(project);
			break;
		default:
			DVTBuildUtils.cleanAllBuilders(project);
			break;
		}
    }
    
    /**
     * syncExec blocks the caller until saving finishes, so the build queued afterwards sees the
     * saved files; a null or empty dirty array skips saving entirely.
     */
    public static void rebuildExternalWithArgs(final IProject project, final Map<String, String> args) {
    	
    	// check dirty files and save them
    	final IResource[] dirtyResources = Utils.getDirtyResources(project);
    	if (dirtyResources != null && dirtyResources.length>0) {
    		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					try {
						boolean autoSave = DVTPlugin.getDefault().getPreferenceStore().getBoolean("autoSaveBeforeRebuild");
						IDE.saveAllEditors(dirtyResources, !autoSave);
					} catch (Exception e) {
			    		DVTLogger.INSTANCE.logError(e);
			    	}
				}
			});
    	}
    	
    	PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
		    	DVTBuildUtils.externalBuildWithProgress(project, args);
			}
		});
    }

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// All work is done by the static method, so the command and direct callers share one path.
		ProjectRebuildHandler.build(event);
		return null;
	}

}
