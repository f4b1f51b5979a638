/*
 * Lets the workbench reuse an open waveform editor when a new input, converted to the waveform
 * input type if needed, equals that editor's input.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

public class WaveDiagramEditorMatchingStrategy implements IEditorMatchingStrategy {
	
	@Override
	public boolean matches(IEditorReference editorRef, IEditorInput input) {
		try {
			WaveformDiagramFileEditorInput diagramEditorInput = null;
			
			if (input instanceof WaveformDiagramFileEditorInput) {
				diagramEditorInput = (WaveformDiagramFileEditorInput) input;	
			} else {
				diagramEditorInput = input.getAdapter(WaveformDiagramFileEditorInput.class);
			}
			
			// An editor whose input cannot be restored throws PartInitException, and that counts
			// as no match.
			return editorRef.getEditorInput().equals(diagramEditorInput);
		} catch (PartInitException e) {
			return false;
		}
	}

}
