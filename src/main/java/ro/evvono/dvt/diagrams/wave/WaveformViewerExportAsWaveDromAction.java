/*
 * Toolbar action that writes the loaded signals to a WaveDrom JSON file. run checks the license
 * and viewport, then asks for a target path in a save dialog that starts in the wave file's
 * directory, and passes that path to exportAsWaveDrom. That method schedules a background Job: it
 * reads the signal table's model and tree iterator, collects the signal table elements, turns them
 * into JSON with the canvas, and writes the file. A missing piece cancels the job, a write failure
 * ends it with an error status, and only a successful write clears the export-complete objection.
 */
package ro.evvono.dvt.diagrams.wave;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.theme.DVTThemeUtils;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.waveform.viewer.export.wavedrom.WaveformViewerExportWaveDromService;

/**
 * This action is used to take all loaded signals and export them as a WaveDrom
 * JSON file
 */
public class WaveformViewerExportAsWaveDromAction extends Action {

	/**
	 * Used for the license check, the viewport and the JSON computation.
	 */
	private WCanvas canvas;
	/**
	 * May be null, in which case the job cancels without writing.
	 */
	private WaveViewerSignalTableView signalView;

	public WaveformViewerExportAsWaveDromAction(WCanvas canvas, WaveViewerSignalTableView signalView) {
		this.canvas = canvas;
		this.signalView = signalView;
		this.setToolTipText("Export as WaveDrom");
		this.setImageDescriptor(DVTThemeUtils.isDarkUI() ? DVTImages.WAVEFORM_EXPORT_AS_WAVEDROM_DARK_THEME : DVTImages.WAVEFORM_EXPORT_AS_WAVEDROM_LIGHT_THEME);
	}

	@Override
	public void run() {
		if (!DVTVCDUtils.getInstance().hasLicense(canvas)) {
			return;
		}

		// Without a viewport no dialog is shown, since the dialog's start directory is taken from
		// it.
		WViewport viewport = canvas.getViewport();
		if (viewport == null) {
			return;
		}

		Path waveDromFilePath = openExportFileLocationDialog(viewport);
		if (waveDromFilePath == null) {
			return;
		}

		exportAsWaveDrom(waveDromFilePath);
	}

	private Path openExportFileLocationDialog(WViewport viewport) {
		Shell activeShell = Display.getDefault().getActiveShell();
		// Without an active shell no dialog can be parented, and the export is skipped.
		if (activeShell == null) {
			return null;
		}

		FileDialog waveDromFileDialog = new FileDialog(activeShell, SWT.SAVE);
		waveDromFileDialog.setText("Export as WaveDrom");
		waveDromFileDialog.setFilterExtensions(DVTVCDUtils.EXPORT_AS_WAVE_DROM_FILE_EXTENSIONS);
		waveDromFileDialog.setFilterPath(DVTVCDUtils.getWaveFileDirectory(viewport));

		String waveDromFilePath = waveDromFileDialog.open();
		// open returns null when the dialog is cancelled; an empty path is treated the same way.
		if (waveDromFilePath == null || waveDromFilePath.isEmpty()) {
			return null;
		}

		return Paths.get(waveDromFilePath);
	}

	/**
	 * Computes the WaveDrom wave JSON and writes it into a file, on another
	 * thread
	 */
	public void exportAsWaveDrom(Path waveDromFilePath) {

		// The Job runs away from the UI thread and reads canvas and signalView from there.
		new Job("Exporting WaveDrom") {

			protected IStatus run(IProgressMonitor monitor) {
				// Checked only once at the start; the later steps do not poll the monitor.
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}

				if (signalView == null) {
					return Status.CANCEL_STATUS;
				}

				LazyTree lazyTree = signalView.getLazyTree();
				if (lazyTree == null) {
					return Status.CANCEL_STATUS;
				}

				IDVTModel model = signalView.getModel(null);
				// Only a WaveViewerSignalTableModel is exported; any other model falls through to
				// the final cancel.
				if (model instanceof WaveViewerSignalTableModel) {
					WaveViewerSignalTableModel stModel = (WaveViewerSignalTableModel) model;

					AbstractTreeIterator treeIterator = lazyTree.getTreeIterator();
					if (treeIterator == null) {
						return Status.CANCEL_STATUS;
					}

					List<WSignalsTableElement> stElements = DVTVCDUtils.getAllSignalsTableElements(stModel, treeIterator);
					if (stElements == null || stElements.isEmpty()) {
						return Status.CANCEL_STATUS;
					}

					String waveJson = WaveformViewerExportWaveDromService.computeWaveJsonFromSignalsTableElements(stElements, canvas);
					// A null or empty JSON ends the job before the file is opened, so an existing
					// file is left untouched.
					if (waveJson == null || waveJson.isEmpty()) {
						return Status.CANCEL_STATUS;
					}

					try {
						// With TRUNCATE_EXISTING an existing file is fully replaced; a 2 KB old
						// file overwritten by 1 KB of JSON keeps none of its old bytes, and the
						// text is written as UTF-8.
						Files.writeString(waveDromFilePath, waveJson, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
					} catch (IOException e) {
						// A write failure is logged and the job ends with an error status.
						DVTLogger.INSTANCE.logError(e);
						return Status.error("Could not write WaveDrom file " + waveDromFilePath, e);
					}

					// Cleared only on success, never on a write failure or any of the
					// cancel paths.
					ObjectionManager.getInstance().clear(Objection.WAVEFORM_VIEWER_EXPORT_AS_WAVE_DROM_COMPLETE);
					return Status.OK_STATUS;
				}

				return Status.CANCEL_STATUS;
			}
		}.schedule();
	}
}
