/*
 * Label decorator that shows the closed-folder image for folders the lazy model reports as
 * includable and leaves all text unchanged. Returning null from decorateImage leaves the image
 * undecorated.
 */
package ro.evvono.dvt.resourcefilters.lazyfilters;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

public class LazyResourcesDecorator extends LabelProvider implements ILabelDecorator {

	public LazyResourcesDecorator() {
	}

	@Override
	public Image decorateImage(Image image, Object element) {
		if (element == null) {
			return null;
		}
		if (element instanceof IFolder
				&& LazyResourcesModelManager.INSTANCE.canInclude((IFolder) element)) {
			return DVTImages.imageCache.getImage(DVTImages.DESC_CLOSED_FOLDER);
		}
		return null;
	}

	@Override
	public String decorateText(String text, Object element) {
		// A null element gets empty text rather than the given text.
		if (element == null) {
			return "";
		}
		return text;
	}
}
