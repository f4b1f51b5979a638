package ro.evvono.dvt.draw.obj.base;

/**
 * Represents an object that has its own paint method and may carry a hyperlink (URL).
 * 
 */
public abstract class DPrimitive extends DObject {
    /**
     * Optional hyperlink; null means none.
     */
    private String url = null;

    public void setURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }
}
