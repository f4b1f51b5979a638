/*
 * Builds tooltip text for breadcrumb segments. It looks up the segment's cached wrapper in the
 * VHBreadcrumbViewer and the host's VHBreadcrumbUtils. It then picks XXVM, CHG or generic VH label
 * text by the wrapped element's type and passes that text through the inherited splitLine. Each
 * miss or Throwable gives an empty string, meaning nothing is displayed.
 */
package ro.evvono.dvt.ui.editor.vhbreadcrumb;

import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BCToolTipProvider;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHLabelProvider;

public class VHBCToolTipProvider extends BCToolTipProvider {
	private VHBreadcrumbViewer breadcrumbViewer;
	private IDVTBreadcrumbHost activeEditor;

	
	public VHBCToolTipProvider(VHBreadcrumbViewer viewer, IDVTBreadcrumbHost activeEditor) {
		this.breadcrumbViewer = viewer; 
		this.activeEditor = activeEditor;
	}
	
	@Override
	public String getText(Object element) {
		try {			
			if(!(element instanceof IRfVHBreadcrumbElement))
				return "";// we just do not want to display
			
			AbstractBreadcrumbUtils breadcrumbUtils = activeEditor.getBreadcrumbUtils(VHBreadcrumbViewer.class);
			if(!(breadcrumbUtils instanceof VHBreadcrumbUtils)) {
				return "";
			}
			VHBreadcrumbUtils vhBreadcrumbUtils = (VHBreadcrumbUtils) breadcrumbUtils;
			// The wrapper comes from the viewer's cache, so a segment that has not been cached has
			// no tooltip.
			IDVTElementWrapper vhElementWrapperCache = breadcrumbViewer.getCachedElementWrapper((IRfVHBreadcrumbElement) element);
			
			if(vhElementWrapperCache == null)
				return "";// we just do not want to display
			
			Object rfElement = vhElementWrapperCache.getRfElement();
			
			if(rfElement instanceof IXXVMComponent) {
				// A space is appended to the XXVM and generic texts before splitLine, but not to
				// the CHG text.
				return splitLine(vhBreadcrumbUtils.getXXVMText((IRfVHBreadcrumbElement) rfElement) + " ");
			}
			
			if(rfElement instanceof CHUVMComponent)
				return splitLine(vhBreadcrumbUtils.getCHGText((IRfVHBreadcrumbElement) rfElement));
			
			IVHLabelProvider vhLabelProvider = vhBreadcrumbUtils.getVHLabelProvider();
		
			if(vhLabelProvider == null)
				return "";// we do not want to display
			
			return splitLine(vhLabelProvider.getText(vhElementWrapperCache) + " ");
			
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			return "";
		}
	}
	

}
