package ro.evvono.dvt.externaltools;

import org.eclipse.swt.graphics.Color;

/**
 * Bean pentru <b>stilul</b> unui mesaj din consola.
 * <p/>
 * Contine o instanta SWT {@link Color}, un stil de font, un stil de border
 * si un indicator de background.
 */
class ExternalToolsMessageStyle {

	/**
	 * Culoarea de afisat
	 */
	private Color fColor;

	/**
	 * Stilul de afisare.
	 */
	private int fFontStyle;

	/**
	 * Stilul de border.
	 */
	private int fBorderStyle;

	/**
	 * daca e background
	 */
	private boolean fBackground;



	/**
	 * Constructorul clasi
	 *
	 * @param color    culoarea de afisare
	 * @param fontStyle  stilul de afisare
	 * @param borderStyle stilul pentru border
	 * @param background indicator care arata daca este vorba de background sau nu
	 */
	public ExternalToolsMessageStyle(Color color, int fontStyle, int borderStyle, boolean background) {
		// The Color is stored by reference, so whoever created it still owns and disposes it.
		fColor = color;
		fFontStyle = fontStyle;

		// The border style value is stored unchecked, with no range validation.
		fBorderStyle = borderStyle;
		fBackground = background;
	}


	/**
	 * Getter-ul pentru fontStyle.
	 *
	 * @return fontStyle asociat
	 */
	public int getFontStyle() {
		return fFontStyle;
	}


	/**
	 * Getter-ul pentru culoarea SWT.
	 *
	 * @return color-ul asociat
	 */
	public Color getColor() {
		return fColor;
	}


	/**
	 * Seter-ul pentru culoare.
	 *
	 * @param color culoarea de setat
	 */
	public void setColor(Color color) {
		fColor = color;
	}

	/**
	 * Seter-ul pentru fontStyle.
	 *
	 * @param fontStyle stilul de afisare
	 */
	public void setFontStyle(int fontStyle) {
		fFontStyle = fontStyle;
	}

	/**
	 * Seteaza stilul de border.
	 * @param borderStyle the style to set
	 */
	public void setBorderStyle(int borderStyle) {
		fBorderStyle = borderStyle;
	}

	/**
	 * getter pentru stilul de border.
	 * @return stilul de border
	 */
	public int getBorderStyle() {
		return fBorderStyle;
	}


	/**
	 * @param background the background to set
	 */
	public void setBackground(boolean background) {
		fBackground = background;
	}


	/**
	 * @return the background
	 */
	public boolean isBackground() {
		return fBackground;
	}

}
