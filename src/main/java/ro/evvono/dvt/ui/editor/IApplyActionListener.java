package ro.evvono.dvt.ui.editor;

/**
 * <p>
 * <br>
 * This interface allows you to automatically apply text transformations that you received to the
 * text editors already open.
 */
public interface IApplyActionListener {

	/**
	 * This receives the bounds of selection that has to be replaced with a new text
	 * received 
	 */
	public void replace(int start, int length);

}
