/*
 * Gives icons and text for rows of the quick variables tree. Each method first unwraps a
 * DVTTreeElementWrapper and then a TreePath to reach the underlying element, then chooses its
 * output by column: column 0 uses the element's own IIntrpLabelProvider image and text, and column
 * 1 uses the IVariable's value string. The recurrence placeholder is handled separately with a
 * loop icon and a "[...recurrence detected]" marker, and an unresolved DummyElement shows its
 * name.
 */
package ro.evvono.dvt.debug.ui.view;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.debug.core.intrp.model.IIntrpLabelProvider;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Be cautious, this label provider assumes that the input is
 * of instance of {@link IIntrpLabelProvider} or {@link DummyElement}
 */
public class VlogQuickSearchVariablesLabelProvider extends DVTBaseLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		Object obj = element;
		
		// For lazy tree label provider, just assume the element is one of these 2 types
		if(obj instanceof DVTTreeElementWrapper) {
			obj = ((DVTTreeElementWrapper)obj).getRfElement();
		}
		if(obj instanceof TreePath) {
			obj = ((TreePath)obj).getElement();
		}
		
		// The loop icon appears only in the name column; the value column always gets the blank
		// image, even for debug elements.
		if (columnIndex == 0 && DummyElement.RECURRENCE_NODE.equals(obj)) {
			return DVTImages.imageCache.getImage(DVTImages.INSTANCE_LOOP);
		}
		if (columnIndex == 1) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		if (!(obj instanceof DebugElement)) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		if (!(obj instanceof IIntrpLabelProvider)) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		// The element's own image is preferred, and the Eclipse debug UI's default label provider
		// is used only when it returns null.
		Image image = ((IIntrpLabelProvider) obj).getImage();
		if (image == null) {
			image = DebugUIPlugin.getDefaultLabelProvider().getImage(obj);
		}
		return image;
	}

	@Override
	public String getText(Object element) {
		Object obj = element;
		
		// For lazy tree label provider, just assume the element is one of these 2 types
		if(obj instanceof DVTTreeElementWrapper) {
			obj = ((DVTTreeElementWrapper)obj).getRfElement();
		}
		if(obj instanceof TreePath) {
			obj = ((TreePath)obj).getElement();
		}
		
		// The recurrence placeholder gets empty plain text; any other element that is not an
		// IIntrpLabelProvider falls back to toString, so a null element would throw here.
		if (DummyElement.RECURRENCE_NODE.equals(obj)) {
			return "";
		}
		
		if (obj instanceof IIntrpLabelProvider) {
			return ((IIntrpLabelProvider) obj).getText();
		}
		return obj.toString();
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		Object obj = element;
		
		// For lazy tree label provider, just assume the element is one of these 2 types
		if(obj instanceof DVTTreeElementWrapper) {
			obj = ((DVTTreeElementWrapper)obj).getRfElement();
		}
		if(obj instanceof TreePath) {
			obj = ((TreePath)obj).getElement();
		}
	
		
		// A second unwrap handles a TreePath whose element is itself a wrapper.
		if(obj instanceof DVTTreeElementWrapper) {
			obj = ((DVTTreeElementWrapper)obj).getRfElement();
		}
		
		if (columnIndex == 0
				&& DummyElement.RECURRENCE_NODE.equals(obj)) {
			return "[...recurrence detected]";
		}
		
		if (columnIndex == 0
				&& obj instanceof DummyElement && ((DummyElement)obj).isUnresolvedDebugVariable()) {
			return ((DummyElement)obj).getName();
		}

		// Apart from the two DummyElement cases above, anything that is not a debug element gets
		// empty text in every column.
		if (!(obj instanceof DebugElement)) {
			return "";
		}

		if (columnIndex == 0) {
			// In the name column, a debug element that lacks IIntrpLabelProvider is treated as an
			// error instead of falling back.
			if (!(obj instanceof IIntrpLabelProvider)) {
				throw new IllegalStateException("Unknown IIntrpLabelProvider"
						+ obj);
			}

			return ((IIntrpLabelProvider) obj).getText();
		}

		if (columnIndex == 1) {
			if (!(obj instanceof IVariable)) {
				throw new IllegalStateException("Unknown IVariable" + obj);
			}

			// If a DebugException occurs it is logged, and the element's toString at the end
			// becomes the value text; column indexes above 1 also reach that fallback.
			try {
				IValue value = ((IVariable) obj).getValue();
				if (value == null) {
					throw new IllegalStateException(
							"Unknown to compute value for IValue");
				}
				return value.getValueString();
			} catch (DebugException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

		return ((DebugElement) obj).toString();
	}
}
