/*
 * Supplies the labels for builder configurations shown in the property page table and in the
 * builder-type chooser. Every element gets the same full-rebuild image. The text is either the
 * configuration type or its name, depending on the constructor flag, and global references get a
 * name suffix.
 */
package ro.evvono.dvt.externaltools.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.externaltools.ExternalToolsReference;
import ro.evvono.dvt.externaltools.IExternalToolsConfiguration;
import ro.evvono.dvt.ui.DVTImages;

public class BuilderLabelProvider implements ILabelProvider {

	private List<ILabelProviderListener> fListeners= new ArrayList<ILabelProviderListener>();
	/**
	 * When true, labels show getConfigurationType() instead of the name, as in the type chooser;
	 * the global suffix is then never added because this branch returns first.
	 */
	private boolean fUseType;
	
	public BuilderLabelProvider(boolean useType) {
		fUseType= useType;
	}
	
	public Image getImage(Object element) {
		return DVTImages.imageCache.getImage(DVTImages.REBUILD_FULL);
	}

	public String getText(Object element) {
		if (element instanceof IExternalToolsConfiguration) {
			if (fUseType) {
				return ((IExternalToolsConfiguration)element).getConfigurationType();
			}
			
			if (element instanceof ExternalToolsReference) {
				return ((IExternalToolsConfiguration)element).getName() + " [global]"; //$NON-NLS-1$
			}
			
			return ((IExternalToolsConfiguration)element).getName();
		}
		// Elements that are not configurations get no text.
		return null;
	}

	public void addListener(ILabelProviderListener listener) {
		fListeners.add(listener);
	}

	public void dispose() {
		fListeners= null;
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
		fListeners.remove(listener);
	}

}
