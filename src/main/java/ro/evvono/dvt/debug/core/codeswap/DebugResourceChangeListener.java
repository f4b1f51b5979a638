/*
 * Listener bound to one debug target; on each workspace resource change it reads the event type
 * and takes no further action.
 */
package ro.evvono.dvt.debug.core.codeswap;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;

import ro.evvono.dvt.debug.core.model.DebugTarget;

public class DebugResourceChangeListener implements IResourceChangeListener {

	private DebugTarget fTarget;

	public DebugResourceChangeListener(DebugTarget target) {
		fTarget = target;
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		event.getType();
	}

}
