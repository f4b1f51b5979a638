package ro.evvono.dvt.ui.views.interpreter;

import ro.evvono.dvt.ui.views.IDVTViewContributor;

public interface IInterpreterViews extends IInterpreterViewsCommon {

	/**
	 * @return the contributor that fills the view for the current language
	 */
	IDVTViewContributor getCurrentContributor();

	/*
	 * UVM Standard messages
	 */
	public static final String UVM_ELAB_MESSAGE = "Select a runtime elaborated Verification Top from the UVM entry in the main menu.";

}
