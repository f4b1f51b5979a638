/*
 * Drives the canvas magnifier from keys, mouse moves and the wheel. isEnabled is the lasting
 * on/off state toggled by 'm'. isVisible says whether the lens is currently drawn; holding 'z'
 * flips it relative to isEnabled. Mouse moves store where the lens reads content and keep its
 * border inside the canvas. While the lens is visible, shift-wheel changes its zoom and ctrl-wheel
 * its size. Ctrl+0 resets both.
 */
package ro.evvono.dvt.draw.handlers;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.DCanvas;
import ro.evvono.dvt.draw.DMagnifier;

public class DMagnifierHandler implements MouseListener, MouseMoveListener, MouseWheelListener, KeyListener, DisposeListener {
	private final DCanvas canvas;

	/**
	 * Lasting state, toggled by 'm'.
	 */
	private boolean isEnabled;
	/**
	 * Current visibility. It can differ from isEnabled while 'z' is held.
	 */
	private boolean isVisible;

	public DMagnifierHandler(DCanvas canvas) {
		this.canvas = canvas;
		installListeners();
	}

	public void installListeners() {
		canvas.addMouseListener(this);
		canvas.addMouseMoveListener(this);
		canvas.addMouseWheelListener(this);
		canvas.addKeyListener(this);
		canvas.addDisposeListener(this);
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setIsEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public void setIsVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	@Override
	public void keyPressed(KeyEvent event) {
		// 'm' flips the enabled state and makes visibility match it.
		if (event.character == 'm' || event.character == 'M') {
			isEnabled = !isEnabled;
			isVisible = isEnabled;
			manageMagnifier();
		}
		else if (event.character == 'z' || event.character == 'Z') {
			boolean prevIsVisible = isVisible;
			// Holding 'z' shows the lens when it is disabled and hides it when enabled. A repeated
			// press finds visibility already flipped and returns without redrawing.
			isVisible = !isEnabled;
			if (prevIsVisible == isVisible) {
				return;
			}
			manageMagnifier();
		}
		else if (event.stateMask == SWT.CTRL && event.character == '0') {
			resetMagnifierState();
		}
	}

	@Override
	public void keyReleased(KeyEvent event) {
		if (event.character == 'z' || event.character == 'Z') {
			// Releasing 'z' flips visibility back and redraws or hides the lens to match.
			isVisible = !isVisible;
			manageMagnifier();
		}
	}

	@Override
	public void mouseMove(MouseEvent event) {
		// renderMagnifier reads the content and border positions stored by the previous move. This
		// event's position is stored after it.
		if (isVisible) {
			renderMagnifier();
		}
		// The content point is the raw pointer position. The border point is the same position
		// clamped so the lens stays inside the canvas.
		int ctrlx = event.x;
		int ctrly = event.y;
		canvas.getMagnifier().setContentX(ctrlx);
		canvas.getMagnifier().setContentY(ctrly);
		fitMagnifierInBounds(ctrlx, ctrly, false);
	}

	@Override
	public void mouseDoubleClick(MouseEvent event) {}

	@Override
	public void mouseDown(MouseEvent event) {}

	@Override
	public void mouseUp(MouseEvent event) {}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		canvas.removeMouseMoveListener(this);
		canvas.removeMouseListener(this);
		canvas.removeKeyListener(this);
		canvas.removeDisposeListener(this);
	}

	@Override
	public void mouseScrolled(MouseEvent event) {
		// Wheel changes apply only while the lens is visible. DZoomHandler skips viewport zoom in
		// the shift and ctrl cases, so the wheel does not zoom both at once.
		if (!isVisible) {
			return;
		}
		if (event.stateMask == SWT.SHIFT) {
			// signum reduces the wheel count to -1, 0 or 1, so only the scroll direction reaches
			// updateZoom.
			canvas.getMagnifier().updateZoom(Integer.signum(event.count));
			renderMagnifier();
		}
		else if (event.stateMask == SWT.CTRL) {
			canvas.getMagnifier().updateSizeRatio(Integer.signum(event.count));
			int ctrlx = event.x;
			int ctrly = event.y;
			// Clamps again with setRadius true, which passes the clamped diameter to setSizeRatio
			// before rendering.
			fitMagnifierInBounds(ctrlx, ctrly, true);
			renderMagnifier();
		}
	}

	/**
	 * A visible lens is rendered. Otherwise, both hide paths rerender the whole canvas, which
	 * leaves the lens out of the image.
	 */
	private void manageMagnifier() {
		if (isVisible) {
			renderMagnifier();
		}
		else if (!isEnabled) {
			hideMagnifier();
		}
		else if (!isVisible) {
			temporaryHideMagnifier();
		}
	}

	/**
	 * Clamps the lens's top-left border point so a square of the lens diameter fits in the canvas.
	 * If the diameter exceeds a side, it is first shrunk to the smaller side. For example, with a
	 * 400x300 canvas, diameter 200 and the pointer at (350,-20), x becomes 400-200 = 200 and y
	 * becomes 0.
	 */
	public void fitMagnifierInBounds(int ctrlx, int ctrly, boolean setRadius) {
		Rectangle bounds = canvas.getBounds();
		if (bounds == null) {
			return;
		}
		DMagnifier mag = canvas.getMagnifier();
		int width = bounds.width;
		int height = bounds.height;
		int diameter = mag.getDiameter();
		if (diameter > width || diameter > height) {
			diameter = Math.min(width, height);
		}
		if (ctrlx + diameter > width) {
			ctrlx = width - diameter;
		}
		else if (ctrlx < 0) {
			ctrlx = 0;
		}
		if (ctrly + diameter > height) {
			ctrly = height - diameter;
		}
		else if (ctrly < 0) {
			ctrly = 0;
		}
		mag.setBorderX(ctrlx);
		mag.setBorderY(ctrly);
		if (setRadius) {
			mag.setSizeRatio(diameter);
		}
	}

	private void renderMagnifier() {
		DMagnifier mag = canvas.getMagnifier();
		if (mag == null) {
			return;
		}

		// Starts from the viewport transform and zooms by the lens zoom about the content point.
		// It then pans by radius plus border minus content. For example, radius 50, border x 200
		// and content x 230 give a pan x of 50 + (200 - 230) = 20.
		mag.matchTransformToParentViewport(canvas.getViewport());

		mag.zoomFixedScaleAboutPoint(mag.getZoom(), mag.getContentX(),
				mag.getContentY());

		double translateX = ((double)mag.getRadius() +
				(double)(mag.getBorderX() - mag.getContentX()));

		double translateY = ((double)mag.getRadius() +
				(double)(mag.getBorderY() - mag.getContentY()));

		mag.pan(translateX, translateY);
	}

	private void temporaryHideMagnifier() {
		// Both hide paths only ask the renderer to redraw the canvas.
		canvas.getRenderer().render();
	}

	private void hideMagnifier() {
		canvas.getRenderer().render();
	}

	/**
	 * Resets zoom and size ratio, then recomputes the lens transform even if the lens is hidden.
	 */
	private void resetMagnifierState() {
		canvas.getMagnifier().resetZoom();
		canvas.getMagnifier().resetSizeRatio();
		renderMagnifier();
	}
}
