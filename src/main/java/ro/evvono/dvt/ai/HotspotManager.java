/*
 * Supplies the workbench-specific half of the hotspot tracking by listing the files open in
 * editors. It is used as a single lazily created instance. Its path set feeds
 * HotspotManagerCommon's filtering of recent hotspots to those in open editors.
 */
package ro.evvono.dvt.ai;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.utils.DVTFileUtils;

public class HotspotManager extends HotspotManagerCommon
{
	private static final Object LOCK = new Object();
	private static HotspotManager INSTANCE;
	
	public static HotspotManager getInstance()
	{
		if(INSTANCE == null)
		{
			synchronized(LOCK)
			{
				INSTANCE = new HotspotManager();
			}
		}

		return INSTANCE;
	}
	
	@Override
	public Set<String> getOpenEditorsNormalizedPaths()
	{		
		final Set<String> editorsNormalizedPaths = new HashSet<>();
		
		final IWorkbench workbench = PlatformUI.getWorkbench();
		// The walk over windows, pages and editors runs on the UI thread, and the caller blocks
		// until it finishes; with no active window the set stays empty.
		workbench.getDisplay().syncExec(() ->
		{
			IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
			if(activeWorkbenchWindow == null)
			{
				return;
			}
			
			for(IWorkbenchWindow window : workbench.getWorkbenchWindows())
			{
				if(window == null)
				{
					continue;
				}
				
				for(IWorkbenchPage page : window.getPages())
				{
					if(page == null)
					{
						continue;
					}
					
					IEditorReference[] editorReferences = page.getEditorReferences();
					if(editorReferences == null)
					{
						continue;
					}
					
					for(IEditorReference editorReference : editorReferences)
					{
						if(editorReference == null)
						{
							continue;
						}
						
						// false asks for the editor only if it is already created, so editors that
						// have not been restored are skipped instead of instantiated.
						IEditorPart editor = editorReference.getEditor(false);
						if(editor == null)
						{
							continue;
						}
						
						IFile file = DVTFileUtils.getInstance().getEditorFile(editor);
						if(file == null)
						{
							continue;
						}
						
						IPath filePath = file.getLocation();
	
						if(filePath != null)
						{
							// Paths are normalized the same way as the hotspot paths they are
							// compared against.
							editorsNormalizedPaths.add(AIUtils.getInstance().normalizePath(filePath.toOSString()));
						}
					}
				}
			}
		});

		return editorsNormalizedPaths;
	}
}
