// Stand-in for the Eclipse Color Theme plug-in (com.github.eclipsecolortheme), not served by a registry: only the members DVT calls.
package com.github.eclipsecolortheme;

/**
 * One entry of a theme (background, foreground, keyword...): its color and font style.
 */
public class ColorThemeSetting {

	private final Color fColor;
	private final boolean fBold;
	private final boolean fItalic;

	public ColorThemeSetting(Color color, boolean bold, boolean italic) {
		fColor = color;
		fBold = bold;
		fItalic = italic;
	}

	public Color getColor() {
		return fColor;
	}

	public boolean isBoldEnabled() {
		return fBold;
	}

	public boolean isItalicEnabled() {
		return fItalic;
	}
}
