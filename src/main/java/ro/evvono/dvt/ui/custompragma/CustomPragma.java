package ro.evvono.dvt.ui.custompragma;

import java.io.Serializable;
import java.util.Objects;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * A user defined pair of pragma lines (start and end marker, matched after whitespace collapsing)
 * that delimit a region of a source file: the region folds, can have a background color and can be
 * read-only. Pragmas come from the global settings and from the project; one added later overrides
 * the earlier ones sharing one of its markers.
 */
public class CustomPragma implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Separator of the color components in the stored color ("210;210;210"). */
	public static final String COLOR_SEPARATOR = ";"; //$NON-NLS-1$

	/** Background of a pragma whose stored color is missing or cannot be read. */
	public static final RGB DEFAULT_RGB = new RGB(210, 210, 210);

	private String fDescription;
	private String fStartPragma;
	private String fEndPragma;
	private boolean fEnabled;
	private boolean fColorEnabled;
	/**
	 * May be empty or malformed; getRGB then falls back to DEFAULT_RGB.
	 */
	private String fColor;
	private boolean fReadOnly;

	/** Comes from the global settings (not editable in the project). */
	private boolean fGlobal;
	/** Removed by the user; dropped at the next save. */
	private boolean fDeleted;
	/** The pragma added later that shares a marker with this one, if any. */
	private CustomPragma fOverridenBy;

	/**
	 * @param description free text
	 * @param startPragma the line that opens the region
	 * @param endPragma the line that closes the region
	 * @param enabled whether the pragma is used
	 * @param colorEnabled whether the region gets a background color
	 * @param color the background color as "red;green;blue"
	 * @param readOnly whether the region may not be edited
	 */
	public CustomPragma(String description, String startPragma, String endPragma, boolean enabled, boolean colorEnabled, String color,
			boolean readOnly) {
		fDescription = description;
		fStartPragma = startPragma;
		fEndPragma = endPragma;
		fEnabled = enabled;
		fColorEnabled = colorEnabled;
		fColor = color;
		fReadOnly = readOnly;
	}

	public CustomPragma(String description, String startPragma, String endPragma, boolean enabled, boolean colorEnabled, RGB color,
			boolean readOnly) {
		// A null color is stored as "". That string is not three components, so it reads back as
		// DEFAULT_RGB.
		this(description, startPragma, endPragma, enabled, colorEnabled, toColorString(color), readOnly);
	}

	/**
	 * @return the "red;green;blue" form of the color, or "" for none
	 */
	public static String toColorString(RGB rgb) {
		if (rgb == null) {
			return ""; //$NON-NLS-1$
		}
		// Example: RGB(210, 210, 210) gives "210;210;210".
		return rgb.red + COLOR_SEPARATOR + rgb.green + COLOR_SEPARATOR + rgb.blue;
	}

	/**
	 * @return the color of a "red;green;blue" string, or {@link #DEFAULT_RGB} when the string does
	 *         not hold three components in 0..255
	 */
	public static RGB toRGB(String color) {
		if (color == null) {
			return DEFAULT_RGB;
		}
		// split drops trailing empty parts, so "1;2;" has two parts and gives the default, while
		// "1;2;3;" parses. Spaces around components are trimmed below.
		String[] parts = color.split(COLOR_SEPARATOR);
		if (parts.length != 3) {
			return DEFAULT_RGB;
		}
		try {
			int red = Integer.parseInt(parts[0].trim());
			int green = Integer.parseInt(parts[1].trim());
			int blue = Integer.parseInt(parts[2].trim());
			// Checked here because an out-of-range component makes the RGB constructor throw.
			if (red < 0 || red > 255 || green < 0 || green > 255 || blue < 0 || blue > 255) {
				return DEFAULT_RGB;
			}
			return new RGB(red, green, blue);
		} catch (NumberFormatException e) {
			return DEFAULT_RGB;
		}
	}

	/**
	 * Prepares a pragma for being added to a list: it is not overridden by anything yet.
	 */
	public void init() {
		fOverridenBy = null;
	}

	/**
	 * The name of a pragma is its start marker; it keys the colors and positions of its regions.
	 */
	public String getName() {
		return fStartPragma;
	}

	public String getDescription() {
		return fDescription;
	}

	public void setDescription(String description) {
		fDescription = description;
	}

	public String getStartPragma() {
		return fStartPragma;
	}

	public void setStartPragma(String startPragma) {
		fStartPragma = startPragma;
	}

	public String getEndPragma() {
		return fEndPragma;
	}

	public void setEndPragma(String endPragma) {
		fEndPragma = endPragma;
	}

	public boolean isEnabled() {
		return fEnabled;
	}

	public void setEnabled(boolean enabled) {
		fEnabled = enabled;
	}

	public boolean isColorEnabled() {
		return fColorEnabled;
	}

	public void setColorEnabled(boolean colorEnabled) {
		fColorEnabled = colorEnabled;
	}

	public boolean isReadOnly() {
		return fReadOnly;
	}

	public void setReadOnly(boolean readOnly) {
		fReadOnly = readOnly;
	}

	/**
	 * @return the stored "red;green;blue" color
	 */
	public String getColorString() {
		return fColor;
	}

	public void setColor(String color) {
		fColor = color;
	}

	public RGB getRGB() {
		return toRGB(fColor);
	}

	/**
	 * @return the shared color of the region background (not to be disposed)
	 */
	public Color getColor() {
		return DVTColorUtil.INSTANCE.getColor(getRGB());
	}

	public boolean isGlobal() {
		return fGlobal;
	}

	/**
	 * There is no way to clear this flag once set.
	 */
	public void setGlobal() {
		fGlobal = true;
	}

	public boolean isDeleted() {
		return fDeleted;
	}

	public void setDeleted(boolean deleted) {
		fDeleted = deleted;
	}

	public boolean isOverriden() {
		return fOverridenBy != null;
	}

	/**
	 * @param overridenBy the pragma, added after this one, that shares one of its markers
	 */
	public void setOverriden(CustomPragma overridenBy) {
		fOverridenBy = overridenBy;
	}

	@Override
	public int hashCode() {
		return Objects.hash(fDescription, fStartPragma, fEndPragma, fEnabled, fColorEnabled, fColor, fReadOnly);
	}

	/**
	 * Two pragmas are equal when all their user settings are.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Comparing classes means an instance of a subclass is never equal to a CustomPragma.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		CustomPragma other = (CustomPragma) obj;
		return fEnabled == other.fEnabled && fColorEnabled == other.fColorEnabled && fReadOnly == other.fReadOnly
				&& Objects.equals(fDescription, other.fDescription) && Objects.equals(fStartPragma, other.fStartPragma)
				&& Objects.equals(fEndPragma, other.fEndPragma) && Objects.equals(fColor, other.fColor);
	}

	/**
	 * @return how the pragma looks in a source file: the start marker, the region, the end marker
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(fStartPragma).append('\n');
		// Example: start "S", end "E", no description gives "S\n  ...\nE".
		if (fDescription != null && !fDescription.isEmpty()) {
			result.append("  ").append(fDescription).append('\n'); //$NON-NLS-1$
		} else {
			result.append("  ...\n"); //$NON-NLS-1$
		}
		result.append(fEndPragma);
		return result.toString();
	}
}
