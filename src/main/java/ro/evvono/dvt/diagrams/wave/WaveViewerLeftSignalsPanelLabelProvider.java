/*
 * Supplies labels for the scope tree. Each method first unwraps a TreePath to its element, then
 * handles only DVTVCDHierarchicalScope, giving its name, its slash-joined path as tooltip and an
 * icon picked by scope type. Any other element gets the blank image and empty strings.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalScope;
import ro.evvono.dvt.ui.waveviewer.DVTWaveHierarchicalScopeInfo;

public class WaveViewerLeftSignalsPanelLabelProvider extends ColumnLabelProvider {

	@Override
	public Image getImage(Object element) {
		// Tree rows may arrive as TreePath wrappers, so the real element is taken out before the
		// type check.
		if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		}

		if (!(element instanceof DVTVCDHierarchicalScope)) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType type = ((DVTVCDHierarchicalScope) element).getType();
		// A null type is handled before the switch, because switching on a null enum throws
		// NullPointerException.
		if (type == null) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		switch (type) {
		case MODULE:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_MODULE_INSTANCE);
		case TASK:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TASK);
		case FUNCTION:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FUNCTION);
		// BEGIN blocks use the condition icon and FORK blocks the fork-join icon; NONE and any
		// unlisted type fall back to the blank image.
		case BEGIN:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONDITION);
		case FORK:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FORK_JOIN);
		case INTERFACE:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE);
		case CLOCKING:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLOCKING);
		case NONE:
		default:
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
	}

	@Override
	public String getText(Object element) {
		if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		}

		if (!(element instanceof DVTVCDHierarchicalScope)) {
			return "";
		}
		return ((DVTVCDHierarchicalScope) element).getName();
	}

	@Override
	public String getToolTipText(Object element) {
		if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		}

		if (!(element instanceof DVTVCDHierarchicalScope)) {
			return "";
		}
		// The tooltip is the full hierarchical path joined with "/".
		return ((DVTVCDHierarchicalScope) element).getPath().toString("/");
	}
}
