/*
 * Checked exception that adds no fields, messages or constructors of its own.
 */
package ro.evvono.dvt.ui.editor.vhbreadcrumb;

public class StopComputeVHBCInstacePathsException extends Exception{

	private static final long serialVersionUID = 1L;

}
