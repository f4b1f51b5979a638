package ro.evvono.dvt.draw.obj.primitive;

import org.eclipse.swt.SWT;

import ro.evvono.dvt.draw.obj.base.DSymbol;
import ro.evvono.dvt.draw.render.DContext;

/**
 * A sequential logic circuit symbol.
 */
public class DLogicSequentialSym extends DSymbol {
	/**
	 * The grid is the same 6 by 4 units of m as the combinational symbol, with a 4m box in place
	 * of the circle.
	 */
	private final int m05 = m / 2;
	private final int m4 = 4 * m;

	private final int x1 = x + 1 * m;
	private final int x2 = x + 2 * m;
	private final int x5 = x + 5 * m;
	private final int x6 = x + 6 * m;
	private final int y1 = y + 1 * m;
	private final int y2 = y + 2 * m;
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
	public DLogicSequentialSym(int x, int y, int width, int height) {
		super(6, 4, x, y, width, height);
	}

	@Override
	protected void paintSymbol(DContext dc) {
		dc.setLineCap(SWT.CAP_FLAT);
		dc.setLineJoin(SWT.JOIN_MITER);
		dc.setLineWidth(m05);

		dc.drawRectangle(x1, y, m4, m4);
		dc.drawLine(x, y1, x1, y1);
		dc.drawLine(x, y3, x1, y3);
		dc.drawLine(x5, y2, x6, y2);
		// This is the clock triangle on the left edge of the box, inset by half a unit at the top
		// and the bottom. With m = 4 its points are (x+4, y+10), (x+8, y+12) and (x+4, y+14).
		dc.drawPolygon(x1, y2 + m05, x2, y3, x1, y4 - m05);
	}
}
