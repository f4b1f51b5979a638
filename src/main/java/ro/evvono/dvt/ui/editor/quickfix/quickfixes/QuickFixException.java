/*
 * Checked exception carrying no message or cause, built only through its empty constructor.
 */
package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

public class QuickFixException extends Exception {

	private static final long serialVersionUID = 1L;

	public QuickFixException() {
	}

}
