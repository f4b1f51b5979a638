/*
 * Marks workspace files flagged with the imported-file session property by adding an overlay icon
 * at the top-left corner (quadrant 0) of their label. decorate turns the element into a resource,
 * using the node's own resource for an IJumpToTLMPathNode, and stops for inaccessible resources or
 * projects without any DVT nature. The ignored variant of the icon is used when the build
 * configuration marks the resource as skipped. Any exception is swallowed, so a failure leaves the
 * label undecorated.
 */
package ro.evvono.dvt.ui.decorators;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IDecoration;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.hyperlink.IJumpToTLMPathNode;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public class CompiledFileDecorator extends DVTAbstractDecorator{
	public static final String ID = "ro.evvono.dvt.CompiledFileDecorator";
	
	@Override
	public void decorate(Object element, IDecoration decoration) {
		try{
			// Wrappers and tree paths are never decorated here, even though getResource can
			// resolve wrappers.
			if (element instanceof IDVTElementWrapper){
				return;
			}
			if (element instanceof TreePath){
				return;
			}
			
			IResource objectResource = getResource(element);
			if (element instanceof IJumpToTLMPathNode){
				objectResource=((IJumpToTLMPathNode)element).getResource();
			}
			// The workspace root has no project, so it is excluded along with closed or deleted
			// resources.
			if (objectResource == null || !objectResource.isAccessible() || objectResource.getProject() == null){
				return;
			}
			// is not a DVT project?
			if (!DVTNature.hasAnyDVTNatureEnabled(objectResource.getProject())){
				return;
			}
			
			// Only the presence of the session property matters; its value is not inspected.
			if (objectResource instanceof IFile && PropertiesManager.getSessionProperty(objectResource, PropertyTypes.QN_IMPORTED_FILE)!=null){
				//Put a decorator over every file which is included
				if(BuildConfigManager.isSkip(objectResource)){
					decoration.addOverlay(DVTImages.DESC_OVR_IGNORED_IMPORTED_FILE, 0);
				}else{
					decoration.addOverlay(DVTImages.DESC_OVR_IMPORTED_FILE, 0);
				}
			}
			
		}catch(Exception e){
			// do not display stuff
		}
	}
	
	/**
	 * Retrieve a resource for an instance
	 */
	private IResource getResource(Object object){
		if (object instanceof IDVTElementWrapper){
			IDVTElementWrapper element = (IDVTElementWrapper) object;
			// A wrapped file instance is mapped from its parser path to a path inside the
			// wrapper's project; any other wrapped element is resolved recursively.
			if (((IDVTElementWrapper)object).getRfElement() instanceof IDVTFileInstance) {
				IDVTFileInstance fileInstance = (IDVTFileInstance) ((IDVTElementWrapper)object).getRfElement();
				String resourcePath = DVTFileUtils.getInstance().parser2resource(element.getProject(), fileInstance.getParserPath());
				return element.getProject().getFile(Path.fromOSString(resourcePath));
			}else{
				return getResource(element.getRfElement());
			}
		}
		if (object instanceof IRfNamedElement) {
			return ((IRfNamedElement) object).getFileAdapter();
		}
		if (object instanceof IRfDefElement) {
			return ((IRfDefElement) object).getFileAdapter();
		}
		if (object instanceof IResource) {
			return (IResource)object;
		}
		
		// IResource is tested before this general adapter lookup, so resources are returned
		// directly.
		if (object instanceof IAdaptable) {
			return ((IAdaptable)object).getAdapter(IResource.class);
		}
		
		return null;
	}

	

}
