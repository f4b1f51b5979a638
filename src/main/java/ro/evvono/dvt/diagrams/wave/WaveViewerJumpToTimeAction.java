/*
 * Toolbar action that opens a jump-to-time dialog for its canvas, but only when the license check
 * passes and the canvas has a viewport.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public class WaveViewerJumpToTimeAction extends Action {

	private WCanvas canvas;
	private Display display;

	public WaveViewerJumpToTimeAction(WCanvas wCanvas) {
		this.canvas = wCanvas;
		// The default display is captured once so run can parent the dialog on its active shell.
		this.display = Display.getDefault();
		setToolTipText("Jump To Time");
		setImageDescriptor(DVTImages.WAVE_JUMP_TO_TIME);
	}

	@Override
	public void run() {
		// Without a license or a viewport the action returns silently.
		if (!DVTVCDUtils.getInstance().hasLicense(canvas)) {
			return;
		}
		WViewport viewport = canvas.getViewport();
		if (viewport == null) {
			return;
		}

		WaveformViewerJumpToTimeDialog jumpToPopup = new WaveformViewerJumpToTimeDialog(display.getActiveShell(), canvas);
		jumpToPopup.open();
	}
}
