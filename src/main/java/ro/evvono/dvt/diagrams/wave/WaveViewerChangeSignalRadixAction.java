/*
 * Action that sets a display radix on the selected signals and then refreshes labels and diagram
 * through the signal table view. When an expandable element's own radix changes, the same radix is
 * also applied to all of its descendants. A radix is applied only to multi-bit signals whose type
 * is not real, and ENUM only to multi-dimensional signals that report an enum.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.List;

import org.eclipse.jface.action.Action;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.ISignalsTableExpandableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiDimensionalSignal;

public class WaveViewerChangeSignalRadixAction extends Action {
	
	private WCanvas canvas;
	private WaveViewerSignalTableView signalsTableView;
	private String base;
	private List<WSignalsTableElement> selectedElements;
	
	public WaveViewerChangeSignalRadixAction(WaveViewerSignalTableView signalsTableView, WCanvas canvas, String label, String base,
			List<WSignalsTableElement> selectedElements) {
		super(label);
		this.canvas = canvas;
		this.signalsTableView = signalsTableView;
		this.base = base;
		this.selectedElements = selectedElements;
	}
	
	@Override
	public void run() {
		
        if (!DVTVCDUtils.getInstance().hasLicense(canvas)) {
            return;
        }
       
        if (selectedElements == null || selectedElements.isEmpty()) {
            return;
        }
        
        for (WSignalsTableElement selectedElement : selectedElements) {
        	
        	// Descendants are visited only when the element's own radix changed. An expandable
        	// element already in the requested base, or one that is not a multi-bit signal, leaves
        	// its children untouched.
        	boolean isRadixChanged = changeElementeRadix(selectedElement);
        	if (!isRadixChanged || !(selectedElement instanceof ISignalsTableExpandableElement)) {
        		continue;
        	}
        	
        	List<WSignalsTableElement> childElements = ((ISignalsTableExpandableElement) selectedElement).getAllChildElementsInDepth();
			if (childElements == null || childElements.isEmpty()) {
				continue;
			}
			
			for (WSignalsTableElement childElement : childElements) {
				if (childElement == null) continue;
				changeElementeRadix(childElement);
			}			
			
		}
        
        // Runs once after the loop, including when no element changed.
        signalsTableView.updateLabelsAndDiagram(canvas);
	}

	/**
	 * @return true if the radix of the selectedElement was changed, false otherwise
	 */
	private boolean changeElementeRadix(WSignalsTableElement selectedElement) {
		if (! (selectedElement instanceof WSignalsTableMultiBitSignal)) {
			return false;
		}
		
		WSignalsTableMultiBitSignal multiBitSignal = (WSignalsTableMultiBitSignal) selectedElement;
		// Signals of type real keep their base whatever radix is requested.
		if ("real".equals(multiBitSignal.getType())) { //$NON-NLS-1$
			return false;
		}
		
		if ("ENUM".equals(base)) { //$NON-NLS-1$
			if (! (multiBitSignal instanceof WSignalsTableMultiDimensionalSignal)) {
				return false;
			} else {
				WSignalsTableMultiDimensionalSignal structSignal = (WSignalsTableMultiDimensionalSignal) multiBitSignal;
				if (structSignal != (WSignalsTableMultiDimensionalSignal) multiBitSignal || !structSignal.isEnum()) {
					return false;
				}
				
			}
		}
		
		String signalBase = multiBitSignal.getBase();
		// Requesting the current base returns false, so the signal is left alone and, for an
		// expandable signal, its children are skipped.
		if (base.equals(signalBase)) {
			return false;
		}
		
		multiBitSignal.setBase(base);
		return true;
	}

}
