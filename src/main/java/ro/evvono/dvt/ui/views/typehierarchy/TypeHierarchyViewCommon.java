package ro.evvono.dvt.ui.views.typehierarchy;

import java.util.EnumSet;

import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.ViewKind;

/**
 * Base part for a type hierarchy view
 *
 */
public abstract class TypeHierarchyViewCommon extends AbstractFilteredView {

	/** the ID of the view */
	public static final String ID = "ro.evvono.dvt.ui.views.TypeHierarchyView";
	
	/** all the types the view supports */
	public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(ViewKind.FIXED_ELEMENT_INFORMATION,
			ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS,
			ViewKind.CAN_HANDLE_GUI_FILTERS);
	
	/**
	 * Both type hierarchy view variants share this single ID, so it must stay equal to the view ID
	 * they are registered under.
	 */
	@Override
	public String getId(){
		return ID;
	}

	/**
	 * Returns the shared set itself, so a caller that edits it changes the kinds of every view
	 * instance.
	 */
	@Override
	public EnumSet<ViewKind> getKind() {
		return VIEW_KIND;
	}

}
