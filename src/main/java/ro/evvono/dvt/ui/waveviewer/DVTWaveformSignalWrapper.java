package ro.evvono.dvt.ui.waveviewer;

/**
 * Concrete signal wrapper that passes id, type, bitwidth and path straight to its base class.
 */
public class DVTWaveformSignalWrapper extends AbstractDVTWaveformSignalWrapper {

	protected DVTWaveformSignalWrapper(String id, String type, String bitwidth, WSignalElementPath path) {
		super(id, type, bitwidth, path);
	}

}
