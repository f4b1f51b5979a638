/*
 * Renders a DObject into an off-screen SWT image scaled by expScale and writes it to a file in the
 * format fixed by each enum constant. export sizes the image, paints the content through
 * DRenderer's paint, encodes the result with ImageLoader, and always disposes the context and
 * image. The string-returning export is not supported and always throws.
 */
package ro.evvono.dvt.draw.render.swt;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.draw.DExporter;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.draw.render.DRenderer;

/**
 * Enumeration to handle all the image formats
 * 
 */
public enum DSWTExporter implements DExporter.DExporterImplementation, DRenderer {

	/** One instance for each supported image format **/
	INSTANCE_BMP(SWT.IMAGE_BMP), 
	INSTANCE_JPEG(SWT.IMAGE_JPEG), 
	INSTANCE_PNG(SWT.IMAGE_PNG);

	/**
	 * SWT image type constant handed to ImageLoader.save.
	 */
	private final int format;

	private DSWTExporter(int format) {
		this.format = format;
	}

	@Override
	public void export(File file, DObject content, double expScale,
			DProperties properties) throws IOException {
		DContext dc = null;
		Image image = null;
		try {
			Rectangle contentBounds = content.getBounds();
			// Pixel size is the content bounds times the scale, rounded: a width of 101 at scale
			// 1.5 gives 151.5, which rounds to 152.
			image = new Image(Display.getDefault(), Math
					.round((float) (contentBounds.width * expScale)), Math
					.round((float) (contentBounds.height * expScale)));

			// Scale 1 passes no matrix; otherwise the six values scale both axes with no shear or
			// translation.
			float[] transformMatrix = expScale == 1 ? null
					: new float[] { (float) expScale, 0, 0, (float) expScale, 0, 0 };
			dc = new DContext(new DSWTGraphics(image, new GC(image),
					transformMatrix, contentBounds, false),
					expScale);
			paint(content, dc);
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { image.getImageData() };
			try {
				loader.save(file.getAbsolutePath(), format);
			} catch (SWTException e) {
				// Only SWT I/O errors are turned into IOException; every other SWT error
				// propagates unchanged.
				if (e.code == SWT.ERROR_IO) {
					throw new IOException(e);
				} else {
					throw e;
				}
			}
		} finally {
			// Both checks are needed because construction can fail before either object exists.
			if (dc != null)
				dc.dispose();
			if (image != null)
				image.dispose();
		}
	}

	@Override
	public String export(DObject content, double expScale, DProperties properties) {
		throw new UnsupportedOperationException();
	}

}
