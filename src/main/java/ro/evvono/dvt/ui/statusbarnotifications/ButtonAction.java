package ro.evvono.dvt.ui.statusbarnotifications;

/**
 * A button of a status bar notification: its label and what a click does.
 */
public abstract class ButtonAction {

	/**
	 * Fixed at construction; a notification can not relabel its button later.
	 */
	private final String label;

	public ButtonAction(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Runs when the button is clicked, on the UI thread.
	 */
	public abstract void run();
}
