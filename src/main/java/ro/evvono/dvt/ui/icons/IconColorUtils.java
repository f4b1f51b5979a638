package ro.evvono.dvt.ui.icons;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Color filters for the icons: a preset filter moves every colored pixel of an icon to one primary
 * color; a custom (HSB) filter shifts the hue, saturation and brightness of the pixels whose color
 * is close to one of the selected primary colors.
 */
public class IconColorUtils {

	/**
	 * The primary colors of the color wheel, 60 degrees apart.
	 */
	public enum PrimaryColor {
		/**
		 * Hues are 60 degrees apart; with HALF_RANGE 30, the six ranges cover the whole wheel
		 * without gaps.
		 */
		RED(0), YELLOW(60), GREEN(120), CYAN(180), BLUE(240), MAGENTA(300);

		/** The hue of the color, in degrees */
		public final float hue;

		PrimaryColor(float hue) {
			this.hue = hue;
		}
	}

	/**
	 * How a filter changes the pixels.
	 */
	public enum TransformType {
		/** Shift hue, saturation and brightness of the pixels of the selected colors */
		HSB,
		/** Give every colored pixel the hue of one primary color */
		SHIFTCOLOR,
	}

	/**
	 * The settings of one filter. Hue is a shift in degrees (-180..180), saturation and brightness
	 * are shifts in -1..1, overlap widens (in degrees) the hue range each primary color covers.
	 */
	public static class HSBInput {
		public TransformType type;
		public String name;
		/** The name the filter is renamed to, until the rename is applied */
		public String newName;
		public float hue;
		public float sat;
		public float bri;
		public float overlap;
		public boolean red;
		public boolean yellow;
		public boolean green;
		public boolean cyan;
		public boolean blue;
		public boolean magenta;
		/** The target color of a SHIFTCOLOR filter */
		public PrimaryColor color;

		/**
		 * A new custom filter that changes nothing yet and covers all colors.
		 */
		public HSBInput(String name) {
			// All six colors are selected, so gray pixels are affected too once shifts are set.
			this(TransformType.HSB, name, 0, 0, 0, 0, true, true, true, true, true, true);
		}

		/**
		 * The preset filter that turns the icons to the given color; it is named after the color.
		 */
		public HSBInput(PrimaryColor color) {
			// The shift fields stay zero. Only the color is serialized.
			this.type = TransformType.SHIFTCOLOR;
			this.color = color;
			this.name = colorName(color);
		}

		public HSBInput(TransformType type, String name, float hue, float sat, float bri, float overlap, boolean red,
				boolean yellow, boolean green, boolean cyan, boolean blue, boolean magenta) {
			this.type = type;
			this.name = name;
			this.hue = hue;
			this.sat = sat;
			this.bri = bri;
			this.overlap = overlap;
			this.red = red;
			this.yellow = yellow;
			this.green = green;
			this.cyan = cyan;
			this.blue = blue;
			this.magenta = magenta;
		}

		/**
		 * "SHIFTCOLOR,&lt;color&gt;" or "HSB,name,hue,sat,bri,overlap,red,yellow,green,cyan,blue,magenta" with
		 * the colors as 1 or 0; the preference readers parse this form back.
		 */
		public String serialize() {
			if (type == TransformType.SHIFTCOLOR) {
				return TransformType.SHIFTCOLOR + "," + colorName(color);
			}
			// For example: "HSB,Mine,30.0,0.0,-0.2,10.0,1,1,0,0,0,0".
			return TransformType.HSB + "," + name + "," + hue + "," + sat + "," + bri + "," + overlap + "," + flag(red) + ","
					+ flag(yellow) + "," + flag(green) + "," + flag(cyan) + "," + flag(blue) + "," + flag(magenta);
		}

		private static String flag(boolean value) {
			return value ? "1" : "0";
		}

		private boolean isSelected(PrimaryColor primaryColor) {
			switch (primaryColor) {
			case RED:
				return red;
			case YELLOW:
				return yellow;
			case GREEN:
				return green;
			case CYAN:
				return cyan;
			case BLUE:
				return blue;
			default:
				return magenta;
			}
		}
	}

	/** Half of the hue range each primary color covers without overlap */
	private static final float HALF_RANGE = 30f;

	/**
	 * @return the primary color with the given name (any case), or null
	 */
	public static PrimaryColor stringToColor(String name) {
		if (name == null) {
			return null;
		}
		for (PrimaryColor color : PrimaryColor.values()) {
			// The name is trimmed and compared in any case, so " blue " gives BLUE.
			if (color.name().equalsIgnoreCase(name.trim())) {
				return color;
			}
		}
		return null;
	}

