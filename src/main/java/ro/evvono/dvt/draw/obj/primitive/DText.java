package ro.evvono.dvt.draw.obj.primitive;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.base.DPrimitive;
import ro.evvono.dvt.draw.obj.utils.RGBV;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FontFactory;

/**
 * Text item paint with the given text, font and colors.<br>
 * Paint given text in the given font. Highlight the text from a sub-range with a different color.<br>
 * <b>Note:</b> the size of this item must be enforced by other items or by the item using it, when created.
 * @see ro.evvono.dvt.draw.obj.base.DObject DObject
 */
public class DText extends DPrimitive {
	/**
	 * The text is black by default, and text is visible by default.
	 */
	private RGB textColor = ColorFactory.getInstance().getRGB(0, 0, 0);
	private boolean textVisible = true;

	private final String text;
	private final FontData fontData;
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	/**
	 * The default highlight color is white. It has no effect until setHighlight sets bounds.
	 */
	private RGB highlightColor = ColorFactory.getInstance().getRGB(0xff, 0xff, 0xff);
	private Rectangle highlightBounds = null;

	/**
	 * @param text
	 *            the text to show
	 * @param x
	 *            the X coordinate of the upper left corner
	 * @param y
	 *            the Y coordinate of the upper left corner
	 * @param fontData
	 *            font to use
	 */
	public DText(String text, int x, int y, FontData fontData) {
		// compute the text extent and call the main constructor
		this(text, x, y, FontFactory.getInstance().stringExtent(text, fontData), fontData);
	}

	/**
	 * @param text
	 *            the text to show
	 * @param x
	 *            the X coordinate of the upper left corner
	 * @param y
	 *            the Y coordinate of the upper left corner
	 * @param size
	 *            the box size
	 * @param fontData
	 *            font to use
	 */
	private DText(String text, int x, int y, Point size, FontData fontData) {
		this(text, x, y, size.x, size.y, fontData);
	}

	/**
	 * @param text
	 *            the text to show
	 * @param x
	 *            the X coordinate of the upper left corner
	 * @param y
	 *            the Y coordinate of the upper left corner
	 * @param width
	 *            the box width
	 * @param height
	 *            the box height
	 * @param fontData
	 *            font to use
	 */
	public DText(String text, int x, int y, int width, int height, FontData fontData) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.fontData = fontData;
	}

	/**
	 * Get the current text highlight color.
	 */
	public RGB getHighlightColor() {
		return highlightColor;
	}

	/**
	 * Get the current bounds of the highlighted text.
	 */
	public Rectangle getHighlightBounds() {
		return highlightBounds;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @return the font data (to compute text extent)
	 */
	public FontData getFontData() {
		return fontData;
	}

	/**
	 * @param color
	 *            the text color to set
	 */
	public void setTextColor(RGB color) {
		textColor = color;
	}

	/**
	 * @param visible
	 *            if the text (and its highlight) should be visible or not
	 */
	public void setTextVisible(boolean visible) {
		textVisible = visible;
	}

	/**
	 * @return if the text (and its highlight) should be visible or not
	 */
	public boolean isTextVisible() {
		return textVisible;
	}

	/**
	 * @param color
	 *            visibility and RGB part of a color to set
	 */
	public void setTextColor(RGBV color) {
		this.textColor = color.getRGB();
		this.textVisible = color.isVisible();
	}

	/**
	 * @param color
	 *            the highlight color to set
	 */
	public void setHighlightColor(RGB color) {
		highlightColor = color;
	}

	/**
	 * Set the bounds of the highlight area.<br>
	 * <b>Note:</b> use <code>-1, -1</code> to remove highlight.
	 * @param start
	 *            beginning of highlight
	 * @param end
	 *            end of highlight
	 * @throws IllegalArgumentException
	 *             when start &gt; end or end &gt; text length
	 */
	public void setHighlight(int start, int end) {
		// Passing -1, -1 passes this check, since -1 > -1 is false, and then clears the highlight
		// below. A start of -1 with a larger end also passes and gets cleared. A start below -1
		// with a valid end reaches substring and throws there.
		if (start > end || end > text.length()) {
			throw new IllegalArgumentException("DText highlight ranges must have start < end < text length!");
		}
		// compute bounds or erase
		if (start == end || start == -1 || end == -1) {
			highlightBounds = null;
		} else {
			// compute the two sections width to know where the box should be
			Point p1 = FontFactory.getInstance().stringExtent(text.substring(0, start), fontData);
			Point p2 = FontFactory.getInstance().stringExtent(text.substring(start, end), fontData);
			// compute a box that starts after initial part and has width of the middle part
			highlightBounds = new Rectangle(x + p1.x, y, p2.x, height);
		}
	}

	@Override
	public void paint(DContext dc) {
		// The quality setting can hide text at the current scale. Then the highlight is skipped
		// too.
		if (textVisible && dc.getQuality().isTextVisible(dc.getExpScale(), getBounds())) {
			if (highlightBounds != null) {
				dc.setBackground(highlightColor);
				// The highlight is painted before the text so the glyphs stay on top of it.
				dc.fillRectangle(highlightBounds.x, highlightBounds.y, highlightBounds.width, highlightBounds.height, null);
			}
			dc.setForeground(textColor);
			dc.setFont(fontData);
			dc.drawText(text, x, y, width, height);
		}
	}

	@Override
	public Rectangle computeBounds() {
		return new Rectangle(x, y, width, height);
	}

	@Override
	public String shortValueString() {
		return text;
	}

	@Override
	public String longValueString() {
		StringBuilder sb = new StringBuilder();
		sb.append('[').append(fontData.getName()).append(", ").append(fontData.getHeight()).append(", ").append(fontData.getStyle())
				.append(']');
		return sb.toString();
	}

	/**
	 * Create a centered multiline (more than one single line) text structure.
	 * @param text
	 *            the text, with lines separated by line breaks
	 * @param fontData
	 *            the font data to use for the text
	 * @return the multiline text structure
	 */
	public static DGroup createCenteredMultiline(String text, FontData fontData) {
		DGroup group = new DGroup();
		// find the largest width
		int width = 0;
		// \R splits on any line break, including \r\n, so a trailing empty line is dropped by
		// split.
		String[] lines = text.split("\\R");
		for (String line : lines)
			width = Math.max(width, FontFactory.getInstance().stringExtent(line, fontData).x);
		// create a row for each line, centered horizontally, and add it to the group
		int height = 0;
		for (String line : lines) {
			Point size = FontFactory.getInstance().stringExtent(line, fontData);
			// Lines are placed relative to (0, 0) of the group and stacked downward by each
			// measured height. For widths of 100 and 60, the second line starts at x = 20.
			group.addChild(new DText(line, (width - size.x) / 2, height, size.x, size.y, fontData));
			height += size.y;
		}
		return group;
	}
}
