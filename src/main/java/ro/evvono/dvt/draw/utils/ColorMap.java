/*
 * Holds a fixed table from color name to #RRGGBB, built once in the static initializer and only
 * read afterwards. Lookups lower-case the name, so case does not matter. Because the table is a
 * TreeMap, names iterate alphabetically. That order gives getNamesStartingWith its sorted result
 * and gives getRandom a stable list to index into.
 */
package ro.evvono.dvt.draw.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * The named colors (the CSS color keywords) that diagram filters accept, with their hex values.
 */
public final class ColorMap {

	/**
	 * Keys are lower-case names; several names share a value, e.g. aqua and cyan, gray and grey.
	 */
	private static final Map<String, String> COLORS = new TreeMap<>();

	static {
		// Entries alternate name, value; an odd count would make the loop below read past the end
		// of the array.
		String[] colors = { "aliceblue", "#F0F8FF", "antiquewhite", "#FAEBD7", "aqua", "#00FFFF", "aquamarine",
				"#7FFFD4", "azure", "#F0FFFF", "beige", "#F5F5DC", "bisque", "#FFE4C4", "black", "#000000",
				"blanchedalmond", "#FFEBCD", "blue", "#0000FF", "blueviolet", "#8A2BE2", "brown", "#A52A2A",
				"burlywood", "#DEB887", "cadetblue", "#5F9EA0", "chartreuse", "#7FFF00", "chocolate", "#D2691E",
				"coral", "#FF7F50", "cornflowerblue", "#6495ED", "cornsilk", "#FFF8DC", "crimson", "#DC143C", "cyan",
				"#00FFFF", "darkblue", "#00008B", "darkcyan", "#008B8B", "darkgoldenrod", "#B8860B", "darkgray",
				"#A9A9A9", "darkgreen", "#006400", "darkgrey", "#A9A9A9", "darkkhaki", "#BDB76B", "darkmagenta",
				"#8B008B", "darkolivegreen", "#556B2F", "darkorange", "#FF8C00", "darkorchid", "#9932CC", "darkred",
				"#8B0000", "darksalmon", "#E9967A", "darkseagreen", "#8FBC8F", "darkslateblue", "#483D8B",
				"darkslategray", "#2F4F4F", "darkslategrey", "#2F4F4F", "darkturquoise", "#00CED1", "darkviolet",
				"#9400D3", "deeppink", "#FF1493", "deepskyblue", "#00BFFF", "dimgray", "#696969", "dimgrey",
				"#696969", "dodgerblue", "#1E90FF", "firebrick", "#B22222", "floralwhite", "#FFFAF0", "forestgreen",
				"#228B22", "fuchsia", "#FF00FF", "gainsboro", "#DCDCDC", "ghostwhite", "#F8F8FF", "gold", "#FFD700",
				"goldenrod", "#DAA520", "gray", "#808080", "green", "#008000", "greenyellow", "#ADFF2F", "grey",
				"#808080", "honeydew", "#F0FFF0", "hotpink", "#FF69B4", "indianred", "#CD5C5C", "indigo", "#4B0082",
				"ivory", "#FFFFF0", "khaki", "#F0E68C", "lavender", "#E6E6FA", "lavenderblush", "#FFF0F5",
				"lawngreen", "#7CFC00", "lemonchiffon", "#FFFACD", "lightblue", "#ADD8E6", "lightcoral", "#F08080",
				"lightcyan", "#E0FFFF", "lightgoldenrodyellow", "#FAFAD2", "lightgray", "#D3D3D3", "lightgreen",
				"#90EE90", "lightgrey", "#D3D3D3", "lightpink", "#FFB6C1", "lightsalmon", "#FFA07A", "lightseagreen",
				"#20B2AA", "lightskyblue", "#87CEFA", "lightslategray", "#778899", "lightslategrey", "#778899",
				"lightsteelblue", "#B0C4DE", "lightyellow", "#FFFFE0", "lime", "#00FF00", "limegreen", "#32CD32",
				"linen", "#FAF0E6", "magenta", "#FF00FF", "maroon", "#800000", "mediumaquamarine", "#66CDAA",
				"mediumblue", "#0000CD", "mediumorchid", "#BA55D3", "mediumpurple", "#9370DB", "mediumseagreen",
				"#3CB371", "mediumslateblue", "#7B68EE", "mediumspringgreen", "#00FA9A", "mediumturquoise",
				"#48D1CC", "mediumvioletred", "#C71585", "midnightblue", "#191970", "mintcream", "#F5FFFA",
				"mistyrose", "#FFE4E1", "moccasin", "#FFE4B5", "navajowhite", "#FFDEAD", "navy", "#000080",
				"oldlace", "#FDF5E6", "olive", "#808000", "olivedrab", "#6B8E23", "orange", "#FFA500", "orangered",
				"#FF4500", "orchid", "#DA70D6", "palegoldenrod", "#EEE8AA", "palegreen", "#98FB98", "paleturquoise",
				"#AFEEEE", "palevioletred", "#DB7093", "papayawhip", "#FFEFD5", "peachpuff", "#FFDAB9", "peru",
				"#CD853F", "pink", "#FFC0CB", "plum", "#DDA0DD", "powderblue", "#B0E0E6", "purple", "#800080",
				"rebeccapurple", "#663399", "red", "#FF0000", "rosybrown", "#BC8F8F", "royalblue", "#4169E1",
				"saddlebrown", "#8B4513", "salmon", "#FA8072", "sandybrown", "#F4A460", "seagreen", "#2E8B57",
				"seashell", "#FFF5EE", "sienna", "#A0522D", "silver", "#C0C0C0", "skyblue", "#87CEEB", "slateblue",
				"#6A5ACD", "slategray", "#708090", "slategrey", "#708090", "snow", "#FFFAFA", "springgreen",
				"#00FF7F", "steelblue", "#4682B4", "tan", "#D2B48C", "teal", "#008080", "thistle", "#D8BFD8",
				"tomato", "#FF6347", "turquoise", "#40E0D0", "violet", "#EE82EE", "wheat", "#F5DEB3", "white",
				"#FFFFFF", "whitesmoke", "#F5F5F5", "yellow", "#FFFF00", "yellowgreen", "#9ACD32" };
		// Steps by two, so colors[i] is a name and colors[i + 1] its hex value; a repeated name
		// would keep the later value.
		for (int i = 0; i < colors.length; i += 2) {
			COLORS.put(colors[i], colors[i + 1]);
		}
	}

