package ro.evvono.dvt.ui.views.templates;

import java.util.EnumSet;

import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.ViewKind;

/**
 * Common class for the Code Templates View
 */
public abstract class CodeTemplatesViewCommon extends AbstractFilteredView {

	/** The ID of the view as specified by the extension */
	static public final String ID = "ro.evvono.dvt.ui.views.templates.CodeTemplatesView";

    /** Defines the kind of the view: stand alone view, or Project Information view */
    static public final EnumSet<ViewKind> VIEW_KIND = EnumSet.of( ViewKind.PROJECT_INFORMATION);

    /**
     * The view reports itself as part of Project Information only, never as a stand-alone view.
     */
    @Override
    public String getId() {
        return ID;
    }

    @Override
    public EnumSet<ViewKind> getKind() {
        // The same shared set is returned on every call, so callers that modify it change the kind
        // for all instances.
        return VIEW_KIND;
    }
}
