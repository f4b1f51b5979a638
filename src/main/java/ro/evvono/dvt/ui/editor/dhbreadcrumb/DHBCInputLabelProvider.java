/*
 * Labels and colours the segments of the design hierarchy breadcrumb. Text is the last segment of
 * the path, and the icon comes from DVTDHLabelProvider through a tree path computed in the
 * editor's project. Colours come from the path's power-domain info. That info is used only when it
 * exists and the preferences enable both power-domain colouring and the matching background or
 * text option. Otherwise the background falls back to the breadcrumb colour registered under a
 * fixed key, and the foreground falls back to null. If any Throwable occurs, both colour methods
 * log it and return black.
 */
package ro.evvono.dvt.ui.editor.dhbreadcrumb;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.BCInputLabelProvider;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTDHLabelProvider;

/**
 * An implementation for labels and images, for the input section in the design hierarchy breadcrumb
 * 
 */
public class DHBCInputLabelProvider extends BCInputLabelProvider {
  /** The breadcrumb viewer */
private DHBreadcrumbViewer breadcrumbViewer;

/**
	 * Constructor
	 * 
	 * @param viewer The breadcrumb viewer
	 */
	public DHBCInputLabelProvider(DHBreadcrumbViewer viewer) {
		breadcrumbViewer = viewer;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) {
		try {
			if (!(element instanceof ElementPath)) {
				return "";
			}
			if (ElementPath.$ROOT_NAME_PATH.equals(element)) {
				return "";
			}
			// Shows only the last segment of the path, unlike the drop-down label provider, which
			// uses the full design hierarchy label.
			return ((ElementPath)element).lastSegment();
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			return "";
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object element) {
		try {
			if (!(element instanceof ElementPath)) {
				return null;
			}
			if (ElementPath.$ROOT_NAME_PATH.equals(element)) {
				return null;
			}
			// The icon still comes from the design hierarchy label provider, so segments and
			// drop-down entries share the same image for the same path.
			return new DVTDHLabelProvider().getImage(TreePathUtils.computeTreePathFromBreadrumbElementPath(((ElementPath)element).toElaborationForm(), breadcrumbViewer.getEditor().getProject()));
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IColorProvider#getBackground(java.lang.Object)
	 */
	@Override
	public Color getBackground(Object element) {
	  try {
		if (!(element instanceof ElementPath)) {
			return null;
		}
		// Power-domain info is fetched before the preferences are checked, so it is computed even
		// when colouring is turned off.
		DVTPFInfo dvtpfInfo = DHBreadcrumbUtils.getPFInfo(breadcrumbViewer, (ElementPath) element);
		if (dvtpfInfo == null) {
			// Returns the registered breadcrumb background rather than null, so an uncoloured
			// segment keeps the breadcrumb's own background.
			return JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor");
		}
		if (!PrefConst.getDHViewShowPDColor()) {
			return JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor");
		}
		if (!PrefConst.getDHViewShowPDColorBackground()) {
			return JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor");
		}
		
		// Reached only when info exists, power-domain colouring is on and background colouring is
		// on; the domain's background RGB is turned into a Color through DVTColorUtil.
		return DVTColorUtil.INSTANCE.getColor(dvtpfInfo.getPowerDomainBgRGB());
	  } catch (Throwable t) {
		  DVTLogger.INSTANCE.logError(t);
		  // On failure a black colour is returned instead of the registered breadcrumb background.
		  return DVTColorUtil.INSTANCE.getColor(0, 0, 0);
	  }
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IColorProvider#getForeground(java.lang.Object)
	 */
	@Override
	public Color getForeground(Object element) {
	  try {
		if (!(element instanceof ElementPath)) {
			return null;
		}
		DVTPFInfo dvtpfInfo = DHBreadcrumbUtils.getPFInfo(breadcrumbViewer, (ElementPath) element);
		if (dvtpfInfo == null) {
			// Null leaves the viewer's default text colour in place.
			return null;
		}
		if (!PrefConst.getDHViewShowPDColor()) {
			return null;
		}
		// The text-colour preference is separate from the background one, so each can be switched
		// independently as long as power-domain colouring is on.
		if (!PrefConst.getDHViewShowPDColorText()) {
			return null;
		}
		
		return DVTColorUtil.INSTANCE.getColor(dvtpfInfo.getPowerDomainFgRGB());
	  } catch (Throwable t) {
		  DVTLogger.INSTANCE.logError(t);
		  return DVTColorUtil.INSTANCE.getColor(0, 0, 0);
	  }
	}
}
