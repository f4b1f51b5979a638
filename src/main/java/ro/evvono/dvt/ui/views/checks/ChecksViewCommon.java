/*
 * Base for the checks view that fixes its view ID and view kinds, leaving out
 * FIXED_ELEMENT_INFORMATION, which the call hierarchy base includes. Subclasses get both through
 * getId and getKind.
 */
package ro.evvono.dvt.ui.views.checks;

import java.util.EnumSet;

import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.ViewKind;

public abstract class ChecksViewCommon extends AbstractFilteredView {
	
	public static final String ID = "ro.evvono.dvt.ui.views.ChecksView";
	
	public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(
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
