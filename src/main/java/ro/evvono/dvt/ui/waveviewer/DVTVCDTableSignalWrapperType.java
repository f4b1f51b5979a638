package ro.evvono.dvt.ui.waveviewer;

/**
 * The kinds of rows of the waveform signals table.
 */
public enum DVTVCDTableSignalWrapperType {
	/** A signal of the VCD file */
	SIGNAL,
	/** A named group of rows */
	GROUP,
	/** A separator line */
	SEPARATOR,
}
