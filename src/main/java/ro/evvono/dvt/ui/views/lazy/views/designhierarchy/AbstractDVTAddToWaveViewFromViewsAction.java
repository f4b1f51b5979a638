/*
 * Base action that sends a design hierarchy selection to the wave view. run turns the selected
 * tree path into an element path. It takes the project from the selected element, or the last
 * selected project when the element has none, and gets that project's input wave editor. If the
 * empty-waveform helper accepts that editor, the subclass hook adds the element. Otherwise the
 * subclass's signal names are sent together with the editor's current signal wrappers.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;

import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;

/**
 * Common action for project.<br>
 * Call the Waveview API to request adding the corresponding signal.
 * 
 *
 */
public abstract class AbstractDVTAddToWaveViewFromViewsAction extends Action {

	/**
	 * Protected so that subclasses which replace run can read the same selection. It may be null,
	 * and then run does nothing.
	 */
	protected TreePath dhSelection;

	protected AbstractDVTAddToWaveViewFromViewsAction(String actionLabel, TreePath dhSelection) {
		super(actionLabel);
		this.dhSelection = dhSelection;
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
		// Falls back to the last project selected in the VCD utilities when the element belongs to
		// no single-language project.
		IProject project = singleLangProject != null ? singleLangProject
				.getProject() : DVTVCDUtils.getInstance().getLastSelectedProject();
		if (project == null) {
			return;
		}

		// get the target input Wave Diagram Editor of the selected element's
		// project
		WaveDiagramEditor inputWaveEditor = DVTWaveViewIDEFactory.getInstance()
				.getInputWaveEditor(project);
		
		// This check runs before the null test below, so the hook receives the editor exactly as
		// the helper accepted it.
		if (EmptyWaveformViewerUtils.canAddInEmptyWaveform(inputWaveEditor)){
			addElementToEmptyWaveform(inputWaveEditor, namedElement, dhSelectionElementPath, project);
			return;
		}
		
		if (inputWaveEditor == null) {
			return;
		}

		// The names come from the subclass and are passed to the factory as given, with no null or
		// empty check here.
		List<String> portsName = getSignalsNameToSend();
		List<DVTVCDSignalWrapper> signalsWrappers = DVTVCDUtils.getSignalWrappers(inputWaveEditor);
		DVTWaveViewIDEFactory.getInstance().addToWave(inputWaveEditor,
				dhSelectionElementPath, portsName, signalsWrappers);
	}

	/**
	 * Subclasses supply the port or signal names to add, and the way to fill a waveform that is
	 * still empty.
	 */
	protected abstract List<String> getSignalsNameToSend();
	protected abstract void addElementToEmptyWaveform(WaveDiagramEditor inputWaveEditor, IRfNamedElement namedElement, 
			ElementPath dhSelectionElementPath, IProject project);
}
