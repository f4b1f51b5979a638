/*
 * Fixed set of wave-viewer generation failures, each paired with the user-facing text that
 * getErrorMessage returns; cases are split by input kind (VCD or DST) and by cause: no signals,
 * file missing, unreadable, unparsable, corrupt, incomplete hierarchy, or no license.
 */
package ro.evvono.dvt.ui.waveviewer;

public enum WaveViewerGenerationError {
    NO_SIGNALS_FOUND_IN_VCD_FILE("No signals found in the provided VCD file!"),
    NO_SIGNALS_FOUND_IN_DST_FILE("No signals found in the provided DST file!"),
    VCD_FILE_NOT_FOUND("VCD file not found!"),
    DST_FILE_NOT_FOUND("DST file not found!"),
    VCD_FILE_MISSING_READ_PERMISSION("Missing read permission on VCD file!"),
    DST_FILE_MISSING_READ_PERMISSION("Missing read permission on DST file!"),
    VCD_FILE_PARSING_ERROR("An error occured while parsing the VCD file!"),
    VCD_INCOMPLETE_HIERARCHY("Signals definition section is incomplete! Try to refresh."),
    CORRUPTED_DST_FILE("Corrupted DST file!"),
    /**
     * The message spans two lines, joined by the platform's own line separator rather than a fixed
     * newline.
     */
    LICENSE_NOT_AVAILABLE("License not available." + System.lineSeparator() + "Try any action after checking-out a license.");
    
    private String errorMessage;
    
    private WaveViewerGenerationError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    
    public String getErrorMessage() {
        return this.errorMessage;
    }
}
