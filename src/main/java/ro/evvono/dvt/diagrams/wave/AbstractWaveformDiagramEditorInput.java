/*
 * Base editor input for the waveform editor that holds one DWaveformDiagram through a getter and
 * setter. File, path and command lookups return null here, and subclasses must implement init.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;

public abstract class AbstractWaveformDiagramEditorInput implements IEditorInput {

	protected DWaveformDiagram diagram;
	
	protected abstract void init(WaveDiagramEditor editor);

	public IFile getFile() {
		return null;
	}

	protected String getFilePath() {
		return null;
	}

	protected List<String> getCommandAndArguments() {
		return null;
	}

	/**
	 * Returns early when no diagram is held, so repeated calls do nothing.
	 */
	protected void deepClean() {
		if(diagram == null) {
			return;
		}
		diagram.deepClean();
		diagram = null;
	}

	public DWaveformDiagram getDiagram() {
		return diagram;
	}
	
	public void setDiagram(DWaveformDiagram diagram) {
		this.diagram = diagram;
	}	
}
