/*
 * Supplies text and icons for entries in the file-system breadcrumb dropdown, and works only on
 * FSBCResourceWrapper elements. The text is the wrapper's filter text, so names carry suffixes
 * such as " (empty)". getImage tries these in order: an info icon for dummy rows, the shared
 * folder icon, and an editor icon found through the content type of the file name. If none applies
 * it falls back to resourceImageOrDefault, which asks a lazily created WorkbenchLabelProvider for
 * the workspace resource's icon or returns the generic file icon. dispose releases that provider.
 */
package ro.evvono.dvt.ui.editor.fsbreadcrumb;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.breadcrumb.BCDropDownLabelProvider;

public class FSBCDropdownLabelProvider extends BCDropDownLabelProvider {
	
	private WorkbenchLabelProvider workbenchLabelProvider;

	@Override
	public String getText(Object element) {
		if (!(element instanceof FSBCResourceWrapper)) {
			return "";
		}
		
		return ((FSBCResourceWrapper) element).getFilterText();
	}
	
	@Override
	public Image getImage(Object element) {
		try {
			if (!(element instanceof FSBCResourceWrapper)) {
				return null;
			}
			
			FSBCResourceWrapper resourceWrapper = (FSBCResourceWrapper) element;
			
			if(resourceWrapper.isDummy()) {
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_INFO_TSK);
			}
			
			if (resourceWrapper.isDirectory()) {
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
			}
			
			String name = resourceWrapper.getName();
			// The content type is looked up by file name only, so no file contents are read here.
			IContentType contentType = Platform.getContentTypeManager().findContentTypeFor(name);
			if (contentType == null) {
				return resourceImageOrDefault(resourceWrapper);
			}
			
			ImageDescriptor imageDescriptor = PlatformUI.getWorkbench().getEditorRegistry()
					.getImageDescriptor(name, contentType);
			if(imageDescriptor==null) {
				return resourceImageOrDefault(resourceWrapper);
			}
			// Images come from the shared cache and are not created here, so this class does not
			// dispose them.
			Image image = DVTImages.imageCache.getImage(imageDescriptor);
			if (image != null) {
				return image;
			}
			return resourceImageOrDefault(resourceWrapper);
			
		}catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
	
	private Image resourceImageOrDefault(FSBCResourceWrapper resourceWrapper) {
		if(resourceWrapper==null) {
			return null;
		}
		// Created on first need; dispose sets it back to null, so a later call builds a fresh one.
		if(workbenchLabelProvider==null) {
			workbenchLabelProvider = new WorkbenchLabelProvider();
		}
		IResource resource = resourceWrapper.getResource();
		// Files with no workspace resource get the generic file icon.
		if(resource==null) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
		}
		Image result = workbenchLabelProvider.getImage(resource);
		if(result!=null) {
			return result;
		}
		return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
	}
	
	@Override
	public void dispose() {
		if(workbenchLabelProvider!=null) {
			workbenchLabelProvider.dispose();
			workbenchLabelProvider = null;
		}
		super.dispose();
	}
	
}
