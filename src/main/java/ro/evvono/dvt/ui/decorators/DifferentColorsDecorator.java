/*
 * Colors the labels of DVT projects with their per-project color, and only when running on Eclipse
 * 4.x. The preference perProjectColorsFgBg selects the mode: "background" sets the background
 * color with black text, "text" sets only the text color, and any other value leaves the label
 * alone. The decorator listens to the plugin preference store from construction until dispose, and
 * on a change to any per-project color preference asks the open Project Explorer to update.
 */
package ro.evvono.dvt.ui.decorators;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.navigator.CommonNavigator;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;

public class DifferentColorsDecorator extends DVTAbstractDecorator implements IPropertyChangeListener  {
	
	public static final String ID = "ro.evvono.dvt.DifferentColorsDecorator";
	
	
	/**
	 * Default Constructor
	 */
	public DifferentColorsDecorator() {
		// register listener for preference change
		DVTPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void decorate(Object element, IDecoration decoration) {
		if (EclipseUtils.isEclipse4x() == false) {
			// not supported
			return;
		}

		try {
			// getResource returns only projects, so files and folders inside a project are never
			// colored.
			IResource objectResource = getResource(element);
			if (objectResource == null || !objectResource.isAccessible() || objectResource.getProject() == null){
				return;
			}
			// is not a DVT project?
			if (!DVTNature.hasAnyDVTNatureEnabled(objectResource.getProject())){
				return;
			}

			String fgOrBg = DVTPlugin.getDefault().getPreferenceStore().getString("perProjectColorsFgBg");

			if (fgOrBg.equals("background")) {
				Color color = ProjectColorUtils.getBackgroundColor(objectResource.getProject().getName());
				// No color configured for this project name leaves the label unchanged.
				if (color == null) {
					return;
				}
				
				decoration.setBackgroundColor(color);
				// Black text keeps the label readable on the project's background color.
				decoration.setForegroundColor(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				return;
			}

			if (fgOrBg.equals("text")) {
				Color color = ProjectColorUtils.getForegroundColor(objectResource.getProject().getName());
				if (color != null) {
					// The background is cleared so only the text color marks the project.
					decoration.setBackgroundColor(null);
					decoration.setForegroundColor(color);
				}
				return;
			}
			
		}catch(Exception e){
			// do not display stuff
		}
	}

	
	/**
	 * Retrieve a resource for an instance
	 */
	private IResource getResource(Object object){
		if (object instanceof IProject) {
			return (IResource)object;
		}
		
		return null;
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// This is a substring match, so the mode key perProjectColorsFgBg and any other key
		// containing perProjectColors all trigger the update.
		if (event.getProperty().contains("perProjectColors") == false) {
			return;
		}
		
		IWorkbenchPage activePage = DVTUiUtils.getActivePage();
		// Without an active page or an open Project Explorer there is nothing to update.
		if (activePage == null) {
			return;
		}
		CommonNavigator view = (CommonNavigator) activePage.findView("org.eclipse.ui.navigator.ProjectExplorer");
		if (view == null) {
			return;
		}
		view.getNavigatorContentService().update();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		super.dispose();
		// remove listener for preference change
		DVTPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
	}
}
