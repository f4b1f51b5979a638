/*
 * Graphics for the magnifier that behaves like DSWTGraphics but turns setClipping into a no-op, so
 * magnified drawing is never clipped.
 */
package ro.evvono.dvt.draw.render.swt;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public class DMagnifierGraphics extends DSWTGraphics {

	public DMagnifierGraphics(Image image, GC gc, float[] transformMatrix,
			Rectangle bounds, boolean invertColors) {
		super(image, gc, transformMatrix, bounds, invertColors);
	}

	@Override
	public void setClipping(int x, int y, int width, int height) {
		// clipping is ignored for the magnifier
	}

}
