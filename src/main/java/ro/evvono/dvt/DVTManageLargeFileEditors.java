package ro.evvono.dvt;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditorAssociationOverride;
import ro.evvono.dvt.ui.editor.LargeFileEditor;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Enum singleton; it becomes active only after init registers it with the workbench and the
 * preference node.
 */
public enum DVTManageLargeFileEditors implements IWorkbenchListener {
	INSTANCE;
	
	/** Listener for the prference changes regarding the maximum file size */
	
	private IEclipsePreferences.IPreferenceChangeListener fileSizePreferenceChangeListener;
	
	/**
	 * This must run once the workbench exists. dispose removes both registrations.
	 */
	public void init(){
		PlatformUI.getWorkbench().addWorkbenchListener(this);
		installMaximumFileSizePreferenceListener();
	}
	
	/**
	 * Installs the listener used to monitor changes in the DVT preferences for maximum size
	 * of files that can be opened using the default Text editor. Files shown in a
	 * {@link LargeFileEditor} that are no longer large are reopened in their regular editor. 
	 */
	
	private void installMaximumFileSizePreferenceListener() {
		
		try{
			fileSizePreferenceChangeListener = new IEclipsePreferences.IPreferenceChangeListener(){

				@Override
				public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
					
					try{
						
						//if the change is not for the max file size return immediately (or property not there)
						if (!"editor.maxiumSizeOfFile".equals(event.getKey()))
							return;
						
						IWorkbench workbench = PlatformUI.getWorkbench();
						if (workbench == null)
							return;
						
						IWorkbenchPage activePage = workbench.getActiveWorkbenchWindow().getActivePage();
						if (activePage == null)
							return;
						
						// Only visible editors are checked; hidden tabs still showing a
						// LargeFileEditor stay as they are after the limit changes.
						List<IEditorPart> visibleEditors = Utils.computeVisibleEditors();
						
						for (IEditorPart editor : visibleEditors) {
							IEditorInput editorInput = editor.getEditorInput();
							
							if (editorInput == null)
								continue;
							
							//let's see if the editor is associated to a file
							IFile file = editorInput.getAdapter(IFile.class);
							// Only LargeFileEditors are switched here. Regular editors for files
							// that become large under a lower limit are converted in preShutdown
							// instead.
							if ((file != null) && (editor instanceof LargeFileEditor)) {
								
								// A file still over the new limit keeps its LargeFileEditor.
								if (DVTFileUtils.isLargeFile(file.getLocationURI()))
									continue;
								
								//close the editor, reopen with the new one
								activePage.closeEditor(editor, false);
								
								// The casts expect the input to be a FileEditorInput, not merely
								// an input that adapts to IFile.
								IEditorDescriptor editorDescriptor = IDE
										.getEditorDescriptor(((FileEditorInput)editorInput).getFile().getName());

								//open the file in its associated editor
								activePage.openEditor(
										editorInput, 
										DVTEditorAssociationOverride.getEditorDescriptor(
												((FileEditorInput)editorInput).getFile(), 
												editorDescriptor).getId());	
							}
						}
						
					}catch(PartInitException e){
						DVTLogger.INSTANCE.logError(e);
					}
					
				}
				
			};
			
			// The listener is attached to the plug-in preference node and is detached from that
			// same node in dispose.
			DVTPlugin.getDefault().getPreferences().addPreferenceChangeListener(fileSizePreferenceChangeListener);
			
		}catch(Throwable e){
			DVTLogger.INSTANCE.logError(e);
		}

		
	}
	
	/**
	 * Override all the editors opened for files that are larger than the 
	 * maximum threshold. The pair file/ editor will be shut down, then
	 * a {@link LargeFileEditor} will be opened for this file regardless 
	 * of the size. 
	 */

	public boolean preShutdown(IWorkbench workbench, boolean forced) {
		
		// A PartInitException ends the loop at the first editor that fails to open; the remaining
		// editors are left unchanged and shutdown proceeds.
		try{
			
			IWorkbenchPage activePage = workbench.getActiveWorkbenchWindow().getActivePage();
			// With no active page there are no editors to convert, so shutdown proceeds.
			if (activePage == null)
				return true;
			
			// Large files are reopened with activation off, so the closing workbench does not
			// switch the focus between editors.
			for (IEditorReference editorReference : activePage.getEditorReferences()) {

				IEditorInput editorInput = editorReference.getEditorInput();
				if (editorInput == null)
					continue;

				// let's see if the editor is associated to a file
				IFile file = editorInput.getAdapter(IFile.class);

				// to make a large file editor we should meet the following
				// criteria:
				// - editor is associated to a file
				// - file is not already opened in a large file editor
				// - file is large

				if (file != null
						&& !"ro.evvono.dvt.ui.editor.LargeFileEditor"
								.equals(editorReference.getId())
						&& DVTFileUtils.isLargeFile(file.getLocationURI())) {

					// close the editor, reopen with the new one
					activePage.closeEditor(editorReference.getEditor(false),
							false);

					// open the file in the large file editor
					activePage.openEditor(editorInput,
							"ro.evvono.dvt.ui.editor.LargeFileEditor", false);

				}
			}
		}catch(PartInitException e){
			DVTLogger.INSTANCE.logError(e);
		}
			
		return true;
	}

	public void postShutdown(IWorkbench workbench) {
		/** do nothing */
	}
	
	/**
	 * Release the resources held by this manage
	 * e.g.: listeners for preference change event
	 */
	
	public void dispose() {
		
		// Nothing is removed when the workbench is already gone.
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null)
			return;
		workbench.removeWorkbenchListener(this);
		
		DVTPlugin.getDefault().getPreferences().removePreferenceChangeListener(fileSizePreferenceChangeListener);
	}

}
