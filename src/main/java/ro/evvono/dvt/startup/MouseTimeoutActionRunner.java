package ro.evvono.dvt.startup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

/**
 * Runs an action once a control has seen no mouse action (move, click, wheel, enter) for a given
 * time; every mouse action over the control or its children starts the wait again. Nothing runs if
 * the control is disposed first.
 */
public class MouseTimeoutActionRunner implements Listener {

	/**
	 * Display filters see these events in every widget of the display, before the widgets do.
	 * isInControl keeps only those over fControl or its children.
	 */
	private static final int[] MOUSE_EVENTS = { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp, SWT.MouseWheel,
			SWT.MouseEnter, SWT.MouseHover };

	private final Control fControl;

	private final int fTimeout;

	private final Runnable fAction;

	/**
	 * Set by start; while it is null, finish has no filters to remove.
	 */
	private Display fDisplay;

	private long fLastMouseAction;

	private boolean fDone;

	/**
	 * @param control the control whose mouse actions delay the action
	 * @param timeout milliseconds without mouse action before the action runs
	 * @param action what to run, on the UI thread
	 */
	public MouseTimeoutActionRunner(Control control, int timeout, Runnable action) {
		fControl = control;
		fTimeout = timeout;
		fAction = action;
	}

	/**
	 * Starts waiting; must be called on the UI thread.
	 */
	public void start() {
		if (fControl == null || fControl.isDisposed()) {
			return;
		}
		fDisplay = fControl.getDisplay();
		for (int eventType : MOUSE_EVENTS) {
			fDisplay.addFilter(eventType, this);
		}
		// Disposal removes the filters at once rather than at the next timer tick.
		fControl.addDisposeListener(e -> finish());
		fLastMouseAction = System.currentTimeMillis();
		// The timer is not restarted on every mouse action; check reschedules for what is left.
		// With a timeout of 2000 and a move at 1500, the check at 2000 finds 1500 left and checks
		// again at 3500.
		fDisplay.timerExec(fTimeout, this::check);
	}

	@Override
	public void handleEvent(Event event) {
		if (isInControl(event.widget)) {
			fLastMouseAction = System.currentTimeMillis();
		}
	}

	private boolean isInControl(Widget widget) {
		if (!(widget instanceof Control)) {
			return false;
		}
		for (Control control = (Control) widget; control != null; control = control.getParent()) {
			if (control == fControl) {
				return true;
			}
		}
		return false;
	}

	private void check() {
		// A timer still pending after finish ends here.
		if (fDone) {
			return;
		}
		if (fControl.isDisposed()) {
			finish();
			return;
		}
		long remaining = fLastMouseAction + fTimeout - System.currentTimeMillis();
		if (remaining > 0) {
			// The cast cannot overflow: fLastMouseAction is never later than now, so remaining is
			// at most fTimeout.
			fDisplay.timerExec((int) remaining, this::check);
			return;
		}
		// The filters are removed before the action runs, so the action runs once, and mouse
		// events it causes are not tracked.
		finish();
		fAction.run();
	}

	private void finish() {
		if (fDone) {
			return;
		}
		fDone = true;
		if (fDisplay != null && !fDisplay.isDisposed()) {
			for (int eventType : MOUSE_EVENTS) {
				fDisplay.removeFilter(eventType, this);
			}
		}
	}
}
