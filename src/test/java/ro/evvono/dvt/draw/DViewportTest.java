package ro.evvono.dvt.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.graphics.Rectangle;
import org.junit.jupiter.api.Test;

class DViewportTest {

	@Test
	void zeroWidthCanvasKeepsScaleFinite() {
		DViewport viewport = new DViewport(null);
		viewport.setContentSize(new Rectangle(0, 0, 200, 100));
		viewport.setCanvasSize(new Rectangle(0, 0, 400, 200));
		// A collapsed canvas must not turn the fit scale into an overflowing lower bound.
		viewport.setCanvasSize(new Rectangle(0, 0, 0, 200));

		// With a zero-width canvas, scale 0 still gives an exponential scale of 1.0, not an
		// infinite or NaN value.
		viewport.setScale(0);

		assertEquals(0, viewport.getScale());
		assertEquals(1.0, viewport.getExpScale());
	}
}
