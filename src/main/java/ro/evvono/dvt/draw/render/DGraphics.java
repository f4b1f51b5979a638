/*
 * Drawing backend that DContext drives. For each draw call, DContext first calls only the setters
 * whose value differs from what it last sent, or all of them when forced at construction. It then
 * calls updateState with the same flags, and only after that the draw or fill method.
 */
package ro.evvono.dvt.draw.render;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

public interface DGraphics {

	Rectangle getBounds();
	void setClipping(int x, int y, int width, int height);

	void setFont(FontData font);
	
	void setLineWidth(int lineWidth);
	void setLineCap(int lineCap);
	void setLineJoin(int lineJoin);
	void setLineStyle(int lineStyle);
	
	void setForeground(RGB foreground);
	void setBackground(RGB background);

	void drawLine(int x1, int y1, int x2, int y2);
	/**
	 * DContext routes exactly four ints to drawLine instead, so this receives every other length.
	 */
	void drawPolyline(int[] points);
	void drawPath(int[] points);
	void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);
	void drawPolygon(int[] points);
	void fillPolygon(int[]  points);
	void drawRectangle(int x, int y, int width, int height);
	void fillRectangle(int x, int y, int width, int height,String url);
	void drawRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight);
	void fillRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight);
	void drawOval(int x, int y, int width, int height);
	void fillOval(int x, int y, int width, int height);
	void drawText(String text, int x, int y, int width, int height);

	/**
	 * Receives DContext's S_ flag bits after the individual setters for one call, or -1 for all of
	 * them at construction.
	 */
	void updateState(int stateFlags);
	
	DQuality getQuality();
	
	void dispose();
}
