/*
 * Abstract action that finds the sibling set of the first selected element and hands both to
 * addSeparator. A parent path with no element means the element is at top level, so the viewport's
 * element set is used. An expandable parent supplies its child elements. Any other parent, or a
 * missing parent path, ends the action without calling addSeparator.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.List;
import java.util.TreeSet;

import org.eclipse.jface.action.Action;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.ISignalsTableExpandableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;

public abstract class WaveViewerAddSeparatorActionCommon extends Action {
	
	private WCanvas canvas;
	private List<WSignalsTableElement> selectedElements;
	
	protected WaveViewerAddSeparatorActionCommon(WCanvas canvas, String label,
			List<WSignalsTableElement> selectedElements) {
		
		super(label);
		this.canvas = canvas;
		this.selectedElements = selectedElements;
	
	}


	@Override
	public void run() {
		
		// Only the first selected element is used, and the list must be non-empty or get(0)
		// throws.
		WSignalsTableElement selectedElement = selectedElements.get(0);
		
		TreePath parentTreePath = DVTVCDUtils.getParentTreePath(selectedElement);
		if (parentTreePath == null)
			return;
		Object parentElement = parentTreePath.getElement();
		
		if (parentElement == null) {
			WViewport viewport = canvas.getViewport();
			addSeparator(canvas, selectedElement, viewport.getSignalsTableElements());
			return;
		}
		
		if (! (parentElement instanceof ISignalsTableExpandableElement))
			return;
		
		addSeparator(canvas, selectedElement, 
				((ISignalsTableExpandableElement) parentElement).getChildElements());
		
	}


	/**
	 * Implemented by subclasses to act on the selected element together with its resolved sibling
	 * set.
	 */
	public abstract void addSeparator(WCanvas canvas, WSignalsTableElement selectedElement,
			TreeSet<WSignalsTableElement> selectedElementSiblings);

}
