package ro.evvono.dvt.draw.obj.primitive;

import org.eclipse.swt.SWT;

import ro.evvono.dvt.draw.obj.base.DSymbol;
import ro.evvono.dvt.draw.render.DContext;

/**
 * A PD switch symbol.
 */
public class DPDSwitchSym extends DSymbol {
	private final int m05 = m / 2;

	private final int x2 = x + 2 * m;
	/**
	 * x25 is assigned in the constructor and not as a field initializer, but it uses only x3 and
	 * m05, which are already set.
	 */
	private final int x25;
	private final int x3 = x + 3 * m;
	private final int x35 = x3 + m05;
	private final int x4 = x + 4 * m;
	private final int x6 = x + 6 * m;
	private final int y2 = y + 2 * m;
	private final int y25 = y2 + m05;
	private final int y3 = y + 3 * m;
	private final int y4 = y + 4 * m;

	/**
	 * @param x
	 *            the X coordinate of the symbol bounds
	 * @param y
	 *            the Y coordinate of the symbol bounds
	 * @param width
	 *            the width of the symbol bounds
	 * @param height
	 *            the height of the symbol bounds
	 */
	public DPDSwitchSym(int x, int y, int width, int height) {
		super(6, 4, x, y, width, height);
		x25 = x3 - m05;
	}

	@Override
	protected void paintSymbol(DContext dc) {
		dc.setLineCap(SWT.CAP_FLAT);
		dc.setLineJoin(SWT.JOIN_MITER);
		dc.setLineWidth(m05);

		// The polyline repeats (x2, y4), which draws a zero-length segment. The rest draws the
		// lead-in and then the raised blade of the switch up to (x4, y3).
		dc.drawLine(x, y4, x2, y4, x2, y4, x4, y3);
		dc.drawLine(x4, y4, x6, y4);
		dc.drawLine(x3, y, x3, y2);
		// This is a small downward triangle, one unit wide and centered on x3, at the lower end of
		// the vertical control line.
		dc.drawPolygon(x25, y2, x35, y2, x3, y25);
	}
}
