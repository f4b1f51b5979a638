/*
 * Pairs an SWT RGB colour with a visibility flag, both fixed by the constructor.
 */
package ro.evvono.dvt.draw.obj.utils;

import org.eclipse.swt.graphics.RGB;

public class RGBV {
	private final RGB rgb;
	private final boolean visible;

	public RGBV(RGB rgb, boolean visible) {
		this.rgb = rgb;
		this.visible = visible;
	}

	public RGB getRGB() {
		return rgb;
	}

	public boolean isVisible() {
		return visible;
	}
}
