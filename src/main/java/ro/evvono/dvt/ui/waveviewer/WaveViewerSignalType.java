package ro.evvono.dvt.ui.waveviewer;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

/**
 * Maps VCD variable type strings to the icon shown for a signal; several types share an icon.
 */
public enum WaveViewerSignalType {
    /**
     * Parameter type
     */
    PARAMETER("parameter", DVTImages.imageCache.getImage(DVTImages.OUTLINE_PARAM)),
    /**
     * Wire type
     */
    WIRE("wire", DVTImages.imageCache.getImage(DVTImages.OUTLINE_WIRE)),
    /**
     * Register type
     */
    REG("reg", DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD)),
    /**
     * Integer type
     */
    INTEGER("integer", DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD)),
    /**
     * Real type
     */
    REAL("real", DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD)),
    /**
     * Array Wrapper type
     */
    ARRAY_WRAPPER("array_wrapper", DVTImages.imageCache.getImage(DVTImages.OUTLINE_WIRE));
    
    private final String typeString;
    private final Image image;

    private WaveViewerSignalType(String typeString, Image image) {
        this.typeString = typeString;
        this.image = image;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        return this.typeString;
    }
    
    /**
     * @return the image associated to the current signal type
     */
    public Image getImage() {
        return this.image;
    }

    /**
     * Converts the string type to a {@link WaveViewerSignalType}. If conversion fails the returned type will be Wire
     * 
     * @param type The signal type.
     * @return The corresponding {@link WaveViewerSignalType} for {@code type}. Returns {@link #WIRE} if the conversion
     *         fails.
     */
    public static WaveViewerSignalType getSignalTypeFromString(String type) {
        // A null type throws NullPointerException from the string switch; any unknown type,
        // including array_wrapper, falls back to WIRE.
        switch (type) {
            case "wire":
                return WIRE;
            case "reg":
                return REG;
            case "parameter":
                return PARAMETER;
            case "real":
                return REAL;
            case "integer":
                return INTEGER;
            default:
                return WIRE;
        }
    }
}
