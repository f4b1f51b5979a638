package ro.evvono.dvt.debug.core.model;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IDisconnect;
import org.eclipse.swt.graphics.Image;

/**
 * Base of all model elements. Target-level queries and disconnect go to fTarget, so it must be
 * non-null.
 */
public abstract class DebugElement extends PlatformObject implements IDebugElement, IDisconnect {

	protected DebugTarget fTarget;

	public DebugElement(DebugTarget target) {
		fTarget = target;
	}

	@Override
	public String getModelIdentifier() {
		// This is always the DVT model, the same id DebugUtils uses to collect breakpoints.
		return DebugConstants.DVT_DEBUG_MODEL;
	}

	@Override
	public IDebugTarget getDebugTarget() {
		return fTarget;
	}

	@Override
	public ILaunch getLaunch() {
		return fTarget.getLaunch();
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		// The debug element adapter is answered directly; every other type goes to the platform
		// lookup.
		if (adapter == IDebugElement.class)
			return this;

		return super.getAdapter(adapter);
	}

	/**
	 * Fires a debug event indicating this element has been created.
	 */
	protected void fireCreationEvent() {
		fireEvent(new DebugEvent(this, DebugEvent.CREATE));
	}

	/**
	 * Fires a debug event appropriate for a resume.
	 */
	public void fireResumeEvent(int detail) {
		fireEvent(new DebugEvent(this, DebugEvent.RESUME, detail));
	}

	/**
	 * Fires a debug event appropriate for a suspend.
	 */
	public void fireSuspendEvent(int detail) {
		fireEvent(new DebugEvent(this, DebugEvent.SUSPEND, detail));
	}

	/**
	 * Fires a suspend debug event marking the end of a step.
	 */
	public void fireStepEnd(int detail) {
		// This fires the same event as a suspend. Thread overrides it to reset its frames before
		// the event goes out.
		fireEvent(new DebugEvent(this, DebugEvent.SUSPEND, detail));
	}

	/**
	 * Fires a debug event indicating this element has been terminated.
	 */
	public void fireTerminateEvent() {
		fireEvent(new DebugEvent(this, DebugEvent.TERMINATE));
	}

	/**
	 * Fires a debug event appropriate for a change.
	 */
	public void fireChangeEvent(int detail) {
		fireEvent(new DebugEvent(this, DebugEvent.CHANGE, detail));
	}

	/**
	 * Each event goes out as a one-element set through the platform debug plugin.
	 */
	private void fireEvent(DebugEvent event) {
		DebugPlugin manager = DebugPlugin.getDefault();
		manager.fireDebugEventSet(new DebugEvent[] { event });
	}

	/**
	 * Gets the image used to display this element
	 */
	public Image getImage() {
		return null;
	}

	/**
	 * Throws a debug exception with the given message and severity.
	 */
	public void throwDebugException(int severity, String message) throws DebugException {
		// This always throws, with the status tagged by the plugin id.
		throw new DebugException(new Status(severity, "ro.evvono.dvt", message)); //$NON-NLS-1$
	}

	@Override
	public boolean canDisconnect() {
		return fTarget.canDisconnect();
	}

	@Override
	public void disconnect() throws DebugException {
		fTarget.disconnect();
	}

	@Override
	public boolean isDisconnected() {
		return fTarget.isDisconnected();
	}

}
