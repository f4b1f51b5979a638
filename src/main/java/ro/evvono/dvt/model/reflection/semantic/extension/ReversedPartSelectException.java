/*
 * Range error for a part-select whose bounds are in reverse order.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public class ReversedPartSelectException extends IllegalRangeException {

	private static final long serialVersionUID = 1L;

	public ReversedPartSelectException(IHidObject cause) {
		super(cause);
	}
}
