package ro.evvono.dvt.ui.waveviewer;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.wave.DWaveformEditorFactory;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.WaveformDiagramFileEditorInput;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Lazily created singleton that puts signals and design elements into empty waveform editors and
 * attaches a VCD file to one. Attaching sets a file input on the editor and schedules
 * EmptyWaveformViewerMatchByDesignPathJob, which rebuilds the existing rows against the parsed
 * file. Both steps take the editor's parser-swap lock, so the job waits until the input is in
 * place.
 */
public class EmptyWaveformViewerUtils extends EmptyWaveformViewerUtilsCommon {

	/** Singleton access */
	private static EmptyWaveformViewerUtils fInstance;

	/**
	 * The method is synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized EmptyWaveformViewerUtils getInstance() {
		if (fInstance == null) {
			fInstance = new EmptyWaveformViewerUtils();
		}
		return fInstance;
	}
	
	@Override
	public WSignalsTableGroup addSignalsToEmptyEditor(final WaveDiagramEditor editor, String groupName, List<AbstractDVTWaveformSignalWrapper> wrappers) {
		return addAllSignalsInGroupEmptyEditor(editor, groupName, wrappers);
	}

	@Override
	public WaveDiagramEditor addElementToEmptyEditor(final WaveDiagramEditor editor, IRfNamedElement namedElement, final ElementPath elementPath, AddToWaveMode mode) {
		WaveDiagramEditor newEditor = editor;
		// With no editor given, a new empty waveform viewer is opened and the element is added to
		// it.
		if(newEditor == null) {
			newEditor = DWaveformEditorFactory.openEmptyWaveformViewer();
		}
		return super.addElementToEmptyEditor(newEditor, namedElement, elementPath, mode);
	}

	@Override
	public WaveDiagramEditor associateVCDWithEmptyWaveform(final WaveDiagramEditor editor, String filePath, final IProject project) {
		// A missing editor or path returns null, not the editor.
		if (editor == null || filePath == null) {
			return null;
		}
		synchronized (editor.getParserSwapSyncObject()) {

			// An editor that already shows a waveform file is returned unchanged, with no new
			// input and no job scheduled.
			if (!isEmptyWaveformViewer(editor)) {
				return editor;
			}
			/** set the {WaveformDiagramFileEditorInput} on the current empty editor, then match
			 *  the existing elements against the file in a background job
			 **/ 
			WaveformDiagramFileEditorInput input = new WaveformDiagramFileEditorInput(filePath, project);
			editor.setInput(input);

			// The job is scheduled while this lock is still held, so its run blocks until this
			// method returns.
			EmptyWaveformViewerMatchByDesignPathJob job = new EmptyWaveformViewerMatchByDesignPathJob(editor, project);
			job.schedule();
			return editor;
		}
	}
}
