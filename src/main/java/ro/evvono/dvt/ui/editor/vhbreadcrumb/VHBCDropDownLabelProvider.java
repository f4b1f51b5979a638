/*
 * Supplies text and images for the entries of a breadcrumb drop-down, whose items are expected to
 * be IDVTElementWrapper objects. Each call looks up the VHBreadcrumbUtils that the host editor
 * holds for VHBreadcrumbViewer. It then dispatches on the wrapped reflection element:
 * CHUVMComponent and IXXVMComponent get dedicated text and images, and anything else goes to the
 * VH label provider of the utils. Any Throwable is logged and turned into an empty text or a null
 * image.
 */
package ro.evvono.dvt.ui.editor.vhbreadcrumb;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BCDropDownLabelProvider;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class VHBCDropDownLabelProvider extends BCDropDownLabelProvider {
	
	private IDVTBreadcrumbHost activeEditor;
	
	public VHBCDropDownLabelProvider(IDVTBreadcrumbHost activeEditor) {
		this.activeEditor = activeEditor;
	}
	
	@Override
	public String getText(Object element) {
		try{
			if(!(element instanceof IDVTElementWrapper))
				return null;
			// The utils are fetched on every call. A host without VH utils yields an empty label
			// instead of a failure.
			AbstractBreadcrumbUtils breadcrumbUtils = activeEditor.getBreadcrumbUtils(VHBreadcrumbViewer.class);
			if(!(breadcrumbUtils instanceof VHBreadcrumbUtils)) {
				return "";
			}
			VHBreadcrumbUtils vhBreadcrumbUtils = (VHBreadcrumbUtils) breadcrumbUtils;
			// Unlike getImage, the text path asks the wrapper for its element typed as
			// IRfVHBreadcrumbElement.
			IRfVHBreadcrumbElement bcElement = ((IDVTElementWrapper)element).getRfElement(IRfVHBreadcrumbElement.class);
			if(bcElement instanceof CHUVMComponent) {
				return vhBreadcrumbUtils.getCHGText(bcElement);
			}
			else if(bcElement instanceof IXXVMComponent) {
				return vhBreadcrumbUtils.getXXVMText(bcElement);
			}
			
			// The generic label is shared by the plain return and the macro-prefixed return below.
			String label = vhBreadcrumbUtils.getVHLabelProvider().getText(element);
			
			if(bcElement instanceof IRfNamedElement) {
				
				String prefix = "";
				// An element whose declaration lies inside a macro gets a leading '#'; for
				// example, the label 'foo' becomes '#foo'.
				if(vhBreadcrumbUtils.isInsideMacro((IRfVHBreadcrumbElement) ((IRfNamedElement)bcElement).getDeclaration()))
					prefix = "#";
				return prefix + label;
			}
			
			return label;
		} catch (Throwable t) {
			// Any failure, errors included, is logged and shown as empty text rather than
			// propagating into the viewer.
			DVTLogger.INSTANCE.logError(t);
			return "";
		}
	}
	
	@Override
	public Image getImage(Object element) {
		try {
			if(!(element instanceof IDVTElementWrapper))
				return null;
			AbstractBreadcrumbUtils breadcrumbUtils = activeEditor.getBreadcrumbUtils(VHBreadcrumbViewer.class);
			if(!(breadcrumbUtils instanceof VHBreadcrumbUtils)) {
				return null;
			}
			VHBreadcrumbUtils vhBreadcrumbUtils = (VHBreadcrumbUtils) breadcrumbUtils;
			Object rfElement = ((IDVTElementWrapper)element).getRfElement();
			if(rfElement instanceof CHUVMComponent) {
				// Passes true as the second argument, where the breadcrumb input label provider
				// passes false for the same component type.
				return vhBreadcrumbUtils.getCHGDiagramImage((CHUVMComponent)rfElement, true);
			}
			else if(rfElement instanceof IXXVMComponent)
				return vhBreadcrumbUtils.getXxvmLabelProvider().getImage(rfElement);
			
			return vhBreadcrumbUtils.getVHLabelProvider().getImage(element);
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			return null;
		}
	}

}
