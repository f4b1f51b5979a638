package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.List;

import org.eclipse.ui.IViewPart;

import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.ui.views.ViewsUtils;

/**
 * This class deals with opening and closing of the views which were renamed.
 * <br>
 * Those views which changed their name need to be opened with the new name.
 */
public enum SwitchToNewViews {
	/**
	 * Single instance; all switching runs through start().
	 */
	INSTANCE;

	/** Terminals view Id (used with legacy Eclipse IDE versions) */
	public static final String TERMINALS_VIEW_OLD_ID = "org.eclipse.tm.terminal.view.ui.TerminalsView";
	/** Terminals view Id (used with newer Eclipse IDE versions) */
	public static final String TERMINALS_VIEW_NEW_ID = "org.eclipse.terminal.view.ui.TerminalsView";


	/**
	 *  Replaces the opened old views with their new counterparts.
	 */
	public void start() {
		// Design Hierarchy
		switchToNewView(false, "ro.evvono.dvt.ui.views.LazyDesignHierarchyView", "ro.evvono.dvt.ui.views.DesignHierarchyView");
		
		// Compile order
		if(ViewsUtils.getViewById("ro.evvono.dvt.ui.views.LazyCompileOrderView", false) != null){
			ViewsUtils.closeViewById("ro.evvono.dvt.ui.views.LazyCompileOrderView");
			ViewsUtils.showViewById("ro.evvono.dvt.ui.views.CompileOrderView");
		}
		
		// Types
		if(ViewsUtils.getViewById("ro.evvono.dvt.ui.views.LazyTypesView", false) != null){
			ViewsUtils.closeViewById("ro.evvono.dvt.ui.views.LazyTypesView");
			ViewsUtils.showViewById("ro.evvono.dvt.ui.views.TypesView");
		}
		
		// Macros
		if(ViewsUtils.getViewById("ro.evvono.dvt.ui.views.LazyMacrosView", false) != null){
			ViewsUtils.closeViewById("ro.evvono.dvt.ui.views.LazyMacrosView");
			ViewsUtils.showViewById("ro.evvono.dvt.ui.views.MacrosView");
		}
		
		switchTerminalsView();
	}
	
	/**
	 * <p>
	 * Determines if the terminals view not matching the running Eclipse version is opened,
	 * closes it and opens the matching one instead.
	 * </p>
	 */
	private void switchTerminalsView() {
		// Only the terminals view ID matching the running Eclipse is kept; every open view of the
		// other ID is closed, and a single matching view is opened in its place.
		if(EclipseUtils.isAtLeastEclipse437()) {
			List<IViewPart> oldTerminalViews = ViewsUtils.findViewsContainingId(TERMINALS_VIEW_OLD_ID);
			if(oldTerminalViews!=null && !oldTerminalViews.isEmpty()){
				for(IViewPart oldView : oldTerminalViews) {
					ViewsUtils.closeView(oldView);
				}
				ViewsUtils.showViewById(TERMINALS_VIEW_NEW_ID);
			}
		} else {
			List<IViewPart> newTerminalViews = ViewsUtils.findViewsContainingId(TERMINALS_VIEW_NEW_ID);
			if(newTerminalViews!=null && !newTerminalViews.isEmpty()){
				for(IViewPart newView : newTerminalViews) {
					ViewsUtils.closeView(newView);
				}
				ViewsUtils.showViewById(TERMINALS_VIEW_OLD_ID);
			}
		}
	}
	
	/**
	 * Handles the opening & closing of the views
	 * @param isViewSwitchToOldMode true, if the user wants to get the old views back
	 * @param newViewId view Id of the "new" view
	 * @param oldViewId view Id of the old view
	 */
	void switchToNewView(boolean isViewSwitchToOldMode, String newViewId, String oldViewId) {
		// Passing true is a no-op, because switching back to the old views is not supported.
		if(isViewSwitchToOldMode) {
			//switching back to the old views is not supported
			return;
		} else {
			IViewPart newView = ViewsUtils.getViewById(newViewId, false);
			IViewPart oldView = ViewsUtils.getViewById(oldViewId, false);
			
			if(newView==null && oldView==null) {
				//neither view is open; do nothing
				return;
			}
			// With both views open the user already sees the new view, so the old one is left
			// alone.
			if(newView!=null && oldView!=null) {
				return; // doing nothing; both views are open
			}
			if(newView!=null) {
				//user is using the new view; do nothing
				return;
			}
			//replace the old view with the new one
			ViewsUtils.closeViewById(oldViewId);
			ViewsUtils.showViewById(newViewId);
		}
	}
	
}