	/**
	 * "Red", "Yellow", ...
	 */
	private static String colorName(PrimaryColor color) {
		String name = color.name();
		// For example, "MAGENTA" becomes "Magenta".
		return name.charAt(0) + name.substring(1).toLowerCase();
	}

	/**
	 * @return the system color of the primary color; it must not be disposed
	 */
	public static Color toColor(PrimaryColor color) {
		int id;
		switch (color) {
		case RED:
			id = SWT.COLOR_RED;
			break;
		case YELLOW:
			id = SWT.COLOR_YELLOW;
			break;
		case GREEN:
			id = SWT.COLOR_GREEN;
			break;
		case CYAN:
			id = SWT.COLOR_CYAN;
			break;
		case BLUE:
			id = SWT.COLOR_BLUE;
			break;
		default:
			id = SWT.COLOR_MAGENTA;
			break;
		}
		// System colors belong to the display.
		return Display.getDefault().getSystemColor(id);
	}

	/**
	 * @return a copy of the image data with the filter applied to its colors; transparency is kept.
	 *         A null filter returns the data unchanged.
	 */
	public static ImageData applyPixelTransform(ImageData data, HSBInput input) {
		if (data == null || input == null) {
			return data;
		}
		// The data passed in is never modified.
		ImageData result = (ImageData) data.clone();
		PaletteData palette = result.palette;
		// An indexed image has only its palette recolored. Pixel indices, including the
		// transparent one, stay as they are.
		if (!palette.isDirect) {
			RGB[] colors = palette.getRGBs();
			RGB[] transformed = new RGB[colors.length];
			for (int i = 0; i < colors.length; i++) {
				transformed[i] = transform(colors[i], input);
			}
			result.palette = new PaletteData(transformed);
			return result;
		}
		for (int y = 0; y < result.height; y++) {
			for (int x = 0; x < result.width; x++) {
				int pixel = result.getPixel(x, y);
				// The transparent pixel value is kept as it is. Alpha data is not touched.
				if (pixel == result.transparentPixel) {
					continue;
				}
				result.setPixel(x, y, palette.getPixel(transform(palette.getRGB(pixel), input)));
			}
		}
		return result;
	}

	/**
	 * @return the color the filter gives to the color
	 */
	static RGB transform(RGB rgb, HSBInput input) {
		float[] hsb = rgb.getHSB();
		// Grays have saturation 0 and no meaningful hue.
		boolean achromatic = hsb[1] == 0f;
		if (input.type == TransformType.SHIFTCOLOR) {
			if (achromatic || input.color == null) {
				return rgb;
			}
			// Only the hue is replaced; saturation and brightness are kept. Grays are returned
			// unchanged above.
			return new RGB(input.color.hue, hsb[1], hsb[2]);
		}
		if (!isAffected(hsb[0], achromatic, input)) {
			return rgb;
		}
		// Wraps into 0..360. For example, 350 + 30 gives 20, and 10 - 30 gives -20, then 340.
		float hue = ((hsb[0] + input.hue) % 360f + 360f) % 360f;
		// Grays stay gray even with a positive saturation shift.
		float sat = achromatic ? 0f : clamp(hsb[1] + input.sat);
		float bri = clamp(hsb[2] + input.bri);
		return new RGB(hue, sat, bri);
	}

	/**
	 * A colored pixel is changed when its hue is within the range of a selected primary color; a
	 * gray pixel only when all colors are selected.
	 */
	private static boolean isAffected(float hue, boolean achromatic, HSBInput input) {
		boolean all = true;
		for (PrimaryColor color : PrimaryColor.values()) {
			boolean selected = input.isSelected(color);
			all &= selected;
			// The range is 30 + overlap/2 on each side; overlap 20 reaches 40 degrees. With no
			// overlap, hue 30 is exactly on the edge of both RED and YELLOW and counts for both
			// (<=).
			if (!achromatic && selected && hueDistance(hue, color.hue) <= HALF_RANGE + input.overlap / 2f) {
				return true;
			}
		}
		// For grays the loop always runs to the end, so all is complete here.
		return achromatic && all;
	}

	private static float hueDistance(float h1, float h2) {
		float d = Math.abs(h1 - h2) % 360f;
		// The shortest way around the wheel: 350 and 0 are 10 apart.
		return d > 180f ? 360f - d : d;
	}

	private static float clamp(float value) {
		return Math.max(0f, Math.min(1f, value));
	}
}
