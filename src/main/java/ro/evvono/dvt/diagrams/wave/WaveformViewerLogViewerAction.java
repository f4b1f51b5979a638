/*
 * A push action that opens the Log Viewer with a query built from the wave cursors. Before doing
 * so, run checks in turn for a canvas, a license, a log viewer contributor, a placed cursor and a
 * non-null query, and returns silently at the first check that fails. The query is then opened
 * against the last selected project.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.logviewer.ILogViewerContributor;
import ro.evvono.dvt.logviewer.LogViewerContributorUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

/**
 * Action that opens the Log Viewer with a query built from the placed cursors
 */
public class WaveformViewerLogViewerAction extends Action {

	private WCanvas canvas; // WCanvas where this action is built

	protected WaveformViewerLogViewerAction(WCanvas canvas) {
		super("Jump To Time in Log Viewer", AS_PUSH_BUTTON);
		setImageDescriptor(DVTImages.WAVE_JUMP_TO_TIME_LOGVIEWER);
		this.canvas = canvas;
	}

	@Override
	public void run() {
		if (canvas == null) {
			return;
		}

		if (!DVTVCDUtils.getInstance().hasLicense(canvas)) {
			return;
		}

		ILogViewerContributor logViewerContributor = LogViewerContributorUtils
				.get();
		if (logViewerContributor == null) {
			return;
		}

		if (!DVTVCDUtils.getInstance().isCursorPlaced(canvas)) {
			return;
		}

		// The query is built only after a cursor is known to be placed on the canvas.
		String queryFromCursors = DVTVCDUtils.getInstance()
				.getLogViewerQueryFromCursors(canvas);
		if (queryFromCursors == null) {
			return;
		}

		// The query goes to the last selected project, which may differ from the project of the
		// canvas.
		IProject lastSelectedProject = DVTPlugin.getSelectionManager()
				.getLastSelectedProject();
		logViewerContributor.openLogViewerWithQuery(lastSelectedProject,
				queryFromCursors);
	}
}
