package ro.evvono.dvt.utils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Makes blank transparent images to paint colored icons on.
 */
public class DVTImageColorUtil {

	private static final DVTImageColorUtil INSTANCE = new DVTImageColorUtil();

	public static DVTImageColorUtil getInstance() {
		return INSTANCE;
	}

	private DVTImageColorUtil() {
	}

	/**
	 * Makes a new image of the size of the descriptor's image, all transparent. The transparent
	 * pixel value is a color different from the given one and from black, so that painting with
	 * the given color and drawing black icons on it stay visible. The caller owns (and disposes) the image.
	 */
	public Image getImage(ImageDescriptor descriptor, RGB color) {
		// Data at 100% zoom. A descriptor with none gives null, and the image is then 16 by 16.
		ImageData template = descriptor.getImageData(100);
		int width = template == null ? 16 : template.width;
		int height = template == null ? 16 : template.height;
		// Direct 24-bit palette with one byte each for red, green and blue, so (255, 0, 255)
		// becomes pixel 0xFF00FF.
		PaletteData palette = new PaletteData(0xFF0000, 0xFF00, 0xFF);
		ImageData data = new ImageData(width, height, 24, palette);
		// neither the given color nor the black the icons are drawn with
		RGB transparent = new RGB(255, 0, 255);
		if (transparent.equals(color)) {
			transparent = new RGB(0, 255, 0);
		}
		int pixel = palette.getPixel(transparent);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				data.setPixel(x, y, pixel);
			}
		}
		// Every pixel has this value, so the whole image starts transparent until the caller
		// paints on it.
		data.transparentPixel = pixel;
		return new Image(Display.getDefault(), data);
	}
}
