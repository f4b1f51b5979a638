package ro.evvono.dvt.ui;

import org.eclipse.swt.widgets.Event;

/**
 * Just a small addition to the SWT Event, that lets you decide whether it is an
 * event emulating user selection in a UI widget or not.
 */
public class DVTSyntheticEvent extends Event {
	private final boolean emulateUserSelection;

	public DVTSyntheticEvent() {
		this(false);
	}

	/**
	 * The flag is fixed at construction; the no-argument form marks a purely programmatic event.
	 */
	public DVTSyntheticEvent(boolean emulateUserSelection) {
		this.emulateUserSelection = emulateUserSelection;
	}

	public boolean isEmulatingUserSelection() {
		return emulateUserSelection;
	}
}
