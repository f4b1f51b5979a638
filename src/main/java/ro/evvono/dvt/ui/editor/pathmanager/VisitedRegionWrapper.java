package ro.evvono.dvt.ui.editor.pathmanager;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Class used for storing the data regarding the region visited last by the
 * caret.
 * 
 */
public class VisitedRegionWrapper {

	/**
	 * The editor associated with this wrapper
	 */
	private IDVTBreadcrumbHost editor;
	/**
	 * The last visited region
	 */
	private IRegion lastVisitedRegion;
	/**
	 * Cached line number
	 */
	private int lineCache;

	/**
	 * Constructor
	 * 
	 * @param editor
	 *            The breadcrumb host editor
	 */
	public VisitedRegionWrapper(IDVTBreadcrumbHost editor) {
		this.editor = editor;
		lineCache = -1;
	}

	/**
	 * Check if <code>offset</code> refers to the last visited region
	 * 
	 * @param offset
	 *            The text offset provided by a caret
	 * @return true if for <code>offset</code> we have the same region as in the
	 *         previous computation, false otherwise
	 */
	public boolean isInsideLastRegion(int offset) {
		// The cast assumes every breadcrumb host given to this wrapper is a DVTEditor.
		IFile currentFile = ((DVTEditor) editor).getCurrentFile();
		if (currentFile == null) {
			return false;
		}
		// update the line cache
		int currentLine = DVTFileUtils.getInstance().getLineFromOffset(
				currentFile, offset);
		// Staying on the same line is treated as staying in the same region, so the region lookup
		// is skipped entirely.
		if (lineCache == currentLine) {
			return true;
		}
		// The cache is updated before the region check, so a second call on the same line returns
		// true even when this call returned false.
		lineCache = currentLine;
		// get the current computed region
		IRegion current = DesignPathManager.getInstance().getRegionFor(editor,
				offset, true);
		if (current == null) {
			return false;
		}
		// The regions are compared by identity, so this holds only while DesignPathManager hands
		// back the same region object for the same region.
		if (lastVisitedRegion == current) {
			return true;
		}
		return false;
	}

	/**
	 * Update {@link VisitedRegionWrapper#lastVisitedRegion} with the current
	 * region computed from <code>offset</code>
	 * 
	 * @param offset
	 *            Input text offset
	 */
	public void updateLastVisitedRegion(int offset) {
		lastVisitedRegion = DesignPathManager.getInstance().getRegionFor(
				editor, offset, true);
		IFile currentFile = ((DVTEditor) editor).getCurrentFile();
		if (currentFile == null) {
			return;
		}
		// The region is stored even when there is no current file, in which case the line cache
		// keeps its old value.
		lineCache = DVTFileUtils.getInstance().getLineFromOffset(currentFile,
				offset);
	}
	
	/**
	 * @return the cached line
	 */
	public int getCachedLine() {
		return lineCache;
	}
}
