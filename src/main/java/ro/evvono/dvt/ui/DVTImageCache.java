package ro.evvono.dvt.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Creates each image once per descriptor and hands out the same image afterwards. Descriptors that
 * are equal (for example two overlay icons built from the same base and overlays) share one image.
 */
public class DVTImageCache {

	/**
	 * Keyed by descriptor equality, so equal descriptors share one image. An entry stays after its
	 * image is disposed until getImage replaces it.
	 */
	private final Map<ImageDescriptor, Image> fImages = new HashMap<>();

	/**
	 * @return the image of the descriptor, created on first use; null for a null descriptor or an
	 *         image that cannot be created
	 */
	public synchronized Image getImage(ImageDescriptor descriptor) {
		if (descriptor == null) {
			return null;
		}
		Image image = fImages.get(descriptor);
		if (image != null && !image.isDisposed()) {
			return image;
		}
		// With false, createImage returns null instead of a placeholder image, so a failed image
		// is never stored and is tried again on the next call.
		image = descriptor.createImage(false);
		if (image != null) {
			fImages.put(descriptor, image);
		}
		return image;
	}

	/**
	 * @return the descriptors whose cached image is the given image; empty if the image was not
	 *         created by this cache
	 */
	public synchronized List<ImageDescriptor> getImageDescriptors(Image image) {
		List<ImageDescriptor> result = new ArrayList<>();
		for (Map.Entry<ImageDescriptor, Image> entry : fImages.entrySet()) {
			// Values are never null, because only created images are stored.
			if (entry.getValue().equals(image)) {
				result.add(entry.getKey());
			}
		}
		return result;
	}

	/**
	 * @return the cached images that were composed from several images (such as overlay icons)
	 */
	public synchronized List<Image> getCompositeImages() {
		List<Image> result = new ArrayList<>();
		for (Map.Entry<ImageDescriptor, Image> entry : fImages.entrySet()) {
			if (entry.getKey() instanceof CompositeImageDescriptor) {
				result.add(entry.getValue());
			}
		}
		return result;
	}
}
