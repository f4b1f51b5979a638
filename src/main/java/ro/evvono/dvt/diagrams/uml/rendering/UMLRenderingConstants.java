/*
 * Defines the preference keys for UML diagram appearance, a palette of RGB colors, and the shared
 * DEFAULTS_MAP that pairs each key with its built-in value. The map starts empty and is filled
 * only by init(), which UMLPreferenceInitializer and UMLDefaultRendering each call from a static
 * block. Readers cast each entry to a fixed type (RGB, Float, LineStyle, String or Integer,
 * depending on the key), so a value put here must keep that type.
 */
package ro.evvono.dvt.diagrams.uml.rendering;

import de.cau.cs.kieler.core.krendering.LineStyle;
import de.cau.cs.kieler.kiml.options.EdgeRouting;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.utils.ColorFactory;

public class UMLRenderingConstants {

    /**
     * A plain HashMap written by init() and read by the preference initializer and
     * UMLDefaultRendering; get returns null for a key that was never put.
     */
    public static final Map<String, Object> DEFAULTS_MAP = new HashMap<String, Object>();

    /**
     * Each color is built through ColorFactory once, when this class loads, and the map holds
     * these same objects.
     */
    public static final RGB BLACK = ColorFactory.getInstance().getRGB(0, 0, 0);
    public static final RGB WHITE = ColorFactory.getInstance().getRGB(255, 255, 255);
    public static final RGB GRAY = ColorFactory.getInstance().getRGB(220, 220, 220);
    public static final RGB RED = ColorFactory.getInstance().getRGB(150, 0, 0);

    public static final RGB SELECTION_RED = ColorFactory.getInstance().getRGB(252, 64, 64);

    public static final RGB LIGHT_RED = ColorFactory.getInstance().getRGB(251, 233, 233);

    public static final RGB YELLOW = ColorFactory.getInstance().getRGB(229, 230, 25);

    public static final RGB VANILLA = ColorFactory.getInstance().getRGB(255, 243, 176);
    
    public static final RGB LIGHT_YELLOW = ColorFactory.getInstance().getRGB(249, 249, 210);

    public static final RGB GREEN = ColorFactory.getInstance().getRGB(125, 242, 125);
    public static final RGB LIGHT_GREEN = ColorFactory.getInstance().getRGB(233, 251, 233);
    public static final RGB BLUE = ColorFactory.getInstance().getRGB(121, 202, 246);
    public static final RGB LIGHT_BLUE = ColorFactory.getInstance().getRGB(178, 222, 245);

    /**
     * Each ID string is both a preference store key and a DEFAULTS_MAP key, so renaming one means
     * values the user saved under the old key are no longer read.
     */
    public static final String BG_SELECTED_CLASS_RGB_ID = "umldiagrams.background_selected_class_rgb";
    public static final String BG_CLASS_RGB_ID = "umldiagrams.background_class_rgb";
    public static final String FG_CLASS_RGB_ID = "umldiagrams.foreground_class_rgb";
    public static final String FG_EDGE_RGB_ID = "umldiagrams.foreground_edge_rgb";
    public static final String BG_INHERITANCE_EDGE_RGB_ID = "umldiagrams.background_inheritance_edge_rgb";
    public static final String BG_ASSOCIATION_EDGE_RGB_ID = "umldiagrams.background_association_edge_rgb";
    public static final String LABEL_FG_EDGE_RGB_ID = "umldiagrams.label_foregound_edge_rgb";

    public static final String SEL_BG_CLASS_RGB_ID = "umldiagrams.selection_background_class_rgb";
    public static final String SEL_FG_CLASS_RGB_ID = "umldiagrams.selection_foreground_class_rgb";
    public static final String SEL_FG_PACKAGE_RGB_ID = "umldiagrams.selection_foreground_package_rgb";
    public static final String SEL_FG_EDGE_RGB_ID = "umldiagrams.selection_foreground_edge_rgb";
    public static final String SEL_BG_ASSOCIATION_EDGE_RGB_ID = "umldiagrams.selection_association_background_edge_rgb";
    public static final String SEL_BG_INHERITANCE_EDGE_RGB_ID = "umldiagrams.selection_inheritance_background_edge_rgb";
    public static final String SEL_LABEL_FG_EDGE_RGB_ID = "umldiagrams.selection_label_foreground_edge_rgb";
    public static final String SEL_MEMBER_LABEL_FG_RGB_ID = "umldiagrams.selection_member_label_foreground_rgb";

