package ro.evvono.dvt.debug.core.intrp.model;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.debug.core.model.IBreakpoint;

import ro.evvono.dvt.debug.core.model.breakpoints.BaseBreakpoint;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;

/**
 * Plug-in wide breakpoint listener, registered with the breakpoint manager for the whole life of
 * the plug-in (the interpreter debug targets register their own listeners per session). It reports
 * each DVT breakpoint that is toggled, enabled or disabled, whether or not a session runs, by
 * clearing {@link Objection#TOGGLE_BREAKPOINT_STATE}.
 */
public class IntrpBreakpointListener implements org.eclipse.debug.core.IBreakpointListener {

	/**
	 * The only instance, since the constructor is private; registering it once means each change
	 * is reported once.
	 */
	private static final IntrpBreakpointListener fDefault = new IntrpBreakpointListener();

	private IntrpBreakpointListener() {
	}

	public static IntrpBreakpointListener getDefault() {
		return fDefault;
	}

	@Override
	public void breakpointAdded(IBreakpoint breakpoint) {
		breakpointStateChanged(breakpoint);
	}

	@Override
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		breakpointStateChanged(breakpoint);
	}

	@Override
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		breakpointStateChanged(breakpoint);
	}

	private void breakpointStateChanged(IBreakpoint breakpoint) {
		// Breakpoints of other debug models are ignored. Any change to a DVT breakpoint, removal
		// included, clears the objection.
		if (breakpoint instanceof BaseBreakpoint) {
			ObjectionManager.getInstance().clear(Objection.TOGGLE_BREAKPOINT_STATE);
		}
	}
}