	private ColorMap() {
	}

	/**
	 * @return the hex value (#RRGGBB) of the named color, whatever its case, or null
	 */
	public static String get(String name) {
		// Whitespace is trimmed and case is folded with Locale.ENGLISH, so " Red " gives "#FF0000"
		// under any default locale; an unknown name gives null.
		return name == null ? null : COLORS.get(name.trim().toLowerCase(Locale.ENGLISH));
	}

	/**
	 * @return the hex value of a named color picked by the seed; the same seed gives the same color
	 */
	public static String getRandom(int seed) {
		// Values are listed in name order with duplicates kept, so a value shared by two names is
		// twice as likely to be picked. java.util.Random is specified to give the same sequence
		// for the same seed, so the pick repeats for equal seeds.
		List<String> values = new ArrayList<>(COLORS.values());
		return values.get(new Random(seed).nextInt(values.size()));
	}

	/**
	 * @return the color names that start with the prefix, whatever its case, in alphabetical order
	 */
	public static List<String> getNamesStartingWith(String prefix) {
		// Null gives an immutable empty list; any other call returns a new, modifiable list.
		if (prefix == null) {
			return Collections.emptyList();
		}
		// Unlike get, the prefix is not trimmed; an empty prefix matches every name, and "dark"
		// matches darkblue through darkviolet.
		String lowerPrefix = prefix.toLowerCase(Locale.ENGLISH);
		List<String> names = new ArrayList<>();
		for (String name : COLORS.keySet()) {
			if (name.startsWith(lowerPrefix)) {
				names.add(name);
			}
		}
		return names;
	}
}
