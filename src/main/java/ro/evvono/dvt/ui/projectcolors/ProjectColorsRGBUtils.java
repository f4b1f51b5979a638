package ro.evvono.dvt.ui.projectcolors;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.ui.preferences.theme.DVTThemeUtils;

/**
 * Utility methods for RGB generation from the project name.
 *
 */
public class ProjectColorsRGBUtils {
	/**
	 * Hue and saturation both take one of this many steps; the two hash indices always fall in
	 * 0..15.
	 */
	private static final int NOF_PREDEFINED_COLORS = 16;
	private static final float FG_BRIGHTNESS = 0.5F;
	private static final float BG_BRIGHTNESS = 0.9F;

	private static final float FG_SAT_OFFSET = 0.4F;
	private static final float BG_SAT_OFFSET = 0.2F;

	/**
	 * Generates and returns a background RGB value from the <code>project</code> name.
	 * 
	 * @param project the project name
	 * @return a project background RGB value
	 */
	public static RGB makeBackgroundRGB(String project) {
		var hashes = myHashes(project);
		// In a dark theme the background takes the darker foreground brightness, so the pair swaps
		// roles with the theme.
		var bri = DVTThemeUtils.isDarkUI() ? FG_BRIGHTNESS : BG_BRIGHTNESS;
		var satOffset = DVTThemeUtils.isDarkUI() ? FG_SAT_OFFSET : BG_SAT_OFFSET;
		float h, s;
		// Index 4 gives a hue of 360 * 4 / 16 = 90 degrees.
		h = 360.f * hashes[0] / NOF_PREDEFINED_COLORS;
		// The saturation step is scaled by 1 - 0.4 = 0.6: in a light theme index 8 gives 0.2 + 0.5
		// * 0.6 = 0.5.
		s = satOffset + (hashes[1] / (NOF_PREDEFINED_COLORS * 1f)) * (1 - Math.max(FG_SAT_OFFSET, BG_SAT_OFFSET));
		return new RGB(h, s, bri);
	}

	/**
	 * Generates and returns a foreground RGB value from the <code>project</code> name.
	 * 
	 * @param project the project name
	 * @return a project foreground RGB value
	 */
	public static RGB makeForegroundRGB(String project) {
		var hashes = myHashes(project);
		var bri = DVTThemeUtils.isDarkUI() ? BG_BRIGHTNESS : FG_BRIGHTNESS;
		var satOffset = DVTThemeUtils.isDarkUI() ? BG_SAT_OFFSET : FG_SAT_OFFSET;
		float h, s;
		h = 360.f * hashes[0] / NOF_PREDEFINED_COLORS;
		s = satOffset + (hashes[1] / (NOF_PREDEFINED_COLORS * 1f)) * (1 - Math.max(FG_SAT_OFFSET, BG_SAT_OFFSET));
		return new RGB(h, s, bri);
	}

	/**
	 * Generates and returns a background RGB value from the <code>project</code> name, keeping the hue property from the <code>h</code> parameter.
	 * 
	 * @param project the project name
	 * @param h the hue of the generated color
	 * @return a project customized background RGB value
	 */
	public static RGB customizeBackgroundRGB(String project, float h) {
		float s = 0;
		int offset = 0;
		var hashes = myHashes(project);
		var bri = DVTThemeUtils.isDarkUI() ? FG_BRIGHTNESS : BG_BRIGHTNESS;
		var satOffset = DVTThemeUtils.isDarkUI() ? FG_SAT_OFFSET : BG_SAT_OFFSET;
		// Only the saturation comes from the name; the caller's hue is kept as given.
		offset += hashes[1];
		// This scales by 0.4, not by the 0.6 used in makeBackgroundRGB, so the same name can get a
		// different saturation here.
		s = satOffset + (offset / (NOF_PREDEFINED_COLORS * 1f)) * FG_SAT_OFFSET;
		return new RGB(h, s, bri);
	}

	/**
	 * Generates and returns a foreground RGB value from the <code>project</code> name, keeping the hue property from the <code>h</code> parameter.
	 * 
	 * @param project the project name
	 * @param h the hue of the generated color
	 * @return a project customized foreground RGB value
	 */
	public static RGB customizeForegroundRGB(String project, float h) {
		float s = 0;
		int offset = 0;
		var hashes = myHashes(project);
		var bri = DVTThemeUtils.isDarkUI() ? BG_BRIGHTNESS : FG_BRIGHTNESS;
		var satOffset = DVTThemeUtils.isDarkUI() ? BG_SAT_OFFSET : FG_SAT_OFFSET;
		offset += hashes[1];
		s = satOffset + (offset / (NOF_PREDEFINED_COLORS * 1f)) * FG_SAT_OFFSET;
		return new RGB(h, s, bri);
	}

	private static Integer[] myHashes(String project) {
		// The sum of the UTF-16 char values mod 16 picks the hue step, so names that are anagrams
		// share a hue. A null name throws here.
		var position = project.chars().sum() % NOF_PREDEFINED_COLORS;
		var offset = project.length() % NOF_PREDEFINED_COLORS;
		return new Integer[] { spread(position), spread(offset) };
	}

	private static int spread(int c) {
		// Remaps 0..15 so that neighbouring inputs land far apart: 1 gives 4, 2 gives 8, 4 gives
		// (16 + 1) % 16 = 1.
		return (4 * c + c / 4) % NOF_PREDEFINED_COLORS;
	}

}
