package ro.evvono.dvt.ui.waveviewer;

import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.diagrams.wave.JumpToEdgeAction;
import ro.evvono.dvt.diagrams.wave.WSignalsTableElementsEmptyWaveformFactory;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.WaveViewerCountEdgesAction;
import ro.evvono.dvt.diagrams.wave.WaveViewerFitToCanvasAction;
import ro.evvono.dvt.diagrams.wave.WaveViewerJumpToTimeAction;
import ro.evvono.dvt.diagrams.wave.WaveViewerShowHideDHViewAction;
import ro.evvono.dvt.diagrams.wave.WaveViewerZoomToFitCursorsAction;
import ro.evvono.dvt.diagrams.wave.WaveformViewerExportAsWaveDromAction;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WHorizontalCanvasSlider;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;

/**
 * Background job that rebuilds an empty waveform viewer's signal rows against a newly parsed VCD
 * model. It takes the editor's parser-swap lock, converts each existing signals-table element
 * through a factory into a new element bound to the model, turns on the viewport's toolbar
 * actions, and then imports the new elements and refreshes the view. Slider buttons and the
 * status-bar indicator are updated later on the display thread. It is scheduled by
 * EmptyWaveformViewerUtils after a file input has been set on the editor.
 */
public class EmptyWaveformViewerMatchByDesignPathJob extends Job {

	private WaveDiagramEditor waveEditor;
	private IProject associatedProject;

	public EmptyWaveformViewerMatchByDesignPathJob(WaveDiagramEditor waveEditor, IProject associatedProject) {
		super("Waveform Viewer - Match By Design Path Job");
		this.waveEditor = waveEditor;
		this.associatedProject = associatedProject;
	}

	/**
	 * Runs after a {WaveformDiagramFileEditorInput} is set on an empty waveform editor.
	 * Execution workflow:
	 *  1) Recreates the signals table elements of the viewport against the parsed VCD model
	 *  2) Enables the toolbar actions of the viewport
	 *  3) Imports the new elements and refreshes the {WCanvas} attached to {WaveDiagramEditor}
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// associateVCDWithEmptyWaveform holds this same lock while it sets the input and schedules
		// the job, so this body cannot run until that method has returned.
		synchronized (waveEditor.getParserSwapSyncObject()) {

			Canvas canvas = waveEditor.getCanvas();
			if (canvas instanceof WCanvas) {
				WCanvas wCanvas;
				if (canvas == (wCanvas = (WCanvas) canvas)) {
					DVTVCDParser parser = waveEditor.getParser();
					// Without a parser there is no model to match against, so the job ends with
					// CANCEL_STATUS and leaves the viewer unchanged.
					if (parser == null) {
						return Status.CANCEL_STATUS;
					}

					// model of the parsed VCD file
					DVTVCDModel vcdModel = parser.getVcdModel();

					WViewport viewport = wCanvas.getViewport();
					TreeSet<WSignalsTableElement> signalsTableElements = viewport.getSignalsTableElements();
					// The old set is only read; the new elements go into a separate set ordered by
					// the same comparator, which replaces the old rows only when it is imported.
					TreeSet<WSignalsTableElement> newElements = new TreeSet<WSignalsTableElement>(WSignalsTableElement.ELEMENTS_COMPARATOR);
					// The index advances only when an element is created, so indices stay
					// contiguous. Example: of three old elements, if the second yields null, the
					// others get 0 and 1.
					int newElementIndex = 0;
					for (WSignalsTableElement elem : signalsTableElements) {
						WSignalsTableElement newElem = WSignalsTableElementsEmptyWaveformFactory.createNewElements(elem, newElementIndex, vcdModel, associatedProject);
						// Elements the factory cannot recreate from the model are dropped from the
						// new table.
						if(newElem == null) {
							continue;
						}
						newElements.add(newElem);
						newElementIndex++;
					}
					// The viewer had no waveform data until now; these are the actions the job
					// switches on once a model is attached.
					viewport.setToolBarActionEnabled(WaveformViewerExportAsWaveDromAction.class, true);
					viewport.setToolBarActionEnabled(WaveViewerZoomToFitCursorsAction.class, true);
					viewport.setToolBarActionEnabled(WaveViewerJumpToTimeAction.class, true);
					viewport.setToolBarActionEnabled(WaveViewerShowHideDHViewAction.class, true);
					viewport.setToolBarActionEnabled(WaveViewerFitToCanvasAction.class, true);
					viewport.setToolBarActionEnabled(JumpToEdgeAction.class, true);
					viewport.setToolBarActionEnabled(WaveViewerCountEdgesAction.class, true);

					// SWT widgets may only be touched on the display thread. This block runs there
					// later, so it may run before or after the import below.
					Display.getDefault().asyncExec(() -> {
						WHorizontalCanvasSlider horizontalSlider = wCanvas.getHorizontalSlider();
						horizontalSlider.setEnableArrowButtons(true, true);
						horizontalSlider.setEnableArrowButtons(false, true);
						
						/** trigger viewport status bar indicator to display viewport state(needs to be enabled after 
						 * waveform is associated with VCD) */
						CurrentWaveStatusBarIndicator.INSTANCE.notifyCurrentWaveChanged(waveEditor);
					});
					// Replaces the viewport's rows with the rebuilt set; the refresh on the next
					// line then redraws the table and the canvas.
					viewport.importSignalsTableElements(newElements);

					DVTVCDUtils.refreshWaveViewer(wCanvas.getSignalsTableView(), wCanvas);
				} else {
					return Status.CANCEL_STATUS;
				}
			} else {
				return Status.CANCEL_STATUS;
			}

		}
		return Status.OK_STATUS;
	}

}
