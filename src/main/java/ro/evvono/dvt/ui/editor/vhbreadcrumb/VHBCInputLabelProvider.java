/*
 * Labels the segments shown in the breadcrumb bar itself. Text comes from the wrapper that the
 * VHBreadcrumbViewer caches per segment. The wrapped element's type chooses between the XXVM, CHG
 * and generic VH label sources of the host's VHBreadcrumbUtils, and labels containing ':' are then
 * cut to one side by computeInstanceText. Images dispatch on the segment object, and every segment
 * gets the breadcrumb background colour from the JFace registry with the default foreground.
 * Throwables are logged and yield an empty string or a null image.
 */
package ro.evvono.dvt.ui.editor.vhbreadcrumb;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BCInputLabelProvider;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class VHBCInputLabelProvider extends BCInputLabelProvider {

	/**
	 * Source of the per-segment cached wrappers used for text and for generic images.
	 */
	private VHBreadcrumbViewer breadcrumbViewer;
	private IDVTBreadcrumbHost activeEditor;
	
	public VHBCInputLabelProvider(VHBreadcrumbViewer viewer, IDVTBreadcrumbHost activeEditor) {
		super();
		breadcrumbViewer = viewer;
		this.activeEditor = activeEditor;
	}
	
	@Override
	public String getText(Object element) {
		try {			
			if(!(element instanceof IRfVHBreadcrumbElement))
				return null;
			
			IDVTElementWrapper vhElementWrapperCache = breadcrumbViewer.getCachedElementWrapper((IRfVHBreadcrumbElement) element);
			
			// A missing wrapper or wrapped element gives an empty label, not null, unlike a
			// non-segment input.
			if(vhElementWrapperCache == null || vhElementWrapperCache.getRfElement() == null)
				return "";// we just do not want to display
			
			AbstractBreadcrumbUtils breadcrumbUtils = activeEditor.getBreadcrumbUtils(VHBreadcrumbViewer.class);
			if(!(breadcrumbUtils instanceof VHBreadcrumbUtils)) {
				return "";
			}
			Object rfElement = vhElementWrapperCache.getRfElement();
			
			VHBreadcrumbUtils vhBCUtils = (VHBreadcrumbUtils) breadcrumbUtils; 
			
			// Only IXXVMComponent elements try the XXVM text first. A null result there, like any
			// other element type, falls through to the CHG or generic VH label below.
			String vhLabelText = (rfElement instanceof IXXVMComponent) ? 
					vhBCUtils.getXXVMText((IRfVHBreadcrumbElement) rfElement) : null;
					
			if(vhLabelText == null)
				vhLabelText = (rfElement instanceof CHUVMComponent) ? vhBCUtils.getCHGText((IRfVHBreadcrumbElement) rfElement) 
						:vhBCUtils.getVHLabelProvider().getText(vhElementWrapperCache);
			

			// Only the first ':' counts; for example, 'u_core : core' splits at index 7.
			int indexOfInstance = vhLabelText.indexOf(":");
			if(indexOfInstance != -1) {
				vhLabelText = computeInstanceText(rfElement,
													vhLabelText, indexOfInstance);
			}
			
			return vhLabelText;
				
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			return "";
		}
	}


	/**
	 * Keeps the part before ':' of the label, except for a top-level CHUVMComponent,
	 * for which the trimmed part after ':' is kept.
	 */
	private String computeInstanceText(Object rfElement, String vhLabelText, int indexOfInstance) {
		// For 'u_core : core' with index 7, a non-CHUVMComponent element keeps 'u_core ', and the
		// trailing space is not trimmed.
		if(!(rfElement instanceof CHUVMComponent)) 
			return vhLabelText.substring(0, indexOfInstance);
		
		CHUVMComponent chUVMComp = (CHUVMComponent) rfElement;
		
		// A CHUVMComponent nested under another CHUVMComponent is cut the same way as other
		// elements.
		if(chUVMComp.getParent() instanceof CHUVMComponent)
			return vhLabelText.substring(0, indexOfInstance);
		
		// A CHUVMComponent without a CHUVMComponent parent keeps the trimmed right side; for
		// example, 'u_core : core' gives 'core'.
		return vhLabelText.substring(indexOfInstance+1).trim();
	}

	
	@Override
	public Image getImage(Object element) {
		try {			
			if(!(element instanceof IRfVHBreadcrumbElement))
				return null;
			
			AbstractBreadcrumbUtils breadcrumbUtils = activeEditor.getBreadcrumbUtils(VHBreadcrumbViewer.class);
			if(!(breadcrumbUtils instanceof VHBreadcrumbUtils)) {
				return null;
			}
			VHBreadcrumbUtils vhBreadcrumbUtils = (VHBreadcrumbUtils) breadcrumbUtils;
			// Images dispatch on the segment itself rather than on its cached wrapper's element,
			// as getText does; only the generic case consults the cache.
			if(element instanceof IXXVMComponent) {
				return vhBreadcrumbUtils.getXxvmLabelProvider().getImage(element);
			}
			else if(element instanceof CHUVMComponent) {
				return vhBreadcrumbUtils.getCHGDiagramImage((CHUVMComponent)element, false);
			}
			else
				{IDVTElementWrapper vhElementWrapperCache = breadcrumbViewer.getCachedElementWrapper((IRfVHBreadcrumbElement) element);
				return vhBreadcrumbUtils.getVHLabelProvider().getImage(vhElementWrapperCache);}
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			return null;
		}
	}
	
	@Override
	public Color getBackground(Object element) {
		// All segments share the registry colour under this key, whatever the element;
		// ColorRegistry.get returns null when the key is not defined.
		return JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor"); 
	}
	
	@Override
	public Color getForeground(Object element) {
		// Null leaves the viewer's default foreground colour.
		return null;
	}
}
