/*
 * Describes a rectangular image of the given size filled with a single background color and
 * renders it through a temporary SWT Image. equals and hashCode compare only the color, height and
 * width, so descriptors that differ only in display are treated as equal.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import java.util.Objects;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

public class BreadcrumbImageDescriptor extends ImageDescriptor {

	private int height;
	private int width;
	private Color backgroundColor;
	private Display display;

	public BreadcrumbImageDescriptor(int height, int width, Color backgroundColor, Display display) {
		this.height = height;
		this.width = width;
		this.backgroundColor = backgroundColor;
		this.display = display;
	}

	@Override
	public int hashCode() {
		return Objects.hash(backgroundColor, height, width);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (this.getClass() != obj.getClass())
			return false;
		BreadcrumbImageDescriptor other = (BreadcrumbImageDescriptor) obj;
		if (Objects.equals(backgroundColor, other.backgroundColor) && height == other.height && width == other.width)
			return true;
		else
			return false;
	}

	@Override
	public ImageData getImageData() {
		// The temporary Image and GC are disposed here; only the copied ImageData is returned, so
		// callers hold no SWT resource.
		Image image = new Image(display, width, height);
		GC gc = new GC(image);
		try {
			gc.setForeground(backgroundColor);
			gc.setBackground(backgroundColor);
			// Foreground and background are the same color, so this vertical gradient over the top
			// 10 rows draws as a flat fill.
			gc.fillGradientRectangle(0, 0, width, 10, true);

			gc.setBackground(backgroundColor);
			// Starting at row 9 overlaps the gradient by one row; for height 20 it covers rows 9
			// to 24, which is clipped to the image's last row, 19.
			gc.fillRectangle(0, 9, width, height - 4);
		} finally {
			gc.dispose();
		}
		ImageData imageData = image.getImageData();

		image.dispose();
		return imageData;
	}

}
