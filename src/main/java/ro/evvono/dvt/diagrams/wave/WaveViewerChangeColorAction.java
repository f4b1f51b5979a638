/*
 * Action that lets the user pick a color and applies it to each selected table element, with the
 * action label deciding which attribute changes. An expandable element passes the color to itself
 * and to all of its descendants, while other elements change alone. Background color applies to
 * any element, wave color only to signals, and text color only to multi-bit signals. The diagram
 * is refreshed once after the loop.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.ISignalsTableExpandableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;

public class WaveViewerChangeColorAction extends Action {
	
	/**
	 * The label also selects the mode: changeElementColor compares it against three fixed label
	 * strings.
	 */
	private String label;
	private WCanvas canvas;
	private List<WSignalsTableElement> selectedElements;
	Shell activeShell;
	
	public WaveViewerChangeColorAction(WCanvas canvas, String label,
			List<WSignalsTableElement> selectedElements, Shell activeShell) {
		super(label);
		this.canvas = canvas;
		this.label = label;
		this.selectedElements = selectedElements;
		this.activeShell = activeShell;
	}
	
	@Override
	public void run() {
		
        if (!DVTVCDUtils.getInstance().hasLicense(canvas)) {
            return;
        }
       
        ColorDialog colorDialog = new ColorDialog(activeShell);
        // The result is null when the color dialog is cancelled, which ends the action without any
        // change.
        RGB newColor = colorDialog.open();
        
        if(newColor == null || selectedElements == null) {
            return;
        }
        
        for (WSignalsTableElement selectedElement : selectedElements) {
        	
        	if (selectedElement == null) continue;
   		 
			if (selectedElement instanceof ISignalsTableExpandableElement) {
				changeExpandableElementColor(selectedElement, newColor);
			} else {
				changeElementColor(selectedElement, newColor);
			}
			
        }
        
        DVTVCDUtils.refreshWaveDiagram(canvas);
	}

	public void changeExpandableElementColor(WSignalsTableElement selectedElement, RGB newGroupColor) {
		// new color for the expandable element itself
		changeElementColor(selectedElement, newGroupColor);			
		
		// new color for all contained elements
		List<WSignalsTableElement> childElements = ((ISignalsTableExpandableElement) selectedElement).getAllChildElementsInDepth();
		if (childElements == null || childElements.isEmpty()) {
			return;
		}
		
		for (WSignalsTableElement childElement : childElements) {
			if (childElement == null) continue;
			changeElementColor(childElement, newGroupColor);
		}
	}

	/**
	 * Example: with the label Waves Color, a group element itself is skipped while a signal gets
	 * the new wave color; a label matching none of the three strings changes nothing.
	 */
	public void changeElementColor(WSignalsTableElement selectedElement, RGB newColor) {
		if("Background Color".equals(label)) { //$NON-NLS-1$
			selectedElement.setBackgroundColor(newColor);
			return;
		}
		// signal
		if (! (selectedElement instanceof WSignalsTableSignal)) {
			return;
		}
		
		if("Waves Color".equals(label)) { //$NON-NLS-1$
			((WSignalsTableSignal) selectedElement).setWaveColor(newColor);
			return;
		} 
		
		// Text color reaches only multi-bit signals, so other signals stop here.
		if (! (selectedElement instanceof WSignalsTableMultiBitSignal)) {
			return;
		}
		
		if("Text Color".equals(label)) { //$NON-NLS-1$
			((WSignalsTableMultiBitSignal) selectedElement).setTextColor(newColor);
		}
	}	

}
