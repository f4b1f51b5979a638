/*
 * Declares the shared colours, line widths, line styles, font sizes and label font name as
 * interface constants. A small base palette is built first through the ColorFactory singleton.
 * Most other colours reuse one of those base values, so they hold the same RGB reference.
 * INLRendering.getColor falls back to DEFAULT_FG_RGB and DEFAULT_BG_RGB when it gets a null
 * element.
 */
package ro.evvono.dvt.diagrams.netlist.rendering;

import de.cau.cs.kieler.core.krendering.LineStyle;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.utils.ColorFactory;

/**
 * <p>
 * Gate rendering settings shareable between 
 * GUI and batch rendering:
 * </p>
 * <p>
 * <ul>
 * <li>RGB colors</li><br>
 *
 * <li>font names/sizes</li><br>
 * <li>line widths</li><br>
 *
 * <li>generic foreground colors</li><br>
 *
 * background colors for a particular elements:
 * <li>wire/instance ports</li><br>
 * <li>different gate types</li><br>
 *
 * <li>selection colors</li><br>
 * <li>refactoring elements colors</li><br>
 * </ul>
 */
public interface NLDefaultRenderingConstants {

	/*
	 * BEGIN COLORS
	 */
	/**
	 * Create default rendering color in RGB model.
	 */
	public static final RGB BLACK = ColorFactory.getInstance().getRGB(0, 0, 0);
	/**
	 * Each palette entry is fetched once, from red, green and blue components between 0 and 255,
	 * when the interface is first initialized.
	 */
	public static final RGB WHITE = ColorFactory.getInstance().getRGB(255, 255, 255);
	public static final RGB RED = ColorFactory.getInstance().getRGB(242, 54, 54); 
	public static final RGB BLUE = ColorFactory.getInstance().getRGB(173, 215, 238);
	public static final RGB YELLOW = ColorFactory.getInstance().getRGB(239, 248, 146);
	public static final RGB VANILLA = ColorFactory.getInstance().getRGB(255, 243, 176);
	public static final RGB DRIVER_RED = ColorFactory.getInstance().getRGB(255, 85, 85);
	public static final RGB LOAD_GREEN = ColorFactory.getInstance().getRGB(85, 204, 85);
	public static final RGB LIGHT_GREEN = ColorFactory.getInstance().getRGB(160, 255, 160);
	public static final RGB DARK_GREEN = ColorFactory.getInstance().getRGB(30, 140, 30);
	public static final RGB PURPLE = ColorFactory.getInstance().getRGB(100, 0, 178);
	public static final RGB ORANGE = ColorFactory.getInstance().getRGB(255, 128, 0);

	/**
	 * For a null element, INLRendering.getColor uses DEFAULT_FG_RGB for the FOREGROUND and
	 * FOREGROUND_LABEL layers. Every other layer, including its default branch, gets
	 * DEFAULT_BG_RGB.
	 */
	public static final RGB DEFAULT_FG_RGB = BLACK;
	public static final RGB DEFAULT_BG_RGB = WHITE;

	/**
	 * Action (reusable highlight) element colors.
	 */
	public static final RGB ACTION_DEFAULT_RGB = PURPLE;
	/**
	 * The gate, signal and port action colours all alias ACTION_DEFAULT_RGB, so changing that one
	 * line recolours all three. An alias must stay below the field it copies, because Java rejects
	 * a forward reference by simple name in a field initializer.
	 */
	public static final RGB ACTION_FG_GATE_RGB = ACTION_DEFAULT_RGB;
	public static final RGB ACTION_FG_SIGNAL_RGB = ACTION_DEFAULT_RGB;
	public static final RGB ACTION_FG_PORT_RGB = ACTION_DEFAULT_RGB;

	/**
	 * Default foreground colors.
	 */
	public static final RGB FG_SIGNAL_RGB = BLACK;
	public static final RGB FG_UNI_EDGE_RGB = BLACK;
	public static final RGB FG_BIDIR_EDGE_RGB = BLACK;
	public static final RGB FG_INTERFACE_CONNECTION_RGB = BLACK;

	/**
	 * Default background colors.
	 */
	public static final RGB BG_INSTANCE_PORT_RGB = WHITE;
	public static final RGB BG_CONNECTION_RGB = BLACK;

