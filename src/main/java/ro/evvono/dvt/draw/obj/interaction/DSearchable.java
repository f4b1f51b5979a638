package ro.evvono.dvt.draw.obj.interaction;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.utils.ColorFactory;

/**
 * Interface for a search-able object. This type can search its value (as text) and highlight the search result.
 * @see ro.evvono.dvt.draw.obj.base.DObject
 */
public interface DSearchable {
	/**
	 * All highlight states.
	 */
	enum Highlight {
		/**
		 * NONE has no color, so getColor returns null for it; the other two constants are the
		 * plain match and the current match colors.
		 */
		NONE, MATCH(255, 210, 87), CURRENT_MACH(255, 132, 0);

		private final RGB color;

		private Highlight() {
			color = null;
		}

		private Highlight(int red, int green, int blue) {
			// The color is resolved once, when the enum class is initialized, so the ColorFactory
			// instance must be usable at that time.
			color = ColorFactory.getInstance().getRGB(red, green, blue);
		}

		/**
		 * Get the highlight color to use for current state. Null when the highlight is none.
		 */
		public RGB getColor() {
			return color;
		}
	}

	/**
	 * Get the text value to use for searching.
	 */
	public String getSearchText();

	/**
	 * Search matched; set the highlight. Take a look at {@link Highlight#getColor() Highlight.getColor} for the color to
	 * use.
	 * @param highlight
	 *            the highlight state to set
	 */
	public void highlightSearchMatch(Highlight highlight);
}
