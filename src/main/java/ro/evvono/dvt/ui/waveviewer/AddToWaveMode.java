package ro.evvono.dvt.ui.waveviewer;

/**
 * The different available modes for adding to Waveform Viewer
 */
public enum AddToWaveMode {
	/**
	 * Add every signal found in the design.
	 */
	ALL_SIGNALS, // add all signals from the design
	PORTS, // add only the ports of the current DUT
	SELECTED_SIGNALS // add only signals selected in Project Explorer 
}
