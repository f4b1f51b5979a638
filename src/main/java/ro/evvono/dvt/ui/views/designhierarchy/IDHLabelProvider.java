/*
 * Extends the JFace label provider with string-keyed decorator images, text rendering with
 * library-prefix and IP-lookup flags, and background and foreground colors for each wrapper.
 */
package ro.evvono.dvt.ui.views.designhierarchy;

import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Color;

public interface IDHLabelProvider extends ILabelProvider {
	public void setDecorators(Map<String, ImageDescriptor> decs);

	public String getText(Object element, boolean p_add_lib_to_e, boolean p_automaticIPLookup);
	
	Color getWrapperBackground(Object wrapper);
	public Color getWrapperForeground(Object wrapper);
}
