package ro.evvono.dvt.ui.decorators;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;

import ro.evvono.dvt.DVTPlugin;

/**
 * Decorator that appends a read-only marker to projects, folders and files that are not writable.
 */
public class FileAccessDecorator extends LabelProvider implements ILightweightLabelDecorator, IPropertyChangeListener {
	/**
	 * Whether the read only decorators are shown, as set in the preference store
	 */
	private boolean showOnlyReadOnlyDecorators = DVTPlugin.getDefault().getPreferenceStore().getBoolean("showReadOnlyDecorators");

	/**
	 * Default Constructor
	 */
	public FileAccessDecorator() {
		DVTPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		DVTPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
		super.dispose();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void decorate(Object element, IDecoration decoration) {
		// The flag mirrors the preference and is updated by propertyChange.
		if (!showOnlyReadOnlyDecorators) {
			return;
		}
		try{
			IResource objectResource = getResource(element);
			if (objectResource == null){
				return;
			}
			
			if (!objectResource.isAccessible()){
				return;
			}
			
			if (objectResource instanceof IProject || objectResource instanceof IFolder || objectResource instanceof IFile) {
				// The writability check uses the file system location, so it reflects OS
				// permissions rather than the workspace read-only attribute.
				File file = objectResource.getLocation().toFile();
				if (!file.canWrite()) {
					// The suffix text itself comes from preferences and is put after a single
					// space.
					decoration.addSuffix(" " + DVTPlugin.getDefault().getPreferenceStore().getString("readOnlyDecorator"));
				}
			}
			
		}catch(Exception e){
			// do not display stuff
		}
	}
	
	/**
	 * Retrieve a resource for an instance
	 */
	private IResource getResource(Object object){
		if (object instanceof IResource) {
			return (IResource)object;
		}
		
		if (object instanceof IAdaptable) {
			return ((IAdaptable)object).getAdapter(IResource.class);
		}
		
		return null;
	}
	
	/**
	 * Property Changed
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if ("showReadOnlyDecorators".equals(event.getProperty())) {
			// Read back from the store, since the event may carry the value as a String.
			this.showOnlyReadOnlyDecorators = DVTPlugin.getDefault().getPreferenceStore().getBoolean("showReadOnlyDecorators");
		}
	}

}
