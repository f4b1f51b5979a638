/*
 * Single-instance holder of fixed debug-log strings for the waveform viewer, grouped in pairs of
 * started and finished messages for the compare, parser-swap and import-config steps, plus one
 * message for an illegal signal value.
 */
package ro.evvono.dvt.ui.waveviewer;

public enum WaveformViewerDebugMessages {
    INSTANCE;
    
    public static final String COMPARE_DH_STARTED = "Waveform Viewer Compare DH: Started";
    public static final String COMPARE_DH_FINISHED = "Waveform Viewer Compare DH: Finished";
    /**
     * {0} is a positional placeholder for the path that has no scope info; the constant is a
     * template, not a finished message.
     */
    public static final String COMPARE_DH_SCOPE_INFO_NOT_FOUND = "Waveform Viewer Compare DH: Scope Info not found for path: {0}";
    
    public static final String PARSER_SWAP_STARTED = "Waveform Viewer Parser Swap: Started";
    public static final String PARSER_SWAP_FINISHED = "Waveform Viewer Parser Swap: Finished";
    
    public static final String IMPORT_STARTED = "Waveform Viewer Import Config: Started";
    public static final String IMPORT_FINISHED = "Waveform Viewer Import Config: Finished";
    
    public static final String ILLEGAL_SIGNAL_VALUE = "Waveform Viewer: Illegal Value Found for Signal";
}
