package ro.evvono.dvt.ui.utils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Colors for the widgets of the plug-in: shared colors by RGB (owned here, never disposed by
 * callers), system colors, blending, and setting widget colors so that the color a widget had
 * before the first change can be asked for later ({@link #getDefaultForeground(Control)}).
 */
public class DVTColorUtil {

	public static final DVTColorUtil INSTANCE = new DVTColorUtil();

	private static final String DEFAULT_FOREGROUND_KEY = "ro.evvono.dvt.ui.utils.defaultForeground"; //$NON-NLS-1$

	private static final String DEFAULT_BACKGROUND_KEY = "ro.evvono.dvt.ui.utils.defaultBackground"; //$NON-NLS-1$

	private static final String THEME_ENGINE_KEY = "org.eclipse.e4.ui.css.swt.theme"; //$NON-NLS-1$

	/**
	 * Keyed by value, so equal RGBs share one Color. Every access holds the lock of this map.
	 */
	private final Map<RGB, Color> fColors = new HashMap<>();

	private DVTColorUtil() {
	}

	/**
	 * @return the shared color of the RGB; the caller must not dispose it
	 */
	public Color getColor(RGB rgb) {
		if (rgb == null) {
			return null;
		}
		synchronized (fColors) {
			Color color = fColors.get(rgb);
			// A disposed entry is replaced with a new color rather than handed out.
			if (color == null || color.isDisposed()) {
				color = new Color(Display.getDefault(), rgb);
				// The key is a fresh copy because RGB fields are public and mutable. If a caller
				// later changed its own instance, the stored key would change and lookups would
				// miss.
				fColors.put(new RGB(rgb.red, rgb.green, rgb.blue), color);
			}
			return color;
		}
	}

	/**
	 * @return the shared color of the components (0..255 each); the caller must not dispose it
	 */
	public Color getColor(int red, int green, int blue) {
		return getColor(new RGB(red, green, blue));
	}

	public Color getSystemColor(int id) {
		return getSystemColor(Display.getDefault(), id);
	}

	public Color getSystemColor(Display display, int id) {
		return display.getSystemColor(id);
	}

	/**
	 * Mixes the two colors: ratio 1 gives the first, 0 the second.
	 */
	public Color blend(Color first, Color second, float ratio) {
		RGB c1 = first.getRGB();
		RGB c2 = second.getRGB();
		return getColor(blend(c1.red, c2.red, ratio), blend(c1.green, c2.green, ratio), blend(c1.blue, c2.blue, ratio));
	}

	private static int blend(int v1, int v2, float ratio) {
		// Linear mix per channel, e.g. ratio 0.25 of 200 and 100 gives 0.25*200 + 0.75*100 = 125.
		// A ratio outside 0..1 can leave the range, and RGB rejects values outside 0..255, hence
		// the clamp.
		int value = Math.round(ratio * v1 + (1 - ratio) * v2);
		return Math.max(0, Math.min(255, value));
	}

	public Color getBackground(Control control) {
		return control.getBackground();
	}

	public Color getForeground(Control control) {
		return control.getForeground();
	}

	public void setBackground(Control control, Color color) {
		setBackground(control, color, false);
	}

	/**
	 * @param redraw
	 *            redraw the control at once (not from inside a paint of the control or its
	 *            parent)
	 */
	public void setBackground(Control control, Color color, boolean redraw) {
		// Null or disposed controls are ignored instead of failing.
		if (control == null || control.isDisposed()) {
			return;
		}
		// The original is recorded only on the first change, so later changes never overwrite what
		// getDefaultBackground returns.
		if (control.getData(DEFAULT_BACKGROUND_KEY) == null) {
			control.setData(DEFAULT_BACKGROUND_KEY, control.getBackground());
		}
		control.setBackground(color);
		if (redraw) {
			control.redraw();
		}
	}

	public void setForeground(Control control, Color color) {
		setForeground(control, color, false);
	}

	/**
	 * @param redraw
	 *            redraw the control at once (not from inside a paint of the control or its
	 *            parent)
	 */
	public void setForeground(Control control, Color color, boolean redraw) {
		if (control == null || control.isDisposed()) {
			return;
		}
		// Recorded once, as for the background.
		if (control.getData(DEFAULT_FOREGROUND_KEY) == null) {
			control.setData(DEFAULT_FOREGROUND_KEY, control.getForeground());
		}
		control.setForeground(color);
		if (redraw) {
			control.redraw();
		}
	}

	/**
	 * Sets the background of the control and of all the controls inside it.
	 */
	public void setBackgroundRecursive(Control control, Color color) {
		setBackground(control, color);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				setBackgroundRecursive(child, color);
			}
		}
	}

	/**
	 * Sets the foreground of the control and of all the controls inside it.
	 */
	public void setForegroundRecursive(Control control, Color color) {
		setForeground(control, color);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				setForegroundRecursive(child, color);
			}
		}
	}

	/**
	 * @return the foreground the control had before it was first set through this class
	 */
	public Color getDefaultForeground(Control control) {
		Object color = control.getData(DEFAULT_FOREGROUND_KEY);
		// The remembered color may have been disposed since it was stored; the current foreground
		// is used then.
		if (color instanceof Color && !((Color) color).isDisposed()) {
			return (Color) color;
		}
		// Never set through this class, so the current foreground is the default.
		return control.getForeground();
	}

	/**
	 * @return the background the control had before it was first set through this class
	 */
	public Color getDefaultBackground(Control control) {
		Object color = control.getData(DEFAULT_BACKGROUND_KEY);
		if (color instanceof Color && !((Color) color).isDisposed()) {
			return (Color) color;
		}
		return control.getBackground();
	}

	/**
	 * Must run on the UI thread.
	 * 
	 * @return true if the active Eclipse (CSS) theme is a dark one
	 */
	public boolean isEclipseDarkTheme() {
		// Without a CSS theme engine stored on the display under this key, no dark theme is
		// reported.
		Object engine = Display.getDefault().getData(THEME_ENGINE_KEY);
		if (!(engine instanceof IThemeEngine)) {
			return false;
		}
		ITheme theme = ((IThemeEngine) engine).getActiveTheme();
		// Dark is recognized only by the theme id containing "dark", in any letter case.
		return theme != null && theme.getId() != null && theme.getId().toLowerCase().contains("dark"); //$NON-NLS-1$
	}
}
