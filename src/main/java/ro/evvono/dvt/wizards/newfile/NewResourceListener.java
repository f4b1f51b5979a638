package ro.evvono.dvt.wizards.newfile;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.resourcefilters.ApplyFilterOnNewResourceJob;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Resource change listener for {@link IResourceChangeEvent#POST_CHANGE} that applies resources filters when a new non-filtered resource is created.
 * 
 * @see {@link ApplyFilterOnNewResourceJob}
 */
public class NewResourceListener implements IResourceChangeListener {

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		if (event.getType() != IResourceChangeEvent.POST_CHANGE) {
			return;
		}
		
		// One-element array so the lambda can assign it; the visitor runs synchronously inside
		// accept.
		final IResource[] newResource = new IResource[1];
		final AtomicBoolean moreThanOneResourceCreated = new AtomicBoolean(false);
		try {
			IResourceDelta delta = event.getDelta();
			// Walks the whole delta looking for exactly one added file or folder. A second one
			// sets the flag and prunes every remaining branch.
			delta.accept(resourceDelta -> {
				if (moreThanOneResourceCreated.get()) {
					// more than one resource was created already so exit
					return false;
				}
				
				// Non-ADDED deltas still return true so children are visited; an added file can
				// sit under a changed folder.
				if (resourceDelta.getKind() != IResourceDelta.ADDED) {
					// if it isn't created it is of no interest to us
					return true;
				}
				
				IResource resource = resourceDelta.getResource();
				if (resource == null) {
					return false;
				}
				
				if (resource.getType() == IResource.FILE || resource.getType() == IResource.FOLDER) {
					// check if there was already one resource that was created
					if (newResource[0] != null) {
						moreThanOneResourceCreated.set(true);
						return false;
					}
					newResource[0] = resource;
				}
					
				return true;
			});
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		// The filter job runs only for a single new resource. Bulk creations such as imports or
		// copies are ignored.
		if (moreThanOneResourceCreated.get() || newResource[0] == null) {
			return;
		}
		
		ApplyFilterOnNewResourceJob.runJob(newResource[0], false);
	}
}
