/*
 * Holds the shared view identity for the Types members view: its fixed ID and a NO_INFORMATION
 * view kind.
 */
package ro.evvono.dvt.ui.views.lazy.views.types;

import java.util.EnumSet;

import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.ViewKind;

public abstract class TypesMembersViewCommon extends AbstractFilteredView {
    /**
     * Returned by getId, so every subclass reports this one view ID.
     */
    public static final String ID = "ro.evvono.dvt.ui.views.TypesMembersView";

    /** The kind of this view */
    public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(ViewKind.NO_INFORMATION);

    protected TypesMembersViewCommon() {
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public EnumSet<ViewKind> getKind() {
        return VIEW_KIND;
    }
}
