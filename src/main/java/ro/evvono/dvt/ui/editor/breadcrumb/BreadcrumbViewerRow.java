/*
 * Presents one breadcrumb item to JFace as a single-column ViewerRow so cell label providers can
 * set its text and image. Text and image go straight to the item, while colors and font are only
 * held in this row. Neighbors and tree paths come from the item's index in the viewer.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/**
 * The single-column row of a breadcrumb item, through which cell label providers set the item's
 * text and image.
 */
class BreadcrumbViewerRow extends ViewerRow {

	private final AbstractBreadcrumbViewer fViewer;

	private final AbstractBreadcrumbItem fItem;

	/**
	 * Foreground, background and font live only on this row object and start as null; clone does
	 * not copy them.
	 */
	private Color fForeground;

	private Color fBackground;

	private Font fFont;

	BreadcrumbViewerRow(AbstractBreadcrumbViewer viewer, AbstractBreadcrumbItem item) {
		fViewer = viewer;
		fItem = item;
	}

	/**
	 * Every per-column method ignores columnIndex, since the row has exactly one column.
	 */
	@Override
	public Rectangle getBounds(int columnIndex) {
		return getBounds();
	}

	@Override
	public Rectangle getBounds() {
		return fItem.getBounds();
	}

	@Override
	public Widget getItem() {
		return fItem;
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public Image getImage(int columnIndex) {
		return fItem.getImage();
	}

	@Override
	public void setImage(int columnIndex, Image image) {
		fItem.setImage(image);
	}

	@Override
	public String getText(int columnIndex) {
		return fItem.getText();
	}

	@Override
	public void setText(int columnIndex, String text) {
		fItem.setText(text);
	}

	@Override
	public Color getBackground(int columnIndex) {
		return fBackground;
	}

	@Override
	public void setBackground(int columnIndex, Color color) {
		fBackground = color;
	}

	@Override
	public Color getForeground(int columnIndex) {
		return fForeground;
	}

	@Override
	public void setForeground(int columnIndex, Color color) {
		fForeground = color;
	}

	@Override
	public Font getFont(int columnIndex) {
		return fFont;
	}

	@Override
	public void setFont(int columnIndex, Font font) {
		fFont = font;
	}

	@Override
	public Control getControl() {
		return fViewer.getControl();
	}

	@Override
	public ViewerRow getNeighbor(int direction, boolean sameLevel) {
		// sameLevel is ignored. ABOVE steps to the previous item and any other direction to the
		// next, so the first item asked for ABOVE gets index -1 and returns null.
		int index = fViewer.getIndexOfItem(fItem) + (direction == ABOVE ? -1 : 1);
		if (index < 0 || index >= fViewer.getItemCount()) {
			return null;
		}
		return new BreadcrumbViewerRow(fViewer, fViewer.getItem(index));
	}

	@Override
	public TreePath getTreePath() {
		List<Object> segments = new ArrayList<>();
		int index = fViewer.getIndexOfItem(fItem);
		// Collects the data of items 0 through this item's index, so the item at index 2 yields a
		// three-segment path from the first item down to itself.
		for (int i = 0; i <= index; i++) {
			segments.add(fViewer.getItem(i).getData());
		}
		return new TreePath(segments.toArray());
	}

	@Override
	public Object clone() {
		return new BreadcrumbViewerRow(fViewer, fItem);
	}

	@Override
	public Object getElement() {
		return fItem.getData();
	}
}
