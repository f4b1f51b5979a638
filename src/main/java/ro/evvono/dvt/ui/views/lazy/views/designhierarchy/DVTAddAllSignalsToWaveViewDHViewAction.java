/*
 * Add All Signals action for a design hierarchy node. Its run repeats the base class checks:
 * selection, element path, named element, project, input editor and the empty-waveform shortcut.
 * It then asks the wave view factory to add every signal under the selected path instead of a list
 * of names. For an empty waveform, the element goes to the empty-editor helper in all-signals
 * mode.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.waveviewer.AddToWaveMode;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;

/**
 * Call the Waveview API to request adding the corresponding signal.
 * 
 *
 */
public class DVTAddAllSignalsToWaveViewDHViewAction extends AbstractDVTAddToWaveViewFromViewsAction {

	public DVTAddAllSignalsToWaveViewDHViewAction(TreePath dhSelection) {
		super("Add All Signals", dhSelection);
	}

	/**
	 * Perform the action.
	 */
	@Override
	public void run() {

		if (dhSelection == null) {
			return;
		}

		// get the target Instance ElementPath
		ElementPath dhSelectionElementPath = TreePathUtils
				.getElementPathFromTreePath(dhSelection);
		if (dhSelectionElementPath == null) {
			return;
		}

		IRfNamedElement namedElement = dhSelection.getNamedElement();
		if (namedElement == null) {
			return;
		}

		IRfSingleLangProject singleLangProject = namedElement
				.getRfProject();
		IProject project = singleLangProject != null ? singleLangProject
				.getProject() : DVTVCDUtils.getInstance().getLastSelectedProject();
		if (project == null) {
			return;
		}

		// get the target input Wave Diagram Editor of the selected element's
		// project
		WaveDiagramEditor inputWaveEditor = DVTWaveViewIDEFactory.getInstance()
				.getInputWaveEditor(project);
		
		// As in the base run, the empty-waveform check comes before the null check on the editor.
		if (EmptyWaveformViewerUtils.canAddInEmptyWaveform(inputWaveEditor)){
			addElementToEmptyWaveform(inputWaveEditor, namedElement, dhSelectionElementPath, project);
			return;
		}
		
		if (inputWaveEditor == null) {
			return;
		}
		
		// Only the element path is sent here. No signal names or existing signal wrappers are
		// gathered, so getSignalsNameToSend is never used by this run.
		DVTWaveViewIDEFactory.getInstance().addAllSignalsInPathToWave(dhSelectionElementPath);
	}

	@Override
	protected List<String> getSignalsNameToSend() {
		// Not reached through this class's run, which replaces the base flow that calls it.
		return null;
	}

	@Override
	protected void addElementToEmptyWaveform(WaveDiagramEditor inputWaveEditor, IRfNamedElement namedElement, 
			ElementPath dhSelectionElementPath, IProject project){
		// The ALL_SIGNALS mode mirrors the all-signals request that run makes for a non-empty
		// editor.
		inputWaveEditor = EmptyWaveformViewerUtils.getInstance().addElementToEmptyEditor(inputWaveEditor, namedElement,
												dhSelectionElementPath, AddToWaveMode.ALL_SIGNALS);
	}
}
