/*
 * A checkbox toolbar action that pins or unpins the current wave editor as the waveform input for
 * a project. On run it checks the license and that the project exists. When checked, it registers
 * the editor with DVTWaveViewIDEFactory, schedules a background job comparing the dump's hierarchy
 * paths with the project's elaborated hierarchy, refreshes the signals table and wires cursor
 * listeners; when unchecked, it clears the input and the listeners. Subclasses supply the project,
 * the check state, the status bar and the tooltip, and getAssociatedProject is called from this
 * constructor before any subclass field initializers have run.
 */
package ro.evvono.dvt.diagrams.wave;

import java.text.MessageFormat;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;

public abstract class WaveViewerFactoryInputCommon extends Action {

	/**
	 * Caps how many unmatched paths the check asks for; getting back exactly this many is taken to
	 * mean more may exist.
	 */
	private static final int INVALID_PATHS_LIMIT = 10;

	protected WaveDiagramEditor waveEditor;

	protected IProject associatedProject;

	protected WaveViewerFactoryInputCommon(WaveDiagramEditor waveEditor) {
		super("Open Design Panel", IAction.AS_CHECK_BOX);
		setDescription("Set current wave as input for selected project");
		setImageDescriptor(DVTImages.WAVE_FILE_PIN);
		this.waveEditor = waveEditor;
		// Read once here, so run and the job both use this stored project rather than asking
		// again.
		associatedProject = getAssociatedProject();
	}

	@Override
	public void run() {
		if (!DVTVCDUtils.getInstance().hasLicense(waveEditor.getCanvas())) {
			return;
		}

		if (associatedProject == null || !associatedProject.exists()) {
			DVTLogger.INSTANCE.logError("Current wave is not under any project!");
			DVTVCDUtils.getInstance()
					.displayWarning(
							"Waveform Viewer",
							"Could not set current waveform viewer as input!\nSelected project is null or doesn't exist!");
			return;
		}

		// The subclass reports the toggle state: checked means pin, unchecked means unpin.
		if (isButtonChecked()) {
			DVTWaveViewIDEFactory.getInstance().setInputWaveEditor(this.associatedProject, this.waveEditor);

			// The hierarchy check is not scheduled for an empty waveform viewer.
			if (!EmptyWaveformViewerUtils.isEmptyWaveformViewer(waveEditor)) {
				CheckDHValidityJob compareDHJob = new CheckDHValidityJob(
						"Running DH match check for " + waveEditor.getTitle() + " in project " + associatedProject.getName() + "...");
				compareDHJob.schedule();
			}

			// The cast requires the editor's canvas to be a WCanvas.
			WCanvas canvas = (WCanvas) this.waveEditor.getCanvas();

			WaveViewerSignalTableView signalsTableView = canvas.getSignalsTableView();
			// With no signals table view this returns early, so the refresh, the cursor listeners
			// and setToolTip are all skipped.
			if (signalsTableView == null) {
				return;
			}

			DVTVCDUtils.refreshWaveViewer(signalsTableView, canvas);

			// Default listeners are added before the notify call, so they get the current cursor
			// position at once.
			waveEditor.addDefaultCursorPositionListeners();
			waveEditor.notifyCursorPositionListeners();
		} else {
			DVTWaveViewIDEFactory.getInstance().clearInput(this.waveEditor);
			// Listeners are notified before being cleared, so they get one last update while still
			// attached.
			this.waveEditor.notifyCursorPositionListeners();
			this.waveEditor.clearCursorPositionListener();
		}

		setToolTip();
	}

	protected abstract IProject getAssociatedProject();

	public abstract boolean isButtonChecked();

	protected abstract void updateStatusBar(String string);

	public abstract boolean activateOnFirstOpenedVcd();

	protected abstract void setToolTip();

	/**
	 * This job compares the FULL DH signal from the vcd view, against the DH
	 * elaborated by DVT for the associated project. Displays a warning listing
	 * the vcd signal paths that are not found, or a warning if the check could
	 * not be performed.
	 */
	class CheckDHValidityJob extends Job {

		public CheckDHValidityJob(String name) {
			super(name);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// A null result means the check could not run, an empty set means every path matched,
			// and otherwise at most INVALID_PATHS_LIMIT unmatched paths come back.
			Set<ElementPath> invalidPaths = DVTWaveViewIDEFactory.getInstance().computeVCDDHValidInProject(associatedProject,
					INVALID_PATHS_LIMIT);

			String projectName = associatedProject.getName();
			String fileName = waveEditor.getTitle();

			if (invalidPaths == null) {
				String message = MessageFormat.format(
						"Could not verify if the VCD signal paths from {0} can be found in the design hierarchy "
								+ "elaborated by DVT for project {1}.\n\nReason: build is not finished or project not restored.",
						fileName, projectName);
				DVTVCDUtils.getInstance().displayWarning("Waveform Viewer", message);
			} else if (!invalidPaths.isEmpty()) {
				DVTLogger.INSTANCE.logDebug("VCD Design Hierarchy differ from project Design Hierarchy");

				String paths = invalidPaths.stream().map(elementPath -> elementPath.toString()).collect(Collectors.joining("\n"));
				// With the limit of 10, exactly 10 returned paths get a trailing "..." since more
				// may exist, while 9 paths are shown as they are.
				if (invalidPaths.size() == INVALID_PATHS_LIMIT) {
					paths += "\n...";
				}

				String message = MessageFormat.format(
						"The following VCD signal paths from {0} have not been found in the design hierarchy elaborated by DVT for project {1}:\n\n"
								+ "{2}\n\nSome functionalities might not work as intended.",
						fileName, projectName, paths);

				DVTVCDUtils.getInstance().displayWarning("Design Hierarchy Mismatch", message);
			} // else every signal path was found
			// OK is returned on every branch; problems reach the user as warning dialogs, not
			// through the job status.
			return Status.OK_STATUS;
		}

	}
}
