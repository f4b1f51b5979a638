/*
 * Defines the shared colors, line widths, line style and font settings that the FSM rendering
 * reads as constants. The base RGB values are each built once through the ColorFactory singleton.
 * Role-specific constants, such as the selection or driver/load highlight colors, point to those
 * base values, so changing a base color changes every role that reuses it.
 */
package ro.evvono.dvt.diagrams.fsm.rendering;

import de.cau.cs.kieler.core.krendering.LineStyle;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.utils.ColorFactory;

/**
 * Colors, line and font settings used by the FSM rendering.
 */
public interface FSMDefaultRenderingConstants {

    /**
     * Interface fields are implicitly public static final, so each getRGB call runs once, when the
     * interface is initialized.
     */
    RGB BLACK = ColorFactory.getInstance().getRGB(0, 0, 0);
    RGB WHITE = ColorFactory.getInstance().getRGB(255, 255, 255);
    RGB GRAY = ColorFactory.getInstance().getRGB(220, 220, 220);
    RGB RED = ColorFactory.getInstance().getRGB(245, 160, 160);
    RGB SELECTION_RED = ColorFactory.getInstance().getRGB(242, 54, 54);
    RGB LIGHT_RED = ColorFactory.getInstance().getRGB(251, 233, 233);
    RGB YELLOW = ColorFactory.getInstance().getRGB(229, 230, 25);
    RGB LIGHT_YELLOW = ColorFactory.getInstance().getRGB(249, 249, 210);
    RGB GREEN = ColorFactory.getInstance().getRGB(125, 242, 125);
    RGB LIGHT_GREEN = ColorFactory.getInstance().getRGB(233, 251, 233);
    RGB BLUE = ColorFactory.getInstance().getRGB(121, 202, 246);
    RGB LIGHT_BLUE = ColorFactory.getInstance().getRGB(178, 222, 245);
    
    // default colors
    RGB DEFAULT_FG_RGB = BLACK;
    /**
     * The default background and the plain state background both use WHITE; only the start state
     * differs, with GRAY.
     */
    RGB DEFAULT_BG_RGB = WHITE;
    RGB DEFAULT_SEL_RGB = SELECTION_RED;
    // states and transitions that are not highlighted
    RGB BG_START_STATE_RGB = GRAY;// different bg for start state: gray
    RGB BG_STATE_RGB = WHITE;
    RGB FG_STATE_RGB = BLACK;
    RGB FG_TRANSITION_RGB = BLACK;
    RGB LABEL_FG_TRANSITION_RGB = BLACK;
    // selected states
    RGB SEL_BG_STATE_RGB = SELECTION_RED;
    RGB SEL_FG_STATE_RGB = BLACK;
    /**
     * Driver, load, and driver-and-load highlights use RED, GREEN and YELLOW for states, and the
     * same hues are reused for the matching transitions.
     */
    RGB SEL_DRIVER_BG_STATE_RGB = RED;
    RGB SEL_DRIVER_FG_STATE_RGB = BLACK;
    RGB SEL_LOAD_BG_STATE_RGB = GREEN;
    RGB SEL_LOAD_FG_STATE_RGB = BLACK;
    RGB SEL_DRIVER_AND_LOAD_BG_STATE_RGB = YELLOW;
    RGB SEL_DRIVER_AND_LOAD_FG_STATE_RGB = BLACK;
    // selected transitions
    RGB SEL_FG_TRANSITION_RGB = SELECTION_RED;
    RGB SEL_DRIVER_FG_TRANSITION_RGB = RED;
    RGB SEL_LOAD_FG_TRANSITION_RGB = GREEN;
    RGB SEL_DRIVER_AND_LOAD_FG_TRANSITION_RGB = YELLOW;
    RGB SEL_LABEL_FG_TRANSITION_RGB = SELECTION_RED;
    // line width
    float LINE_WIDTH = 1; 
    /**
     * Every selected width is 3, three times the normal LINE_WIDTH of 1, so highlighted elements
     * stand out.
     */
    float SEL_LINE_WIDTH = 3;
    float SEL_DRIVER_LINE_WIDTH = 3;
    float SEL_LOAD_LINE_WIDTH = 3;
    float SEL_DRIVER_AND_LOAD_LINE_WIDTH = 3;
    float SEL_LABEL_LINE_WIDTH = 3;
    // line style
    LineStyle LINE_STYLE = LineStyle.SOLID;
    
    String FONT_NAME = "Ubuntu Mono";
    // state label font size
    int FONT_SIZE_STATE_LABEL = 20;
    // transition (condition) label font size
    int FONT_SIZE_TRANSITION_CONDITION_LABEL = 10;
    // transition index label font size
    int FONT_SIZE_TRANSITION_INDEX_LABEL = 25;
}
