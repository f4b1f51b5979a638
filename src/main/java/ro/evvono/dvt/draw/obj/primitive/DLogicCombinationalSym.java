package ro.evvono.dvt.draw.obj.primitive;

import org.eclipse.swt.SWT;

import ro.evvono.dvt.draw.obj.base.DSymbol;
import ro.evvono.dvt.draw.render.DContext;

/**
 * A combinational logic circuit symbol.
 */
public class DLogicCombinationalSym extends DSymbol {
	/**
	 * m, x and y come from DSymbol and are set before these initializers run. The symbol grid is 6
	 * by 4 units of m, and the line width is half a unit.
	 */
	private final int m05 = m / 2;
	private final int m4 = 4 * m;

	private final int x1 = x + 1 * m;
	private final int x5 = x + 5 * m;
	private final int x6 = x + 6 * m;
	private final int y1 = y + 1 * m;
	private final int y2 = y + 2 * m;
	private final int y3 = y + 3 * m;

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
	public DLogicCombinationalSym(int x, int y, int width, int height) {
		super(6, 4, x, y, width, height);
	}

	@Override
	protected void paintSymbol(DContext dc) {
		// Square caps push the input and output stubs half a line width past their ends, so they
		// join the oval edge without gaps.
		dc.setLineCap(SWT.CAP_SQUARE);
		dc.setLineJoin(SWT.JOIN_MITER);
		dc.setLineWidth(m05);

		dc.drawLine(x, y1, x1, y1);
		dc.drawLine(x, y3, x1, y3);
		dc.drawLine(x5, y2, x6, y2);
		// The body is a 4m circle spanning x1..x5. The stubs end at x1 on the left and start at x5
		// on the right.
		dc.drawOval(x1, y, m4, m4);
	}
}
