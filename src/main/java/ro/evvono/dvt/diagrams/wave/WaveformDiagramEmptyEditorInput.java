package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

/**
 * Used as editor input when opening waveform viewer, without any file
 */
public class WaveformDiagramEmptyEditorInput extends AbstractWaveformDiagramEditorInput {

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// No adapters are offered for an input that has no backing file.
		return null;
	}

	/**
	 * Init diagram for empty editor input
	 */
	public WaveformDiagramEmptyEditorInput() {
		// The parser has a null file path and null config path, so the diagram starts with no
		// waveform data; the project is the last one selected in the viewer.
		DVTVCDParser vcdParser = new DVTVCDParser(DVTVCDUtils.getInstance().getLastSelectedProject(), null, null, new DVTVCDModel());
		this.diagram = new DWaveformDiagram(vcdParser);
	}

	/**
	 * @return always true
	 */
	@Override
	public boolean exists() {
		return true;
	}

	/**
	 * @return null
	 */
	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	/**
	 * @return "Waveform Viewer"
	 */
	@Override
	public String getName() {
		return "Waveform Viewer";
	}

	/**
	 * @return null
	 */
	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	/**
	 * @return "Waveform Viewer"
	 */
	@Override
	public String getToolTipText() {
		return "Waveform Viewer";
	}

	/**
	 * Left empty because there is no file to parse, so the editor's canvas is never needed.
	 */
	@Override
	protected void init(WaveDiagramEditor editor) {
		//only for file input we need the editor
	}
}
