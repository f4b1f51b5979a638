package ro.evvono.dvt.diagrams.exceptions;

/**
 * 	This exception must be thrown when the generation of a diagram is interrupted
 *
 */
public class DCanceledException extends Exception
{

	
	/**
	 * Checked, so callers of an interruptible diagram generation must handle cancellation
	 * explicitly.
	 */
	private static final long serialVersionUID = -5349626764454487569L;
}
