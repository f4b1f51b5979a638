/*
 * Names a filter set and turns a color key into an RGB by trying, in order, a random pick, a hex
 * string, an r,g,b triple and finally a color name.
 */
package ro.evvono.dvt.diagrams.filters;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.ColorMap;

public interface IDiagramFilterSet {

	public String getName();

	public static RGB getRGB(String key, String def) {
		if (null == key || key.isEmpty()) {
			return null;
		}
		// For "random", the hash of def is handed to ColorMap.getRandom, so def must not be null
		// here.
		if (key.equals("random")) {
			return ColorFactory.getInstance().getRGBFromHexString(ColorMap.getRandom(def.hashCode()));
		}
		RGB ret = ColorFactory.getInstance().getRGBFromHexString(key);
		if (null != ret) {
			return ret;
		}
		// A comma key needs exactly three integer parts; "255,0" or "a,b,c" yields null.
		if (key.contains(",")) {
			String[] rgbS = key.split(",");
			if (rgbS.length != 3) {
				return null;
			}
			try {
				ret = ColorFactory.getInstance().getRGB(Integer.parseInt(rgbS[0].trim()), Integer.parseInt(rgbS[1].trim()),
						Integer.parseInt(rgbS[2].trim()));
			} catch (Exception e) {
				return null;
			}
		} else {
			String hex = ColorMap.get(key);
			ret = ColorFactory.getInstance().getRGBFromHexString(hex);
		}
		return ret;
	}
}
