/*
 * Holds what every XVM browser view shares: a fixed view ID and a set of view kinds that mark it
 * as project-wide and able to handle all build events and GUI filters.
 */
package ro.evvono.dvt.ui.views.uvm.hierarchy;

import java.util.EnumSet;

import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.ViewKind;

/**
 * Base part for the XVMBrowserView
 */
public abstract class XVMBrowserViewCommon extends AbstractFilteredView {

	public static final String ID = "ro.evvono.dvt.ui.views.UVMComponentsHierarchyView";

	/** the types of the view */
	public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(ViewKind.PROJECT_INFORMATION,
			ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS,
			ViewKind.CAN_HANDLE_GUI_FILTERS);

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public EnumSet<ViewKind> getKind() {
		// Returns the shared static EnumSet itself, not a copy.
		return VIEW_KIND;
	}

}
