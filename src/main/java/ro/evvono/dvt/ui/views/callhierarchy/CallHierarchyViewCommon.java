/*
 * Base for the call hierarchy view that fixes its view ID and the set of view kinds it reports;
 * subclasses inherit both through getId and getKind.
 */
package ro.evvono.dvt.ui.views.callhierarchy;

import java.util.EnumSet;

import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.ViewKind;

public abstract class CallHierarchyViewCommon extends AbstractFilteredView {

	/**
	 * The handler passes this same string to notifyViewById, so changing it here redirects that
	 * notification.
	 */
	public static final String ID = "ro.evvono.dvt.ui.views.CallHierarchyView";

	public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(
			ViewKind.FIXED_ELEMENT_INFORMATION,
			ViewKind.PROJECT_INFORMATION,
			ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS,
			ViewKind.CAN_HANDLE_GUI_FILTERS);

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public EnumSet<ViewKind> getKind() {
		return VIEW_KIND;
	}
	
}
