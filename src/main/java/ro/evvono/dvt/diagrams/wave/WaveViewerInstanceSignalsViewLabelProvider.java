/*
 * Supplies the instance-signals table's cells for DVTVCDHierarchicalVar rows: the name as text,
 * the slash-joined path as tooltip, an image chosen by signal type and path, and a bold font for
 * rows whose name matches boldMatcher. Any other element gets empty text and the blank image.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalVar;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.utils.StringMatcher;

public class WaveViewerInstanceSignalsViewLabelProvider extends ColumnLabelProvider {
	WaveViewerInstanceSignalsView view;
	private StringMatcher boldMatcher;

	public WaveViewerInstanceSignalsViewLabelProvider(WaveViewerInstanceSignalsView view) {
		this.view = view;
	}

	@Override
	public Image getImage(Object wrapper) {
		if (!(wrapper instanceof DVTVCDHierarchicalVar)) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		DVTVCDHierarchicalVar element = (DVTVCDHierarchicalVar) wrapper;

		// A row without a VCD id gets the blank image instead of a type-based one.
		if (element.getVcdId() == null) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		return DVTVCDUtils.getSignalImage(element.getType(), element.getPath());
	}

	@Override
	public String getText(Object wrapper) {
		if (!(wrapper instanceof DVTVCDHierarchicalVar)) {
			return "";
		}
		DVTVCDHierarchicalVar element = (DVTVCDHierarchicalVar) wrapper;
		return element.getName();
	}

	@Override
	public String getToolTipText(Object wrapper) {
		if (!(wrapper instanceof DVTVCDHierarchicalVar)) {
			return "";
		}
		DVTVCDHierarchicalVar element = (DVTVCDHierarchicalVar) wrapper;
		// A null path gives an empty tooltip rather than a failure.
		if (element.getPath() == null) {
			return "";
		}

		return element.getPath().toString("/");
	}

	@Override
	public Font getFont(Object element) {
		// When the label matches, the bold variant of the system font's first FontData name comes
		// from the JFace registry. Off the UI thread Display.getCurrent is null, and null means
		// the default font.
		if (boldMatcher != null && ViewsUtils.matchCamelCaseOrRegex(boldMatcher, getText(element))) {
			FontRegistry fontRegistry = JFaceResources.getFontRegistry();
			Display current = Display.getCurrent();
			if (fontRegistry != null && current != null) {
				return fontRegistry.getBold(current.getSystemFont().getFontData()[0].getName());
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Only stores the matcher; rows change font the next time the viewer asks for labels.
	 */
	public void setBoldMatcher(StringMatcher boldMatcher) {
		this.boldMatcher = boldMatcher;
	}
}
