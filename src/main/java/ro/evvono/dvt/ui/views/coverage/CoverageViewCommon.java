package ro.evvono.dvt.ui.views.coverage;

import java.util.EnumSet;

import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.ViewKind;

/**
 * Holds common values that are needed by all the view contributors in order to implement their
 * behaviour
 */
public abstract class CoverageViewCommon extends AbstractFilteredView {

	/**
	 * View identifier returned by getId for every coverage view.
	 */
	public static final String ID = "ro.evvono.dvt.ui.views.CoverageView";

	/**
	 * The view kinds this view declares: project information, handling of all build events and
	 * handling of GUI filters.
	 */
	public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(ViewKind.PROJECT_INFORMATION,
			ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS, ViewKind.CAN_HANDLE_GUI_FILTERS);

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public EnumSet<ViewKind> getKind() {
		return VIEW_KIND;
	}

}
