package ro.evvono.dvt.ui;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Creates the push buttons of the notifications, with a font scaled from the font of their parent.
 */
public enum ButtonFactory {
	INSTANCE;

	/**
	 * @param style
	 *            SWT style bits added to SWT.PUSH
	 * @param fontScale
	 *            the font height relative to the parent font (0.75 gives a smaller font)
	 */
	public Button create(Composite parent, int style, double fontScale) {
		Button button = new Button(parent, SWT.PUSH | style);
		Font parentFont = parent.getFont();
		FontData[] fontData = parentFont == null ? null : parentFont.getFontData();
		// A parent without font data leaves the button with its default font.
		if (fontData != null && fontData.length > 0) {
			// Example: a 9 pt parent font at scale 0.75 gives round(6.75) = 7 pt. The height never
			// drops below 1.
			int height = Math.max(1, (int) Math.round(fontData[0].getHeight() * fontScale));
			// Only the height changes; the name and style come from the parent font.
			button.setFont(JFaceResources.getResources().create(FontDescriptor.createFrom(parentFont).setHeight(height)));
		}
		return button;
	}
}
