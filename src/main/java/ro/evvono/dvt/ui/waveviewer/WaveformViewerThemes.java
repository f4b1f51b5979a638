package ro.evvono.dvt.ui.waveviewer;

public enum WaveformViewerThemes {
    /**
     * Each constant holds the exact text stored in the user preference.
     */
    SYNCED_WITH_THEME("Synced with theme"), LIGHT("Light"), DARK("Dark");
    
    private final String value;

    WaveformViewerThemes(String value) {
        this.value = value;
    }
    
    /**
     * @return the user preference value of this enum
     */
    public String getValue() {
        return this.value;
    }
    
    /**
     * Converts the user preference value to its enum value.<br>
     * If the given value does not match any of the enum values, then it returns {@code null}
     * 
     * @param value - the user preference value
     * @return the enum value
     */
    public static WaveformViewerThemes fromValue(String value) {
        for (WaveformViewerThemes val : values()) {
            if (val.getValue().equals(value)) {
                return val;
            }
        }
        // Unknown or null preference values give null, so callers must choose a default.
        return null;
    }

}
