package ro.evvono.dvt.ui.views.interpreter;

public interface IInterpreterViews extends IInterpreterViewsCommon {

	/*
	 * UVM Standard messages
	 */
	public static final String UVM_ELAB_MESSAGE = "Select a runtime elaborated Verification Top from the UVM entry in the main menu.";

}
