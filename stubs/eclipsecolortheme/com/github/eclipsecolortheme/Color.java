// Stand-in for the Eclipse Color Theme plug-in (com.github.eclipsecolortheme), not served by a registry: only the members DVT calls.
package com.github.eclipsecolortheme;

/**
 * A color of a theme, written "#rrggbb" in theme files and "r,g,b" in Eclipse preferences.
 */
public class Color {

	private final int fR;
	private final int fG;
	private final int fB;

	public Color(int r, int g, int b) {
		fR = r;
		fG = g;
		fB = b;
	}

	/**
	 * @param hex a color written "#rrggbb" (the '#' may be missing)
	 */
	public Color(String hex) {
		String digits = hex.startsWith("#") ? hex.substring(1) : hex;
		if (digits.length() != 6) {
			throw new IllegalArgumentException("Not a #rrggbb color: " + hex);
		}
		int value = Integer.parseInt(digits, 16);
		fR = (value >> 16) & 0xff;
		fG = (value >> 8) & 0xff;
		fB = value & 0xff;
	}

	public int getR() {
		return fR;
	}

	public int getG() {
		return fG;
	}

	public int getB() {
		return fB;
	}

	public String asHex() {
		return String.format("#%02x%02x%02x", fR, fG, fB);
	}

	/**
	 * @return the "r,g,b" form of Eclipse color preferences
	 */
	public String asRGB() {
		return fR + "," + fG + "," + fB;
	}

	/**
	 * @return whether light text reads better on this color (perceived brightness below half)
	 */
	public boolean isDarkColor() {
		return (fR * 299 + fG * 587 + fB * 114) / 1000 < 128;
	}
}
