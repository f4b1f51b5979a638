/*
 * Out-of-range error for an aggregate that records the rejected value and a text form of the
 * declared bounds.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public class OutOfBoundsAggregateException extends IllegalRangeException {

	private static final long serialVersionUID = 1L;
	private int outsideValue;
	private String message;

	public OutOfBoundsAggregateException(IHidObject cause, int[] dimensions, int outsideValue) {
		super(cause);
		// Needs at least two entries in dimensions; for example, {7,0} gives "7 downto 0", while
		// {0,7} and {3,3} give "0 to 7" and "3 to 3".
		message = dimensions[0] > dimensions[1] ?
				new StringBuilder().append(dimensions[0]).append(" downto ").append(dimensions[1]).toString()
				: new StringBuilder().append(dimensions[0]).append(" to ").append(dimensions[1]).toString();
		this.outsideValue = outsideValue;
	}

	public int getOutsideValue() {
		return outsideValue;
	}

	public String getCauseMessage() {
		return message;
	}
}
