// Stand-in for the Eclipse Color Theme plug-in (com.github.eclipsecolortheme), not served by a registry: only the members DVT calls.
package com.github.eclipsecolortheme;

/**
 * One entry of a theme (background, foreground, keyword...): its color.
 */
public class ColorThemeSetting {

	private final Color fColor;

	public ColorThemeSetting(Color color) {
		fColor = color;
	}

	public Color getColor() {
		return fColor;
	}
}