    public static final String LINE_WIDTH_ID = "umldiagrams.line_width";
    public static final String SEL_LINE_WIDTH_ID = "umldiagrams.selection_line_width";
    public static final String EDGE_ROUTING_ID = "umldiagrams.edge_routing";
    public static final String NODE_LINE_STYLE_ID = "umldiagrams.node_line_style";
    public static final String INHERITANCE_LINE_STYLE_ID = "umldiagrams.inheritance_line_style";
    public static final String ASSOCIATION_LINE_STYLE_ID = "umldiagrams.association_line_style";
    public static final String FONT_NAME_ID = "umldiagram.font_name";
    public static final String FONT_SIZE_CLASS_LABEL_ID = "umldiagram.font_size_class_label";
    public static final String FONT_SIZE_EDGE_LABEL_ID = "umldiagrams.font_size_edge_label";
    public static final String FONT_SIZE_NESTED_LABEL_ID = "umldiagrams.font_size_nested_label";
    public static final String FONT_SIZE_PACKAGE_LABEL_ID = "umldiagrams.font_size_package_label";

    /**
     * Running it again is harmless: put replaces each key with the same value, so the map ends up
     * unchanged.
     */
    public static void init() {

        DEFAULTS_MAP.put(BG_SELECTED_CLASS_RGB_ID, LIGHT_YELLOW);
        DEFAULTS_MAP.put(BG_CLASS_RGB_ID, WHITE);
        DEFAULTS_MAP.put(FG_CLASS_RGB_ID, BLACK);
        DEFAULTS_MAP.put(FG_EDGE_RGB_ID, BLACK);
        DEFAULTS_MAP.put(BG_INHERITANCE_EDGE_RGB_ID, WHITE);
        DEFAULTS_MAP.put(BG_ASSOCIATION_EDGE_RGB_ID, BLACK);
        DEFAULTS_MAP.put(LABEL_FG_EDGE_RGB_ID, BLACK);

        DEFAULTS_MAP.put(SEL_BG_CLASS_RGB_ID, SELECTION_RED);
        DEFAULTS_MAP.put(SEL_FG_CLASS_RGB_ID, BLACK);
        DEFAULTS_MAP.put(SEL_FG_PACKAGE_RGB_ID, SELECTION_RED);
        DEFAULTS_MAP.put(SEL_FG_EDGE_RGB_ID, SELECTION_RED);
        DEFAULTS_MAP.put(SEL_BG_INHERITANCE_EDGE_RGB_ID, WHITE);
        DEFAULTS_MAP.put(SEL_BG_ASSOCIATION_EDGE_RGB_ID, SELECTION_RED);
        DEFAULTS_MAP.put(SEL_LABEL_FG_EDGE_RGB_ID, SELECTION_RED);
        DEFAULTS_MAP.put(SEL_MEMBER_LABEL_FG_RGB_ID, RED);

        // Must be a float literal, because readers cast this entry to Float and a double 2.0 would
        // throw ClassCastException.
        DEFAULTS_MAP.put(LINE_WIDTH_ID, 2.0f);
        // Derived from the entry above, so it must stay after it: 2.0f times 2.0 gives a selected
        // width of 4.0.
        DEFAULTS_MAP.put(SEL_LINE_WIDTH_ID, 2.0f * ((Float) DEFAULTS_MAP.get(LINE_WIDTH_ID)));
        DEFAULTS_MAP.put(EDGE_ROUTING_ID, EdgeRouting.ORTHOGONAL);
        // Only SOLID and DASH are used, matching the two styles that getLineStyleFromString can
        // return.
        DEFAULTS_MAP.put(NODE_LINE_STYLE_ID, LineStyle.SOLID);
        DEFAULTS_MAP.put(INHERITANCE_LINE_STYLE_ID, LineStyle.SOLID);
        DEFAULTS_MAP.put(ASSOCIATION_LINE_STYLE_ID, LineStyle.DASH);

        // Kept as a String, the type that the font name getters cast to and that UMLRendering
        // reads from the store.
        DEFAULTS_MAP.put(FONT_NAME_ID, "Ubuntu Mono");

        // int literals autobox to Integer, matching the Integer casts in the font size getters.
        DEFAULTS_MAP.put(FONT_SIZE_CLASS_LABEL_ID, 20);
        DEFAULTS_MAP.put(FONT_SIZE_EDGE_LABEL_ID, 18);
        DEFAULTS_MAP.put(FONT_SIZE_NESTED_LABEL_ID, 12);
        DEFAULTS_MAP.put(FONT_SIZE_PACKAGE_LABEL_ID, 36);

    }
}
