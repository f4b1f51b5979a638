package ro.evvono.dvt.draw.render;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FontFactory;

/**
 * Wraps a DGraphics with a stack of drawing states; setters only change the current context state,
 * and each draw call pushes just the needed parts to the graphics.
 */
public class DContext {
	//debug info
	public long debugPaintsTotal = 0;
	public long debugPaintsVisible = 0;
	public long debugPaintsGroup = 0;
	public long debugPaintsPrimitive = 0;
	public long debugGCSets = 0;
	public long debugGCDraws = 0;

	public static final int S_DRAW = 1;
	public static final int S_LINE = 1 << 1;
	public static final int S_FILL = 1 << 2;
	public static final int S_TEXT = 1 << 3;

	/**
	 * One snapshot of drawing attributes; set copies references, so bounds and font objects are
	 * shared, not cloned.
	 */
	private static final class State {
		public Rectangle bounds;
		public FontData fontData;
		public int lineWidth;
		public int lineCap;
		public int lineJoin;
		public int lineStyle;
		public RGB foreground;
		public RGB background;

		public State() {
			//nothing
		}

		public void set(State s) {
			bounds = s.bounds;
			fontData = s.fontData;
			lineWidth = s.lineWidth;
			lineCap = s.lineCap;
			lineJoin = s.lineJoin;
			lineStyle = s.lineStyle;
			foreground = s.foreground;
			background = s.background;
		}
	}

	/**
	 * Reuses State objects across push and pop instead of allocating; index is the current top, -1
	 * when empty.
	 */
	private static final class StateStack {
		private final State defaultState;
		private final ArrayList<State> stack;
		private int index;

		public StateStack(State defaultState) {
			this.defaultState = defaultState;
			this.stack = new ArrayList<>();
			this.index = -1;
		}

		public State pushState() {
			index++;

			State newState = null;
			if(stack.size() > index) {
				newState = stack.get(index);
			} else {
				newState = new State();
				stack.add(newState);
			}

			// Every pushed state restarts from the defaults, not from the enclosing context, so
			// nested contexts do not inherit settings.
			newState.set(defaultState);

			return newState;
		}

		public State popState() {
			// Decrements before reading, so the caller gets the enclosing state back; popping the
			// base state makes index -1 and throws.
			return stack.get(--index);
		}

		public void clear() {
			stack.clear();
			index = -1;
		}
	}
	
	private final State defaultState;
	private final StateStack stateStack;
	private final double expScale;
	private State cxState;
	/**
	 * Mirror of what was last sent to the graphics, used to skip calls whose value did not change.
	 */
	private State gcState;
	private final DGraphics graphics;

	public DContext(DGraphics graphics, double expScale) {
		this.graphics = graphics;
		this.expScale = expScale;
		
		//create default state
		this.defaultState = new State();

		defaultState.bounds = graphics.getBounds();
		defaultState.fontData = FontFactory.getInstance().getFontData("Sans", 10, SWT.NORMAL);
		defaultState.lineWidth = 1;
		defaultState.lineCap = SWT.CAP_ROUND;
		defaultState.lineJoin = SWT.JOIN_ROUND;
		defaultState.lineStyle = SWT.LINE_SOLID;
		defaultState.foreground = ColorFactory.getInstance().getRGB(0, 0, 0);
		defaultState.background = ColorFactory.getInstance().getRGB(255, 255, 255);
		
		this.stateStack = new StateStack(defaultState);
		
		//it will help us filter calls to GC
		this.gcState = new State();
		gcState.set(defaultState);
		
		// Base context that is never closed; openContext and closeContext must stay balanced above
		// it.
		cxState = this.stateStack.pushState();
		
		//set defaults
		updateAllStates();
	}

	public DGraphics getGraphics() {
		return graphics;
	}
	
	public void dispose() {
		stateStack.clear();
	    graphics.dispose();
	}

	private final void updateAllStates() {
		// All bits set and forced, so every attribute is sent once at construction.
		updateState(-1, true);
	}

	private final void updateState(int stateFlags) {
		updateState(stateFlags, false);
	}

