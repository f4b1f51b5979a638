/*
 * Hands out shared RGB and RGBV objects cached under packed integer keys, and derives colors from
 * them: scaled saturation, grey, inversion, hex parsing and black-or-white contrast. Each derived
 * color goes back through getRGB, so it comes from the same cache.
 */
package ro.evvono.dvt.draw.utils;

import java.awt.Color;
import java.util.HashMap;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.obj.utils.RGBV;

public abstract class ColorFactoryCommon {

	protected static final int VISIBLE_MASK = 0x01000000;

	protected final HashMap<Integer, RGB> rgbMap;
	protected final HashMap<Integer, RGBV> rgbvMap;

	protected ColorFactoryCommon() {
		rgbMap = new HashMap<>();
		rgbvMap = new HashMap<>();
	}

	public RGB getRGB(int red, int green, int blue) {
		// Red fills bits 0-7, green 8-15, blue 16-23; (1, 2, 3) gives 0x030201. Components outside
		// 0-255 would overlap neighbouring fields.
		Integer rgbKey = (blue << 16) | (green << 8) | red;
		RGB cachedRGB = rgbMap.get(rgbKey);
		if (cachedRGB == null) {
			cachedRGB = new RGB(red, green, blue);
			rgbMap.put(rgbKey, cachedRGB);
		}
		return cachedRGB;
	}

	public RGBV getRGBV(int red, int green, int blue, boolean visible) {
		// Bit 24 separates visible and invisible variants of a color, and both share the RGB from
		// getRGB.
		Integer rgbvKey = ((visible ? VISIBLE_MASK : 0)) | (blue << 16) | (green << 8) | red;
		RGBV cachedRGBV = rgbvMap.get(rgbvKey);
		if (cachedRGBV == null) {
			cachedRGBV = new RGBV(getRGB(red, green, blue), visible);
			rgbvMap.put(rgbvKey, cachedRGBV);
		}
		return cachedRGBV;
	}

	public RGB depthRGB(RGB rgb, int depth, int level) {
		float[] hsb = Color.RGBtoHSB(rgb.red, rgb.green, rgb.blue, null);
		// Saturation is scaled by (level + 1) / depth: level 0 of depth 4 keeps a quarter, level 3
		// keeps all of it.
		hsb[1] = hsb[1] * (float) (level + 1) / (float) depth;
		int rgbValue = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
		return getRGB((rgbValue >> 16) & 0xFF, (rgbValue >> 8) & 0xFF, (rgbValue) & 0xFF);
	}

	public RGB getLowSaturationRGB(RGB rgb) {
		float[] hsb = Color.RGBtoHSB(rgb.red, rgb.green, rgb.blue, null);
		hsb[1] = 0f;
		// Zero saturation gives grey at half brightness, so pure red (255, 0, 0) becomes (128,
		// 128, 128).
		hsb[2] = hsb[2] / 2;
		int rgbValue = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
		return getRGB((rgbValue >> 16) & 0xFF, (rgbValue >> 8) & 0xFF, (rgbValue) & 0xFF);
	}

	public RGB invertRGB(RGB rgb) {
		// ~v & 0xFF equals 255 - v, so 30 becomes 225.
		return getRGB((~rgb.red) & 0xFF, (~rgb.green) & 0xFF, (~rgb.blue) & 0xFF);
	}

	public RGB invertRGB(int red, int green, int blue) {
		return getRGB((~red) & 0xFF, (~green) & 0xFF, (~blue) & 0xFF);
	}

	public RGB getRGBFromHexString(String hexRGB) {
		// Length 5 passes this check but matches neither branch below and yields null.
		if (hexRGB == null || hexRGB.isEmpty() || hexRGB.length() < 3 || hexRGB.length() > 7)
			return null;
		if (hexRGB.length() >= 6) { // accept #3F2AFF or 3F2AFF formats
			if (hexRGB.length() == 7 && hexRGB.startsWith("#"))
				hexRGB = hexRGB.substring(1);
			// #3F2AFF gives (63, 42, 255); any parse error returns null instead of throwing.
			try {
				int red = Integer.parseInt(hexRGB.substring(0, 2), 16);
				int green = Integer.parseInt(hexRGB.substring(2, 4), 16);
				int blue = Integer.parseInt(hexRGB.substring(4), 16);

				return getRGB(red, green, blue);
			} catch (Exception e) {
				return null;
			}
		} else if (hexRGB.length() <= 4) { // accept #F2A or F2A formats
			if (hexRGB.length() == 4 && hexRGB.startsWith("#"))
				hexRGB = hexRGB.substring(1);
			try {
				// Each digit is doubled, so F2A becomes (255, 34, 170).
				int red = Integer.parseInt(hexRGB.substring(0, 1) + hexRGB.substring(0, 1), 16);
				int green = Integer.parseInt(hexRGB.substring(1, 2) + hexRGB.substring(1, 2), 16);
				int blue = Integer.parseInt(hexRGB.substring(2, 3) + hexRGB.substring(2, 3), 16);

				return getRGB(red, green, blue);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	// should be used for black/white text on background colors or default
	// background text color,
	// so a good contrast is assured
	public RGB invertToBlackOrWhite(RGB rgb) {
		if (rgb == null)
			return null;

		// Yellow (255, 255, 0) scores about 237 and gets black; pure blue scores about 18 and gets
		// white.
		float luminance = (float) (0.2126 * rgb.red + 0.7152 * rgb.green + 0.0722 * rgb.blue);
		if (luminance > 128) // use 0-255 scale (not 0-1 scale like in the
								// formula)
			return getRGB(0, 0, 0);
		else
			return getRGB(255, 255, 255);
	}
}
