package ro.evvono.dvt.draw.utils;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Caches fonts and measures text for the diagrams.<br>
 * Text is measured with SWT on the UI thread and with AWT elsewhere, or on a thread that asked for
 * AWT fonts (documentation generation, which draws with AWT).
 */
public class FontFactory {

	/**
	 * Font used when a diagram asks for no font name or no size.
	 */
	private static final String DEFAULT_FONT_NAME = "Sans";
	private static final int DEFAULT_FONT_SIZE = 10;
	private static final int MIN_DEPTH_FONT_SIZE = 6;

	private static final FontFactory instance = new FontFactory();

	/**
	 * With an initial value, get never returns null, which useSWT unboxes.
	 */
	private static final ThreadLocal<Boolean> useAWTFonts = ThreadLocal.withInitial(() -> Boolean.FALSE);

	/**
	 * Installed fonts tried, in order, for the generic family names the diagrams use.
	 */
	private static final Map<String, List<String>> LOCAL_FONTS = Map.of(
			"sans", Arrays.asList("DejaVu Sans", "Liberation Sans", "Arial", "Helvetica"),
			"serif", Arrays.asList("DejaVu Serif", "Liberation Serif", "Times New Roman", "Times"),
			"monospace", Arrays.asList("DejaVu Sans Mono", "Liberation Mono", "Courier New", "Courier"),
			"mono", Arrays.asList("DejaVu Sans Mono", "Liberation Mono", "Courier New", "Courier"));

	/**
	 * A null transform is the identity. Antialiasing and fractional metrics are on, which changes
	 * the measured widths.
	 */
	private static final FontRenderContext AWT_RENDER_CONTEXT = new FontRenderContext(null, true, true);

	/**
	 * Maps each font data to itself so that equal font data share one instance.
	 */
	private final Map<FontData, FontData> fontDataCache = new ConcurrentHashMap<>();
	private final Map<FontData, Font> awtFonts = new ConcurrentHashMap<>();
	/**
	 * Used on the UI thread only; the fonts live as long as the display.
	 */
	private final Map<FontData, org.eclipse.swt.graphics.Font> swtFonts = new ConcurrentHashMap<>();

	public static FontFactory getInstance() {
		return instance;
	}

	/**
	 * Text measured on this thread is measured with AWT fonts until
	 * {@link #restoreDefaultFontsOnThisThread()}.
	 */
	public static void useAWTFontsOnThisThread() {
		useAWTFonts.set(Boolean.TRUE);
	}

	public static void restoreDefaultFontsOnThisThread() {
		useAWTFonts.remove();
	}

	/**
	 * @return the shared font data; a null name or a size below 1 take the default font name or
	 *         size
	 */
	public FontData getFontData(String name, int size, int style) {
		FontData fontData = new FontData(name != null ? name : DEFAULT_FONT_NAME, size > 0 ? size : DEFAULT_FONT_SIZE,
				style);
		// If another caller stored an equal font data first, that instance is returned and the new
		// one is dropped.
		FontData cached = fontDataCache.putIfAbsent(fontData, fontData);
		return cached != null ? cached : fontData;
	}

	/**
	 * Fonts of nested levels shrink by a tenth of the size for each level below the first, down
	 * to the minimum size; the level counts only up to depth - 1.
	 *
	 * @return the font data of a label at the given nesting level
	 */
	public FontData depthFontData(FontData fontData, int depth, int level) {
		// Levels below 1 count as 1, and with depth 2 or less nothing shrinks. At depth 5 and
		// level 7 the level caps at 4, so size 10 becomes 10 * 0.7 = 7. Level 9 at depth 20 would
		// give 2, which is raised to 6.
		int cappedLevel = Math.max(1, Math.min(level, depth - 1));
		int size = Math.max(MIN_DEPTH_FONT_SIZE, Math.round(fontData.getHeight() * (1 - 0.1f * (cappedLevel - 1))));
		return getFontData(fontData.getName(), size, fontData.getStyle());
	}

