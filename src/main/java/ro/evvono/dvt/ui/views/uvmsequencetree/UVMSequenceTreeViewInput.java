package ro.evvono.dvt.ui.views.uvmsequencetree;

import java.util.List;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Wrapper for the elements that should be displayed in the UVM Sequence Tree view.
 */
public class UVMSequenceTreeViewInput {
    /**
     * The list is stored as passed, not copied, so the caller and this object share it.
     */
    private List<IDVTElementWrapper> fElements;
    /**
     * Set when GUI content filters hid some root elements, which lets the view tell "filtered out"
     * apart from "no data".
     */
    private boolean fHasGUIFilteredRoots;
    /**
     * It may be null; the view treats null as an empty string.
     */
    private final String fBulkDataInfo;

    public UVMSequenceTreeViewInput(final boolean fHasGUIFilteredMembers, final List<IDVTElementWrapper> elements, final String bulkDataInfo) {
        this.fHasGUIFilteredRoots = fHasGUIFilteredMembers;
        this.fElements = elements;
        this.fBulkDataInfo = bulkDataInfo;
    }

    /**
     * @return the elements
     */
    public List<IDVTElementWrapper> getElements() {
        return fElements;
    }

    /**
     * @return the hasGUIFilteredRoots
     */
    public boolean getHasGUIFilteredRoots() {
        return fHasGUIFilteredRoots;
    }

    /**
     * @param hasGUIFilteredRoots
     *            the hasGUIFilteredRoots to set
     */
    public void setHasGUIFilteredRoots(final boolean hasGUIFilteredRoots) {
        this.fHasGUIFilteredRoots = hasGUIFilteredRoots;
    }

    /**
     * @return elements bulk data (number of classes, vars, etc) as string data
     */
    public String getBulkDataInfo() {
        return fBulkDataInfo;
    }
}
