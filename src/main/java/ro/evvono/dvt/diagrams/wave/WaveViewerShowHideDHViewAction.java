/*
 * A checkbox toolbar action that opens the design hierarchy panel when checked and closes it when
 * unchecked, switching the tooltip to match. A license check on the editor's canvas must pass
 * first, or run does nothing. uncheckToolbarButton resets the checkbox and tooltip without opening
 * or closing anything.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public class WaveViewerShowHideDHViewAction extends Action {
  private WaveDiagramEditor waveEditor;

  public WaveViewerShowHideDHViewAction(WaveDiagramEditor waveEditor) {
    super("Open Design Panel", IAction.AS_CHECK_BOX);
    setDescription("Open Design Panel");
    setToolTipText("Open Design Panel");
    setImageDescriptor(DVTImages.DESIGN_HIERARCHY);
    this.waveEditor = waveEditor;
  }

  @Override
  public void run() {

    if (!DVTVCDUtils.getInstance().hasLicense(waveEditor.getCanvas())) {
      return;
    }

    // The checked state has already been flipped when run is called, so it gives the new desired
    // state.
    if (isChecked()) {
      waveEditor.showDHSignalsView();
      setToolTipText("Close Design Panel");
    }
    else {
      waveEditor.closeDHSignalsView();
      setToolTipText("Open Design Panel");
    }
  }

  public void uncheckToolbarButton() {
    setChecked(false);
    setToolTipText("Open Design Panel");
  }

}
