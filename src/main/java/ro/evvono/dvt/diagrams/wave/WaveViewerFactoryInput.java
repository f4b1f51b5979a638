/*
 * Editor toolbar toggle that makes this wave editor's VCD the current waveform viewer input for
 * its project. It finds the project through the editor input, then the diagram, then the VCD
 * parser. The toggle counts as enabled only when the associated project exists, and it activates
 * on the first opened VCD only when no other opened wave already provides the input.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

public class WaveViewerFactoryInput extends WaveViewerFactoryInputCommon {

	public WaveViewerFactoryInput(final WaveDiagramEditor wEditor) {
		super(wEditor);
	}
	
	@Override
	public boolean isEnabled() {
		// The error is logged on every call that finds no existing project, including checks made
		// from activateOnFirstOpenedVcd.
		if (associatedProject != null && associatedProject.exists()) {
			return true;
		} else {
			DVTLogger.INSTANCE.logError("Current wave is not under any project!");
			return false;
		}
	}

	@Override
	protected void updateStatusBar(final String fullName) {
		DVTWaveViewIDEFactory.getInstance().updateStatusBar(fullName, false);
	}

	@Override
	public boolean isButtonChecked() {
		return isChecked();
	}
	
	@Override
	public boolean activateOnFirstOpenedVcd() {
		// Returns true only when it checks and runs itself. That requires the toggle to be
		// unchecked and enabled, with no other opened wave's VCD set as input for this project.
		if (isChecked() || !isEnabled()) return false;
		// but first check no other VCD from another opened wave is already set as input
		if (DVTWaveViewIDEFactory.getInstance().isVcdSetAsInput(associatedProject)) return false;
		// set viewer for this opened VCD
		setChecked(true);
		run();
		return true;
	}
	
	@Override
	public IProject getAssociatedProject() {
		// A missing input, diagram or parser at any step gives a null project.
		final AbstractWaveformDiagramEditorInput input = waveEditor.getInput();
		if (input == null) return null;
		final DWaveformDiagram waveformDiagram = input.getDiagram();
		if (waveformDiagram == null) return null;
		final DVTVCDParser parser = waveformDiagram.getVcdParser();
		if (parser == null) return null;
		return parser.getProject();
	}
	
	@Override
	protected void setToolTip() {
		// When checked, the project name is appended if known. When unchecked with no project, the
		// tooltip says the toggle is disabled because the VCD is not in the workspace.
		if (isChecked()) {
			final String projectName = associatedProject == null ? "" : associatedProject.getName();
			setToolTipText("Unset current waveform viewer" + (projectName.isEmpty() ? "" : " for " + projectName));
		} else if (associatedProject == null) {
			setToolTipText("Set current waveform viewer disabled (VCD not found in workspace)");
		} else {
			final String projectName = associatedProject.getName();
			setToolTipText("Set current waveform viewer" + (projectName.isEmpty() ? "" : " for " + projectName));
		}
	}
}
