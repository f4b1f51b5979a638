package ro.evvono.dvt.ui.editor.breadcrumb;

import ro.evvono.dvt.utils.ElementListSelectionDialog;

/**
 * Base for dialogs built around an element selection dialog
 */
public abstract class SOIDialog {
	
	/**
	 * Created and configured by each subclass; this class never sets it.
	 */
	protected ElementListSelectionDialog dialog;
	
	/**
	 * Open the dialog.
	 * @param segmentIndex The index of the segment the dialog refers to.
	 */
	public abstract void open(int segmentIndex);

}
