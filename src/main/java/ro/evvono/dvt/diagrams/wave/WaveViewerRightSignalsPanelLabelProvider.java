/*
 * Supplies icons, labels and tooltips for right-panel rows, each of which arrives as a TreePath
 * wrapping a signals-table element; anything else gets the empty image or an empty string.
 * Separators named "__dvt_empty_separator" are drawn blank and other separators show their name.
 * Signals show their name followed by the parent part of their VCD path.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSeparator;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;

/**
 * Label provider for the elements shown in the right signals panel
 * 
 *
 */
public class WaveViewerRightSignalsPanelLabelProvider extends ColumnLabelProvider {

	@Override
	public Image getImage(Object element) {
		if (!(element instanceof TreePath)) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		
		element = ((TreePath) element).getElement();
		if (!(element instanceof WSignalsTableElement)) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		final WSignalsTableElement elementWrapper = (WSignalsTableElement) element;
		if (elementWrapper instanceof WSignalsTableSeparator) {
			// Only the blank separator gets the empty image; any other separator gets the block
			// icon, and every non-separator element gets the inout port icon.
			return "__dvt_empty_separator".equals(elementWrapper.getName()) ? DVTImages.imageCache.getImage(DVTImages.NONE)
					: DVTImages.imageCache.getImage(DVTImages.INITIAL_BLOCK);
		} else {
			return DVTImages.imageCache.getImage(DVTImages.PORT_SIMPLE_INOUT);
		}
	}

	@Override
	public String getText(Object element) {
		if (!(element instanceof TreePath)) {
			return "";
		}
		
		element = ((TreePath) element).getElement();
		if (!(element instanceof WSignalsTableElement)) {
			return "";
		}
		
		final String elementName = ((WSignalsTableElement) element).getName();
		if ("__dvt_empty_separator".equals(elementName)) {
			return "";
		}
		
		if (element instanceof WSignalsTableSeparator) {
			return elementName;
		} else if (element instanceof WSignalsTableSignal) {
			IPath signalPath = new Path(((WSignalsTableSignal) element).getVcdPath().toString("/"));
			// Drops the signal's own segment. For example, a VCD path top/dut/clk for a signal
			// named clk becomes top/dut, and the label reads clk [top/dut]. A one-segment path
			// leaves no segments, giving clk [].
			signalPath = signalPath.removeLastSegments(1);
			StringBuilder signalPathString = new StringBuilder();
			String[] segments = signalPath.segments();
			for (int i = 0; i < segments.length; i++) {
				signalPathString.append(segments[i]);
				// Breaking before the last separator joins the segments with slashes and leaves no
				// trailing one.
				if (i == segments.length - 1) {
					break;
				}
				signalPathString.append("/"); //$NON-NLS-1$
			}	
			return elementName + " [" //$NON-NLS-1$
					+ signalPathString + "]";
		} else {
			return "";
		}
	}
	
	@Override
	public String getToolTipText(Object element) {
		if (!(element instanceof TreePath)) {
			return "";
		}
		
		element = ((TreePath) element).getElement();
		if (!(element instanceof WSignalsTableElement)) {
			return "";
		}
		
		if (element instanceof WSignalsTableSignal) {
			// Signals show their full VCD path here, including their own segment, unlike the
			// label.
			return ((WSignalsTableSignal) element).getVcdPath().toString("/");
		} else {
			return ((WSignalsTableElement) element).getName();
		}
	}

}
