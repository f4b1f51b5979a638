/*
 * Supplies the icon and text for tree entries that wrap reflection elements, first unwrapping each
 * entry through IDVTElementWrapper. Ports with no input, output or inout direction get a fixed
 * icon from the shared image cache, while other ports and named elements give their own icon. Text
 * comes from a wrapped string or from DHViewUtils.
 */
package ro.evvono.dvt.ui.views.designhierarchy;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;

/**
 * Label provider for ports, choosing icons by port direction and kind.
 */
public class DHPortsLabelProvider extends DVTBaseLabelProvider implements IMembersLabelProvider {

	protected boolean showUpf;

	@Override
	public Image getImage(Object element) {
		if (!(element instanceof IDVTElementWrapper)) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		Object wrapped = ((IDVTElementWrapper) element).getRfElement();
		if (wrapped instanceof HierarchicalElement) {
			// A hierarchical element is judged by its first segment, so its icon follows the first
			// element of its path.
			wrapped = ((HierarchicalElement) wrapped).getFirstSegment();
		}
		if (wrapped instanceof IRfPortElement) {
			IRfPortElement portEl = (IRfPortElement) wrapped;
			// Only ports lacking all three directions get a cache icon here. Modport is tested
			// before interface port, so a port that reports both gets the modport icon.
			if (! (portEl.isInput() || portEl.isOutput() || portEl.isInout())) {
				if (portEl.isModportPort()) {
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_MODPORT);
				} else if (portEl.isInterfacePort()) {
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_PORT);
				} else {
					// Port without direction
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_NODIR_PORT);
				}
			}
			return portEl.getImage();
		} else if (wrapped instanceof IRfNamedElement) {
			return ((IRfNamedElement) wrapped).getImage();
		} 
		return DVTImages.imageCache.getImage(DVTImages.NONE);
	}

	
	
	@Override
	public String getText(Object element) {
		if (!(element instanceof IDVTElementWrapper)) {
			return "";
		}
		Object wrapped = ((IDVTElementWrapper) element).getRfElement();
		
		// A wrapped string is shown as it is, while anything else that is not a named element,
		// null included, gets an empty label.
		if (wrapped instanceof String) {
			return (String) wrapped;
		} else if (! (wrapped instanceof IRfNamedElement)) {
			return "";
		}

		return DHViewUtils.getSignalLabelText((IRfNamedElement) wrapped);
	}

	public void setShowUPF(boolean showUPF) {
		this.showUpf = showUPF;
	}
	
	/**
	 * Builds the path of a port by appending its name to the given instance path.
	 */
	protected ElementPath computePortPathFromElement(String portName, String instancePath) {
		// The instance path is parsed with "/" as separator, then the port name is joined on as
		// its last element.
		ElementPath portPath = ElementPath.from(instancePath, "/");
		portPath = ElementPath.join(portPath, portName);
		return portPath;
	}

}
