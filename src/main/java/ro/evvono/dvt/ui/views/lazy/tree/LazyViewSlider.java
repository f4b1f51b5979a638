package ro.evvono.dvt.ui.views.lazy.tree;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * Base of the arrow sliders drawn next to the lazy trees (vertical) and under the waveform canvas
 * (horizontal): six arrow buttons that move to the start, one page back, one step back, one step
 * forward, one page forward and to the end. Subclasses create the buttons in their own layout.
 */
public abstract class LazyViewSlider {

	/** Color of the bar that separates the slider from the control it scrolls */
	protected static final Color COLOR_SEPARATOR = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
	/** Background of the slider, the one of the trees */
	protected static final Color COLOR_TREE_BG = Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);

	/**
	 * System colors belong to the display and are not disposed; these are fetched once, from the
	 * default display, when the class loads.
	 */
	private static final Color COLOR_ARROW = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
	private static final Color COLOR_ARROW_DISABLED = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
	private static final Color COLOR_HOVER = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
	private static final Color COLOR_CLICKED = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);

	/**
	 * The arrow buttons, each with its tooltip.
	 */
	public enum Arrow {
		/**
		 * The first six arrows serve vertical sliders and the last six serve horizontal ones; the
		 * tooltips repeat between the two sets.
		 */
		TOP("Go to start"), PAGE_UP("Previous page"), UP("Previous element"), DOWN("Next element"),
		PAGE_DOWN("Next page"), BOTTOM("Go to end"),
		START("Go to start"), PAGE_LEFT("Previous page"), LEFT("Previous step"), RIGHT("Next step"),
		PAGE_RIGHT("Next page"), END("Go to end");

		private final String tooltip;

		Arrow(String tooltip) {
			this.tooltip = tooltip;
		}

		public String getTooltip() {
			return tooltip;
		}
	}

	protected final Composite sliderComposite;

	protected Canvas goToStartButton;
	protected Canvas prevPageButton;
	protected Canvas prevStepButton;
	protected Canvas nextStepButton;
	protected Canvas nextPageButton;
	protected Canvas goToEndButton;

	protected LazyViewSlider(Composite parent, LazyTreeSliderSeparatorSide sliderSeparator) {
		sliderComposite = new Composite(parent, SWT.NONE);
		// a vertical slider puts its separator bar beside the buttons, a horizontal one above or below them
		boolean besideButtons = sliderSeparator == LazyTreeSliderSeparatorSide.LEFT
				|| sliderSeparator == LazyTreeSliderSeparatorSide.RIGHT;
		// Zero margins and spacing keep the buttons and the separator flush against each other.
		GridLayoutFactory.fillDefaults().numColumns(besideButtons ? 2 : 1).margins(0, 0).spacing(0, 0).applyTo(sliderComposite);
	}

	public Composite getSliderComposite() {
		return sliderComposite;
	}

	/**
	 * Creates the button that draws the given arrow.
	 */
	protected abstract Canvas makeCanvas(Composite parent, Arrow arrow);

	/**
	 * Adds the empty space that keeps the backward buttons at one end and the forward ones at the
	 * other.
	 */
	protected void makeSpacers(Composite parent) {
		Composite spacer = new Composite(parent, SWT.NONE);
		DVTColorUtil.INSTANCE.setBackground(spacer, COLOR_TREE_BG);
		// Grabbing both ways lets this spacer take all the space left over; 24 is only its
		// preferred width.
		GridDataFactory.fillDefaults().grab(true, true).hint(24, SWT.DEFAULT).applyTo(spacer);
	}

	/**
	 * Enables or disables the forward buttons (next step, next page, go to end) or the backward ones
	 * (go to start, previous page, previous step).
	 */
	public void setEnableArrowButtons(boolean forward, boolean enable) {
		// A subclass may leave some buttons unset, hence the null and disposal check below.
		Canvas[] buttons = forward ? new Canvas[] { nextStepButton, nextPageButton, goToEndButton }
				: new Canvas[] { goToStartButton, prevPageButton, prevStepButton };
		for (Canvas button : buttons) {
			if (button != null && !button.isDisposed()) {
				button.setEnabled(enable);
				// The paint listener picks the arrow color from the enabled state, so the canvas
				// must repaint after a change.
				button.redraw();
			}
		}
	}

	/**
	 * Draws the arrow of a button: a triangle for a step, two for a page, a triangle against a bar
	 * for the start and the end. The "hover" and "clicked" data of the canvas shade its background.
	 */
	protected class CanvasPaintListener implements PaintListener {

		private final Arrow arrow;

		public CanvasPaintListener(Arrow arrow) {
			this.arrow = arrow;
		}

		@Override
		public void paintControl(PaintEvent e) {
			Canvas canvas = (Canvas) e.widget;
			GC gc = e.gc;
			Point size = canvas.getSize();
			Color background = COLOR_TREE_BG;
			// A clicked state wins over hover, and a disabled button ignores both.
			if (canvas.isEnabled() && canvas.getData("clicked") != null) {
				background = COLOR_CLICKED;
			} else if (canvas.isEnabled() && canvas.getData("hover") != null) {
				background = COLOR_HOVER;
			}
			gc.setBackground(background);
			gc.fillRectangle(0, 0, size.x, size.y);
			gc.setBackground(canvas.isEnabled() ? COLOR_ARROW : COLOR_ARROW_DISABLED);

			int cx = size.x / 2;
			int cy = size.y / 2;
			// The arrow size follows the smaller side: a 20x16 canvas gives h=3, and any side
			// under 10 pixels falls back to 2.
			int h = Math.max(2, Math.min(size.x, size.y) / 5);
			switch (arrow) {
			case UP:
				gc.fillPolygon(up(cx, cy, h));
				break;
			case DOWN:
				gc.fillPolygon(down(cx, cy, h));
				break;
			case PAGE_UP:
				// The two triangles sit h above and h below the center.
				gc.fillPolygon(up(cx, cy - h, h));
				gc.fillPolygon(up(cx, cy + h, h));
				break;
			case PAGE_DOWN:
				gc.fillPolygon(down(cx, cy - h, h));
				gc.fillPolygon(down(cx, cy + h, h));
				break;
			case TOP:
				// Example for h=4: the triangle spans rows cy-1 to cy+4 and the bar rows cy-4 and
				// cy-3, with one empty row between.
				gc.fillPolygon(up(cx, cy + h / 2, h));
				gc.fillRectangle(cx - h, cy - h, 2 * h + 1, 2);
				break;
			case BOTTOM:
				gc.fillPolygon(down(cx, cy - h / 2, h));
				gc.fillRectangle(cx - h, cy + h - 1, 2 * h + 1, 2);
				break;
			case LEFT:
				gc.fillPolygon(left(cx, cy, h));
				break;
			case RIGHT:
				gc.fillPolygon(right(cx, cy, h));
				break;
			case PAGE_LEFT:
				gc.fillPolygon(left(cx - h, cy, h));
				gc.fillPolygon(left(cx + h, cy, h));
				break;
			case PAGE_RIGHT:
				gc.fillPolygon(right(cx - h, cy, h));
				gc.fillPolygon(right(cx + h, cy, h));
				break;
			case START:
				gc.fillPolygon(left(cx + h / 2, cy, h));
				gc.fillRectangle(cx - h, cy - h, 2, 2 * h + 1);
				break;
			case END:
				gc.fillPolygon(right(cx - h / 2, cy, h));
				gc.fillRectangle(cx + h - 1, cy - h, 2, 2 * h + 1);
				break;
			}
		}

		private int[] up(int x, int y, int h) {
			// Points are x,y pairs as fillPolygon takes them. The base is 2h wide, and the extra
			// pixel at the tip makes it reach one row further: for h=4 it spans y-3 to y+2.
			return new int[] { x - h, y + h / 2, x + h, y + h / 2, x, y - h / 2 - 1 };
		}

		private int[] down(int x, int y, int h) {
			return new int[] { x - h, y - h / 2, x + h, y - h / 2, x, y + h / 2 + 1 };
		}

		private int[] left(int x, int y, int h) {
			return new int[] { x + h / 2, y - h, x + h / 2, y + h, x - h / 2 - 1, y };
		}

		private int[] right(int x, int y, int h) {
			return new int[] { x - h / 2, y - h, x - h / 2, y + h, x + h / 2 + 1, y };
		}
	}
}
