package ro.evvono.dvt.ui.views.uvmsequencetree;

import java.util.EnumSet;

import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.ViewKind;

/**
 * Common base of the UVM Sequence Tree view, holding its id and kind.
 */
public abstract class UVMSequenceTreeViewCommon extends AbstractFilteredView {
    /** ID of the view */
    public static final String ID = "ro.evvono.dvt.ui.views.UVMSequenceTreeView";
    /** Filtered view configuration. */
    public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(ViewKind.FIXED_ELEMENT_INFORMATION,
                                                                 ViewKind.PROJECT_INFORMATION,
                                                                 ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS,
                                                                 ViewKind.CAN_HANDLE_GUI_FILTERS);

    /**
     * Exposes the view id that handlers use to notify this view.
     */
    @Override
    public String getId() {
        return ID;
    }

    @Override
    public EnumSet<ViewKind> getKind() {
        return VIEW_KIND;
    }
}
