/*
 * Holds the shared sizes, paddings, colors, hand cursor and texts for the floating notification
 * widgets. The colors and cursor are built once, when the class is first loaded, from the default
 * display. Cursor creation is a UI call, so that first use belongs on the display thread.
 */
package ro.evvono.dvt.ui.editor.floatingwidgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * Contains general constants used for Floating Notification widgets.
 */
public class FNotificationConstants {

	//general parameters
	private static final int INNER_PADDING = 4;
	/**
	 * A single edge sets both size constants, so the notification box is always twice as wide as
	 * it is high: 72 by 36.
	 */
	private static final int EDGE = 36;
	public static final int HEIGHT = EDGE;
	public static final int WIDTH = 2 * EDGE;
	public static final int OUTER_PADDING = 10;
	public static final int HOVER_PADDING = 1;
	public static final int ARC = 20;
	
	//tooltip shift
	public static final Point TOOLTIP_SHIFT = new Point(10, 5);

	//paint delay in milliseconds
	public static final int PAINT_DELAY = 300;
	
	//border color
	public static final Color BORDER_COLOR = DVTColorUtil.INSTANCE.getColor(0xA1, 0x9D, 0x9A);
	
	//hover cursor
	public static final Cursor HOVER_CURSOR = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
	
	//hover separator color
	public static final Color SEPARATOR_COLOR = DVTColorUtil.INSTANCE.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
	
	//blend percentage
	private static final float BLEND_HOVER = 0.8f;
	
	//get colors
	private static final Color COLOR_BUTTON_TEXT = DVTColorUtil.INSTANCE.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
	/**
	 * Both system colors feed the hover background blend below, so that color follows the current
	 * list colors at class load.
	 */
	private static final Color COLOR_TREE_BG = DVTColorUtil.INSTANCE.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
	
	//hover background color
	public static final Color COLOR_HOVER_BG = DVTColorUtil.INSTANCE.blend(COLOR_BUTTON_TEXT, COLOR_TREE_BG, BLEND_HOVER);
	
	//marker data for the notification styled text
	public static final Object NOTIFICATION_STYLED_TEXT_DATA = new Object();
	
	//bullets parameters
	public static final int HEADER_INDENT_VALUE = 5;
	/**
	 * FNotificationStylingUtils.getIndentValue returns the smaller of this cap and a tenth of the
	 * area width; a 300-wide area gives 30, and a 600-wide one is capped at 40.
	 */
	public static final int MAX_BULLET_INDENT_VALUE = 40;
	/**
	 * File-name bullets add this to the reason indent, so a 300-wide area indents file lines by 30
	 * + 20 = 50.
	 */
	public static final int FILENAME_INDENT_VALUE = 20;
	
	//expand/collapse parameters
	public static final int EXPAND_COLLAPSE_LINE_WIDTH = 2;
	public static final int EXPAND_COLLAPSE_PADDING_X = 0;
	public static final int EXPAND_COLLAPSE_PADDING_Y = 10;
	public static final Color EXPAND_COLLAPSE_COLOR = DVTColorUtil.INSTANCE.getColor(0, 0, 0);
	public static final Color EXPAND_COLLAPSE_COLOR_DARK_THEME = DVTColorUtil.INSTANCE.getColor(255, 255, 255);
	public static final String EXPAND_COLLAPSE_TOOLTIP_TEXT = "Toggle Details";
	
	// Resize job
	public static final String RESIZE_JOB = "Resizing editor...";

}
