package ro.evvono.dvt.diagrams.wave;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;

public class DWaveformEditorFactory{
	
	/**
	 * Opens a new instance of the waveform diagram editor with 
	 * empty content
	 * 
	 * @return WaveformDiagramEditor that was opened
	 * */
	public static WaveDiagramEditor openEmptyWaveformViewer(){
		
		IProject currentProject = DVTVCDUtils.getInstance().getLastSelectedProject();
		
		if(currentProject == null){
			return null;
		}
		
		//an empty waveform viewer cannot be opened when there is one already set as input for the current project
		if(DVTWaveViewIDEFactory.getInstance().isEmptyWaveformSetAsInput(currentProject)){
			return null;
		}
		
		WaveformDiagramEmptyEditorInput input = new WaveformDiagramEmptyEditorInput();
		
		WaveDiagramEditor waveEditor = open(input,currentProject);
		
		return waveEditor;
		
	} //end openEmptyWaveformViewer method
	
	/**
	 * Opens a new instance of the waveform diagram editor using
	 * a wave file path
	 * 
	 * @param waveformFilePath where the waveform can be read from; should not be null
	 * @return WaveformDiagramEditor that was opened
	 * */
	public static WaveDiagramEditor openFromRunAll(String waveformFilePath, IProject project){
		
		if(project == null){
			return null;
		}

		WaveDiagramEditor currentProjectWaveEditor = DVTWaveViewIDEFactory.getInstance().getInputWaveEditor(project);

		// An empty viewer for the project is reused by loading the file into it instead of opening
		// another editor.
		if(EmptyWaveformViewerUtils.isEmptyWaveformViewer(currentProjectWaveEditor)){
			//if Wave is open but in empty mode, reuse it
			WaveDiagramEditor waveEditor = EmptyWaveformViewerUtils.getInstance().associateVCDWithEmptyWaveform(
					currentProjectWaveEditor, waveformFilePath,project);
			
			return waveEditor;
		}
		else{
			//otherwise open a new editor for the file
			WaveformDiagramFileEditorInput input = new WaveformDiagramFileEditorInput(waveformFilePath,project);
			
			WaveDiagramEditor waveEditor = open(input, project);
			
			return waveEditor;
		}

	} //end openFromRunAll method

	private static WaveDiagramEditor open(AbstractWaveformDiagramEditorInput input, IProject waveformViewerProject) {

		try {
			IWorkbench workbench = PlatformUI.getWorkbench();

			if (workbench == null) {

				return null;
			}

			IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();

			if (workbenchWindow == null) {

				return null;
			}

			IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();

			if (workbenchPage == null) {

				return null;
			}

			boolean updateInput = false;

			// check to see if waveform diagram editor editor is already
			// opened and close it
			IEditorReference[] references = workbenchPage.getEditorReferences();

			// An editor whose input equals the new one is closed without saving, so reopening
			// starts with fresh content.
			for (IEditorReference reference : references) {
				if (reference.getEditorInput().equals(input)) {

					workbenchPage.closeEditor(reference.getEditor(false), false);
					updateInput = true;
				}
			}

			// The editor id must match the registered wave editor, since the result is cast to
			// WaveDiagramEditor.
			IEditorPart editorPart = workbenchPage.openEditor(input, "ro.evvono.dvt.diagrams.wave", true, 0);

			WaveDiagramEditor waveEditor = (WaveDiagramEditor) editorPart;

			//re-associate the reopened waveform viewer with the project
			if (updateInput) {
				// The project mapping is reset only after an old editor was closed, because
				// closing it drops the previous link.
				DVTWaveViewIDEFactory.getInstance().setInputWaveEditor(waveformViewerProject, waveEditor);
			}

			return waveEditor;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	} //end open method
	
	
}
