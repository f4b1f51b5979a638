package ro.evvono.dvt.ui.waveviewer;

/**
 * Reflection info for a plain signal, adding only the self() type hook.
 */
public class DVTWaveformSignalRfInfo extends AbstractDVTWaveformSignalRfInfo<DVTWaveformSignalRfInfo> {

	@Override
	public DVTWaveformSignalRfInfo self() {
		return this;
	}
	
}