	/**
	 * @param stateFlags what states of the GC should be updated, e.g. {@link DContext#S_DRAW}, {@link DContext#S_FILL}, {@link DContext#S_TEXT}
	 * @param force force updates regardless of the values
	 */
	private final void updateState(int stateFlags, boolean force) {
		if((S_DRAW & stateFlags) != 0) {
			// Bounds, foreground and background are compared with equals, so a null in either
			// state throws here.
			if(!gcState.bounds.equals(cxState.bounds) || force) {
				gcState.bounds = cxState.bounds;
				graphics.setClipping(gcState.bounds.x, gcState.bounds.y, gcState.bounds.width, gcState.bounds.height);
				debugGCSets++;
			}
		}

		if((S_LINE & stateFlags) != 0) {
			if(gcState.lineWidth != cxState.lineWidth || force) {
				gcState.lineWidth = cxState.lineWidth;
				graphics.setLineWidth(gcState.lineWidth);
				debugGCSets++;
			}
			if(gcState.lineCap != cxState.lineCap || force) {
				gcState.lineCap = cxState.lineCap;
				graphics.setLineCap(gcState.lineCap);
				debugGCSets++;
			}
			if(gcState.lineJoin != cxState.lineJoin || force) {
				gcState.lineJoin = cxState.lineJoin;
				graphics.setLineJoin(gcState.lineJoin);
				debugGCSets++;
			}
			if(gcState.lineStyle != cxState.lineStyle || force) {
				gcState.lineStyle = cxState.lineStyle;
				graphics.setLineStyle(gcState.lineStyle);
				debugGCSets++;
			}
			// Foreground is checked under both S_LINE and S_TEXT because lines and text both use
			// it.
			if(!gcState.foreground.equals(cxState.foreground) || force) {
				gcState.foreground = cxState.foreground;
				graphics.setForeground(gcState.foreground);
				debugGCSets++;
			}
		}

		if((S_FILL & stateFlags) != 0) {
			if(!gcState.background.equals(cxState.background) || force) {
				gcState.background = cxState.background;
				graphics.setBackground(gcState.background);
				debugGCSets++;
			}
		}

		if((S_TEXT & stateFlags) != 0) {
			if(!gcState.fontData.equals(cxState.fontData) || force) {
				gcState.fontData = cxState.fontData;
				graphics.setFont(gcState.fontData);
				debugGCSets++;
			}
			
			if(!gcState.foreground.equals(cxState.foreground) || force) {
				gcState.foreground = cxState.foreground;
				graphics.setForeground(gcState.foreground);
				debugGCSets++;
			}
		}

		// Always forwarded with the requested flags, even when nothing changed.
		graphics.updateState(stateFlags);
	}

	/**
	 * Opens a context for drawing elements. Must be accompanied with {@link DContext#closeContext()}.
	 */
	public final void openContext() {
		// The new context starts from the defaults, so attributes must be set again after opening.
		this.cxState = stateStack.pushState();
	}

	/**
	 * Closes a context for drawing elements. Must only be called after an {@link DContext#openContext()}.
	 **/
	public final void closeContext() {
		this.cxState = stateStack.popState();
	}

	public final double getExpScale() {
		return expScale;
	}

	public final DQuality getQuality() {
		return graphics.getQuality();
	}

	public final Rectangle getBounds() {
		return cxState.bounds;
	}

	public final void setFont(FontData fontData) {
		cxState.fontData = fontData;
	}

	public void setLineWidth(int lineWidth) {
		cxState.lineWidth = lineWidth;
	}

	public void setLineCap(int lineCap) {
		cxState.lineCap = lineCap;
	}

	public void setLineJoin(int lineJoin) {
		cxState.lineJoin = lineJoin;
	}

	public void setLineStyle(int lineStyle) {
		cxState.lineStyle = lineStyle;
	}

	public void setForeground(RGB foreground) {
		cxState.foreground = foreground;
	}

	public void setBackground(RGB background) {
		cxState.background = background;
	}

	public void drawLine(int... points) {
		updateState(S_DRAW | S_LINE);
		// Exactly four values draw one segment; any other length is a polyline of x, y pairs.
		if(points.length == 4) {
			graphics.drawLine(points[0], points[1], points[2], points[3]);
		} else {
			graphics.drawPolyline(points);
		}
		debugGCDraws++;
	}

