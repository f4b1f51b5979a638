package ro.evvono.dvt.draw.utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

public class AWTUtils {

	/**
	 * Splits interlaced coordinates [X1 Y1 X2 Y2] into separate arrays
	 * [X1 X2] and [Y1 Y2]
	 */
	public static class CoorinateArrays {

		private final int[] xCoordinates;
		private final int[] yCoordinates;

		/**
		 * Expects an even length; an odd trailing value would index past the end and throw.
		 */
		public CoorinateArrays(int[] interlacedCoorinates) {
			int size = interlacedCoorinates.length / 2;

			xCoordinates = new int[size];
			yCoordinates = new int[size];

			for (int i = 0; i < interlacedCoorinates.length; i += 2) {
				xCoordinates[i / 2] = interlacedCoorinates[i];
				yCoordinates[i / 2] = interlacedCoorinates[i + 1];
			}
		}

		public int[] getXCoordinates() {
			return xCoordinates;
		}

		public int[] getYCoordinates() {
			return yCoordinates;
		}

		public int getSize() {
			return xCoordinates.length;
		}

	}

	public static CoorinateArrays convertToCoorinateArrays(int[] points) {
		return new CoorinateArrays(points);
	}

	/**
	 * Converts SWT FontData to AWT Font
	 * 
	 * @param fontData
	 *            - the SWT FontData to be converted
	 * @return - AWT Font whose properties are identical to SWT's FontData
	 *         properties
	 */
	public static Font convertSWTFontDataToAWTFont(FontData fontData) {
		String name = fontData.getName();
		// SWT height is in points and is passed as the AWT size unchanged.
		int size = fontData.getHeight();
		int swtStyle = fontData.getStyle();
		int awtStyle = 0x00;

		// Font.PLAIN is 0 in AWT, so this line never adds a bit.
		awtStyle |= ((swtStyle & SWT.NORMAL) == 0 ? 0 : Font.PLAIN);
		awtStyle |= ((swtStyle & SWT.BOLD) == 0 ? 0 : Font.BOLD);
		awtStyle |= ((swtStyle & SWT.ITALIC) == 0 ? 0 : Font.ITALIC);

		return new Font(name, awtStyle, size);
	}

	/**
	 * Converts SWT RGB to AWT Color
	 * 
	 * @param rgb
	 *            - the SWT RGB to be converted
	 * @return the equivalent AWT color, having the same red, blue and green
	 *         values as SWT's RGB
	 */
	public static Color convertSWTRGBToAWTColor(RGB rgb) {
		return new Color(rgb.red, rgb.green, rgb.blue);
	}

	/**
	 * Converts SWT line cap to AWT line cap
	 * 
	 * @param cap
	 *            - the SWT line cap to be converted
	 * @return the equivalent AWT line cap, having the same type as SWT's line
	 *         cap
	 */
	public static int convertSWTLineCapToAWTLineCap(int cap) {
		if (cap == SWT.CAP_ROUND)
			return BasicStroke.CAP_ROUND;
		if (cap == SWT.CAP_FLAT)
			return BasicStroke.CAP_BUTT;
		if (cap == SWT.CAP_SQUARE)
			return BasicStroke.CAP_SQUARE;
		// -1 marks an unknown SWT cap; callers must handle it.
		return -1;
	}

	/**
	 * Converts SWT line join to AWT line join
	 * 
	 * @param join
	 *            the SWT line join to be converted
	 * @return the equivalent AWT line join, having the same type as SWT's line
	 *         join
	 */
	public static int convertSWTLineJoinToAWTLineJoin(int join) {
		if (join == SWT.JOIN_ROUND)
			return BasicStroke.JOIN_ROUND;
		if (join == SWT.JOIN_BEVEL)
			return BasicStroke.JOIN_BEVEL;
		if (join == SWT.JOIN_MITER)
			return BasicStroke.JOIN_MITER;
		// -1 marks an unknown SWT join; callers must handle it.
		return -1;
	}

	/** predefined dash stylings for lines */
	private static final float[] DASH_PATTERN_DASH = { 18, 9 };
	/**
	 * Dash patterns alternate drawn and gap lengths, in user-space units.
	 */
	private static final float[] DASH_PATTERN_DASH_DOT = { 9, 3, 3, 3 };
	private static final float[] DASH_PATTERN_DASH_DOT_DOT = { 9, 3, 3, 3, 3, 3 };
	private static final float[] DASH_PATTERN_DOT = { 3, 3 };

	/**
	 * 
	 * Converts Line style from SWT to AWT
	 * 
	 * @param style
	 *            - SWT style
	 * @return array of floats representing the predefined styling pattern for
	 *         each SWT line style. <br/>
	 *         <i>null</i> if the the line is drawn in solid style.
	 */
	public static float[] convertSWTLineStyleToAWTDashPattern(int style) {
		if (style == SWT.LINE_SOLID)
			return null;
		if (style == SWT.LINE_DASH)
			return DASH_PATTERN_DASH;
		if (style == SWT.LINE_DASHDOT)
			return DASH_PATTERN_DASH_DOT;
		if (style == SWT.LINE_DASHDOTDOT)
			return DASH_PATTERN_DASH_DOT_DOT;
		if (style == SWT.LINE_DOT)
			return DASH_PATTERN_DOT;
		// Unknown styles fall back to solid, as for LINE_SOLID.
		return null;
	}

}
