/*
 * Keeps one shared factory whose getColor returns a single SWT Color per RGB on the default
 * Display, creating it on first request and reusing it afterwards.
 */
package ro.evvono.dvt.draw.utils;

import java.util.HashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Caches color objects so it is easier for later disposal
 * 
 */
public class ColorFactory extends ColorFactoryCommon {

	private static final ColorFactory instance;
	protected final HashMap<RGB, Color> colorMap;

	static {
		instance = new ColorFactory();
	}

	public static ColorFactory getInstance() {
		return instance;
	}

	protected ColorFactory() {
		colorMap = new HashMap<>();
		// Posted to the UI thread so disposeExec is registered there; when the Display is
		// disposed, every cached Color is disposed with it.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				Display.getDefault().disposeExec(() -> {
					colorMap.values().stream().forEach(color -> color.dispose());
				});
			}
		});
	}

	public Color getColor(RGB rgb) {
		Color cachedColor = colorMap.get(rgb);
		if (cachedColor == null) {
			cachedColor = new Color(Display.getDefault(), rgb);
			colorMap.put(rgb, cachedColor);
		}
		return cachedColor;
	}

}