	/*
	 * Background colors (by gate type)
	 */
	public static final RGB BG_ANY_GATE_RGB = WHITE;
	/**
	 * Several gate types share YELLOW, BLUE or WHITE. BG_TOP_INSTANCE_RGB takes its value from
	 * BG_DESIGN_GATE_RGB rather than from the palette, so it changes whenever that field does.
	 */
	public static final RGB BG_INSTANCE_GATE_RGB = YELLOW;
	public static final RGB BG_SPECADOR_INSTANCE_GATE_RGB = VANILLA;
	public static final RGB BG_DESIGN_GATE_RGB = WHITE;
	public static final RGB BG_BLOCK_GATE_RGB = BLUE;
	public static final RGB BG_INPUT_PORT_GATE_RGB = WHITE;
	public static final RGB BG_OUTPUT_PORT_GATE_RGB = WHITE;
	public static final RGB BG_INOUT_PORT_GATE_RGB = WHITE;
	public static final RGB BG_ASSIGN_GATE_RGB = BLUE;
	public static final RGB BG_CONC_ALWAYS_BLOCK_GATE_RGB = BLUE;
	public static final RGB BG_SEQ_ALWAYS_BLOCK_GATE_RGB = BLUE;
	public static final RGB BG_BUNDLE_GATE_RGB = WHITE;
	public static final RGB BG_TOP_INSTANCE_RGB = BG_DESIGN_GATE_RGB;
	
	/**
	 * Refactoring elements colors.
	 */
	public static final RGB BG_REFACTORING_OK_RGB = LIGHT_GREEN;
	/**
	 * FG_REFACTORING_INITIAL_GATE_RGB follows ACTION_DEFAULT_RGB, so the initial refactoring gate
	 * uses the same colour as action highlights.
	 */
	public static final RGB BG_REFACTORING_SIDE_EFFECT_RGB = BLUE;
	public static final RGB FG_REFACTORING_CONFLICT_RGB = ORANGE;
	public static final RGB FG_REFACTORING_INITIAL_GATE_RGB = ACTION_DEFAULT_RGB;
	public static final RGB REFACTORING_INVISIBLE_GATE_RGB = WHITE;
	
	/**
	 * Selection colors.
	 */
	public static final RGB SEL_DEFAULT_RGB = RED;
	/**
	 * Most selection colours follow SEL_DEFAULT_RGB, but SEL_FG_ANY_GATE_RGB is BLACK on its own
	 * and does not change with it.
	 */
	public static final RGB SEL_FG_CONNECTION_RGB = SEL_DEFAULT_RGB;
	public static final RGB SEL_FG_LABEL_RGB = SEL_DEFAULT_RGB;
	public static final RGB SEL_FG_ANY_GATE_RGB = BLACK;
	public static final RGB SEL_FG_TOP_GATE_RGB = SEL_DEFAULT_RGB ;
	public static final RGB SEL_BG_ANY_GATE_RGB = SEL_DEFAULT_RGB;
	/*
	 *  END COLORS
	 */

	/*
	 * BEGIN LINE WIDTHS
	 */
	public static final float LINE_WIDTH = 1f;
	/**
	 * Widths are multiples of LINE_WIDTH: interface and coloured lines are twice the base width,
	 * and selected lines and selected gates are three times it.
	 */
	public static final float LINE_WIDTH_INTERFACE = 2f;
	public static final float SEL_LINE_WIDTH = 3f;
	public static final float LINE_WIDTH_SEL_GATE = 3f;
	public static final float LINE_WIDTH_COLORED = 2f;
	/**
	 * Block gates get a dashed outline, while DEFAULT_LINE_STYLE keeps every other element solid.
	 */
	public static final LineStyle LINE_STYLE_BLOCK_GATE = LineStyle.DASH;
	public static final LineStyle DEFAULT_LINE_STYLE = LineStyle.SOLID;
	/*
	 * END LINE WIDTHS
	 */

	/*
	 * BEGIN FONTS
	 */
	public static final int FONT_SIZE_GATE_LABEL = 12;
	/**
	 * Sizes decrease from gate labels (12) to logic gate labels (10), structure name port labels
	 * (9) and plain and logic port labels (8).
	 */
	public static final int FONT_SIZE_LOGIC_GATE_LABEL = 10;
	public static final int FONT_SIZE_STRUCT_NAME_PORT_LABEL = 9;
	public static final int FONT_SIZE_PORT_LABEL = 8;
	public static final int FONT_SIZE_LOGIC_PORT_LABEL = 8;

	public static final String FONT_NAME_LABEL = "Ubuntu Mono";

	/*
	 * END FONTS
	 */
}
