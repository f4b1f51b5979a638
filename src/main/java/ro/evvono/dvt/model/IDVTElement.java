package ro.evvono.dvt.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

public interface IDVTElement extends IAdaptable {
	/**
	 * Returns the underlying resource, or <code>null</code> if none.
	 * 
	 * @return IResource or <code>null</code> if none
	 */
	public IResource getResource();
}