	public void drawPath(int... points) {
		updateState(S_DRAW | S_LINE);
		if(points.length == 4) {
			graphics.drawLine(points[0], points[1], points[2], points[3]);
		} else {
			graphics.drawPath(points);
		}
		debugGCDraws++;
	}


	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		updateState(S_DRAW | S_LINE);
		graphics.drawArc(x, y, width, height, startAngle, arcAngle);
		debugGCDraws++;
	}
	
	/**
	 * Draws a polygon starting with the given point sequence
	 * A polygon line is drawn from the end of the <i>points</i> array back to the beginning.
	 * @param points points to draw a polygon with
	 */
	public final void drawPolygon(int... points) {
		updateState(S_DRAW | S_LINE);
		graphics.drawPolygon(points);
		debugGCDraws++;
	}

	/**
	 * Fills a polygon starting with the given point sequence
	 * @param points points to fill a polygon with
	 */
	public final void fillPolygon(int... points) {
		updateState(S_FILL | S_DRAW);
		graphics.fillPolygon(points);
		debugGCDraws++;
	}

	/**
	 * Draws a rectangle, with the specified width and height, at the specified location
	 * @param x the x coordinate of the origin
	 * @param y the y coordinate of the origin
	 * @param width the width of the rectangle
	 * @param height the height of the rectangle
	 **/
	public final void drawRectangle(int x, int y, int width, int height) {
		updateState(S_DRAW | S_LINE);
		graphics.drawRectangle(x, y, width, height);
		debugGCDraws++;
	}

	/**
	 * Fill a rectangle, with the specified width and height, at the specified location.
	 * @param x the x coordinate of the origin
	 * @param y the y coordinate of the origin
	 * @param width the width of the rectangle
	 * @param height the height of the rectangle
	 **/
	public final void fillRectangle(int x, int y, int width, int height, String url) {
		updateState(S_FILL | S_DRAW);
		graphics.fillRectangle(x, y, width, height, url);
		debugGCDraws++;
	}


	/**
	 * Draws a round rectangle, with the specified width, height and
	 * arc dimensions, at the specified x and y location. 
	 * @param x the x coordinate of the origin
	 * @param y the y coordinate of the origin
	 * @param width the width of the rectangle
	 * @param height the height of the rectangle
	 * @param arcWidth the width of the arc
	 * @param arcHeight the height of the arc
	 **/
	public final void drawRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		updateState(S_DRAW | S_LINE);
		graphics.drawRoundRectangle(x, y, width, height, arcWidth, arcHeight);
		debugGCDraws++;
	}

	/**
	 * Fill a round rectangle with the specified width, height and
	 * arc dimensions, at the specified x and y location.
	 * @param x the x coordinate of the origin
	 * @param y the y coordinate of the origin
	 * @param width the width of the rectangle
	 * @param height the height of the rectangle
	 * @param arcWidth the width of the arc
	 * @param arcHeight the height of the arc
	 **/
	public final void fillRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		updateState(S_FILL | S_DRAW);
		graphics.fillRoundRectangle(x, y, width, height, arcWidth, arcHeight);
		debugGCDraws++;
	}

	/**
	 * Draw the specified oval at the specified location and size.
	 * @param x the x coordinate of the top left corner
	 * @param y the y coordinate of the top left corner
	 * @param width the width of the oval
	 * @param height the height of the oval
	 **/
	public final void drawOval(int x, int y, int width, int height) {
		updateState(S_DRAW | S_LINE);
		graphics.drawOval(x, y, width, height);
		debugGCDraws++;
	}

	/**
	 * Fills the specified oval at the specified location and size.
	 * @param x the x coordinate of the top left corner
	 * @param y the y coordinate of the top left corner
	 * @param width the width of the oval
	 * @param height the height of the oval
	 **/
	public final void fillOval(int x, int y, int width, int height) {
		updateState(S_FILL | S_DRAW);
		graphics.fillOval(x, y, width, height);
		debugGCDraws++;
	}


	/**
	 * Draw the specified text at the specified location and size.
	 * @param text the text to draw
	 * @param x the x coordinate of the top left corner
	 * @param y the y coordinate of the top left corner
	 * @param width the width of the text area
	 * @param height the height of the text area
	 **/
	public final void drawText(String text, int x, int y, int width, int height) {
		updateState(S_TEXT | S_DRAW);
		graphics.drawText(text, x, y, width, height);
		debugGCDraws++;
	}
}