	/**
	 * @return the shared SWT font; owned by this factory, not to be disposed
	 */
	public org.eclipse.swt.graphics.Font getSWTFont(FontData fontData) {
		org.eclipse.swt.graphics.Font font = swtFonts.get(fontData);
		// A font disposed elsewhere is replaced. Each new font is disposed together with the
		// display.
		if (font == null || font.isDisposed()) {
			Display display = Display.getDefault();
			font = new org.eclipse.swt.graphics.Font(display, fontData);
			swtFonts.put(fontData, font);
			final org.eclipse.swt.graphics.Font created = font;
			display.disposeExec(created::dispose);
		}
		return font;
	}

	public Font getAWTFont(FontData fontData) {
		return awtFonts.computeIfAbsent(fontData, AWTUtils::convertSWTFontDataToAWTFont);
	}

	/**
	 * @return the width and height of the text drawn in a single line with the given font
	 */
	public Point stringExtent(String text, FontData fontData) {
		String string = text != null ? text : "";
		if (useSWT()) {
			// useSWT already checked that the thread has a display. The GC exists only for this
			// measurement.
			GC gc = new GC(Display.getCurrent());
			try {
				gc.setFont(getSWTFont(fontData));
				return gc.stringExtent(string);
			} finally {
				gc.dispose();
			}
		}
		Font font = getAWTFont(fontData);
		Rectangle2D bounds = font.getStringBounds(string, AWT_RENDER_CONTEXT);
		LineMetrics metrics = font.getLineMetrics(string, AWT_RENDER_CONTEXT);
		// Both values round up to whole pixels: with an ascent of 11.2, a descent of 2.9 and a
		// leading of 0.3, the height is 14.4, which becomes 15.
		return new Point((int) Math.ceil(bounds.getWidth()),
				(int) Math.ceil(metrics.getAscent() + metrics.getDescent() + metrics.getLeading()));
	}

	/**
	 * @return the size of the letter M with the given font
	 */
	public Point emSize(FontData fontData) {
		return stringExtent("M", fontData);
	}

	/**
	 * @return the distance from the top of a line of text to its baseline
	 */
	public int fontAscent(FontData fontData) {
		if (useSWT()) {
			GC gc = new GC(Display.getCurrent());
			try {
				gc.setFont(getSWTFont(fontData));
				// The leading is added in the same way as in the AWT branch below, so both paths
				// put the baseline at the same place.
				return gc.getFontMetrics().getAscent() + gc.getFontMetrics().getLeading();
			} finally {
				gc.dispose();
			}
		}
		LineMetrics metrics = getAWTFont(fontData).getLineMetrics("M", AWT_RENDER_CONTEXT);
		// Rounded to the nearest pixel, whereas stringExtent rounds up.
		return Math.round(metrics.getAscent() + metrics.getLeading());
	}

	/**
	 * @return CSS font faces for the given families, pointing each at the installed fonts that
	 *         stand for it
	 */
	public String getCSSFonts(Set<String> fontFamilies) {
		StringBuilder css = new StringBuilder();
		// The TreeSet sorts and removes duplicates, so equal sets give the same CSS.
		for (String family : new TreeSet<>(fontFamilies)) {
			// An unknown family points at itself. "Sans" becomes src: local("DejaVu Sans"),
			// local("Liberation Sans"), local("Arial"), local("Helvetica").
			List<String> localFonts = LOCAL_FONTS.getOrDefault(family.toLowerCase(), List.of(family));
			css.append("@font-face { font-family: \"").append(family).append("\"; src: ");
			for (int i = 0; i < localFonts.size(); i++) {
				css.append(i > 0 ? ", " : "").append("local(\"").append(localFonts.get(i)).append("\")");
			}
			css.append("; }\n");
		}
		return css.toString();
	}

	private static boolean useSWT() {
		// AWT is used when this thread asked for it, or when the thread has no display.
		return !useAWTFonts.get() && Display.getCurrent() != null;
	}
}
