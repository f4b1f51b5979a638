package ro.evvono.dvt.diagrams.netlist.model;

/**
 * Labelable diagram elements.
 *
 *
 */
public interface INLViewLabeled {

    /**
     * Gets the label.
     *
     * @return the label
     */
    String getLabel();

    /**
     * Sets the label.
     *
     * @param label
     *            the new label
     */
    void setLabel(String label);
}
