/*
 * Shared base for the types views: it fixes the view id and view kinds, keeps the data container
 * passed to setInput, takes the project from that container, and holds a dirty flag.
 */
package ro.evvono.dvt.ui.views.lazy.views.types;

import java.util.EnumSet;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;

public abstract class TypesViewCommon extends DVTLazyView{

	public static final String ID = "ro.evvono.dvt.ui.views.TypesView";
	
	/**
	 * getKind returns this same EnumSet instance each time.
	 */
	public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(
			ViewKind.PROJECT_INFORMATION,
			ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS, 
			ViewKind.CAN_HANDLE_RESOURCE_SELECTION_CHANGED,
			ViewKind.CAN_HANDLE_GUI_FILTERS);
	
	protected ViewDataContainer dataContainer;
	protected boolean dirty;
	
	public TypesViewCommon() {
		
	}

	@Override
	public String getId() {
		return ID;
	}
	
	@Override
	public EnumSet<ViewKind> getKind() {
		return VIEW_KIND;
	}

	@Override
	public void setInput(ViewDataContainer dataContainer) {
		// A null container is ignored, so the previous container stays in place.
		if (dataContainer == null)
			return;
		
		this.dataContainer = dataContainer;
	}
	
	@Override
	public ViewDataContainer getDataContainer() {
		return dataContainer;
	}
	
	@Override
	public IProject getProject() {
		// Returns null when there is no container or the container has no project.
		if(dataContainer == null || dataContainer.getProject() == null) {
			return null;
		}
		return dataContainer.getProject();
	}
	
	@Override
	public void setDirty(boolean isDirty) {
		this.dirty = isDirty;
	}
	
	@Override
	public boolean isDirty() {
		return this.dirty;
	}
	
	@Override
	public boolean supportsDecorations() {
		// Types views report that they do not support decorations.
		return false;
	}

}
