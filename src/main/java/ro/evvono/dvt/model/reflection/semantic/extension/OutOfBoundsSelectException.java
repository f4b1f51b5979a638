/*
 * Out-of-range error for a select that stores the offending values and the packed dimension as
 * text.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public class OutOfBoundsSelectException extends IllegalRangeException {
	private static final long serialVersionUID = 1L;
	private String[] outsideValues;
	private String packedDimension;

	public OutOfBoundsSelectException(IHidObject cause, String dimension, String... values) {
		super(cause);
		// Keeps the varargs array itself, so getOutsideValues() returns the same array.
		outsideValues = values;
		packedDimension = dimension;
	}

	public String[] getOutsideValues() {
		return outsideValues;
	}

	public String getPackedDimension() {
		return packedDimension;
	}
}
