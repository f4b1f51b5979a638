/*
 * Supplies the icon, text and tooltip for each cell of the wave viewer signal table. Both column
 * methods first unwrap a TreePath to its element, then branch on the element's runtime type and
 * the column index. Column 0 shows the element's name and a type-specific icon, and column 1 shows
 * a signal's value at the cursor. Every other case falls back to an empty string or the NONE
 * image. Column sizes are also kept in a map keyed by column index, filled through
 * updateColumnSize.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSeparator;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;

/**
 * 
 * Custom label provider for a WaveViewerSignalTableView. It uses a cache to hold column sizes by column index.
 * 
 */
public class WaveViewerSignalTableLabelProvider extends ColumnLabelProvider implements ITableLabelProvider {

	/**
	 * Column widths keyed by column index; a later update for the same index replaces the earlier
	 * size.
	 */
	protected final Map<Integer, Integer> fColumnIndexesSizes = new HashMap<Integer, Integer>();

	public void updateColumnSize(Integer columnIndex, int size) {
		fColumnIndexesSizes.put(columnIndex, size);
	}

	@Override
	public Image getColumnImage(Object element, int colNum) {

		// extract the element from the Decorated Tree Path wrapper
		if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		}

		// Only column 0 carries icons; any other column, and any element that is not a
		// WSignalsTableElement, falls through to the NONE image at the end.
		if (element instanceof WSignalsTableElement && colNum == 0) {
			WSignalsTableElement signalsTableElement = (WSignalsTableElement) element;
			if (signalsTableElement instanceof WSignalsTableGroup) {
				return DVTImages.imageCache.getImage(DVTImages.WAVE_SIGNAL_GROUPS);
			} else if (signalsTableElement instanceof WSignalsTableSeparator) {
				// A separator named "__dvt_empty_separator" gets the blank NONE image, matching
				// getColumnText, which shows no name for it, so it renders as an empty row.
				return "__dvt_empty_separator".equals(signalsTableElement.getName()) ? DVTImages.imageCache.getImage(DVTImages.NONE) : DVTImages.imageCache.getImage(DVTImages.WAVE_SEPARATOR);
			}

			// Groups and separators have already returned above, so any remaining element that is
			// not a signal gets no icon.
			if (!(signalsTableElement instanceof WSignalsTableSignal)) {
				return DVTImages.imageCache.getImage(DVTImages.NONE);
			}

			WSignalsTableSignal signal = (WSignalsTableSignal) signalsTableElement;
			// The signal icon depends on both the signal's type and its VCD path, and DVTVCDUtils
			// resolves it.
			return DVTVCDUtils.getSignalImage(signal.getType(), signal.getVcdPath());
		}

		return DVTImages.imageCache.getImage(DVTImages.NONE);
	}

	@Override
	public String getColumnText(Object element, int colNum) {

		// extract the element from the Decorated Tree Path wrapper
		if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		}

		if (!(element instanceof WSignalsTableElement)) {
			return "";
		}

		WSignalsTableElement signalsTableElement = (WSignalsTableElement) element;
		if (colNum == 0) {
			String elementName = signalsTableElement.getName();
			// This is the same marker name as in getColumnImage; the text is hidden so the
			// separator row appears blank.
			if ("__dvt_empty_separator".equals(elementName)) {
				return "";
			}

			return elementName;
		}

		if (colNum == 1) {
			if (!(signalsTableElement instanceof WSignalsTableSignal)) {
				return "";
			}

			String signalValueAtCursor = ((WSignalsTableSignal) signalsTableElement).getValueAtCursor();
			// A null or empty value at the cursor falls through to the final empty string, so
			// column 1 never shows null.
			if (signalValueAtCursor != null && !signalValueAtCursor.isEmpty()) {
				return signalValueAtCursor;
			}
		}
		return "";
	}

	@Override
	public String getToolTipText(Object element) {
		// The tooltip is the signal path that DVTVCDUtils computes for the element as passed in,
		// with false as the second argument.
		return DVTVCDUtils.getSignalPath(element, false);
	}
}
